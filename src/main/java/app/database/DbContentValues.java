package app.database;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Column values for DbManager. Like SqlArg, each value is encrypted when database encryption is
 * enabled, unless it is already encrypted, so that encrypted query arguments match it.
 */
public class DbContentValues {

    private final List<SqlArg> values = new ArrayList<>();
    private final List<String> keys = new ArrayList<>();

    public DbContentValues put(String key, String value, boolean isAlreadyEncrypted) {
        keys.add(key);
        values.add(new SqlArg(value, isAlreadyEncrypted));
        return this;
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < keys.size(); i++) {
            contentValues.put(keys.get(i), values.get(i).getDecryptedValue());
        }
        return contentValues;
    }
}
