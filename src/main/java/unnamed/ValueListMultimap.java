/*
 * Multimap whose values for each key are held in an immutable list. Instances come from
 * fromEntries, the Builder or deserialization. fromEntries and readObject both compute the stored
 * size as the total number of values, and neither stores a key whose list is empty.
 */
package unnamed;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

/**
 * Multimap whose values for each key are kept in an immutable list.
 */
public class ValueListMultimap extends MultimapBase implements MultiListMap {
    private static final long serialVersionUID = 0L;

    public ValueListMultimap(ReadOnlyMap map, int size) {
        super(map, size);
    }

    /**
     * Reads a key count, then, for each key, the key, its value count and that many values. A
     * negative key count is rejected. A zero value count is also rejected, because no stored key
     * has an empty list.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        int keyCount = stream.readInt();
        if (keyCount < 0) {
            throw new InvalidObjectException(new StringBuilder(29).append("Invalid key count ").append(keyCount)
                    .toString());
        }
        ReadOnlyMap.Builder mapBuilder = ReadOnlyMap.builder();
        int totalSize = 0;
        for (int keyIndex = 0; keyIndex < keyCount; keyIndex++) {
            Object key = stream.readObject();
            int valueCount = stream.readInt();
            if (valueCount <= 0) {
                throw new InvalidObjectException(new StringBuilder(31).append("Invalid value count ").append(valueCount)
                        .toString());
            }
            ImmutableValueList.Builder valuesBuilder = ImmutableValueList.builder();
            for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
                valuesBuilder.add(stream.readObject());
            }
            mapBuilder.put(key, valuesBuilder.build());
            // Size is the sum of the value counts; for example, keys with 2 and 3 values give 5.
            totalSize += valueCount;
        }
        ReadOnlyMap restored;
        try {
            restored = mapBuilder.build();
        } catch (IllegalArgumentException e) {
            // A failure while building the map is rethrown as InvalidObjectException, with the
            // original exception kept as its cause.
            throw (InvalidObjectException) new InvalidObjectException(e.getMessage()).initCause(e);
        }
        // The map and size are final, so they are restored through the field setters.
        MultimapBase.FieldSetters.mapField.set(this, restored);
        MultimapBase.FieldSetters.sizeField.setInt(this, totalSize);
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        // Entry data is written by SerializationHelper after the default fields.
        SerializationHelper.writeMultimap(this, stream);
    }

    /**
     * Empty input returns the shared empty instance. A null comparator keeps each value
     * collection's order; otherwise values are sorted. Keys whose values are empty are dropped.
     * For example, {a:[3,1], b:[]} with natural order gives a:[1,3] and size 2.
     */
    public static ValueListMultimap fromEntries(Collection entries, Comparator valueComparator) {
        if (entries.isEmpty()) {
            return empty();
        }
        ReadOnlyMap.Builder mapBuilder = new ReadOnlyMap.Builder(entries.size());
        int totalSize = 0;
        for (Map.Entry entry : (Collection<Map.Entry>) entries) {
            Object key = entry.getKey();
            Collection values = (Collection) entry.getValue();
            AbstractCollection valueList;
            if (valueComparator == null) {
                valueList = ImmutableValueList.copyOf(values);
            } else {
                valueList = ImmutableValueList.sortedCopyOf(valueComparator, values);
            }
            if (!valueList.isEmpty()) {
                mapBuilder.put(key, valueList);
                totalSize += valueList.size();
            }
        }
        return new ValueListMultimap(mapBuilder.build(), totalSize);
    }

    public static ValueListMultimap empty() {
        return EmptyValueListMultimap.INSTANCE;
    }

    @Override
    public ImmutableValueList get(Object key) {
        ImmutableValueList values = (ImmutableValueList) map.get(key);
        // An absent key yields an empty list instead of null, so callers need no null check.
        return values == null ? ImmutableValueList.empty() : values;
    }

    /**
     * Each put method delegates to the base builder and returns this for chaining; build casts the
     * base result to this type.
     */
    public static final class Builder extends MultimapBase.MultimapBuilderBase {
        public ValueListMultimap build() {
            return (ValueListMultimap) super.buildMultimap();
        }

        public ValueListMultimap.Builder put(Object key, Object value) {
            super.putEntry(key, value);
            return this;
        }

        public ValueListMultimap.Builder putAll(KeyValueSource source) {
            super.putAllFrom(source);
            return this;
        }

        @Override
        public ValueListMultimap.Builder putValues(Object key, Iterable values) {
            super.putValues(key, values);
            return this;
        }
    }
}
