package d;

// 工具类
public final class y {

    /**
     * Refuses a range of byteCount bytes at offset that does not lie within size bytes.
     */
    public static void a(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(
                    "size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }
}
