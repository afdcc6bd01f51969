/*
 * Exercises the SDK's data layer under Robolectric against a local StandInServer. setUp registers
 * the application with ContextProvider, clears DbManager's singleton by reflection, starts a new
 * server and points SettingsManager's endpoint at it; tearDown stops the server. The tests then go
 * through SettingsManager, DbManager and AttributesSyncManager directly. Results that may arrive
 * later are awaited with Wait.until on a condition, such as a row count or a stored ETag. Sync
 * outcomes that leave no data behind are checked through the messages logged under the
 * AttributesSyncManager tag.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.attributes.AttributesSyncManager;
import app.database.DbContentValues;
import app.database.DbCursor;
import app.database.DbManager;
import app.database.SqlArg;
import app.settings.SettingsManager;
import app.user.UserManager;
import core.ContextProvider;
import core.Feature;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.StandInServer;
import support.Wait;

/**
 * The example of the SDK's data side: settings set and read back, rows written and read through
 * DbManager, and the user attributes synced from the server stand-in into the database.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExampleTest {

    /**
     * Table used both by the database test and by the attribute sync tests, whose rows are looked
     * up by key and user_email.
     */
    private static final String TABLE = "user_attributes";
    /**
     * A new server for each test; the second sync test edits its data in place between two syncs.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application context is registered before any manager is touched.
        ContextProvider.setContext(app);
        // DbManager keeps the first test's database for the process; each test starts on its own.
        Field instance = DbManager.class.getDeclaredField("instance");
        // setAccessible lets the reflective write through whatever the field's access modifier is.
        instance.setAccessible(true);
        // The first null is the receiver, which is allowed because the field is static; the second
        // is the value written.
        instance.set(null, null);
        server = StandInServer.start();
        // Every manager call after this talks to this test's server.
        SettingsManager.getInstance().setEndpoint(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void settingsReadBack() {
        SettingsManager settings = SettingsManager.getInstance();
        // Setters and getters are not paired by name: setApiKey is read back through the static
        // getAppToken, setDisplayLabel through getDisplayName, and after setSilentMode(true) the
        // test expects isCrashRecorded to stay true.
        settings.setApiKey("app-token");
        settings.setDisplayLabel("Driver");
        settings.setPrimaryColor(0xff336699);
        settings.setScreenshotsEnabled(false);
        settings.setSilentMode(true);
        settings.setSdkLocale(Locale.FRENCH);
        assertEquals("app-token", SettingsManager.getAppToken());
        assertEquals("Driver", settings.getDisplayName());
        assertEquals(0xff336699, settings.getPrimaryColor());
        assertFalse(SettingsManager.isScreenshotsEnabled());
        assertTrue(settings.isCrashRecorded());
        // The explicitly set locale wins over the application's own.
        assertEquals(Locale.FRENCH, settings.getResolvedLocale(RuntimeEnvironment.getApplication()));

        settings.setUserData("vip");
        assertEquals("vip", settings.getUserDataString());
        // Once USER_DATA is disabled the feature reads as unavailable, and the value stored just
        // before is returned as an empty string.
        settings.setFeatureEnabled(Feature.USER_DATA, false);
        assertFalse(SettingsManager.isFeatureAvailable(Feature.USER_DATA));
        assertEquals("", settings.getUserDataString());
    }

    @Test
    public void databaseRowsTransactionsAndEncryption() {
        // Encryption is switched on before the manager is fetched; the wrapped-cursor assertion at
        // the end relies on it.
        SettingsManager.getInstance().setFeatureEnabled(Feature.DB_ENCRYPTION, true);
        DbManager db = DbManager.getInstance();
        // The same selection argument serves update, query and delete below.
        List<SqlArg> keyA = Collections.singletonList(new SqlArg("a", false));
        db.beginTransaction();
        // -1 is what insert returns when a write fails, as the last test shows, so any other value
        // means the row went in.
        assertNotEquals(-1, db.insert(TABLE, null, row("a", "1")));
        db.execSql("DELETE FROM " + TABLE + " WHERE value IS NULL");
        // This row has no value and no user_email; the later count of 1 shows the test expects it
        // not to remain.
        db.insert(TABLE, null, new DbContentValues().put("key", "gone", false));
        db.setTransactionSuccessful();
        // The first transaction was marked successful before ending, so its key a row is kept.
        db.endTransaction();
        db.beginTransaction();
        db.insert(TABLE, null, row("rolled back", "x"));
        // Ended without setTransactionSuccessful, so the "rolled back" row is expected to be
        // discarded.
        db.endTransaction();
        // Replaces the committed key a row: its value goes from 1 to 2 and no second row is added.
        db.insertOrReplace(TABLE, null, row("a", "2"));
        // update returns the number of rows changed; only the key a row matches.
        assertEquals(1, db.update(TABLE, new DbContentValues().put("user_email", "b@example.com", false), "key = ?", keyA));
        // One row left: key a. The rolled-back row and the valueless row are gone. count closes
        // each cursor it reads.
        Wait.until(() -> count(db.rawQuery("SELECT * FROM " + TABLE, null)) == 1);

        try (DbCursor cursor = db.query(TABLE, null, "key = ?", keyA, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("2", cursor.getString(cursor.getColumnIndex("value")));
            assertEquals("b@example.com", cursor.getString(cursor.getColumnIndex("user_email")));
            // The wrapped cursor gives the column as stored, which must differ from the "2" that
            // DbCursor returns while encryption is on.
            assertNotEquals("2", cursor.getWrappedCursor().getString(cursor.getColumnIndex("value")));
        }
        assertEquals(1, db.delete(TABLE, "key = ?", keyA));
        // After the delete, even a query limited to one row finds nothing, so the table is empty.
        assertEquals(0, count(db.queryWithLimit(TABLE, null, null, null, null, null, null, "1")));
    }

    @Test
    public void attributesSyncStoresTheUsersAttributes() {
        // No user email has been set yet, so sync is expected to stop and log that the user is not
        // identified.
        AttributesSyncManager.create(RuntimeEnvironment.getApplication()).sync();
        assertTrue(logged("current user is not identified"));

        UserManager.setUserEmail("driver@example.com");
        // With an identified user but the feature off, sync stops for a different logged reason.
        SettingsManager.getInstance().setFeatureEnabled(Feature.BE_USER_ATTRIBUTES, false);
        AttributesSyncManager.create(RuntimeEnvironment.getApplication()).sync();
        assertTrue(logged("sync feature is not available"));

        SettingsManager.getInstance().setFeatureEnabled(Feature.BE_USER_ATTRIBUTES, true);
        AttributesSyncManager.create(RuntimeEnvironment.getApplication()).sync();
        // The attributes ETag is stored once a sync has finished, so its appearance is the signal
        // to read the table.
        Wait.until(() -> UserManager.getAttributesEtag() != null);
        DbManager db = DbManager.getInstance();
        // The test expects two rows for this user, exactly one of them with key city.
        assertEquals(2, count(db.rawQuery("SELECT * FROM " + TABLE + " WHERE user_email = ?",
                Collections.singletonList(new SqlArg("driver@example.com", false)))));
        try (DbCursor cursor = db.query(TABLE, null, "key = ?",
                Collections.singletonList(new SqlArg("city", false)), null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Springfield", cursor.getString(cursor.getColumnIndex("value")));
        }
    }

    @Test
    public void attributesChangedOnTheServerAreSyncedAgain() {
        UserManager.setUserEmail("driver@example.com");
        SettingsManager.getInstance().setFeatureEnabled(Feature.BE_USER_ATTRIBUTES, true);
        AttributesSyncManager.create(RuntimeEnvironment.getApplication()).sync();
        Wait.until(() -> UserManager.getAttributesEtag() != null);
        // Saved so the later wait can tell when a newer sync has finished; it is effectively
        // final, as the lambda requires.
        String etag = UserManager.getAttributesEtag();
        // Changes the server's data in place, so the next sync receives a different city.
        server.data.getAsJsonObject("user_attributes").getAsJsonObject("driver@example.com").addProperty("city", "Shelbyville");
        AttributesSyncManager.create(RuntimeEnvironment.getApplication()).sync();
        // A new ETag, different from the saved one, shows that the second sync has stored the
        // changed data.
        Wait.until(() -> !etag.equals(UserManager.getAttributesEtag()));
        try (DbCursor cursor = DbManager.getInstance().query(TABLE, null, "key = ?",
                Collections.singletonList(new SqlArg("city", false)), null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Shelbyville", cursor.getString(cursor.getColumnIndex("value")));
        }
    }

    @Test
    public void anUnopenableDatabaseFailsWithoutThrowing() {
        // A directory created at the database file's path makes the database impossible to open;
        // mkdirs returning true shows nothing was there before.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("sdk.db").mkdirs());
        DbManager db = DbManager.getInstance();
        db.beginTransaction();
        // Failure comes back as values, not exceptions: insert gives -1 even inside a begun
        // transaction, and rawQuery gives null.
        assertEquals(-1, db.insert(TABLE, null, row("a", "1")));
        assertNull(db.rawQuery("SELECT * FROM " + TABLE, null));
    }

    private static DbContentValues row(String key, String value) {
        // A complete row with the given key and value and a fixed user_email.
        return new DbContentValues().put("key", key, false).put("value", value, false).put("user_email", "x@example.com", false);
    }

    /**
     * Takes the cursor, reads its count and closes it; a null cursor would throw on getCount.
     */
    private static int count(DbCursor cursor) {
        try (DbCursor c = cursor) {
            return c.getCount();
        }
    }

    private static boolean logged(String message) {
        // Matches whole messages logged under the AttributesSyncManager tag, as ShadowLog recorded
        // them.
        return ShadowLog.getLogsForTag("AttributesSyncManager").stream().anyMatch(log -> log.msg.equals(message));
    }
}
