package ui;

import java.lang.ref.WeakReference;

/**
 * A presenter holds its view weakly, so a closed screen is not kept alive by it.
 */
public abstract class BasePresenter<V> {

    protected final WeakReference<V> viewReference;

    protected BasePresenter(V view) {
        viewReference = new WeakReference<>(view);
    }
}
