/*
 * Wraps a byte array as an immutable value with encodings, ASCII case changes, MD5 and byte-wise
 * equality; anything that changes bytes returns a new ByteString over a copy. equals and
 * rangeEquals call the other object's rangeEquals, so a subclass such as the one Buffer.snapshot
 * builds compares by its own rules.
 */
package buffer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/**
 * An immutable string of bytes.
 */
public class ByteString {
  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  /** Not copied: callers hand over an array that nobody changes afterwards. */
  final byte[] data;
  /** 0 until hashCode computes it. */
  transient int hash;

  public ByteString(byte[] data) {
    this.data = data;
  }

  public byte getByte(int pos) {
    return data[pos];
  }

  public int size() {
    return data.length;
  }

  public ByteString substring(int beginIndex, int endIndex) {
    Util.checkOffsetAndCount(data.length, beginIndex, endIndex - beginIndex);
    return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
  }

  public ByteString toAsciiLowercase() {
    return mapAscii('A', 'Z', 'a' - 'A');
  }

  public ByteString toAsciiUppercase() {
    return mapAscii('a', 'z', 'A' - 'a');
  }

  private ByteString mapAscii(char first, char last, int shift) {
    byte[] result = data.clone();
    for (int i = 0; i < result.length; i++) {
      // Bytes are signed, so every byte of a multi-byte UTF-8 character is negative and never in
      // range: "Wö" lowercases to "wö", and 'H' (72) plus shift 32 gives 'h' (104).
      if (result[i] >= first && result[i] <= last) result[i] += shift;
    }
    return new ByteString(result);
  }

  public String base64() {
    return Base64.getEncoder().encodeToString(data);
  }

  public String hex() {
    char[] result = new char[data.length * 2];
    for (int i = 0; i < data.length; i++) {
      // The mask undoes sign extension: byte 0xc3 is -61, -61 >> 4 is -4, and -4 & 0xf is 12,
      // giving 'c', then 3 gives '3'.
      result[i * 2] = HEX_DIGITS[(data[i] >> 4) & 0xf];
      result[i * 2 + 1] = HEX_DIGITS[data[i] & 0xf];
    }
    return new String(result);
  }

  public String utf8() {
    return new String(data, StandardCharsets.UTF_8);
  }

  public ByteString md5() {
    try {
      return new ByteString(MessageDigest.getInstance("MD5").digest(data));
    } catch (NoSuchAlgorithmException e) {
      throw new AssertionError(e);
    }
  }

  public byte[] toByteArray() {
    return data.clone();
  }

  /** Appends these bytes to {@code buffer} as one shared segment; a buffer holds no empty one. */
  void write(Buffer buffer) {
    // Empty strings add no segment, so head stays null for an empty buffer.
    if (data.length == 0) return;
    // Shared and not owner: the buffer must not write into this immutable array.
    Segment segment = new Segment(data, 0, data.length, true, false);
    if (buffer.head == null) {
      buffer.head = segment.next = segment.prev = segment;
    } else {
      // head.prev is the tail, so pushing after it appends at the end.
      buffer.head.prev.push(segment);
    }
    buffer.size += data.length;
  }

  public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    return other.rangeEquals(otherOffset, data, offset, byteCount);
  }

  public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    // Out-of-range offsets give false instead of throwing: with 13 bytes, offset 8 and count 6
    // fail because 8 is not <= 7.
    return offset >= 0 && offset <= data.length - byteCount
        && otherOffset >= 0 && otherOffset <= other.length - byteCount
        && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
  }

  @Override
  public boolean equals(Object o) {
    return o == this || o instanceof ByteString && ((ByteString) o).size() == data.length
        && ((ByteString) o).rangeEquals(0, data, 0, data.length);
  }

  @Override
  public int hashCode() {
    int result = hash;
    return result != 0 ? result : (hash = Arrays.hashCode(data));
  }

  @Override
  public String toString() {
    return "[hex=" + hex() + "]";
  }
}
