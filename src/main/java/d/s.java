package d;

// 缓存片段: bytes of data from b (inclusive) to c (exclusive); f is the next segment.
public final class s {

    public final byte[] data;
    public int b;
    public int c;
    public s f;

    public s(byte[] data, int b, int c) {
        this.data = data;
        this.b = b;
        this.c = c;
    }
}
