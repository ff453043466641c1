package app.bson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class BsonArray extends BsonValue implements List<BsonValue> {
    ArrayList<BsonValue> items = new ArrayList<>();

    public boolean addAll(int i, Collection<? extends BsonValue> collection) {
        return items.addAll(i, collection);
    }

    public boolean addAll(Collection<? extends BsonValue> collection) {
        return items.addAll(collection);
    }

    public Iterator<Map.Entry<String, BsonValue>> entryIterator() {
        return new ArrayIterator(this);
    }

    public void clear() {
        items.clear();
    }

    public boolean contains(Object obj) {
        return items.contains(obj);
    }

    public boolean containsAll(Collection<?> collection) {
        return items.containsAll(collection);
    }

    public int indexOf(Object obj) {
        return items.indexOf(obj);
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

    public int lastIndexOf(Object obj) {
        return items.lastIndexOf(obj);
    }

    public ListIterator<BsonValue> listIterator() {
        return items.listIterator();
    }

    public ListIterator<BsonValue> listIterator(int i) {
        return items.listIterator(i);
    }

    public BsonValue put(String str, BsonValue bsonValue) {
        int i = Integer.parseInt(str);
        if (i > items.size()) {
            throw new ArrayIndexOutOfBoundsException();
        } else if (i == items.size()) {
            items.add(bsonValue);
            return null;
        } else {
            BsonValue bsonValue2 = items.get(i);
            items.set(i, bsonValue);
            return bsonValue2;
        }
    }

    public void add(int i, BsonValue bsonValue) {
        items.add(i, bsonValue);
    }

    public boolean remove(Object obj) {
        return items.remove(obj);
    }

    public boolean removeAll(Collection<?> collection) {
        return items.removeAll(collection);
    }

    public boolean retainAll(Collection<?> collection) {
        return items.retainAll(collection);
    }

    public boolean add(BsonValue bsonValue) {
        return items.add(bsonValue);
    }

    public int size() {
        return items.size();
    }

    public List<BsonValue> subList(int i, int i2) {
        return items.subList(i, i2);
    }

    public BsonValue get(int i) {
        return items.get(i);
    }

    public Object[] toArray() {
        return items.toArray();
    }

    public <T> T[] toArray(T[] tArr) {
        return items.toArray(tArr);
    }

    static class ArrayIterator implements Iterator<Map.Entry<String, BsonValue>> {
        final BsonArray array;
        int nextIndex = 0;

        class ArrayEntry implements Map.Entry<String, BsonValue> {
            final ArrayIterator iterator;
            int index;

            public BsonValue setValue(BsonValue bsonValue) {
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
                return iterator.array.items.get(index);
            }
        }

        ArrayIterator(BsonArray bsonArray) {
            this.array = bsonArray;
        }

        public boolean hasNext() {
            return this.nextIndex < this.array.items.size();
        }

        public Map.Entry<String, BsonValue> next() {
            return new ArrayEntry();
        }
    }

    public BsonValue remove(int i) {
        return items.remove(i);
    }

    public BsonValue set(int i, BsonValue bsonValue) {
        return items.set(i, bsonValue);
    }
}
