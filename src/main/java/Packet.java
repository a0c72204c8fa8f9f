/**
 * Packet is a plain data holder whose public numeric fields, flag and text are filled by
 * overloaded constructors, each setting only the fields it takes and leaving the rest at Java
 * defaults (0, false, null). Each constructor passes a short code to Entity: some forward the
 * caller's kind, others ignore it and pass a fixed code tied to their parameter list.
 */
public final class Packet extends Entity {
    public int amount;
    public int min;
    public int max;
    public int step;
    public int extra;
    public int index;
    public boolean flag;
    public String text;

    /**
     * Runs Entity's no-argument constructor and leaves every field at its default.
     */
    public Packet() {
    }

    public Packet(short kind, boolean extraFlag) {
        super(kind);
        this.flag = extraFlag;
    }

    public Packet(short kind, String value) {
        // The kind argument is unused, so Entity always receives 51 whatever the caller passes.
        super((short) 51);
        this.text = value;
    }

    public Packet(short kind, int amount, int min, boolean flag) {
        super((short) 20);
        this.amount = amount;
        this.min = min;
        this.flag = flag;
    }

    public Packet(short kind, int amount, int min, String text) {
        super((short) 30);
        this.amount = amount;
        this.min = min;
        this.text = text;
    }

    public Packet(short kind, int amount, boolean flag) {
        super((short) 6);
        this.amount = amount;
        this.flag = flag;
    }

    public Packet(short kind, int amount) {
        // Forwards the caller's kind, so Packet((short) 5, 7) gives code 5 and amount 7.
        super(kind);
        this.amount = amount;
    }

    public Packet(short kind, int amount, int min, int max, int step, String text) {
        super((short) 3);
        this.amount = amount;
        this.min = min;
        this.max = max;
        this.step = step;
        this.text = text;
    }

    public Packet(short kind, int amount, int min, int max, int step, int extra, String text) {
        super((short) 31);
        this.amount = amount;
        this.min = min;
        this.max = max;
        this.step = step;
        this.extra = extra;
        this.text = text;
    }

    public Packet(short kind, int min, int max) {
        // Here the two ints fill min and max, not amount, so amount stays 0.
        super(kind);
        this.min = min;
        this.max = max;
    }

    public Packet(short kind, int amount, int min, int max) {
        super((short) 29);
        this.amount = amount;
        this.min = min;
        this.max = max;
    }

    public Packet(short kind, int amount, int min, int max, int step) {
        super((short) 27);
        this.amount = amount;
        this.min = min;
        this.max = max;
        this.step = step;
    }

    /**
     * Private, so it is reached only through the seven-int constructor below, and it forwards kind
     * as given.
     */
    private Packet(short kind, int amount, int min, int max, int step, int extra) {
        super(kind);
        this.amount = amount;
        this.min = min;
        this.max = max;
        this.step = step;
        this.extra = extra;
    }

    public Packet(short kind, int amount, int min, int max, int step, int extra, int index) {
        // Chains with fixed code 21, discarding the caller's kind, then sets index, which no other
        // constructor sets.
        this((short) 21, amount, min, max, step, extra);
        this.index = index;
    }
}
