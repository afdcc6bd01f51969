package app.storage;

import app.database.DbManager;
import app.database.DbOpenHelper;
import app.database.SqlArg;

import java.util.Collections;

public final class AttributesCleaner {

    private AttributesCleaner() {
    }

    /**
     * Deletes the stored attributes of the given version (1: those synced from the server).
     */
    public static void clear(int version) {
        DbManager.getInstance().delete(DbOpenHelper.TABLE_USER_ATTRIBUTES, "version = ?",
                Collections.singletonList(new SqlArg(String.valueOf(version), false)));
    }
}
