/* Stand-in for Google Maps (play-services-maps, com.google.android.gms.maps), which no open registry serves:
 * a plain map that draws no tiles. It keeps the polylines, markers and camera the app gives it,
 * so the route a screen draws can be read back. Written from the app's calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: to a point (keeping or setting the zoom) or to fit bounds. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current) {
        if (bounds != null) {
            return new CameraPosition(bounds.getCenter(), current.zoom);
        }
        return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom);
    }
}
