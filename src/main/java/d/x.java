package d;

import java.util.concurrent.TimeUnit;

// 计时对象: how long a call may take. Zero means no limit.
public class x {

    public long timeoutNanos;

    public x timeout(long timeout, TimeUnit unit) {
        timeoutNanos = unit.toNanos(timeout);
        return this;
    }
}
