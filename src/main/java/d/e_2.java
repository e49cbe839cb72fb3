package d;

// 缓存区: a chain of segments holding b_3 bytes, starting at a.
public final class e_2 {

    public s a;
    public long b_3;
}
