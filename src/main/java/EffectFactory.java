/*
 * Builds game objects for a GameWorld and shares animation data between them. Effects and skill
 * sprites come from the world given to setWorld, so setWorld must run before createEffect or
 * createSprite. Animations for widgets, spawners, boxes and enemies come from a cache keyed by
 * file path, so each path is read once until clearAll empties the cache.
 */
import java.util.Enumeration;
import java.util.Hashtable;

public final class EffectFactory {
    private static EffectFactory instance;
    private GameWorld world;
    /**
     * Maps a path string to its AniData; only load adds entries and only clearAll removes them.
     */
    private Hashtable animations = new Hashtable();

    public static EffectFactory getInstance() {
        if (instance == null) {
            instance = new EffectFactory();
        }
        return instance;
    }

    public final void setWorld(GameWorld world) {
        this.world = world;
    }

    /**
     * kind and variant are narrowed to byte, so values above 127 wrap, e.g. 200 becomes -56.
     */
    public final Effect createEffect(int kind, int variant) {
        Effect effect = this.world.obtainEffect((byte) kind);
        effect.variant = (byte) variant;
        return effect;
    }

    public final Sprite createSprite(byte type, boolean main, String sheet, Fighter owner) {
        Sprite sprite = main ? this.world.obtainMainSkill(type, owner) : this.world.obtainSubSkill(type, owner);
        // The sheet for a skill type is loaded once into the shared Sprite.sheets slot; later
        // calls with the same type ignore the sheet argument.
        if (Sprite.sheets[type] == null) {
            Sprite.sheets[type] = new AniData(sheet);
        }
        sprite.target = owner;
        return sprite;
    }

    public final void attachAnimation(Sprite2 widget, int type, String path) {
        widget.setAnimation(load(path));
    }

    public final void attachAnimation(Spawner spawner, String path) {
        spawner.setFrames(load(path));
    }

    public final void attachAnimation(TreasureBox box, String path) {
        box.setAnimation(load(path));
    }

    public final void attachAnimation(Enemy enemy, int id, String path) {
        enemy.setAnimation(load(path));
    }

    /**
     * Clears every cached animation before emptying the map, so the next load of any path reads
     * its file again.
     */
    public final void clearAll() {
        for (Enumeration e = this.animations.elements(); e.hasMoreElements();) {
            AniData.clear((AniData) e.nextElement());
        }
        this.animations.clear();
    }

    private AniData load(String path) {
        AniData animation = (AniData) this.animations.get(path);
        if (animation == null) {
            animation = new AniData(path);
            this.animations.put(path, animation);
        }
        return animation;
    }
}
