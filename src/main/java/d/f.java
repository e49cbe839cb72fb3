package d;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

// 带缓冲区的写入接口
public interface f extends v, WritableByteChannel {

    /**
     * Exposes the e_2 type that a_2 writes from.
     */
    e_2 a();

    /**
     * Writes return f so calls can be chained.
     */
    f write(byte[] source) throws IOException;

    f write(byte[] source, int offset, int byteCount) throws IOException;

    long a(w source) throws IOException;

    f a(String string) throws IOException;

    f writeByte(int b) throws IOException;

    f writeShort(int s) throws IOException;

    f writeInt(int i) throws IOException;

    f a(long value) throws IOException;

    f a(h byteString) throws IOException;

    f e(long value) throws IOException;

    @Override
    void flush() throws IOException;

}
