package ui;

/**
 * A screen that a presenter drives; T is the kind of screen (a fragment, an activity).
 */
public interface BaseView<T> {
}
