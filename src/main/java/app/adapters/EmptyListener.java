/*
 * Implements ConnectionListener with an empty body, adding no behaviour of its own.
 */
package app.adapters;

import listener.ConnectionListener;

public class EmptyListener implements ConnectionListener {
}
