package unnamed;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Each override only forwards to the superclass. create() returns a new instance on every call.
 */
public final class SettableFuture extends AbstractFuture {
  public static SettableFuture create() {
    return new SettableFuture();
  }

  @Override
  public boolean set(Object val) {
    return super.set(val);
  }

  @Override
  public boolean setException(Throwable throwable) {
    return super.setException(throwable);
  }

  @Override
  public boolean setFuture(ListenableFuture future) {
    return super.setFuture(future);
  }
}
