/*
 * Implements RandomBase's int methods by delegating to the Random a subclass supplies; nextBits
 * passes one full nextInt through BitUtils.takeUpperBits.
 */
package unnamed;

import java.util.Random;

public abstract class RandomGenerator extends RandomBase {

  /**
   * Returns the Random object we wrap.
   */
  public abstract Random getRandom();

  @Override
  public int nextBits(int bits) {
    return BitUtils.takeUpperBits(getRandom().nextInt(), bits);
  }

  @Override
  public int nextInt() {
    return getRandom().nextInt();
  }

  @Override
  public int nextInt(int n) {
    return getRandom().nextInt(n);
  }
}
