/**
 * Public type code and handled flag; the no-argument constructor leaves type zero.
 */
public class Entity {
    public short type;
    public boolean handled;

    public Entity() {
    }

    public Entity(short type) {
        this.type = type;
    }
}
