package d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

// Writes and reads through a_2 and b_2 run under their timeout.
public class TimedSinkSourceTest {

    /**
     * A buffer of segments, each length bytes long, filled with counting bytes.
     */
    static e_2 buffer(int... lengths) {
        e_2 buffer = new e_2();
        s tail = null;
        int next = 0;
        for (int length : lengths) {
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                data[i] = (byte) next++;
            }
            s segment = new s(data, 0, length);
            if (tail == null) {
                buffer.a = segment;
            } else {
                tail.f = segment;
            }
            tail = segment;
            buffer.b_3 += length;
        }
        return buffer;
    }

    /**
     * A sink that takes each chunk off the front of the buffer; blocks holds it up until released.
     */
    static class Recording implements v {
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        final List<Long> chunks = new ArrayList<>();
        final List<String> calls = new ArrayList<>();
        CountDownLatch blocks = new CountDownLatch(0);

        @Override
        public void a(e_2 source, long byteCount) throws IOException {
            try {
                blocks.await();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            chunks.add(byteCount);
            for (long left = byteCount; left > 0; ) {
                int take = (int) Math.min(left, source.a.c - source.a.b);
                written.write(source.a.data, source.a.b, take);
                source.a.b += take;
                source.b_3 -= take;
                left -= take;
                if (source.a.b == source.a.c) {
                    source.a = source.a.f;
                }
            }
        }

        @Override
        public x b() {
            return new x();
        }

        @Override
        public void flush() {
            calls.add("flush");
        }

        @Override
        public void close() {
            calls.add("close");
        }
    }

    /**
     * A timeout that, like a socket's, unblocks the held-up call when it fires.
     */
    static c_2 timeout(long millis, Recording held) {
        c_2 timeout = new c_2() {
            @Override
            public void timedOut() {
                held.blocks.countDown();
            }
        };
        timeout.timeout(millis, TimeUnit.MILLISECONDS);
        return timeout;
    }

    @Test
    public void writesInChunksOfAtMost64KiBAndPassesFlushAndCloseThrough() throws IOException {
        Recording sink = new Recording();
        a_2 timed = new a_2(timeout(1000, sink), sink);
        int[] segments = new int[20];
        Arrays.fill(segments, 8192);
        e_2 source = buffer(segments);
        timed.a(source, 163840);
        assertEquals(List.of(65536L, 65536L, 32768L), sink.chunks);
        assertEquals(0, source.b_3);
        assertArrayEquals(buffer(163840).a.data, sink.written.toByteArray());

        timed.flush();
        timed.close();
        assertEquals(List.of("flush", "close"), sink.calls);
    }

    @Test
    public void refusesMoreBytesThanTheBufferHolds() {
        Recording sink = new Recording();
        a_2 timed = new a_2(timeout(1000, sink), sink);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> timed.a(buffer(10), 11));
        assertEquals(List.of(), sink.chunks);
    }

    @Test
    public void writeHeldPastTheDeadlineEndsInTimeout() {
        Recording sink = new Recording();
        sink.blocks = new CountDownLatch(1);
        a_2 timed = new a_2(timeout(50, sink), sink);
        InterruptedIOException e = assertThrows(InterruptedIOException.class, () -> timed.a(buffer(10), 10));
        assertEquals("timeout", e.getMessage());
    }

    @Test
    public void readsThroughAndAHeldReadEndsInTimeout() throws IOException {
        Recording held = new Recording();
        w source = new w() {
            @Override
            public long b(e_2 sink, long byteCount) throws IOException {
                try {
                    held.blocks.await();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                sink.a = new s(new byte[] {1, 2, 3}, 0, 3);
                sink.b_3 = 3;
                return 3;
            }

            @Override
            public x b() {
                return new x();
            }

            @Override
            public void close() {
                held.calls.add("close");
            }
        };
        b_2 timed = new b_2(timeout(50, held), source);
        e_2 sink = new e_2();
        assertEquals(3, timed.b(sink, 8192));
        assertEquals(3, sink.b_3);
        timed.close();
        assertEquals(List.of("close"), held.calls);

        held.blocks = new CountDownLatch(1);
        assertThrows(InterruptedIOException.class, () -> timed.b(new e_2(), 8192));
    }
}
