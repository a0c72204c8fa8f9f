public final class KeyValueItem extends Entity {

    String key;
    String value;

    public KeyValueItem(short type, String key, String value) {
        super((short) 2);
        this.key = key;
        this.value = value;
    }
}
