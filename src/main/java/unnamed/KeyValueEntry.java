/*
 * Describes one key/value pair for wire encoding: the key is always field 1 and the value field 2,
 * each encoded by ProtoSizes according to the FieldType kept in a shared KeyValueMeta. writeEntry
 * emits both fields, and computeEntrySize returns their combined size, so the two must stay in
 * step.
 */
package unnamed;

import unnamed.WireTypes.FieldType;

public class KeyValueEntry<K, V> {
    public final KeyValueMeta<K, V> meta;
    public final K key;
    public final V value;

    public KeyValueMeta<K, V> getMeta() {
        return this.meta;
    }

    public KeyValueEntry(FieldType keyType, K defaultKey, FieldType valueType, V defaultValue) {
        this.meta = new KeyValueMeta<>(keyType, defaultKey, valueType, defaultValue);
        this.key = defaultKey;
        this.value = defaultValue;
    }

    public static <K, V> KeyValueEntry<K, V> create(FieldType keyType, K defaultKey, FieldType valueType, V defaultValue) {
        return new KeyValueEntry<>(keyType, defaultKey, valueType, defaultValue);
    }

    /**
     * Writes only the two inner fields and no tag or length, so a caller that wraps the entry must
     * write those first and size them with computeSizeWithTag.
     */
    public static <K, V> void writeEntry(CodedStream output, KeyValueMeta<K, V> meta, K key, V value) {
        ProtoSizes.writeElement(output, meta.keyType, 1, key);
        ProtoSizes.writeElement(output, meta.valueType, 2, value);
    }

    /**
     * The result is the tag's size plus what CodedStream reports for a length-delimited field
     * whose body is the computeEntrySize total, so it measures the whole wrapped entry.
     */
    public int computeSizeWithTag(int tag, K key, V value) {
        int entrySize = computeEntrySize(this.meta, key, value);
        return CodedStream.computeTagSize(tag) + CodedStream.computeLengthDelimitedFieldSize(entrySize);
    }

    public static <K, V> int computeEntrySize(KeyValueMeta<K, V> meta, K key, V value) {
        return ProtoSizes.computeElementSize(meta.keyType, 1, key) + ProtoSizes.computeElementSize(meta.valueType, 2, value);
    }

    /**
     * Holds the key and value wire types plus their defaults; a new KeyValueEntry starts with its
     * key and value set to these defaults.
     */
    public static class KeyValueMeta<K, V> {
        public final FieldType keyType;
        public final K defaultKey;
        public final FieldType valueType;
        public final V defaultValue;

        public KeyValueMeta(FieldType keyType, K defaultKey, FieldType valueType, V defaultValue) {
            this.keyType = keyType;
            this.defaultKey = defaultKey;
            this.valueType = valueType;
            this.defaultValue = defaultValue;
        }
    }
}
