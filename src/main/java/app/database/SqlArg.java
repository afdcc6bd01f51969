/*
 * Wraps single SQL argument values and turns a list of them into the String[] that SQLiteDatabase
 * calls take, encrypting each plain value when the encryption feature is enabled.
 */
package app.database;

import core.Feature;
import core.FeatureSettings;
import encryption.EncryptionHelper;

import java.util.List;

public class SqlArg {
    private final String value;
    private final boolean isEncrypted;
    private final boolean isEncryptionEnabled;

    public SqlArg(String value, boolean isAlreadyEncrypted) {
        this.value = value;
        this.isEncrypted = isAlreadyEncrypted;
        // The encryption state is read once at construction, so an argument keeps the setting that
        // was active when it was created.
        this.isEncryptionEnabled = FeatureSettings.getInstance().getEncryptionState() == Feature.State.ENABLED;
    }

    public static String[] toStringArray(List<SqlArg> selectionArgs) {
        String[] selectionArgsStr;
        if (selectionArgs != null) {
            selectionArgsStr = new String[selectionArgs.size()];
            int size = selectionArgs.size();
            for (int i = 0; i < size; i++) {
                // A null element leaves a null slot at the same index, so positions still line up
                // with the placeholders; for example [a, null, b] gives three slots with slot 1
                // null.
                if(selectionArgs.get(i) != null){
                    selectionArgsStr[i] = selectionArgs.get(i).getDecryptedValue();
                }
            }
        } else {
            // A null list becomes an empty array rather than null.
            selectionArgsStr = new String[0];
        }
        return selectionArgsStr;
    }

    public String getDecryptedValue() {
        // Encrypts only when encryption was enabled at construction and the value was not marked
        // as already encrypted; in every other case the value is returned unchanged.
        if (!isEncrypted && isEncryptionEnabled) {
            return EncryptionHelper.encrypt(value, 2);
        }

        return value;
    }
}
