/*
 * Stand-in for the feedback SDK's toolbar action (outside code, not served): an icon, an optional
 * label (-1 for none) and what a tap does. ToolbarFragment shows it.
 */
package com.instabug.featuresrequest.ui.custom;

public class ToolbarAction {

    public interface Listener {
        void onClick();
    }

    public enum Type {
        ICON
    }

    final int icon;
    final int label;
    final Listener listener;

    public ToolbarAction(int icon, int label, Listener listener, Type type) {
        this.icon = icon;
        this.label = label;
        this.listener = listener;
    }
}
