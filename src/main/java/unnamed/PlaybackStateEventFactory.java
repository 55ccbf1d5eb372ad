/*
 * Gives a static entry point returning an empty PlaybackStateEvent builder; callers set its fields
 * and build.
 */
package unnamed;

import android.media.metrics.PlaybackStateEvent;

public abstract class PlaybackStateEventFactory {
	
	/** Returns a new {@link android.media.metrics.PlaybackStateEvent.Builder}. */
	public static PlaybackStateEvent.Builder newBuilder() 
	{
		final PlaybackStateEvent.Builder builder = new PlaybackStateEvent.Builder(); 
		return builder;
	}
	
}
