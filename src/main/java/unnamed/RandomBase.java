/*
 * Derives 32-bit and bounded ints from subclass-supplied random bits.
 */
package unnamed;

/**
 * Random number source built on nextBits().
 */
public abstract class RandomBase {
    public abstract int nextBits(int bitCount);

    public int nextInt() {
        return nextBits(32);
    }

    public int nextInt(int until) {
        if (until <= 0) {
            throw new IllegalArgumentException("bound must be positive: " + until);
        }
        // Scales 31 random bits into [0, until): a 31-bit value of 2^30 with until 10 gives (2^30
        // * 10) >>> 31 = 5.
        return (int) (((nextInt() >>> 1) * (long) until) >>> 31);
    }
}
