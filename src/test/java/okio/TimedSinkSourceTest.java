/*
 * Checks TimedSink and TimedSource, which run each write or read under an AsyncTimeout. A
 * Recording sink logs chunk sizes and calls, and it can hold a call on its latch. The timeout
 * helper's timedOut releases that latch, so a held call returns and the wrapper can then report
 * the timeout.
 */
package okio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

// Writes and reads through TimedSink and TimedSource run under their timeout.
public class TimedSinkSourceTest {

    /**
     * A buffer of byteCount counting bytes.
     */
    static Buffer buffer(int byteCount) {
        Buffer buffer = new Buffer();
        for (int i = 0; i < byteCount; i++) {
            // writeByte keeps the low eight bits, so the bytes run from 0 to 255 and repeat, which
            // lets a copy check order as well as count.
            buffer.writeByte(i);
        }
        return buffer;
    }

    /**
     * A sink that takes each chunk off the front of the buffer; blocks holds it up until released.
     */
    static class Recording implements Sink {
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        final List<Long> chunks = new ArrayList<>();
        final List<String> calls = new ArrayList<>();
        /**
         * A count of zero makes await return at once; tests that hold a call set a new latch with
         * a count of one.
         */
        CountDownLatch blocks = new CountDownLatch(0);

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            try {
                blocks.await();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            chunks.add(byteCount);
            // Moves exactly byteCount bytes from the front of source, so source shrinks by each
            // chunk.
            source.writeTo(written, byteCount);
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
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
    static AsyncTimeout timeout(long millis, Recording held) {
        AsyncTimeout timeout = new AsyncTimeout() {
            @Override
            protected void timedOut() {
                held.blocks.countDown();
            }
        };
        // This sets the duration only; okio starts counting it when the timeout is entered.
        timeout.timeout(millis, TimeUnit.MILLISECONDS);
        return timeout;
    }

    @Test
    public void writesInChunksOfAtMost64KiBAndPassesFlushAndCloseThrough() throws IOException {
        Recording sink = new Recording();
        TimedSink timed = new TimedSink(timeout(1000, sink), sink);
        Buffer source = buffer(163840);
        timed.write(source, 163840);
        // 163840 bytes is 2.5 times 65536, so the wrapper passes two full chunks of 65536 and a
        // last one of 32768, in order.
        assertEquals(List.of(65536L, 65536L, 32768L), sink.chunks);
        assertEquals(0, source.size());
        assertArrayEquals(buffer(163840).readByteArray(), sink.written.toByteArray());

        timed.flush();
        timed.close();
        assertEquals(List.of("flush", "close"), sink.calls);
    }

    @Test
    public void refusesMoreBytesThanTheBufferHolds() {
        Recording sink = new Recording();
        TimedSink timed = new TimedSink(timeout(1000, sink), sink);
        // Asking for 11 of 10 bytes throws before any chunk reaches the sink, as the empty chunk
        // list shows.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> timed.write(buffer(10), 11));
        assertEquals(List.of(), sink.chunks);
    }

    @Test
    public void writeHeldPastTheDeadlineEndsInTimeout() {
        Recording sink = new Recording();
        // The write is held until the 50 ms timeout fires and counts the latch down. The write
        // then returns, and the wrapper throws with the message "timeout".
        sink.blocks = new CountDownLatch(1);
        TimedSink timed = new TimedSink(timeout(50, sink), sink);
        InterruptedIOException e = assertThrows(InterruptedIOException.class, () -> timed.write(buffer(10), 10));
        assertEquals("timeout", e.getMessage());
    }

    @Test
    public void readsThroughAndAHeldReadEndsInTimeout() throws IOException {
        // held serves only as the latch and the call log for the source below.
        Recording held = new Recording();
        Source source = new Source() {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                try {
                    held.blocks.await();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                sink.write(new byte[] {1, 2, 3});
                return 3;
            }

            @Override
            public Timeout timeout() {
                return Timeout.NONE;
            }

            @Override
            public void close() {
                held.calls.add("close");
            }
        };
        TimedSource timed = new TimedSource(timeout(50, held), source);
        Buffer sink = new Buffer();
        // With the latch open, the read passes straight through and returns 3 bytes when up to
        // 8192 are asked for.
        assertEquals(3, timed.read(sink, 8192));
        assertEquals(3, sink.size());
        timed.close();
        assertEquals(List.of("close"), held.calls);

        // A new latch with a count of one holds the next read until the 50 ms timeout releases it,
        // and the read then ends in InterruptedIOException.
        held.blocks = new CountDownLatch(1);
        assertThrows(InterruptedIOException.class, () -> timed.read(new Buffer(), 8192));
    }
}
