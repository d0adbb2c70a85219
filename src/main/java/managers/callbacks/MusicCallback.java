package managers.callbacks;

/**
 * Result of a background load. which is a Constants.TYPE_CALLBACK value.
 */
public interface MusicCallback {

    void continueLoad(int which, Object obj);
}
