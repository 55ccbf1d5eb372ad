/*
 * Helpers for background work on Android threads. createThreadPool builds a single-worker pool
 * whose thread gets a name and an Android process priority through NamedThreadFactory and
 * PriorityThread. executeWithCallback runs a Callable on any Executor and posts its result to the
 * main looper through CallbackTask. submitWithTimeout blocks for a result for at most a given
 * number of milliseconds.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

/**
 * 线程工具类
 */
public abstract class ThreadUtils {

    /**
     * 构建单线程的线程池
     */
    public static ThreadPoolExecutor createThreadPool(String threadName, int threadPriority, int keepAliveMs) {
        ThreadFactory factory = new NamedThreadFactory(threadName, threadPriority);

        // Zero core threads, at most one worker and an unbounded queue: the first task starts a
        // worker and later tasks wait in the queue, so tasks run one at a time in submission
        // order, and an idle worker ends after keepAliveMs.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1,
                keepAliveMs, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), factory);

        // allowCoreThreadTimeOut rejects a non-positive keep-alive with IllegalArgumentException,
        // so keepAliveMs must be above 0.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * 在executor中执行任务，并通过Handler回调结果
     */
    public static <T> void executeWithCallback(Executor executor, Callable<T> task, Consumer<T> callback) {
        // The Handler is bound to the main looper, so callback runs on the main thread whatever
        // thread runs the task.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new CallbackTask<>(mainHandler, task, callback));
    }

    /**
     * 超时控制的线程调用形式
     * @param pool The thread pool.
     * @param task The task.
     * @param timeout Milliseconds.
     * @param <T> The value type.
     * @return The value returned by the Callable.
     * @throws InterruptedException If interrupted or the task is not finished until timeout.
     */
    public static <T> T submitWithTimeout(ExecutorService pool, Callable<T> task, int timeout)
            throws InterruptedException {

        Future<T> future = pool.submit(task);

        try {
            // Task failures come back wrapped in RuntimeException, and a timeout is reported as an
            // InterruptedException with the message "timeout", so callers see one checked
            // exception for both interruption and timeout.
            return future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw e;
        } catch (TimeoutException e) {
            throw new InterruptedException("timeout");
        }

    }

    /**
     * 用于创建线程时设置线程名称和优先级
     */
    public static class NamedThreadFactory implements ThreadFactory {

        public String threadName;
        public int priority;

        public NamedThreadFactory(String threadName, int priority) {
            this.threadName = threadName;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new PriorityThread(r, threadName, priority);
        }

        public static class PriorityThread extends Thread {

            public final int priority;

            public PriorityThread(Runnable runnable, String name, int priority) {
                super(runnable, name);
                this.priority = priority;
            }

            @Override
            public void run() {
                // Process priority applies to the calling thread, so it is set inside run, on the
                // new thread, before the task starts.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        }
    }

    /**
     * 内部类，处理回调
     *
     * @param <T>
     */
    public static class CallbackTask<T> implements Runnable {
        public Callable<T> task;
        public Consumer<T> callback;
        public Handler handler;

        public CallbackTask(Handler handler, Callable<T> task, Consumer<T> callback) {
            this.task = task;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            T result = null;//出错时为null
            // Any exception from the task leaves result null, so the callback receives null both
            // on failure and when the task itself returns null.
            try {
                result = task.call();
            } catch (Exception e) {
            }

            final T value = result;
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.accept(value);
                }
            });
        }
    }
}
