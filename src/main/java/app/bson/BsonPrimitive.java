/*
 * Holds one scalar with a type tag that says which field carries it: longValue for INT32, INT64,
 * DATE and BOOLEAN (as 1 or 0), doubleValue for DOUBLE, strValue for STRING. Getters read their
 * field without checking the tag, so asking for the wrong kind returns that field's default.
 */
package app.bson;

public class BsonPrimitive extends BsonValue {
    private BsonType type;
    private double doubleValue;
    private long longValue;
    private String strValue;

    /**
     * Lets createDate set the DATE tag, since the long constructor would tag INT64.
     */
    private BsonPrimitive(BsonType type) {
        this.type = type;
    }

    public BsonPrimitive(int v) {
        this.type = BsonType.INT32;
        this.longValue = v;
    }

    public BsonPrimitive(long v) {
        this.type = BsonType.INT64;
        this.longValue = v;
    }

    public BsonPrimitive(boolean b) {
        this.type = BsonType.BOOLEAN;
        this.longValue = b ? 1 : 0;
    }

    public BsonPrimitive(String value) {
        this.type = BsonType.STRING;
        this.strValue = value;
    }

    public static BsonPrimitive createDate(long timestamp) {
        BsonPrimitive bp = new BsonPrimitive(BsonType.DATE);
        bp.longValue = timestamp;
        return bp;
    }

    public BsonPrimitive(double doubleValue) {
        this.type = BsonType.DOUBLE;
        this.doubleValue = doubleValue;
    }

    BsonType getType() {
        return this.type;
    }

    /**
     * True for any non-zero longValue, so INT32, INT64 and DATE primitives also answer.
     */
    public boolean getBoolean() {
        return this.longValue != 0;
    }

    public double getDouble() {
        return this.doubleValue;
    }

    /**
     * Boxes per tag; BINARY, ARRAY and OBJECT fall to null, though no constructor here sets them.
     */
    public Object getValue() {
        switch (this.type) {
            case BOOLEAN:
                return getBoolean();
            case INT32:
                return getInt();
            case INT64:
            case DATE:
                return getLong();
            case DOUBLE:
                return getDouble();
            case STRING:
                return getString();
            default:
                return null;
        }
    }

    /**
     * A string primitive holding null prints as "null".
     */
    public String toString() {
        return "" + getValue();
    }

    /**
     * Keeps only the low 32 bits: a long 4294967297 gives 1.
     */
    public int getInt() {
        return (int) this.longValue;
    }

    public long getLong() {
        return this.longValue;
    }

    public String getString() {
        return this.strValue;
    }
}
