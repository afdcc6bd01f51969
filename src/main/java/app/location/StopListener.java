package app.location;

/** Called on the main thread once a LocationTracker write (clear or save) is done. */
public interface StopListener {
    void onCleared();
}
