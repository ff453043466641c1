/*
 * Base of every value: the as methods are unchecked downcasts that throw ClassCastException on the
 * wrong subclass, while entryIterator and put are container hooks that only documents and arrays
 * override.
 */
package app.bson;

import java.util.Iterator;
import java.util.Map;

public abstract class BsonValue {
    public BsonBinary asBinary() {
        return (BsonBinary) this;
    }

    public BsonDocument asObject() {
        return (BsonDocument) this;
    }

    public BsonPrimitive asPrimitive() {
        return (BsonPrimitive) this;
    }

    public Iterator<Map.Entry<String, BsonValue>> entryIterator() {
        return null;
    }

    abstract BsonType getType();

    public BsonValue put(String key, BsonValue value) {
        throw new UnsupportedOperationException(getClass() + " does not support operation. This operation is meant for some subclasses of " + getClass() + ".");
    }
}
