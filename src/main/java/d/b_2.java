package d;

import java.io.IOException;

//增加带时间限制的读入操作
public class b_2 implements w {
    public final c_2 b_3;

    /**
     * 源数据流
     */
    public final w a;

    public b_2(c_2 timeout, w source) {
        this.b_3 = timeout;
        this.a = source;
    }

    /**
     * 实际的读取操作
     */
    @Override
    public long b(e_2 sink, long byteCount) throws IOException {
        boolean throwOnTimeout = false;

        // The flag reaches b_3.a in finally and is true only when the delegate read returned.
        b_3.f();
        try {
            long result = a.b(sink, byteCount);
            throwOnTimeout = true;
            return result;
        } catch (IOException e) {
            // If g() is true, the IOException is swapped for b_3.a(e).
            throw b_3.g() ? b_3.a(e) : e;
        } finally {
            b_3.a(throwOnTimeout);
        }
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
    public String toString() {
        return "AsyncTimeout.source(" + a + ")";
    }

    @Override
    public x b() {
        return b_3;
    }
}
