package d;

import java.io.IOException;

/**
 * 增加带时间的写操作
 */
public class a_2 implements v {

    /**
     * 计时对象
     */
    public final c_2 b_3;

    /**
     * sink对象
     */
    public final v a;


    public a_2(c_2 timeout, v sink) {
        this.b_3 = timeout;
        this.a = sink;
    }

    /**
     * 写入操作
     */
    @Override
    public void a(e_2 source, long byteCount) throws IOException {
        y.a(source.b_3, 0L, byteCount);

        while (byteCount > 0L) {
            long toWrite = 0L;

            //循环查找缓存区，每次最多写入 65536 字节
            for (s segment = source.a; toWrite < 0x10000; segment = segment.f) {
                int segmentSize = segment.c - segment.b;
                toWrite += segmentSize;
                if (toWrite >= byteCount) {
                    toWrite = byteCount;
                    break;
                }
            }

            // b_3.f() and b_3.a(flag) bracket each delegate write. The flag turns true only when
            // the write returned.
            boolean throwOnTimeout = false;
            b_3.f();
            try {
                a.a(source, toWrite);
                // byteCount drops only after a successful write.
                byteCount -= toWrite;
                throwOnTimeout = true;
            } catch (IOException e) {
                // If g() is true, the IOException is replaced by b_3.a(e); otherwise it propagates
                // unchanged.
                throw b_3.g() ? b_3.a(e) : e;
            } finally {
                b_3.a(throwOnTimeout);
            }
        }
    }

    @Override
    public x b() {
        return b_3;
    }

    @Override
    public void close() throws IOException {
        boolean throwOnTimeout = false;
        b_3.f();
        try {
            a.close();
            throwOnTimeout = true;
        } catch (IOException e) {
            throw b_3.g() ? b_3.a(e) : e;
        } finally {
            b_3.a(throwOnTimeout);
        }
    }

    @Override
    public void flush() throws IOException {
        boolean throwOnTimeout = false;
        b_3.f();
        try {
            a.flush();
            throwOnTimeout = true;
        } catch (IOException e) {
            throw b_3.g() ? b_3.a(e) : e;
        } finally {
            b_3.a(throwOnTimeout);
        }
    }

    @Override
    public String toString() {
        return "AsyncTimeout.sink(" + a + ")";
    }
}
