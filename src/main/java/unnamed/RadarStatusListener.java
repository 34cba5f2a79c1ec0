package unnamed;

/**
 * Load status of a radar map page.
 */
public interface RadarStatusListener {
    void onRadarLoading();

    void onRadarReady();

    void onRadarError(int errCode);
}
