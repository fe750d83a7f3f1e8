/*
 * Forms one node of Buffer's circular doubly linked list, whose readable bytes run from pos up to
 * limit in data; ByteString.write makes shared, non-owned segments and pushes them after the tail.
 */
package buffer;

/**
 * A run of bytes in {@code data} from {@code pos} up to {@code limit}, linked with the other
 * segments of a buffer in a circular list.
 */
final class Segment {
  final byte[] data;
  int pos;
  int limit;
  /** True when another segment or byte string reads the same data array. */
  boolean shared;
  /** True when this segment's data array may be written to. */
  boolean owner;
  Segment next;
  Segment prev;

  Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
    this.data = data;
    this.pos = pos;
    this.limit = limit;
    this.shared = shared;
    this.owner = owner;
  }

  /** Links {@code segment} in after this one and returns it. */
  Segment push(Segment segment) {
    // Needs this segment already in a ring, since next must not be null.
    segment.prev = this;
    segment.next = next;
    next.prev = segment;
    next = segment;
    return segment;
  }
}
