/*
 * Wraps a Source so each read and close runs between timeout.enter() and timeout.exit(flag), and
 * an IOException is swapped for the timeout's own exception when exit() says the timeout fired.
 * Unlike TimedSink, read is not chunked: one delegate read of up to byteCount bytes is timed as a
 * whole.
 */
package okio;

import java.io.IOException;

//增加带时间限制的读入操作
public class TimedSource implements Source {
    public final AsyncTimeout timeout;

    /**
     * 源数据流
     */
    public final Source source;

    public TimedSource(AsyncTimeout timeout, Source source) {
        this.timeout = timeout;
        this.source = source;
    }

    /**
     * 实际的读取操作
     */
    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        boolean throwOnTimeout = false;

        // The flag reaches exit in finally and is true only when the delegate read returned.
        timeout.enter();
        try {
            // The delegate's result passes through unchanged, including -1 at the end of the
            // stream.
            long result = source.read(sink, byteCount);
            throwOnTimeout = true;
            return result;
        } catch (IOException e) {
            // If exit() is true, the IOException is swapped for newTimeoutException(e).
            throw timeout.exit() ? timeout.newTimeoutException(e) : e;
        } finally {
            timeout.exit(throwOnTimeout);
        }
    }

    @Override
    public void close() throws IOException {
        // close is timed like a read, so a hanging close can also end in the timeout's exception.
        boolean throwOnTimeout = false;
        timeout.enter();
        try {
            source.close();
            throwOnTimeout = true;
        } catch (IOException e) {
            throw timeout.exit() ? timeout.newTimeoutException(e) : e;
        } finally {
            timeout.exit(throwOnTimeout);
        }
    }

    @Override
    public String toString() {
        return "AsyncTimeout.source(" + source + ")";
    }

    @Override
    public Timeout timeout() {
        return timeout;
    }
}
