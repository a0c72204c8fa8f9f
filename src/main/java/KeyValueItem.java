/**
 * Entity built with the value 2, keeping the speaker string as key and text as value.
 */
public final class KeyValueItem extends Entity {

    String key;
    String value;

    public KeyValueItem(short type, String speaker, String text) {
        super((short) 2);
        this.key = speaker;
        this.value = text;
    }
}
