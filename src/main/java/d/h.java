package d;

// 字节串: an immutable string of bytes.
public final class h {

    public final byte[] data;

    public h(byte[] data) {
        this.data = data.clone();
    }
}
