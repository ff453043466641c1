/*
 * Maps string keys to values, null allowed, through an inner HashMap that every Map method
 * forwards to. entryIterator returns the map's own entry iterator, so the codec writes elements in
 * HashMap order rather than insertion order, and a decoded document keeps no key order.
 */
package app.bson;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BsonDocument extends BsonValue implements Map<String, BsonValue> {
    private HashMap<String, BsonValue> map = new HashMap<>();

    public Iterator<Entry<String, BsonValue>> entryIterator() {
        return map.entrySet().iterator();
    }

    public void clear() {
        map.clear();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    public Set<Entry<String, BsonValue>> entrySet() {
        return map.entrySet();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    BsonType getType() {
        return BsonType.OBJECT;
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    /**
     * Null values are stored as given; the codec writes them as null elements.
     */
    public BsonValue put(String key, BsonValue value) {
        return map.put(key, value);
    }

    public BsonValue get(Object key) {
        return map.get(key);
    }

    public void putAll(Map<? extends String, ? extends BsonValue> map) {
        this.map.putAll(map);
    }

    public BsonValue getOrNull(String key) {
        return valueOr(key, null);
    }

    /**
     * Returns the default both for a missing key and for a key mapped to null, as decoded null
     * elements are; containsKey tells them apart.
     */
    public BsonValue valueOr(String key, BsonValue defaultValue) {
        BsonValue res = map.get(key);
        if (res == null) {
            return defaultValue;
        }
        return res;
    }

    public int size() {
        return map.size();
    }

    public Collection<BsonValue> values() {
        return map.values();
    }

    public BsonValue remove(Object key) {
        return map.remove(key);
    }

    public BsonValue removeByKey(String key) {
        return map.remove(key);
    }
}
