/*
 * Wraps a byte array as a binary value; the array is kept and returned by reference, never copied.
 */
package app.bson;

public class BsonBinary extends BsonValue {
    private byte[] data;

    public BsonBinary() {
    }

    public BsonBinary(byte[] data) {
        this();
        setData(data);
    }

    BsonType getType() {
        return BsonType.BINARY;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
