package buffer;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * A destination for bytes.
 */
public interface BufferSink extends Closeable, Flushable {

  /** Writes bytes from {@code source} to this sink. */
  void write(Buffer source, long byteCount);

  /**
   * Redeclared so that flush keeps the IOException from Flushable.
   */
  @Override void flush() throws IOException;

  /** Returns the timeout for this sink. */
  Timeout timeout();

  /**
   * Narrowed to throw no checked exception, unlike Closeable.close.
   */
  @Override void close();
}
