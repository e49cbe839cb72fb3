package d;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * A timeout that a watchdog thread fires. f() enters it before a call and g() exits after; if the
 * deadline passes in between, timedOut() runs on the watchdog thread and the exit reports it.
 */
public class c_2 extends x {

    /**
     * One daemon thread serves all timeouts, so it never keeps the VM alive.
     */
    public static final Timer watchdog = new Timer("d.c_2 watchdog", true);

    public TimerTask pending;
    public boolean fired;

    /**
     * Enters: arms the watchdog when a timeout is set.
     */
    public synchronized void f() {
        fired = false;
        if (timeoutNanos == 0) {
            return;
        }
        pending = new TimerTask() {
            @Override
            public void run() {
                synchronized (c_2.this) {
                    if (pending != this) {
                        return;
                    }
                    fired = true;
                }
                timedOut();
            }
        };
        watchdog.schedule(pending, Math.max(1, TimeUnit.NANOSECONDS.toMillis(timeoutNanos)));
    }

    /**
     * Exits: disarms the watchdog and says whether the deadline passed while entered.
     */
    public synchronized boolean g() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
        return fired;
    }

    /**
     * Exits, and throws the timeout when it fired and throwOnTimeout is set.
     */
    public void a(boolean throwOnTimeout) throws IOException {
        if (g() && throwOnTimeout) {
            throw a((IOException) null);
        }
    }

    /**
     * The exception a timed-out call ends in, with cause when there is one.
     */
    public IOException a(IOException cause) {
        InterruptedIOException e = new InterruptedIOException("timeout");
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }

    /**
     * Runs on the watchdog thread when the deadline passes. Subclasses override it to unblock the
     * call, for example by closing its stream.
     */
    public void timedOut() {
    }
}
