/*
 * Generic callback that receives either a successful result or a failure.
 */
package callback;

public interface Callback<T> {
    void onSuccess(T result);
    void onError(Throwable error);
}
