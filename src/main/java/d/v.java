package d;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

// 写入接口: a sink of bytes.
public interface v extends Closeable, Flushable {

    /**
     * Removes byteCount bytes from source and writes them.
     */
    void a(e_2 source, long byteCount) throws IOException;

    /**
     * The timeout of this sink.
     */
    x b();

    @Override
    void flush() throws IOException;

    @Override
    void close() throws IOException;
}
