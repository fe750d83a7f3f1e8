/*
 * Keeps written byte strings as a ring of segments that reuse their arrays, and reads them back
 * together through snapshot.
 */
package buffer;

/**
 * Bytes held in a circular list of segments.
 */
public final class Buffer {
  /** The first segment, or null when the buffer is empty. */
  Segment head;
  /**
   * Counts the bytes over all segments; ByteString.write keeps it in step.
   */
  long size;

  /** Appends the bytes of {@code byteString}, sharing its array rather than copying it. */
  public Buffer write(ByteString byteString) {
    byteString.write(this);
    return this;
  }

  /** Returns an immutable string of the first {@code byteCount} bytes of this buffer. */
  public ByteString snapshot(int byteCount) {
    return new SegmentedByteString(this, byteCount);
  }
}
