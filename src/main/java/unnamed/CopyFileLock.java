package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.spi.AbstractInterruptibleChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lock around a "{@code .lck}" file, held within the process and, if shared, also as a file lock.
 */
public class CopyFileLock {
  // one lock per lock file path
  public static final Map locksByPath = new HashMap();

  public FileChannel channel;
  public final File lockFile;
  public final Lock lock;
  public final boolean shared;

  /**
   * @param shared   Whether the lock file is also locked through its file channel.
   */
  public CopyFileLock(String fileName, File cacheDir, boolean shared) {
    lockFile = new File(cacheDir, fileName + ".lck");
    lock = lockFor(lockFile.getAbsolutePath());
    this.shared = shared;
  }

  public static Lock lockFor(String path) {
    // This map is static and guarded, so every instance for the same path shares one
    // ReentrantLock. Entries are never removed.
    Map locks = CopyFileLock.locksByPath;
    synchronized (locks) {
      Lock lock = (Lock) locks.get(path);
      if (lock == null) {
        lock = new ReentrantLock();
        locks.put(path, lock);
      }
      return lock;
    }
  }

  public void acquire() {
    // The in-process lock is taken first because the file lock only excludes other processes. An
    // overlapping lock from this JVM throws instead of waiting.
    lock.lock();
    if (shared) {
      try {
        FileOutputStream fos = new FileOutputStream(lockFile);
        channel = fos.getChannel();
        channel.lock();
      } catch (IOException e) {
        throw new IllegalStateException("Unable to grab copy lock.", e);
      }
    }
  }

  public void release() {
    AbstractInterruptibleChannel channel = this.channel;
    if (channel != null) {
      try {
        // Closing the channel releases the file lock. The unlock that follows must run on the
        // thread that acquired the lock.
        channel.close();
      } catch (IOException e) {
        // ignored
      }
    }
    lock.unlock();
  }
}
