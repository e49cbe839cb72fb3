/*
 * Declares a source with its own Buffer, combining okio's Source with NIO's ReadableByteChannel.
 * It names reads of single bytes, shorts, ints, byte arrays, ByteStrings and text in a chosen
 * Charset, plus skip by byte count; buffering and end-of-stream behaviour belong to whichever
 * class implements it.
 */
package d;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;
import okio.Source;

// 带缓冲区的读取接口
public interface BufferedSource extends Source, ReadableByteChannel {

    /**
     * Exposes the Buffer that TimedSource reads into. As a ReadableByteChannel, BufferedSource also
     * works with NIO channel code.
     */
    Buffer buffer();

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

    ByteString b(long byteCount) throws IOException;

    String c(long byteCount) throws IOException;

    String a(Charset charset) throws IOException;

    String d() throws IOException;

    boolean a(long offset, ByteString bytes) throws IOException;

    long a(byte b) throws IOException;
}
