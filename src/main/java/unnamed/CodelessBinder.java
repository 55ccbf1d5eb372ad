/*
 * Wraps click handling on a view or an adapter view so that the listener already installed still
 * runs, and a codeless analytics event is sent afterwards. createClickListener and
 * createItemClickListener build the wrappers, which keep the mapping and weak references to the
 * root and host views. On a click, the wrapper calls the original listener and then, if both views
 * are still reachable, calls trackClick. trackClick passes the mapping and views to
 * sendCodelessEvent. That method collects the parameters, normalizes _valueToSum, tags the bundle
 * and logs the event on the SDK executor.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;

public abstract class CodelessBinder {
    /* Wraps the adapter view's existing listener and logs a codeless event after it runs. */
    public static class AdapterItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * The views are held weakly so a listener that outlives its screen does not keep the views
         * in memory. When any constructor argument is null, these reference fields stay null and
         * attached stays false.
         */
        public WeakReference<AdapterView> adapterViewRef;
        public boolean attached;
        public AdapterView.OnItemClickListener originalListener;
        public EventMapping source;
        public WeakReference<View> viewRef;

        public boolean isValid() {
            return this.attached;
        }

        /**
         * The wrapper is attached only when mapping, root view and host view are all non-null; the
         * item-click handler dereferences the weak references without a null check, so only
         * instances whose isValid returns true can handle clicks.
         */
        public AdapterItemClickListener(EventMapping mapping, View rootView, AdapterView hostView) {
            this.attached = false;
            if (mapping == null || rootView == null || hostView == null) {
                return;
            }
            // The current listener is read before this wrapper is installed in its place, so the
            // earlier behaviour keeps running inside onItemClick.
            this.originalListener = hostView.getOnItemClickListener();
            this.source = mapping;
            this.adapterViewRef = new WeakReference<>(hostView);
            this.viewRef = new WeakReference<>(rootView);
            this.attached = true;
        }

        @Override // android.widget.AdapterView.OnItemClickListener
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The wrapped listener runs first, and the event is sent only after it returns.
            AdapterView.OnItemClickListener onItemClickListener = this.originalListener;
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(adapterView, view, i, l);
            }
            // If either weakly held view has been garbage-collected, the click is handled but no
            // event is sent.
            if (this.viewRef.get() != null && this.adapterViewRef.get() != null) {
                CodelessBinder.trackClick(this.source, this.viewRef.get(), this.adapterViewRef.get());
            }
        }
    }

    /* Wraps the view's existing click listener and logs a codeless event after it runs. */
    public static class ViewClickListener implements View.OnClickListener {
        public boolean attached;
        public View.OnClickListener originalListener;
        public EventMapping source;
        public WeakReference<View> targetRef;
        public WeakReference<View> viewRef;

        public boolean isValid() {
            return this.attached;
        }

        public ViewClickListener(EventMapping mapping, View rootView, View hostView) {
            this.attached = false;
            if (mapping == null || rootView == null || hostView == null) {
                return;
            }
            // The existing click listener is looked up through ViewListeners, since View offers no
            // public getter for it, and is stored so that onClick can still call it.
            this.originalListener = ViewListeners.getExistingOnClickListener(hostView);
            this.source = mapping;
            this.targetRef = new WeakReference<>(hostView);
            this.viewRef = new WeakReference<>(rootView);
            this.attached = true;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            View.OnClickListener onClickListener = this.originalListener;
            if (onClickListener != null) {
                onClickListener.onClick(view);
            }
            // As with item clicks, the event is skipped once the root or host view has been
            // collected.
            if (this.viewRef.get() != null && this.targetRef.get() != null) {
                CodelessBinder.trackClick(this.source, this.viewRef.get(), this.targetRef.get());
            }
        }
    }

    public static ViewClickListener createClickListener(EventMapping mapping, View rootView, View hostView) {
        return new ViewClickListener(mapping, rootView, hostView);
    }

    public static AdapterItemClickListener createItemClickListener(EventMapping mapping, View rootView, AdapterView hostView) {
        return new AdapterItemClickListener(mapping, rootView, hostView);
    }

    /**
     * Delegates to sendCodelessEvent unchanged; both wrapper types reach the logging path only
     * through here.
     */
    public static void trackClick(EventMapping mapping, View rootView, View hostView) {
        sendCodelessEvent(mapping, rootView, hostView);
    }

    public static void sendCodelessEvent(EventMapping mapping, View rootView, View hostView) {
        final String eventName = mapping.getEventName();
        // The bundle built from the mapping and the two views becomes the event's parameter set
        // and is changed in place below.
        Bundle parameters = CodelessParameters.collect(mapping, rootView, hostView);
        // _valueToSum comes out of collection as a string and is replaced under the same key by
        // the double from AppEventValues.parseValue, so the logged bundle holds a number for that
        // key.
        if (parameters.containsKey("_valueToSum")) {
            parameters.putDouble("_valueToSum", AppEventValues.parseValue(parameters.getString("_valueToSum")));
        }
        // This marker is added to every event sent here, after the collected parameters, so it
        // overwrites any collected value under that key.
        parameters.putString("_is_fb_codeless", "1");
        // Logging is handed to the SDK executor so the click callback returns without waiting;
        // eventName and parameters are captured by the Runnable and read when it runs.
        EventSdk.getExecutor().execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                EventLogger.newLogger(EventSdk.getApplicationContext()).logEvent(eventName, parameters);
            }
        });
    }
}
