package managers.callbacks;

/**
 * Progress of the playing track; may be called off the main thread.
 */
public interface OnPlayerUIChangedListener {

    void onTrackProgressChanged(long duration, long currentDuration, double progress);
}
