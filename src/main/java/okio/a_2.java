package okio;

import java.io.IOException;

/**
 * 增加带时间的写操作
 */
public class a_2 implements Sink {

    /**
     * 计时对象
     */
    public final AsyncTimeout b_3;

    /**
     * sink对象
     */
    public final Sink a;


    public a_2(AsyncTimeout timeout, Sink sink) {
        this.b_3 = timeout;
        this.a = sink;
    }

    /**
     * 写入操作
     */
    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        Util.checkOffsetAndCount(source.size, 0L, byteCount);

        while (byteCount > 0L) {
            long toWrite = 0L;

            //循环查找缓存区，每次最多写入 65536 字节
            for (Segment segment = source.head; toWrite < 0x10000; segment = segment.next) {
                int segmentSize = segment.limit - segment.pos;
                toWrite += segmentSize;
                if (toWrite >= byteCount) {
                    toWrite = byteCount;
                    break;
                }
            }

            // b_3.enter() and b_3.exit(flag) bracket each delegate write. The flag turns true only when
            // the write returned.
            boolean throwOnTimeout = false;
            b_3.enter();
            try {
                a.write(source, toWrite);
                // byteCount drops only after a successful write.
                byteCount -= toWrite;
                throwOnTimeout = true;
            } catch (IOException e) {
                // If exit() is true, the IOException is replaced by b_3.newTimeoutException(e); otherwise it propagates
                // unchanged.
                throw b_3.exit() ? b_3.newTimeoutException(e) : e;
            } finally {
                b_3.exit(throwOnTimeout);
            }
        }
    }

    @Override
    public Timeout timeout() {
        return b_3;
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
    public void flush() throws IOException {
        boolean throwOnTimeout = false;
        b_3.enter();
        try {
            a.flush();
            throwOnTimeout = true;
        } catch (IOException e) {
            throw b_3.exit() ? b_3.newTimeoutException(e) : e;
        } finally {
            b_3.exit(throwOnTimeout);
        }
    }

    @Override
    public String toString() {
        return "AsyncTimeout.sink(" + a + ")";
    }
}
