/*
 * Declares a sink with its own Buffer and chained writes, combining okio's Sink with NIO's
 * WritableByteChannel so one object serves both okio code and channel code. The write methods
 * return BufferedSink so calls chain, while a(Source) returns a long instead; flush is redeclared
 * here with IOException.
 */
package d;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

import okio.Buffer;
import okio.ByteString;
import okio.Sink;
import okio.Source;

// 带缓冲区的写入接口
public interface BufferedSink extends Sink, WritableByteChannel {

    /**
     * Exposes the Buffer that TimedSink writes from.
     */
    Buffer buffer();

    /**
     * Writes return BufferedSink so calls can be chained.
     */
    BufferedSink write(byte[] source) throws IOException;

    BufferedSink write(byte[] source, int offset, int byteCount) throws IOException;

    long a(Source source) throws IOException;

    BufferedSink a(String string) throws IOException;

    BufferedSink writeByte(int b) throws IOException;

    BufferedSink writeShort(int s) throws IOException;

    BufferedSink writeInt(int i) throws IOException;

    BufferedSink a(long value) throws IOException;

    BufferedSink a(ByteString byteString) throws IOException;

    BufferedSink e(long value) throws IOException;

    @Override
    void flush() throws IOException;

}
