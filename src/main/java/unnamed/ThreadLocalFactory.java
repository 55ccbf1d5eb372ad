/*
 * Creates a new, untyped ThreadLocal on each call.
 */
package unnamed;

public abstract class ThreadLocalFactory {

	public final static ThreadLocal newThreadLocal(ThreadScope threadScope) {
		return new ThreadLocal();
	}
}
