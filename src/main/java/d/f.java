package d;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

import okio.Buffer;
import okio.ByteString;
import okio.Sink;
import okio.Source;

// 带缓冲区的写入接口
public interface f extends Sink, WritableByteChannel {

    /**
     * Exposes the Buffer that TimedSink writes from.
     */
    Buffer a();

    /**
     * Writes return f so calls can be chained.
     */
    f write(byte[] source) throws IOException;

    f write(byte[] source, int offset, int byteCount) throws IOException;

    long a(Source source) throws IOException;

    f a(String string) throws IOException;

    f writeByte(int b) throws IOException;

    f writeShort(int s) throws IOException;

    f writeInt(int i) throws IOException;

    f a(long value) throws IOException;

    f a(ByteString byteString) throws IOException;

    f e(long value) throws IOException;

    @Override
    void flush() throws IOException;

}
