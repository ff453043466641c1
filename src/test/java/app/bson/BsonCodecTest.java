/*
 * Tests for BsonCodec. A document holding every value type survives encode then decode with each
 * type kept. A tree larger than 16 KiB round-trips. A corrupted length prefix makes decode throw
 * with a fixed message. The decode helper wraps the bytes in a stream and passes true as the
 * codec's second argument.
 */
package app.bson;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BsonCodecTest {
    private static BsonDocument decode(byte[] bytes) throws IOException {
        return BsonCodec.decode(new ByteArrayInputStream(bytes), true);
    }

    /**
     * Chains straight into asPrimitive, so it is used only on keys known to hold primitive values.
     */
    private static BsonPrimitive primitive(BsonDocument doc, String key) {
        return doc.getOrNull(key).asPrimitive();
    }

    @Test
    public void everyValueTypeRoundTrips() throws IOException {
        BsonDocument doc = new BsonDocument();
        doc.put("string", new BsonPrimitive("héllo"));
        doc.put("int32", new BsonPrimitive(-7));
        doc.put("int64", new BsonPrimitive(1L << 40));
        doc.put("date", BsonPrimitive.createDate(1700000000123L));
        doc.put("double", new BsonPrimitive(2.5));
        doc.put("true", new BsonPrimitive(true));
        doc.put("false", new BsonPrimitive(false));
        doc.put("binary", new BsonBinary(new byte[] {0, -1, 42}));
        BsonDocument nested = new BsonDocument();
        nested.put("inner", new BsonPrimitive(3));
        doc.put("nested", nested);
        BsonArray array = new BsonArray();
        array.add(new BsonPrimitive("first"));
        array.add(new BsonPrimitive(2L));
        doc.put("array", array);
        doc.put("nothing", null);

        byte[] bytes = BsonCodec.encode(doc);
        // The first four bytes hold the whole document's length as a little-endian int, so they
        // must equal the array's length.
        assertEquals(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(), bytes.length);
        // The codec that encoded doc is pooled; encoding again must leave the first bytes alone.
        BsonCodec.encode(new BsonDocument());
        BsonDocument back = decode(bytes);
        assertEquals("héllo", primitive(back, "string").getString());
        assertEquals(BsonType.INT32, primitive(back, "int32").getType());
        assertEquals(-7, primitive(back, "int32").getInt());
        assertEquals(BsonType.INT64, primitive(back, "int64").getType());
        assertEquals(1L << 40, primitive(back, "int64").getLong());
        assertEquals(BsonType.DATE, primitive(back, "date").getType());
        assertEquals(1700000000123L, primitive(back, "date").getLong());
        // A date prints as its bare millisecond number, not as a formatted date.
        assertEquals("1700000000123", primitive(back, "date").toString());
        assertEquals(2.5, primitive(back, "double").getDouble(), 0);
        assertTrue(primitive(back, "true").getBoolean());
        assertFalse(primitive(back, "false").getBoolean());
        assertArrayEquals(new byte[] {0, -1, 42}, back.getOrNull("binary").asBinary().getData());
        assertEquals(3, primitive(back.getOrNull("nested").asObject(), "inner").getInt());
        BsonArray arrayBack = (BsonArray) back.getOrNull("array");
        assertEquals(2, arrayBack.size());
        assertEquals("first", arrayBack.get(0).asPrimitive().getString());
        assertEquals(2L, arrayBack.get(1).asPrimitive().getLong());
        // A null value is still stored under its key: containsKey is true while getOrNull gives
        // null.
        assertTrue(back.containsKey("nothing"));
        assertNull(back.getOrNull("nothing"));
    }

    @Test
    public void aTreeOverSixteenKiBRoundTrips() throws IOException {
        BsonDocument root = new BsonDocument();
        // There are 300 groups, each nesting one object with a one-byte binary and a long.
        // Together they push the encoding past the 16384 bytes checked below.
        for (int i = 0; i < 300; i++) {
            BsonDocument object = new BsonDocument();
            // The byte cast wraps for i above 127, so 299 becomes 43. The final check compares the
            // same cast, so it still matches.
            object.put("data", new BsonBinary(new byte[] {(byte) i}));
            object.put("date", new BsonPrimitive((long) i));
            BsonDocument group = new BsonDocument();
            group.put("object" + i, object);
            root.put("group" + i, group);
        }
        byte[] bytes = BsonCodec.encode(root);
        assertTrue(bytes.length > 16384);

        BsonDocument back = decode(bytes);
        // Only the 300 groups sit at the root; the last one is then followed down to its leaf
        // values.
        assertEquals(300, back.size());
        BsonDocument last = back.getOrNull("group299").asObject().getOrNull("object299").asObject();
        assertArrayEquals(new byte[] {(byte) 299}, last.getOrNull("data").asBinary().getData());
        assertEquals(299L, primitive(last, "date").getLong());
    }

    @Test
    public void aWrongDocumentLengthIsRejected() throws IOException {
        BsonDocument doc = new BsonDocument();
        doc.put("key", new BsonPrimitive(1));
        byte[] bytes = BsonCodec.encode(doc);
        // Adding one to the low byte of the little-endian length makes the prefix one more than
        // the real size.
        bytes[0]++;
        try {
            decode(bytes);
            // Reached only if decode accepts the bad length. AssertionError is not a
            // RuntimeException, so the catch below does not swallow it.
            throw new AssertionError("decoded a document of the wrong length");
        } catch (RuntimeException expected) {
            assertEquals("illegal or unsupported bson format", expected.getMessage());
        }
    }
}
