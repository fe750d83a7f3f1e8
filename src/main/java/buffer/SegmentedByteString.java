/*
 * Represents a byte string whose contents stay in the byte arrays of a Buffer's segments instead
 * of one flat array. The constructor records each segment's array, together with its start
 * position and cumulative end offset, in one int array. getByte, rangeEquals, toByteArray, write
 * and hashCode walk those arrays directly. Transformations such as substring, hex and utf8 first
 * copy everything into a flat ByteString through toByteArray and delegate to it.
 */
package buffer;

import java.util.Arrays;

/**
 * An immutable byte string composed of segmented byte arrays.
 */
final class SegmentedByteString extends ByteString {
  /**
   * Each entry is a source segment's data array itself, stored by reference.
   */
  final transient byte[][] segments;
  /**
   * Holds two halves of segments.length entries each. The first half gives the cumulative byte
   * count at the end of each segment, and the second half gives the start position inside that
   * segment's array. For example, 3 bytes from position 2 followed by 5 bytes from position 0 give
   * [3, 8, 2, 0].
   */
  final transient int[] ends;

  SegmentedByteString(Buffer buffer, int byteCount) {
    // Passes null as the flat data, because the accessors below read the segments instead.
    super(null);
    Util.checkOffsetAndCount(buffer.size, 0, byteCount);

    int offset = 0;
    int segmentCount = 0;

    // Compute how many segments we'll need, then populate them.
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      if (s.limit == s.pos) throw new AssertionError("s.limit == s.pos"); // Empty segment.
      offset += s.limit - s.pos;
      segmentCount++;
    }

    segments = new byte[segmentCount][];
    ends = new int[segmentCount * 2];
    offset = 0;
    segmentCount = 0;
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      segments[segmentCount] = s.data;
      offset += s.limit - s.pos;
      // Despite sharing more bytes, only report having up to byteCount.
      if (offset > byteCount) {
        // E.g. segments of 3 and 5 bytes with byteCount 6 record ends of 3 and 6, not 3 and 8.
        offset = byteCount;
      }
      ends[segmentCount] = offset;
      ends[segments.length + segmentCount] = s.pos;
      // Flags the source segment as shared, since its data array is now also referenced by this
      // string.
      s.shared = true;
      segmentCount++;
    }
  }

  /** Returns the index of the segment that contains the byte at {@code pos}. */
  private int segmentIndex(int pos) {
    // Searches only the first half of ends, looking for pos + 1. An exact match means pos is the
    // last byte of that segment; otherwise the insertion point is the segment. With ends [3, 8,
    // ...], pos 2 finds 3 at index 0, while pos 3 searches for 4, gets insertion point 1, and
    // returns segment 1.
    int i = Arrays.binarySearch(ends, 0, segments.length, pos + 1);
    return i >= 0 ? i : ~i;
  }

  private ByteString toByteString() {
    byte[] bytes = toByteArray();
    return new ByteString(bytes);
  }

  @Override public byte getByte(int pos) {
    // Checks pos against the total size, then maps it into its segment. In the [3, 8, 2, 0]
    // example, pos 4 lies in segment 1, which starts at offset 3 and position 0, so the byte read
    // is segments[1][1].
    Util.checkOffsetAndCount(ends[segments.length - 1], pos, 1);
    int segment = segmentIndex(pos);
    int segmentOffset = segment == 0 ? 0 : ends[segment - 1];
    int segmentPos = ends[segments.length + segment];
    return segments[segment][pos - segmentOffset + segmentPos];
  }

  @Override public int size() {
    return ends[segments.length - 1];
  }

  @Override public ByteString substring(int beginIndex, int endIndex) {
    return toByteString().substring(beginIndex, endIndex);
  }

  @Override public ByteString toAsciiLowercase() {
    return toByteString().toAsciiLowercase();
  }

  @Override public ByteString toAsciiUppercase() {
    return toByteString().toAsciiUppercase();
  }

  @Override public String base64() {
    return toByteString().base64();
  }

  @Override public String hex() {
    return toByteString().hex();
  }

  @Override public String utf8() {
    return toByteString().utf8();
  }

  @Override public ByteString md5() {
    return toByteString().md5();
  }

  @Override public byte[] toByteArray() {
    int[] ends = this.ends;
    byte[][] segments = this.segments;
    // Copies each segment's slice, starting at its start position and running for its end minus
    // the previous end, into consecutive places of one new array.
    byte[] result = new byte[ends[segments.length - 1]];
    int segmentOffset = 0;
    for (int s = 0, segmentsLength = segments.length; s < segmentsLength; s++) {
      int segmentPos = ends[segmentsLength + s];
      int nextSegmentOffset = ends[s];
      System.arraycopy(segments[s], segmentPos, result, segmentOffset, nextSegmentOffset - segmentOffset);
      segmentOffset = nextSegmentOffset;
    }
    return result;
  }

  @Override void write(Buffer buffer) {
    int segmentOffset = 0;
    for (int s = 0, segmentsLength = segments.length; s < segmentsLength; s++) {
      int segmentPos = ends[segmentsLength + s];
      int nextSegmentOffset = ends[s];
      // Wraps each stored array in a new segment whose limit is its start plus its byte count,
      // e.g. start 2 with 3 bytes gives limit 5. The new segments are linked into the buffer's
      // circular list, and buffer.size grows by the total size.
      Segment segment = new Segment(segments[s], segmentPos, segmentPos + nextSegmentOffset
          - segmentOffset, true, false);
      if (buffer.head == null) {
        buffer.head = segment.next = segment.prev = segment;
      } else {
        buffer.head.prev.push(segment);
      }
      segmentOffset = nextSegmentOffset;
    }
    buffer.size += segmentOffset;
  }

  @Override public boolean rangeEquals(int offset, ByteString other,
      int otherOffset, int byteCount) {
    // Returns false when the requested range does not fit inside this string.
    if (offset < 0 || offset > size() - byteCount) return false;

    for (int s = segmentIndex(offset); byteCount > 0; s++) {
      int segmentOffset = (s == 0) ? 0 : ends[s - 1];
      // Reduces to ends[s] - offset, the bytes left in the current segment, capped at byteCount.
      // E.g. offset 1 and byteCount 5 over ends [3, 8] compare 2 bytes in segment 0, then 3 bytes
      // in segment 1.
      int stepSize = Math.min(byteCount, segmentOffset + (ends[s] - segmentOffset) - offset);
      int segmentPos = offset - segmentOffset + ends[segments.length + s];
      if (!other.rangeEquals(otherOffset, segments[s], segmentPos, stepSize)) {
        return false;
      }
      offset += stepSize;
      otherOffset += stepSize;
      byteCount -= stepSize;
    }
    return true;
  }

  @Override
  public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    // Unlike the ByteString overload, this one also checks that the range fits inside other.
    if (offset < 0 || offset > size() - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) {
      return false;
    }

    for (int s = segmentIndex(offset); byteCount > 0; s++) {
      int segmentOffset = (s == 0 ? 0 : ends[s - 1]);
      int stepSize = Math.min(byteCount, segmentOffset + (ends[s] - segmentOffset) - offset);
      int segmentPos = offset - segmentOffset + ends[segments.length + s];
      if (!Util.arrayRangeEquals(segments[s], segmentPos, other, otherOffset, stepSize)) {
        return false;
      }
      offset += stepSize;
      otherOffset += stepSize;
      byteCount -= stepSize;
    }

    return true;
  }

  @Override
  public boolean equals(Object o) {
    // Equal when o is any ByteString of the same size holding the same bytes, compared segment by
    // segment.
    return o == this || o instanceof ByteString && ((ByteString) o).size() == size()
        && rangeEquals(0, ((ByteString) o), 0, size());
  }

  @Override
  public int hashCode() {
    // Caches the result in the inherited hash field, where 0 means not yet computed, so content
    // that hashes to 0 is recomputed on every call. The formula gives the same value as
    // java.util.Arrays.hashCode over the bytes in order.
    int result = hash;
    if (result != 0) return result;

    result = 1;
    int segmentOffset = 0;
    for (int s = 0, segmentsLength = segments.length; s < segmentsLength; s++) {
      byte[] segment = segments[s];
      int segmentPos = ends[segmentsLength + s];
      int nextSegmentOffset = ends[s];
      for (int i = segmentPos, limit = segmentPos + (nextSegmentOffset - segmentOffset); i < limit;
          i++) {
        result = 31 * result + segment[i];
      }
      segmentOffset = nextSegmentOffset;
    }
    return hash = result;
  }

  @Override
  public String toString() {
    return toByteString().toString();
  }
}
