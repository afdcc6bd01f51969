/*
 * Enum of color themes; its only constant is the light one.
 */
package core;

public enum ColorTheme {
    InstabugColorThemeLight
}
