package d;

import java.io.Closeable;
import java.io.IOException;

// 读取接口: a source of bytes.
public interface w extends Closeable {

    /**
     * Reads at most byteCount bytes into sink and returns how many were read, or -1 at the end.
     */
    long b(e_2 sink, long byteCount) throws IOException;

    /**
     * The timeout of this source.
     */
    x b();

    @Override
    void close() throws IOException;
}
