/*
 * Encodes BsonDocument trees to BSON bytes and decodes them back, using pooled codec instances
 * that each own a growable byte buffer and a char buffer. Decoding pulls exact-size chunks from
 * the stream into buf with fill or readUntil, counts bytes in consumed, and checks each document's
 * declared size against what its elements used. Encoding appends to byteBuf, writing zero
 * placeholders for size fields and patching them once the content is known. The UTF-8 encoder and
 * decoder are static and shared by every codec; decode and encode each take a codec from the pool
 * and return it afterwards.
 */
package app.bson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

public class BsonCodec {
    /**
     * Idle codecs kept for reuse; obtain resets one before handing it out, and their buffers keep
     * any size they grew to.
     */
    private static Queue<BsonCodec> pool = new ArrayDeque<>();
    private static CharsetEncoder encoder = Charset.forName("UTF-8").newEncoder();
    private static CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
    /**
     * Running count of bytes read since the last reset, nested documents included;
     * readDocumentInto compares differences of it against declared sizes.
     */
    private int consumed;
    private CharBuffer charBuf = CharBuffer.allocate(100);
    /**
     * Holds the bytes being written during encode and the latest chunk read during decode; byteBuf
     * must always wrap the current array, so the two are replaced together.
     */
    private byte[] buf = new byte[16384];
    private ByteBuffer byteBuf = ByteBuffer.wrap(this.buf);
    /**
     * Set only while readRoot runs; closeInput clears it.
     */
    private InputStream input;

    private static void release(BsonCodec codec) {
        pool.add(codec);
    }

    private static BsonCodec obtain() {
        if (pool.isEmpty()) {
            return new BsonCodec();
        }
        // A pooled codec is reset so position, limit and consumed start at zero; a new one is
        // reset by its constructor.
        return pool.poll().reset();
    }

    public static BsonDocument decode(InputStream input, boolean append) throws IOException {
        BsonCodec codec = obtain();
        try {
            return codec.readRoot(input);
        } finally {
            release(codec);
            input.close();
        }
    }

    private BsonDocument readRoot(InputStream input) throws IOException {
        this.input = input;
        BsonDocument decoded = new BsonDocument();
        readDocumentInto(decoded);
        this.input = null;
        return decoded;
    }

    /**
     * Reads one byte at a time into buf from index 0, so the stream is never read past the
     * terminator. The returned count includes the terminator while byteBuf's limit excludes it:
     * for key "ab" plus its 0 byte, count is 3 and limit 2. End of stream is a format error.
     */
    private int readUntil(byte stop) throws IOException {
        int count = 0;
        while (true) {
            if (this.input.read(this.buf, count, 1) <= 0) {
                closeInput();
                throwInvalidFormat();
            }
            if (this.buf[count++] == stop) {
                this.byteBuf.position(0);
                this.byteBuf.limit(count - 1);
                this.consumed += count;
                return count;
            }
        }
    }

    /**
     * Writes v little-endian at index without moving byteBuf's position, which lets size fields be
     * patched after their content; 7 becomes 07 00 00 00. The caller must already have ensured
     * capacity.
     */
    void writeInt32At(int index, int v) {
        setByte(index, (byte) v);
        setByte(index + 1, (byte) (v >> 8));
        setByte(index + 2, (byte) (v >> 16));
        setByte(index + 3, (byte) (v >> 24));
    }

    /**
     * Goes through fill, so consumed also advances by one.
     */
    private byte readByte() throws IOException {
        fill(1);
        return this.buf[0];
    }

    private void setByte(int index, byte v) {
        this.buf[index] = v;
    }

    /**
     * Appends at byteBuf's position after growing the buffer; used for type codes, boolean bytes
     * and terminators.
     */
    private void putByte(byte v) {
        int pos = this.byteBuf.position();
        int capacity = pos + 1;
        ensureCapacity(capacity);
        setByte(pos, v);
        this.byteBuf.position(capacity);
    }

    /**
     * Little-endian, lowest byte first, matching writeInt32At.
     */
    private void writeLongAt(int index, long v) {
        setByte(index, (byte) v);
        setByte(index + 1, (byte) (v >> 8));
        setByte(index + 2, (byte) (v >> 16));
        setByte(index + 3, (byte) (v >> 24));
        setByte(index + 4, (byte) (v >> 32));
        setByte(index + 5, (byte) (v >> 40));
        setByte(index + 6, (byte) (v >> 48));
        setByte(index + 7, (byte) (v >> 56));
    }

    private void closeInput() throws IOException {
        this.input.close();
        this.input = null;
    }

    private void throwInvalidFormat() {
        throw new RuntimeException("illegal or unsupported bson format");
    }

    /**
     * The limit spans the whole array so encoding can write anywhere up to its end.
     */
    private BsonCodec reset() {
        this.byteBuf.position(0);
        this.byteBuf.limit(this.buf.length);
        this.consumed = 0;
        return this;
    }

    /**
     * Maps a signed byte to 0..255, e.g. -1 becomes 255, so shifted bytes don't sign-extend over
     * the higher ones when summed.
     */
    int toUnsignedInt(byte b) {
        if (b < 0) {
            return b + 256;
        }
        return b;
    }

    long toUnsignedLong(byte b) {
        if (b < 0) {
            return b + 256;
        }
        return b;
    }

    private void putTypeCode(int type) {
        putByte((byte) type);
    }

    /**
     * Grows to the larger of double the size and four thirds of the need, copying only the bytes
     * written so far and keeping the write position. With 16384 bytes and a need of 16385 the new
     * array holds 32768; a need of 50000 gives 66666.
     */
    private void ensureCapacity(int capacity) {
        int bufferCapacity = bufferCapacity();
        if (bufferCapacity < capacity) {
            byte[] newBuf = new byte[Math.max(bufferCapacity * 2, (capacity * 4) / 3)];
            System.arraycopy(this.buf, 0, newBuf, 0, this.byteBuf.position());
            this.buf = newBuf;
            this.byteBuf = ByteBuffer.wrap(newBuf).position(this.byteBuf.position());
        }
    }

    private int bufferCapacity() {
        return this.buf.length;
    }

    BsonCodec() {
        reset();
    }

    /**
     * Appends v as four little-endian bytes and moves the position past them.
     */
    private void putInt32(int v) {
        int pos = this.byteBuf.position();
        int capacity = pos + 4;
        ensureCapacity(capacity);
        writeInt32At(pos, v);
        this.byteBuf.position(capacity);
    }

    /**
     * Reads exactly byteCount bytes into buf from index 0, looping because read may return fewer,
     * and afterwards byteBuf covers just those bytes. A negative count, which a corrupt size field
     * can produce, and an early end of stream are format errors.
     */
    void fill(int byteCount) throws IOException {
        if (byteCount < 0) {
            closeInput();
            throwInvalidFormat();
        }
        int off = 0;
        int len = byteCount;
        while (len > 0) {
            // Reached only when byteCount exceeds buf's length; the bytes already filled are kept.
            if (off == this.buf.length) {
                growForRead(byteCount);
            }
            int read = this.input.read(this.buf, off, Math.min(len, this.buf.length - off));
            if (read <= 0) {
                closeInput();
                throwInvalidFormat();
            }
            off += read;
            len -= read;
        }
        this.consumed += off;
        this.byteBuf.position(0);
        this.byteBuf.limit(off);
    }

    /**
     * Doubles the array but never past byteCount: a 40000-byte read on a 16384-byte buffer grows
     * to 32768, then to 40000. byteBuf is rewrapped so it points at the new array.
     */
    private void growForRead(int byteCount) {
        int newSize = (int) Math.min(Math.max(1L, (long) this.buf.length * 2), byteCount);
        this.buf = Arrays.copyOf(this.buf, newSize);
        this.byteBuf = ByteBuffer.wrap(this.buf);
    }

    /**
     * Copies s into charBuf and frames it with position 0 and limit s.length() so the encoder sees
     * exactly these characters.
     */
    private void encodeString(String s) {
        ensureCharCapacity(s.length());
        this.charBuf.limit(this.charBuf.capacity());
        this.charBuf.position(0);
        this.charBuf.put(s);
        this.charBuf.position(0);
        this.charBuf.limit(s.length());
    }

    /**
     * readUntil's byte count is enough char capacity because UTF-8 never yields more chars than
     * bytes; after decoding from 0, limit and position are moved to frame the decoded text.
     */
    private String readCString() throws IOException {
        ensureCharCapacity(readUntil((byte) 0));
        this.charBuf.position(0);
        decoder.decode(this.byteBuf, this.charBuf, true);
        this.charBuf.limit(this.charBuf.position());
        this.charBuf.position(0);
        return this.charBuf.toString();
    }

    /**
     * Reallocates without copying, since every caller rewrites charBuf from position 0 afterwards;
     * the limit is reset to full capacity either way.
     */
    private void ensureCharCapacity(int capacity) {
        if (this.charBuf.capacity() < capacity) {
            this.charBuf = CharBuffer.allocate(Math.max(this.charBuf.capacity() * 2, (capacity * 4) / 3));
        }
        this.charBuf.limit(this.charBuf.capacity());
    }

    /**
     * Reads the declared size, then elements until the 0 terminator, and checks that the bytes
     * used, size field and terminator included, equal it. An empty document is 05 00 00 00 00:
     * five bytes consumed against a declared five. Because consumed is cumulative, nested
     * documents count toward their parent's total. Serves arrays too, since elements are stored
     * through put.
     */
    private BsonValue readDocumentInto(BsonValue document) throws IOException {
        int previouslyConsumed = this.consumed;
        int docSize = readInt32();
        while (readElement(document) != 0) {
        }
        int consumedInThisDoc = this.consumed - previouslyConsumed;
        if (consumedInThisDoc != docSize) {
            closeInput();
            throwInvalidFormat();
        }
        return document;
    }

    /**
     * The length counts the string's bytes plus its 0 terminator, so 0 or less is rejected; the
     * limit is cut to size - 1 to keep the terminator out of the decode, e.g. "ab" arrives with
     * size 3.
     */
    private String readStringValue() throws IOException {
        int size = readInt32();
        if (size <= 0) {
            closeInput();
            throwInvalidFormat();
        }
        fill(size);
        ensureCharCapacity(size);
        this.byteBuf.limit(size - 1);
        this.charBuf.position(0);
        decoder.decode(this.byteBuf, this.charBuf, true);
        this.charBuf.limit(this.charBuf.position());
        this.charBuf.position(0);
        return this.charBuf.toString();
    }

    /**
     * Reads one element, a type code, a key C string and a value, and stores it through put, so
     * array elements must arrive keyed 0, 1, 2 in order or BsonArray.put throws. Returning the
     * type code lets the caller stop at 0, the document terminator.
     */
    private int readElement(BsonValue subDoc) throws IOException {
        byte typeCode = readByte();
        if (typeCode == 0) {
            return typeCode;
        }
        if (typeCode == 2) {
            // Java evaluates arguments left to right, so the key is read before the value,
            // matching the stream order.
            subDoc.put(readCString(), new BsonPrimitive(readStringValue()));
            return typeCode;
        } else if (typeCode == 16) {
            subDoc.put(readCString(), new BsonPrimitive(readInt32()));
            return typeCode;
        } else if (typeCode == 18) {
            subDoc.put(readCString(), new BsonPrimitive(readInt64()));
            return typeCode;
        } else if (typeCode == 9) {
            subDoc.put(readCString(), BsonPrimitive.createDate(readInt64()));
            return typeCode;
        } else if (typeCode == 1) {
            subDoc.put(readCString(), new BsonPrimitive(Double.longBitsToDouble(readInt64())));
            return typeCode;
        } else if (typeCode == 8) {
            String key = readCString();
            // Any non-zero byte reads as true.
            subDoc.put(key, new BsonPrimitive(readByte() != 0));
            return typeCode;
        } else if (typeCode == 3) {
            subDoc.put(readCString(), readDocumentInto(new BsonDocument()));
            return typeCode;
        } else if (typeCode == 4) {
            subDoc.put(readCString(), readDocumentInto(new BsonArray()));
            return typeCode;
        } else if (typeCode == 5) {
            // Layout is key, int32 byte count, one subtype byte, then the data; the data is copied
            // out because buf is overwritten by the next read.
            String key = readCString();
            BsonBinary bins = new BsonBinary();
            int byteNum = readInt32();
            // binary subtype, not kept
            readByte();
            fill(byteNum);
            byte[] bin = new byte[byteNum];
            System.arraycopy(this.buf, 0, bin, 0, byteNum);
            bins.setData(bin);
            subDoc.put(key, bins);
            return typeCode;
        } else if (typeCode == 10) {
            // A null element has no payload; the key maps to null, which BsonDocument.valueOr
            // treats like a missing key.
            subDoc.put(readCString(), null);
            return typeCode;
        } else {
            throwInvalidFormat();
            return typeCode;
        }
    }

    /**
     * Walks the container's entries, HashMap entries for documents or index keys for arrays, and
     * writes each as type code, key C string and value, using the same type codes readElement
     * decodes.
     */
    private void putElements(BsonValue src) {
        Iterator<Map.Entry<String, BsonValue>> iter = src.entryIterator();
        while (iter.hasNext()) {
            Map.Entry<String, BsonValue> entry = iter.next();
            BsonValue value = entry.getValue();
            String key = entry.getKey();
            if (value != null) {
                switch (value.getType()) {
                    case BOOLEAN:
                        putTypeCode(8);
                        putKey(key);
                        // The boolean payload is one byte, 1 or 0, written through putTypeCode.
                        if (value.asPrimitive().getBoolean()) {
                            putTypeCode(1);
                        } else {
                            putTypeCode(0);
                        }
                        break;
                    case ARRAY:
                        putTypeCode(4);
                        putKey(key);
                        putDocument(value);
                        break;
                    case DATE:
                        putTypeCode(9);
                        putKey(key);
                        putInt64(value.asPrimitive().getLong());
                        break;
                    case DOUBLE:
                        putTypeCode(1);
                        putKey(key);
                        // Raw bits keep the exact double, NaN payloads and sign of zero included;
                        // readElement restores it with longBitsToDouble.
                        putInt64(Double.doubleToRawLongBits(value.asPrimitive().getDouble()));
                        break;
                    case INT32:
                        putTypeCode(16);
                        putKey(key);
                        putInt32(value.asPrimitive().getInt());
                        break;
                    case INT64:
                        putTypeCode(18);
                        putKey(key);
                        putInt64(value.asPrimitive().getLong());
                        break;
                    case OBJECT:
                        putTypeCode(3);
                        putKey(key);
                        putDocument(value);
                        break;
                    case STRING:
                        putTypeCode(2);
                        putKey(key);
                        putStringValue(value.asPrimitive().getString());
                        break;
                    case BINARY:
                        putTypeCode(5);
                        putKey(key);
                        putBinary(value.asBinary().getData());
                        break;
                    default:
                        throw new IllegalArgumentException("unknown value type found: " + value.getType());
                }
            } else {
                // null value
                putTypeCode(10);
                // Nothing follows the key, matching how readElement handles code 10.
                putKey(key);
            }
        }
    }

    /**
     * Writes a placeholder length, the string and its terminator via putKey, then patches the
     * length to count the bytes after the length field; for "ab" that is 3.
     */
    private void putStringValue(String val) {
        int lenPos = this.byteBuf.position();
        putInt32(0);
        putKey(val);
        writeInt32At(lenPos, (this.byteBuf.position() - lenPos) - 4);
    }

    private void putInt64(long v) {
        int pos = this.byteBuf.position();
        int capacity = pos + 8;
        ensureCapacity(capacity);
        writeLongAt(pos, v);
        this.byteBuf.position(capacity);
    }

    /**
     * Reserves the worst case, maxBytesPerChar per char plus the terminator and a spare byte,
     * before encoding straight into byteBuf, since the encoder cannot grow it. For "ab" at
     * position 10 that ensures 18 bytes. Also writes string values.
     */
    private void putKey(String key) {
        ensureCapacity(2 + (int) (key.length() * encoder.maxBytesPerChar()) + this.byteBuf.position());
        encodeString(key);
        encoder.encode(this.charBuf, this.byteBuf, true);
        this.byteBuf.put((byte) 0);
    }

    public static byte[] encode(BsonDocument doc) {
        BsonCodec codec = obtain();
        codec.putDocument(doc);
        // Copies only the bytes written, up to the position, so the result stays independent of
        // the pooled buffer the next user overwrites.
        byte[] result = Arrays.copyOf(codec.byteBuf.array(), codec.byteBuf.position());
        release(codec);
        return result;
    }

    /**
     * The patched size runs from the size field itself through the trailing 0, so an empty
     * document gets 5. Arrays use it too, their entries carrying index keys.
     */
    private void putDocument(BsonValue src) {
        int sizePos = this.byteBuf.position();
        putInt32(0);
        putElements(src);
        putTypeCode(0);
        writeInt32At(sizePos, this.byteBuf.position() - sizePos);
    }

    /**
     * Writes the count, a fixed subtype byte and the data straight into buf after one capacity
     * check, then moves the position past them: 3 bytes at position 10 end at 18.
     */
    private void putBinary(byte[] bin) {
        int sizePos = this.byteBuf.position();
        int subtypePos = sizePos + 4;
        int position = subtypePos + 1;
        ensureCapacity(bin.length + position);
        writeInt32At(sizePos, bin.length);
        setByte(subtypePos, (byte) -128);
        for (byte b : bin) {
            setByte(position++, b);
        }
        this.byteBuf.position(position);
    }

    /**
     * Assembles four little-endian bytes; the top byte shifted by 24 sets the sign, so FF FF FF FF
     * reads as -1 and a corrupt size can come out negative.
     */
    int readInt32() throws IOException {
        fill(4);
        return (toUnsignedInt(this.buf[0]) + (toUnsignedInt(this.buf[1]) << 8)) + (toUnsignedInt(this.buf[2]) << 16) + (toUnsignedInt(this.buf[3]) << 24);
    }

    /**
     * Same assembly over eight bytes, in long arithmetic so shifts of 32 and more don't wrap.
     */
    private long readInt64() throws IOException {
        fill(8);
        return ((((((toUnsignedLong(this.buf[0]) + (toUnsignedLong(this.buf[1]) << 8)) + (toUnsignedLong(this.buf[2]) << 16)) + (toUnsignedLong(this.buf[3]) << 24)) + (toUnsignedLong(this.buf[4]) << 32)) + (toUnsignedLong(this.buf[5]) << 40)) + (toUnsignedLong(this.buf[6]) << 48)) + (toUnsignedLong(this.buf[7]) << 56);
    }
}
