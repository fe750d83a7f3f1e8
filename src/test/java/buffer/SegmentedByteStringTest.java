/*
 * Checks that a snapshot taken across several buffer segments answers every ByteString query
 * exactly as a plain ByteString of the same bytes would, that it can be written into another
 * buffer, and that out-of-range reads throw.
 */
package buffer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SegmentedByteStringTest {
    private static ByteString utf8(String text) {
        return new ByteString(text.getBytes(UTF_8));
    }

    @Test
    public void snapshotAnswersAsPlainByteString() {
        // Segments of 7, 3 and 3 bytes; ö takes two UTF-8 bytes, c3 b6, so the total is 13.
        Buffer buffer = new Buffer().write(utf8("Hello, ")).write(utf8("Wö")).write(utf8("rld"));
        ByteString plain = utf8("Hello, Wörld");
        ByteString snapshot = buffer.snapshot(plain.size());

        assertEquals(13, snapshot.size());
        assertEquals(' ', snapshot.getByte(6));
        // Byte 7 starts the second segment; ö fills bytes 8 and 9, so 'r' is at 10.
        assertEquals('W', snapshot.getByte(7));
        assertEquals('r', snapshot.getByte(10));
        // Bytes 5 up to 10 cross the boundary between the first and second segments.
        assertEquals(utf8(", Wö"), snapshot.substring(5, 10));
        assertEquals("hello, wörld", snapshot.toAsciiLowercase().utf8());
        // ö is unchanged, since case mapping touches only ASCII letters.
        assertEquals("HELLO, WöRLD", snapshot.toAsciiUppercase().utf8());
        assertEquals("SGVsbG8sIFfDtnJsZA==", snapshot.base64());
        assertEquals("48656c6c6f2c2057c3b6726c64", snapshot.hex());
        assertEquals("Hello, Wörld", snapshot.utf8());
        assertEquals("0b7d2bca1eb02655daf1f1f2833457d0", snapshot.md5().hex());
        assertArrayEquals(plain.toByteArray(), snapshot.toByteArray());
        assertEquals(plain.toString(), snapshot.toString());

        assertTrue(snapshot.rangeEquals(5, plain, 5, 7));
        assertTrue(plain.rangeEquals(5, snapshot, 5, 7));
        // Shifting the other side by one compares ',' against ' ' and fails.
        assertFalse(snapshot.rangeEquals(5, plain, 6, 7));
        // 8 + 6 passes the 13-byte end, so this gives false rather than an exception.
        assertFalse(snapshot.rangeEquals(8, plain, 8, 6));
        assertEquals(plain, snapshot);
        assertEquals(snapshot, plain);
        assertEquals(plain.hashCode(), snapshot.hashCode());
        assertFalse(snapshot.equals(utf8("Hello, World")));

        // A shorter snapshot stops inside a segment.
        assertEquals(utf8("Hello, W"), buffer.snapshot(8));
    }

    @Test
    public void snapshotWritesIntoAnotherBuffer() {
        // Two segments of 2 and 3 bytes; the snapshot goes in after x.
        ByteString snapshot = new Buffer().write(utf8("ab")).write(utf8("cde")).snapshot(5);
        Buffer copy = new Buffer().write(utf8("x")).write(snapshot);
        assertEquals(utf8("xabcde"), copy.snapshot(6));
    }

    @Test
    public void outOfRangeThrows() {
        Buffer buffer = new Buffer().write(utf8("ab")).write(utf8("c"));
        ByteString snapshot = buffer.snapshot(3);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> snapshot.getByte(3));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> snapshot.getByte(-1));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> buffer.snapshot(4));
    }
}
