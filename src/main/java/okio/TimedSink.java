/*
 * Wraps a Sink so each write, flush and close runs between timeout.enter() and timeout.exit(flag),
 * and an IOException is replaced by the timeout's own exception when exit() reports that the
 * timeout fired. write splits a large request into chunks of whole segments, so enter and exit
 * bracket each chunk separately. timeout() hands back the same AsyncTimeout passed in.
 */
package okio;

import java.io.IOException;

/**
 * 增加带时间的写操作
 */
public class TimedSink implements Sink {

    /**
     * 计时对象
     */
    public final AsyncTimeout timeout;

    /**
     * sink对象
     */
    public final Sink sink;


    public TimedSink(AsyncTimeout timeout, Sink sink) {
        this.timeout = timeout;
        this.sink = sink;
    }

    /**
     * 写入操作
     */
    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        // Rejects a byteCount that is negative or larger than source.size before anything is
        // written.
        Util.checkOffsetAndCount(source.size, 0L, byteCount);

        while (byteCount > 0L) {
            long toWrite = 0L;

            //循环查找缓存区，每次最多写入 65536 字节
            for (Segment segment = source.head; toWrite < 0x10000; segment = segment.next) {
                // Each pass starts again at source.head, relying on the delegate write removing
                // the bytes it wrote; e.g. 100000 bytes in 8192-byte segments go out as 65536 and
                // then 34464.
                int segmentSize = segment.limit - segment.pos;
                toWrite += segmentSize;
                if (toWrite >= byteCount) {
                    toWrite = byteCount;
                    break;
                }
            }

            // enter() and exit(flag) bracket each delegate write. The flag turns true only when the
            // write returned.
            boolean throwOnTimeout = false;
            timeout.enter();
            try {
                sink.write(source, toWrite);
                // byteCount drops only after a successful write.
                byteCount -= toWrite;
                throwOnTimeout = true;
            } catch (IOException e) {
                // If exit() is true, the IOException is replaced by newTimeoutException(e); otherwise it
                // propagates unchanged.
                throw timeout.exit() ? timeout.newTimeoutException(e) : e;
            } finally {
                // Runs on both paths: with true after a completed write, and with false after a
                // failure the catch has already turned into the exception that escapes.
                timeout.exit(throwOnTimeout);
            }
        }
    }

    @Override
    public Timeout timeout() {
        // Returns the AsyncTimeout itself, so a deadline set on it applies to every call through
        // this sink.
        return timeout;
    }

    @Override
    public void close() throws IOException {
        // close and flush use write's pattern once, without chunking, since they carry no byte
        // count.
        boolean throwOnTimeout = false;
        timeout.enter();
        try {
            sink.close();
            throwOnTimeout = true;
        } catch (IOException e) {
            throw timeout.exit() ? timeout.newTimeoutException(e) : e;
        } finally {
            timeout.exit(throwOnTimeout);
        }
    }

    @Override
    public void flush() throws IOException {
        boolean throwOnTimeout = false;
        timeout.enter();
        try {
            sink.flush();
            throwOnTimeout = true;
        } catch (IOException e) {
            throw timeout.exit() ? timeout.newTimeoutException(e) : e;
        } finally {
            timeout.exit(throwOnTimeout);
        }
    }

    @Override
    public String toString() {
        return "AsyncTimeout.sink(" + sink + ")";
    }
}
