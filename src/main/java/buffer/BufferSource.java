package buffer;

import java.io.Closeable;
import java.io.IOException;

/**
 * A source of bytes.
 */
public interface BufferSource extends Closeable {
  /** Reads bytes from this source into {@code sink}. */
  long read(Buffer sink, long byteCount);

  /** Returns the timeout for this source. */
  Timeout timeout();

  /**
   * Unlike BufferSink.close, this keeps the IOException from Closeable.
   */
  @Override void close() throws IOException;
}
