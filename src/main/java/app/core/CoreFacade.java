/*
 * Lazily created singleton that forwards reads and writes of string and long values to the
 * CoreSettings instance, checking that instance for null on every call. When it is null,
 * getStringValue returns null, getLongValue returns -1 and the setters do nothing. Some forwarding
 * methods are static; the rest need getInstance().
 */
package app.core;

public class CoreFacade {

    private static CoreFacade instance;

    public static CoreFacade getInstance() {
        // Created on the first call; later calls return the same object.
        if (instance == null)
            instance = new CoreFacade();

        return instance;
    }

    public static String getStringValue() {
        if (CoreSettings.getInstance() == null)
            return null;

        return CoreSettings.getInstance().getStringValue();
    }

    public long getLongValue() {
        if (CoreSettings.getInstance() == null)
            return -1;

        return CoreSettings.getInstance().getLongValue();
    }

    public static void setLongValue(long value) {
        if (CoreSettings.getInstance() == null)
            return;

        CoreSettings.getInstance().setLongValue(value);
    }

    public static void setStringValue(String value) {
        if (CoreSettings.getInstance() == null)
            return;

        CoreSettings.getInstance().setStringValue(value);
    }

    public static void setCurrentString(String value) {
        if (CoreSettings.getInstance() == null)
            return;

        CoreSettings.getInstance().setCurrentString(value);
    }

    public void setCurrentLong(long value) {
        if (CoreSettings.getInstance() != null) {
            CoreSettings.getInstance().setCurrentLong(value);
        }
    }

    public void noteIntFlag(int feature) {
    }

    public void noteIntCount(int count) {
    }

}
