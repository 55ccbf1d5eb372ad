package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Each override only forwards to the superclass. s() returns a new instance on every call.
 */
public final class yy1 extends t {
  public static yy1 s() {
    return new yy1();
  }

  @Override
  public boolean o(Object val) {
    return super.o(val);
  }

  @Override
  public boolean p(Throwable throwable) {
    return super.p(throwable);
  }

  @Override
  public boolean q(ListenableFuture future) {
    return super.q(future);
  }
}
