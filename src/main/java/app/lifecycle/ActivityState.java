/*
 * Six activity lifecycle stages, declared in Android's usual lifecycle order.
 */
package app.lifecycle;

public enum ActivityState {
    CREATED,
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED,
    DESTROYED
}
