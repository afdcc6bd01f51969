package app.adapters;

import app.interfaces.ConnectionListener;

/**
 * Declares no members of its own. Every ConnectionListener method keeps the interface's behaviour.
 */
public class EmptyListener implements ConnectionListener {
}
