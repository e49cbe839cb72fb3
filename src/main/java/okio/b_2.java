package okio;

import java.io.IOException;

//增加带时间限制的读入操作
public class b_2 implements Source {
    public final AsyncTimeout b_3;

    /**
     * 源数据流
     */
    public final Source a;

    public b_2(AsyncTimeout timeout, Source source) {
        this.b_3 = timeout;
        this.a = source;
    }

    /**
     * 实际的读取操作
     */
    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        boolean throwOnTimeout = false;

        // The flag reaches b_3.exit in finally and is true only when the delegate read returned.
        b_3.enter();
        try {
            long result = a.read(sink, byteCount);
            throwOnTimeout = true;
            return result;
        } catch (IOException e) {
            // If exit() is true, the IOException is swapped for b_3.newTimeoutException(e).
            throw b_3.exit() ? b_3.newTimeoutException(e) : e;
        } finally {
            b_3.exit(throwOnTimeout);
        }
    }

    @Override
    public void close() throws IOException {
        boolean throwOnTimeout = false;
        b_3.enter();
        try {
            a.close();
            throwOnTimeout = true;
        } catch (IOException e) {
            throw b_3.exit() ? b_3.newTimeoutException(e) : e;
        } finally {
            b_3.exit(throwOnTimeout);
        }
    }

    @Override
    public String toString() {
        return "AsyncTimeout.source(" + a + ")";
    }

    @Override
    public Timeout timeout() {
        return b_3;
    }
}
