package app.bson;

public class BsonBinary extends BsonValue {
    private byte[] data;

    public BsonBinary() {
    }

    public BsonBinary(byte[] bArr) {
        this();
        setData(bArr);
    }

    BsonType getType() {
        return BsonType.BINARY;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] bArr) {
        data = bArr;
    }
}
