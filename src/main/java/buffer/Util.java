/*
 * Holds the bounds check and the byte-range comparison that ByteString uses.
 */
package buffer;

final class Util {
  private Util() {
  }

  /** Throws when {@code offset} and {@code byteCount} do not lie within 0..size. */
  static void checkOffsetAndCount(long size, long offset, long byteCount) {
    // Compares byteCount with size - offset only after offset <= size, so no sum can overflow:
    // size 13, offset 10, count 5 throws.
    if (offset < 0 || byteCount < 0 || offset > size || byteCount > size - offset) {
      throw new ArrayIndexOutOfBoundsException(
          "size=" + size + " offset=" + offset + " byteCount=" + byteCount);
    }
  }

  static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
    for (int i = 0; i < byteCount; i++) {
      if (a[aOffset + i] != b[bOffset + i]) return false;
    }
    return true;
  }
}
