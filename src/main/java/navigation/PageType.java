package navigation;

/**
 * How much of the screen a survey page takes: all of it, a card, or a collapsed strip.
 */
public enum PageType {
    PRIMARY, SECONDARY, PARTIAL
}
