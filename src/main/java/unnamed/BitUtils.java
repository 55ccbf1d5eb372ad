package unnamed;

public abstract class BitUtils {
    /**
     * The upper bitCount bits of value, as a number of bitCount bits (0 for bitCount 0).
     */
    public static int takeUpperBits(int value, int bitCount) {
        return (value >>> (32 - bitCount)) & (-bitCount >> 31);
    }
}
