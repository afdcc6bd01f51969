package app.location;

/** Called on the main thread once a LocationStore write (clear or save) is done. */
public interface CompletionListener {
    void onComplete();
}
