/*
 * Exposes a list of values that also accepts map-style string keys, so the codec can read and
 * write arrays through the same put and entryIterator calls it uses for documents. Every List
 * method forwards to the ArrayList in items. Keys are each element's decimal index, and put
 * accepts only the next free index or an existing one.
 */
package app.bson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class BsonArray extends BsonValue implements List<BsonValue> {
    /**
     * Package-private so ArrayEntry can read elements directly.
     */
    ArrayList<BsonValue> items = new ArrayList<>();

    public boolean addAll(int index, Collection<? extends BsonValue> collection) {
        return items.addAll(index, collection);
    }

    public boolean addAll(Collection<? extends BsonValue> collection) {
        return items.addAll(collection);
    }

    /**
     * Unlike iterator, yields entries pairing each index, as a decimal string, with its element;
     * the codec uses these to write index keys.
     */
    public Iterator<Map.Entry<String, BsonValue>> entryIterator() {
        return new ArrayIterator(this);
    }

    public void clear() {
        items.clear();
    }

    /**
     * None of the value classes here override equals, so contains, indexOf and remove by object
     * match only the same instance.
     */
    public boolean contains(Object value) {
        return items.contains(value);
    }

    public boolean containsAll(Collection<?> collection) {
        return items.containsAll(collection);
    }

    public int indexOf(Object value) {
        return items.indexOf(value);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public Iterator<BsonValue> iterator() {
        return items.iterator();
    }

    BsonType getType() {
        return BsonType.ARRAY;
    }

    public int lastIndexOf(Object value) {
        return items.lastIndexOf(value);
    }

    public ListIterator<BsonValue> listIterator() {
        return items.listIterator();
    }

    public ListIterator<BsonValue> listIterator(int index) {
        return items.listIterator(index);
    }

    /**
     * An index equal to the size appends and returns null, a smaller one replaces and returns the
     * old element, a larger one throws. With two elements, "2" appends and "5" throws. Non-numeric
     * keys throw NumberFormatException, and negative ones throw from the list.
     */
    public BsonValue put(String key, BsonValue value) {
        int index = Integer.parseInt(key);
        if (index > items.size()) {
            throw new ArrayIndexOutOfBoundsException();
        } else if (index == items.size()) {
            items.add(value);
            return null;
        } else {
            BsonValue previous = items.get(index);
            items.set(index, value);
            return previous;
        }
    }

    public void add(int index, BsonValue value) {
        items.add(index, value);
    }

    public boolean remove(Object value) {
        return items.remove(value);
    }

    public boolean removeAll(Collection<?> collection) {
        return items.removeAll(collection);
    }

    public boolean retainAll(Collection<?> collection) {
        return items.retainAll(collection);
    }

    public boolean add(BsonValue value) {
        return items.add(value);
    }

    public int size() {
        return items.size();
    }

    public List<BsonValue> subList(int fromIndex, int toIndex) {
        return items.subList(fromIndex, toIndex);
    }

    public BsonValue get(int index) {
        return items.get(index);
    }

    public Object[] toArray() {
        return items.toArray();
    }

    public <T> T[] toArray(T[] array) {
        return items.toArray(array);
    }

    /**
     * Hands out one entry per call; the entry's constructor, not next, advances nextIndex.
     */
    static class ArrayIterator implements Iterator<Map.Entry<String, BsonValue>> {
        final BsonArray array;
        int nextIndex = 0;

        class ArrayEntry implements Map.Entry<String, BsonValue> {
            final ArrayIterator iterator;
            int index;

            public BsonValue setValue(BsonValue value) {
                throw new UnsupportedOperationException();
            }

            // Each entry takes the iterator's current index and advances it.
            ArrayEntry() {
                iterator = ArrayIterator.this;
                index = iterator.nextIndex++;
            }

            public String getKey() {
                return "" + index;
            }

            public BsonValue getValue() {
                // Looks the element up at call time, so it reflects later changes to the list
                // rather than the value at iteration.
                return iterator.array.items.get(index);
            }
        }

        ArrayIterator(BsonArray array) {
            this.array = array;
        }

        public boolean hasNext() {
            // Compares against the current size, so elements added during iteration are also
            // visited.
            return this.nextIndex < this.array.items.size();
        }

        /**
         * Does not check hasNext; past the end it still returns an entry, whose getValue then
         * throws.
         */
        public Map.Entry<String, BsonValue> next() {
            return new ArrayEntry();
        }
    }

    public BsonValue remove(int index) {
        return items.remove(index);
    }

    public BsonValue set(int index, BsonValue value) {
        return items.set(index, value);
    }
}
