package d;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

// 带缓冲区的读取接口
public interface g extends w, ReadableByteChannel {

    /**
     * Exposes the e_2 type that b_2 reads into. As a ReadableByteChannel, g also works with NIO
     * channel code.
     */
    e_2 a();

    boolean f() throws IOException;

    void d(long byteCount) throws IOException;

    byte readByte() throws IOException;

    short readShort() throws IOException;

    int readInt() throws IOException;

    long g() throws IOException;

    byte[] f(long byteCount) throws IOException;

    void skip(long byteCount) throws IOException;

    short c() throws IOException;

    int e() throws IOException;

    h b(long byteCount) throws IOException;

    String c(long byteCount) throws IOException;

    String a(Charset charset) throws IOException;

    String d() throws IOException;

    boolean a(long offset, h bytes) throws IOException;

    long a(byte b) throws IOException;
}
