/*
 * Keeps one lazily opened SQLite database behind a process-wide singleton and hides every failure
 * from callers. Each data operation follows the same steps: open the database if it is null or
 * closed, run the call, and on any Exception or OutOfMemoryError report it as non-fatal, log a
 * warning and return a neutral value such as 0, -1 or null instead of throwing. Reads and writes
 * run as tasks on DatabaseExecutor. The three transaction methods run on the caller's thread under
 * the instance lock and are skipped entirely when isEnabled returns false.
 */
package app.database;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import core.ContextProvider;
import diagnostics.NonFatalReporter;
import executor.DatabaseExecutor;
import functions.ReturnableRunnable;
import logging.Logger;
import util.DeviceUtils;

import java.util.List;

/**
 * The constructor is private, so getInstance and init are the only ways to create the single
 * instance.
 */
public class DbManager {

    private static final String TAG = "IBGDbManagerV2";

    /* singleton */
    private static DbManager instance;

    /**
     * Static and assigned only by the first init call. Later helpers passed to init are ignored.
     */
    private static SQLiteOpenHelper openHelper;

    /**
     * Shared by all operations and opened on demand by openDatabaseIfNeeded; it stays null until a
     * first open succeeds, and logFailure uses that to tell an uninitialized database from a
     * closed one.
     */
    private SQLiteDatabase database;

    /**
     * Holds three states: null means not decided yet because no context was available; once set it
     * is never recomputed.
     */
    private Boolean enabled;

    private DbManager() {
    }

    /**
     * Both checks are needed because a database that was opened once can later be closed.
     */
    private synchronized boolean isDatabaseOpen() {
        return database != null && database.isOpen();
    }


    /**
     * Returns the DbManager singleton
     *
     * @return DbManager instance
     */
    @SuppressLint("RESOURCE_LEAK")
    public synchronized static DbManager getInstance() {
        // Lazy creation falls back to a default helper built from the global context, so init is
        // only needed to supply a different helper.
        if (instance == null) {
            // Without a context no default helper can be built, so init must run first or the
            // context must already be available.
            if (ContextProvider.getContext() == null) {
                throw new IllegalStateException("IBGDbManagerV2 is not initialized, call init(..) method first.");
            }
            // Called while still holding the class lock, so two threads cannot both create an
            // instance.
            init(new DbOpenHelper(ContextProvider.getContext()));
        }
        return instance;
    }

    /**
     * Instantiate the singleton
     *
     */
    public synchronized static void init(DbOpenHelper helper) {
        if (instance == null) {
            instance = new DbManager();
            // Set in the same step as the instance under the class lock, so a non-null instance
            // always comes with the helper from this call.
            openHelper = helper;
        }
    }

    /**
     * Transactions are only used when the device check does not rule them out.
     */
    private synchronized boolean isEnabled() {
        // The result is cached only once a context exists; with a null context the answer is false
        // for now and the check runs again on the next call.
        if (enabled == null && ContextProvider.getContext() != null) {
            enabled = !DeviceUtils.isTransactionDisabled(ContextProvider.getContext());
        }
        return enabled != null ? enabled : false;
    }

    /**
     * The passed message is logged only when the database is open. For a null or closed database
     * it is replaced by a fixed message that names that state, so the passed text does not appear
     * in the log in those cases.
     */
    private synchronized void logFailure(String initialMessageForException) {
        if (database == null) {
            initialMessageForException = "Attempted to do operation on an uninitialized database. Falling back silently";
        } else if (database.isOpen()) {
            Logger.warn(TAG, initialMessageForException);
            return;
        } else {
            initialMessageForException = "Attempted to do operation on a closed database. Falling back silently";
        }

        Logger.warn(TAG, initialMessageForException);
    }

    /**
     * Reopens after a close as well as on first use. getWritableDatabase may throw, so callers
     * invoke this from inside their error handling.
     */
    private synchronized void openDatabaseIfNeeded() {
        if (database == null || !database.isOpen()) {
            // open db
            database = openHelper.getWritableDatabase();
        }
    }


    /**
     * {@link SQLiteDatabase#beginTransaction()}
     */
    @SuppressLint("ERADICATE_NULLABLE_DEREFERENCE")
    public synchronized void beginTransaction() {
        try {
            // Unlike endTransaction and setTransactionSuccessful, this opens the database first,
            // so a transaction can be the first use of the database.
            openDatabaseIfNeeded();
            if (isDatabaseOpen()) {
                // When transactions are disabled this does nothing and raises no error; the
                // matching setTransactionSuccessful and endTransaction calls skip too, and each
                // statement then commits on its own.
                if (isEnabled()) {
                    database.beginTransaction();
                }
            } else {
                // Reached when opening returned without throwing but the database is still not
                // open.
                logFailure("DB transaction failed");
            }
        } catch (Exception e) {
            NonFatalReporter.report(e, "DB transaction failed: " + e.getMessage());
            logFailure("DB transaction failed due to:" + e.getMessage());
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to keep it
            // from propagating to the caller.
            NonFatalReporter.report(e, "DB transaction failed: " + e.getMessage());
            logFailure("DB transaction failed due to: " + e.getMessage());
        }
    }	/* ********************************
     General purpose operations
	 ************************************/

    /**
     * {@link SQLiteDatabase#delete(String, String, String[])}
     */
    public int delete(final String table, final String whereClause, final List<SqlArg> whereArgs) {
        // The work runs as a task on DatabaseExecutor, and its return value comes back through
        // executeAndGet, which may give null; that case is handled below.
        Integer result = DatabaseExecutor.getInstance().executeAndGet(new ReturnableRunnable<Integer>() {
            @SuppressLint("ERADICATE_NULLABLE_DEREFERENCE")
            @Override
            public Integer run() {
                try {
                    openDatabaseIfNeeded();
                    if (isDatabaseOpen()) {
                        return database.delete(table, whereClause, SqlArg.toStringArray(whereArgs));
                    } else {
                        logFailure("DB deletion failed");
                    }
                } catch (Exception e) {
                    NonFatalReporter.report(e, "DB deletion failed: " + e.getMessage());
                    logFailure("DB deletion failed due to: " + e.getMessage());
                } catch (OutOfMemoryError e) {
                    NonFatalReporter.report(e, "DB deletion failed: " + e.getMessage());
                    logFailure("DB deletion failed due to: " + e.getMessage());
                }
                // Reached on a closed database or after a caught failure, so a result of 0 means
                // either that no rows matched or that the delete failed.
                return 0;
            }
        });
        // Unboxing a null Integer would throw a NullPointerException, so null is mapped to 0
        // explicitly.
        return result == null ? 0 : result;
    }

    /**
     * {@link SQLiteDatabase#endTransaction()}
     */
    @SuppressLint("ERADICATE_NULLABLE_DEREFERENCE")
    public synchronized void endTransaction() {

        try {
            // There is no openDatabaseIfNeeded here: the transaction belongs to the database that
            // beginTransaction opened, so a null or closed database is only logged.
            if (isDatabaseOpen()) {
                // This must agree with the isEnabled result seen by beginTransaction. The cached
                // value never changes once set, so they agree unless the context first became
                // available between the two calls.
                if (isEnabled()) {
                    database.endTransaction();
                }
            } else {
                logFailure("DB end transaction not successful");
            }
        } catch (Exception e) {
            NonFatalReporter.report(e, "DB end transaction not successful due to: " + e.getMessage());
            logFailure("DB end transaction not successful due to: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            NonFatalReporter.report(e, "DB end transaction not successful due to: " + e.getMessage());
            logFailure("DB end transaction not successful due to: " + e.getMessage());
        }
    }

    /**
     * Runs the given SQL statement on the database executor.
     *
     * @param sql the SQL statement
     */
    public void execSql(final String sql) {

        // execute returns nothing, so a failure here is visible only in the non-fatal report and
        // the log.
        DatabaseExecutor.getInstance().execute(new Runnable() {
            @SuppressLint("ERADICATE_NULLABLE_DEREFERENCE")
            @Override
            public void run() {

                try {
                    openDatabaseIfNeeded();
                    if (isDatabaseOpen()) {
                        database.execSQL(sql);
                    } else {
                        logFailure("DB execution a sql failed");
                    }
                } catch (Exception e) {
                    NonFatalReporter.report(e, "DB execution a sql failed: " + e.getMessage());
                    logFailure("DB execution a sql failed due to: " + e.getMessage());
                } catch (OutOfMemoryError e) {
                    NonFatalReporter.report(e, "DB execution a sql failed: " + e.getMessage());
                    logFailure("DB execution a sql failed due to: " + e.getMessage());
                }

            }
        });
    }

    /**
     * {@link SQLiteDatabase#insertWithOnConflict(String, String, ContentValues, int)}
     */
    public long insert(final String table, final String nullColumnHack, final DbContentValues values) {
        Long result = DatabaseExecutor.getInstance().executeAndGet(new ReturnableRunnable<Long>() {
            @SuppressLint("ERADICATE_PARAMETER_NOT_NULLABLE")
            @Override
            public Long run() {
                // Stays -1 when the database is closed or an error is caught.
                long id = -1;

                try {
                    openDatabaseIfNeeded();
                    if (isDatabaseOpen()) {
                        // CONFLICT_IGNORE leaves an existing conflicting row untouched instead of
                        // failing the whole statement.
                        id = database.insertWithOnConflict(table, nullColumnHack, values.toContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        logFailure("DB insertion with on conflict failed");
                    }
                } catch (Exception e) {
                    NonFatalReporter.report(e, "DB insertion with on conflict failed: " + e.getMessage());
                    logFailure("DB insertion with on conflict failed due to: " + e.getMessage());
                } catch (OutOfMemoryError e) {
                    NonFatalReporter.report(e, "DB insertion with on conflict failed: " + e.getMessage());
                    logFailure("DB insertion with on conflict failed due to: " + e.getMessage());
                }

                return id;
            }
        });
        // A null from the executor also maps to -1, so callers only need to test for -1.
        return result != null ? result : -1;
    }

    /**
     * {@link SQLiteDatabase#insertWithOnConflict(String, String, ContentValues, int)}
     */
    public long insertOrReplace(final String table, final String nullColumnHack, final DbContentValues values) {
        Long result = DatabaseExecutor.getInstance().executeAndGet(new ReturnableRunnable<Long>() {
            @SuppressLint("ERADICATE_NULLABLE_DEREFERENCE")
            @Override
            public Long run() {
                long id = -1;

                try {
                    openDatabaseIfNeeded();
                    if (isDatabaseOpen()) {
                        // CONFLICT_REPLACE deletes the conflicting row and inserts the new one, so
                        // the returned row id can differ from the id of the old row.
                        id = database.insertWithOnConflict(table, nullColumnHack, values.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                    } else {
                        logFailure("DB insertion with on conflict replace failed");
                    }
                } catch (Exception e) {
                    NonFatalReporter.report(e, "DB insertion with on conflict replace failed: " + e.getMessage());
                    logFailure("DB insertion with on conflict replace failed due to: " + e.getMessage());
                } catch (OutOfMemoryError e) {
                    NonFatalReporter.report(e, "DB insertion with on conflict replace failed: " + e.getMessage());
                    logFailure("DB insertion with on conflict replace failed due to: " + e.getMessage());
                }

                return id;
            }
        });

        return result != null ? result : -1;
    }

    /**
     * {@link SQLiteDatabase#query(String, String[], String, String[], String, String, String)}
     */
    public DbCursor query(final String table, final String[] projection,
                                                         final String selection,
                                                         final List<SqlArg> selectionArgs,
                                                         final String groupBy,
                                                         final String having,
                                                         final String orderBy) {
        // Returns null on a closed database or after any caught failure. Otherwise the caller
        // receives the wrapped cursor, and nothing in this class closes it.
        return DatabaseExecutor.getInstance().executeAndGet(new ReturnableRunnable<DbCursor>() {
            @SuppressLint("ERADICATE_NULLABLE_DEREFERENCE")
            @Override
            public DbCursor run() {

                try {
                    openDatabaseIfNeeded();
                    if (isDatabaseOpen()) {
                        Cursor cursor = database.query(table, projection, selection, SqlArg.toStringArray(selectionArgs), groupBy, having, orderBy);
                        // The cursor is wrapped inside the task, so it is created on the executor
                        // thread.
                        return new DbCursor(cursor);
                    } else {
                        logFailure("DB query faile");
                        return null;
                    }
                } catch (Exception e) {
                    NonFatalReporter.report(e, "DB query failed: " + e.getMessage());
                    logFailure("DB query faile due to: " + e.getMessage());
                } catch (OutOfMemoryError e) {
                    NonFatalReporter.report(e, "DB query failed: " + e.getMessage());
                    logFailure("DB query faile due to: " + e.getMessage());
                }

                return null;
            }
        });
    }

    /**
     * {@link SQLiteDatabase#query(String, String[], String, String[], String, String, String, String)}
     */
    public DbCursor queryWithLimit(final String table, final String[] projection,
                                                                   final String selection,
                                                                   final List<SqlArg> selectionArgs,
                                                                   final String groupBy,
                                                                   final String having,
                                                                   final String orderBy,
                                                                   final String limit) {

        return DatabaseExecutor.getInstance().executeAndGet(new ReturnableRunnable<DbCursor>() {
            @SuppressLint("ERADICATE_NULLABLE_DEREFERENCE")
            @Override
            public DbCursor run() {

                try {
                    openDatabaseIfNeeded();
                    if (isDatabaseOpen()) {

                        // limit is passed as text, for example "10" for at most ten rows or "5,10"
                        // to skip five rows and return ten; null means no limit.
                        Cursor rawCursor = database.query(table, projection, selection, SqlArg.toStringArray(selectionArgs), groupBy, having, orderBy, limit);
                        return new DbCursor(rawCursor);
                    } else {
                        logFailure("DB query failed");
                        return null;
                    }
                } catch (Exception e) {
                    NonFatalReporter.report(e, "DB query failed: " + e.getMessage());
                    logFailure("DB query failed due to: " + e.getMessage());
                } catch (OutOfMemoryError e) {
                    // Logged at error level in addition to the warning that logFailure writes.
                    Logger.error(TAG, "DB query failed: " + e.getMessage());
                    NonFatalReporter.report(e, "DB query failed: " + e.getMessage());
                    logFailure("DB query failed due to: " + e.getMessage());
                }

                return null;
            }
        });
    }

    /**
     * {@link SQLiteDatabase#rawQuery(String, String[])}
     */
    public DbCursor rawQuery(final String sql, final List<SqlArg> selectionArgs) {

        // sql may contain ? placeholders that are filled in order from selectionArgs, for example
        // "SELECT * FROM t WHERE id = ?" with one argument.
        return DatabaseExecutor.getInstance().executeAndGet(new ReturnableRunnable<DbCursor>() {
            @SuppressLint("ERADICATE_NULLABLE_DEREFERENCE")
            @Override
            public DbCursor run() {

                try {
                    openDatabaseIfNeeded();
                    if (isDatabaseOpen()) {
                        Cursor cursor = database.rawQuery(sql, SqlArg.toStringArray(selectionArgs));
                        return new DbCursor(cursor);
                    } else {
                        logFailure("DB raw query faile");
                    }
                } catch (Exception e) {
                    NonFatalReporter.report(e, "DB raw query failed: " + e.getMessage());
                    logFailure("DB raw query faile due to: " + e.getMessage());
                } catch (OutOfMemoryError e) {
                    NonFatalReporter.report(e, "DB raw query failed: " + e.getMessage());
                    logFailure("DB raw query faile due to: " + e.getMessage());
                }

                return null;
            }
        });
    }

    /**
     * {@link SQLiteDatabase#setTransactionSuccessful()}
     */
    @SuppressLint("ERADICATE_NULLABLE_DEREFERENCE")
    public synchronized void setTransactionSuccessful() {

        try {
            // Like endTransaction, this does not open the database and uses the same isEnabled
            // gate, so it does nothing when transactions are disabled.
            if (isDatabaseOpen()) {
                if (isEnabled()) {
                    database.setTransactionSuccessful();
                }
            } else {
                logFailure("DB transaction not successful");
            }
        } catch (Exception e) {
            NonFatalReporter.report(e, "DB transaction not successful due to: " + e.getMessage());
            logFailure("DB transaction not successful due to: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            NonFatalReporter.report(e, "DB transaction not successful due to: " + e.getMessage());
            logFailure("DB transaction not successful due to: " + e.getMessage());
        }
    }

    /**
     * {@link SQLiteDatabase#update(String, ContentValues, String, String[])}
     */
    public int update(final String table, final DbContentValues values, final String whereClause, final List<SqlArg> whereArgs) {
        Integer result = DatabaseExecutor.getInstance().executeAndGet(new ReturnableRunnable<Integer>() {
            @SuppressLint("ERADICATE_NULLABLE_DEREFERENCE")
            @Override
            public Integer run() {

                try {
                    openDatabaseIfNeeded();
                    if (isDatabaseOpen()) {
                        // update returns the number of affected rows, for example 0 when the where
                        // clause matches nothing.
                        return database.update(table, values.toContentValues(), whereClause, SqlArg.toStringArray(whereArgs));
                    } else {
                        logFailure("DB update failed");
                        // Returning -1 here and after a caught failure separates a failed update
                        // from one that touched no rows.
                        return -1;
                    }
                } catch (Exception e) {
                    NonFatalReporter.report(e, "DB update failed: " + e.getMessage());
                    logFailure("DB update failed due to: " + e.getMessage());
                } catch (OutOfMemoryError e) {
                    Logger.error(TAG, "DB update failed: " + e.getMessage());

                    NonFatalReporter.report(e, "DB update failed: " + e.getMessage());
                    logFailure("DB update failed due to: " + e.getMessage());
                }

                return -1;
            }
        });

        // Only a null from the executor becomes 0; failures inside the task still come back as -1.
        return result == null ? 0 : result;
    }

}
