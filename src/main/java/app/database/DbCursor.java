package app.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import encryption.EncryptionHelper;

/**
 * A query's cursor, giving back stored text decrypted. The caller closes it.
 */
public class DbCursor extends CursorWrapper {

    public DbCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public String getString(int columnIndex) {
        return EncryptionHelper.decrypt(super.getString(columnIndex));
    }
}
