/*
 * Writes a batch of user attributes into the user attributes table through the shared DbManager,
 * so that a whole batch is stored together.
 */
package app.storage;

import app.database.DbContentValues;
import app.database.DbManager;
import app.database.DbOpenHelper;
import app.model.UserAttribute;

import java.util.List;

public final class AttributesWriter {

    private AttributesWriter() {
    }

    /**
     * Stores the attributes in one transaction; one with the same key and user replaces the old.
     */
    public static void insertAll(List<UserAttribute> attributes) {
        DbManager db = DbManager.getInstance();
        // Opening the transaction before the loop makes all the rows one unit.
        // setTransactionSuccessful is reached only after the last insert returns, and
        // endTransaction in the finally block runs even when an insert throws.
        db.beginTransaction();
        try {
            for (UserAttribute attribute : attributes) {
                db.insertOrReplace(DbOpenHelper.TABLE_USER_ATTRIBUTES, null, new DbContentValues()
                        .put("key", attribute.getKey(), false)
                        .put("value", attribute.getValue(), false)
                        .put("user_email", attribute.getUserEmail(), false)
                        .put("removed", String.valueOf(attribute.isRemoved()), false)
                        .put("version", String.valueOf(attribute.getVersion()), false));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
