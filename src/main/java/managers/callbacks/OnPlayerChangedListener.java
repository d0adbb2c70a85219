package managers.callbacks;

/**
 * Player state changes, reported by AudioPlayer432 to the service.
 */
public interface OnPlayerChangedListener {

    void onTrackStarted();

    void onTrackPaused();

    void onTrackEnded();

    void onPitchChanged(boolean bypassed, boolean updateNotification);

    void onPlayerError(String path);
}
