package unnamed;

/**
 * A radar map that AmberRadarView hosts: a web page for one place, with load status reported to
 * a RadarStatusListener.
 */
public interface RadarView {
    void updateLocation(String locationName, double latitude, double longitude);

    void loadRadarUrl();

    void setThumb(int thumbState);

    void setStatusChangeListener(RadarStatusListener listener);

    void setVisibility(int visibility);

    void onPause();

    void onResume();

    void destroy();
}
