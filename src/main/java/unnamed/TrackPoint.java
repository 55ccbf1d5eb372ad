package unnamed;

import java.io.Serializable;

/**
 * A GPS point of a run: pace (s/km) and distance (km) of the segment ending here, time (s) since the start.
 */
public class TrackPoint implements Serializable {
    private static final long serialVersionUID = 1L;
    public double latitude;
    public double longitude;
    public float pace;
    public float distance;
    public float time;
    public boolean paused;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getPace() {
        return pace;
    }

    public void setPace(float pace) {
        this.pace = pace;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getTime() {
        return time;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
