/*
 * Seven fragment stages, one for each event FragmentCallbacks forwards.
 */
package app.lifecycle;

public enum FragmentState {
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED,
    ATTACHED,
    VIEW_CREATED,
    DETACHED
}
