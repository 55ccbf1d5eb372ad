/*
 * Makes a view clip to a rounded rectangle of a given radius, or restores the background outline
 * without clipping. Providers are shared per radius in a lazily created static cache.
 */
package unnamed;

import android.graphics.Outline;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewOutlineProvider;

public abstract class OutlineUtils {
    /**
     * Keyed by radius; created on the first rounded request.
     */
    public static SparseArray outlineProviderCache;

    public OutlineUtils() {
    }

    public static void applyRoundOutline(View view, boolean enabled, int radius) {
        ViewOutlineProvider provider;
        if(enabled) {
            if(outlineProviderCache == null) {
                outlineProviderCache = new SparseArray();
            }

            provider = (ViewOutlineProvider)outlineProviderCache.get(radius);
            if(provider == null) {
                provider = new RoundRectOutlineProvider(radius);
                // Only a limited number of providers are cached
                if(outlineProviderCache.size() < 32) {
                    outlineProviderCache.put(radius, provider);
                }
            }

            view.setOutlineProvider(provider);
        }
        else {
            view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        }

        view.setClipToOutline(enabled);
    }

    public static final class RoundRectOutlineProvider extends ViewOutlineProvider {
        public int radius;

        public RoundRectOutlineProvider(int radius) {
            super();
            this.radius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            // Takes the view's current size each time, so one provider serves views of any size.
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), this.radius);
            outline.setAlpha(1f);
        }
    }
}
