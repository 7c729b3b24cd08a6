/*
 * Persists outgoing requests in a SQLite table used as a queue ordered by priority, then insertion
 * id. enqueue appends a payload to an existing row of the same type while that row is under 32768
 * characters, or else adds a row. nextRequest peeks at the head, remove deletes by id, and
 * mergeRequests packs small rows of one type into larger ones inside one transaction. Every public
 * method is synchronized and closes the shared connection when done, and openDatabase reopens it
 * lazily on the next call.
 */
package com.ralnevan.ww.android.network.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.ralnevan.global.android.util.Logger;

public final class RequestDatabaseHelper extends SQLiteOpenHelper
{
    private int                fetchCount      = 0;
    /**
     * Shared connection; openDatabase replaces it whenever it is null or closed.
     */
    private SQLiteDatabase     database;

    SQLiteStatement            updateStatement = openDatabase().compileStatement("UPDATE requests SET payload=payload||? WHERE type=? AND length(payload) < ?");

    public RequestDatabaseHelper(Context context)
    {
        super(context, "requests", null, 1);
        SQLiteDatabase db = openDatabase();
        updateStatement.close();
        db.close();
    }

    private synchronized SQLiteDatabase openDatabase()
    {
        if (database == null || database.isOpen() == false)
        {
            database = getWritableDatabase();

            // WAL lets readers and a writer work concurrently; older releases instead stop waiting
            // for disk syncs, trading durability on power loss for speed.
            if (Build.VERSION.SDK_INT >= 11) // WAL journal mode from API 11 on
            {
                Cursor journalMode = database.rawQuery("PRAGMA journal_mode = WAL", null);
                journalMode.moveToFirst();
                journalMode.close();
            }
            else
            {
                database.execSQL("PRAGMA synchronous = 0");
            }
        }

        return database;
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db)
    {
        // AUTOINCREMENT keeps ids growing without reuse, which nextRequest and mergeRequests rely
        // on for oldest-first order.
        db.execSQL("CREATE TABLE requests (id INTEGER PRIMARY KEY AUTOINCREMENT, priority INTEGER, type TEXT, payload TEXT);");
        db.execSQL("CREATE INDEX idx1 ON requests(id, priority);");
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public synchronized Request nextRequest()
    {
        // Reset the fetch count whenever we query for a new request
        fetchCount = 0;

        // No transaction needed because we're only using one query
        Cursor result = openDatabase().query("requests", new String[] { "id, priority, type, payload" }, null, null, null, null, "priority ASC, id ASC", "1");
        try
        {
            // An empty table leaves the cursor before the first row, so getInt throws
            // CursorIndexOutOfBoundsException and the method returns null. The row is not deleted
            // here; remove(id) does that. Rows added by enqueue have a NULL priority, which SQLite
            // sorts before any number in ascending order.
            result.moveToNext();
            int id = result.getInt(0);
            int priority = result.getInt(1);
            String type = result.getString(2);
            String payload = result.getString(3);
            return new Request(id, priority, type, payload);
        }
        catch (CursorIndexOutOfBoundsException exception)
        {
            return null;
        }
        finally
        {
            result.close();
            openDatabase().close();
        }
    }

    /**
     * Returns 1 when the payload was appended to an existing row, else the new row's id from
     * insert, which is -1 if the insert fails.
     */
    public synchronized int enqueue(String type, String payload)
    {
        /*
         * Appends to an existing row through a bound UPDATE statement, then reads the changed row count with a
         * separate query.
         */
        updateStatement = openDatabase().compileStatement("UPDATE requests SET payload=payload||? WHERE type=? AND length(payload) < ?");
        try
        {
            updateStatement.bindString(1, payload);
            updateStatement.bindString(2, type);
            // Rows whose payload is shorter than 32 * 1024 = 32768 characters can take the new
            // payload, concatenated with no separator.
            updateStatement.bindLong(3, 32 * 1024);
            updateStatement.execute();

            // total_changes() counts rows changed on this connection since it opened, and a
            // positive count is taken as a successful append.
            Cursor cursor = openDatabase().rawQuery("SELECT total_changes()", null);
            try
            {
                if (cursor.moveToNext() && cursor.getInt(0) > 0)
                {
                    /*
                     * The payload was appended to an existing row.
                     */
                    return 1;
                }
                else
                {
                    /*
                     * Nothing was appended. Create a new row.
                     */
                    ContentValues values = new ContentValues();
                    values.put("type", type);
                    values.put("payload", payload);
                    // No priority is set, so the new row's priority is NULL.
                    return (int) openDatabase().insert("requests", null, values);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        finally
        {
            updateStatement.close();
            openDatabase().close();
        }
    }

    public synchronized void remove(int id)
    {
        // Deleting an absent id changes nothing and raises no error.
        openDatabase().delete("requests", "id=?", new String[] { String.valueOf(id) });

        openDatabase().close();
    }

    /*
     * Merges requests of the same type while their combined size is less than 768 kilobytes.
     */
    public synchronized boolean mergeRequests(String type)
    {
        // 768 * 1024 = 786432 characters caps one merge pass; divided by 24 it gives 32768, the
        // same limit enqueue uses for appending.
        final int maxTransactionSize = 768 * 1024;
        final int maxSingleRequestSize = maxTransactionSize / 24; /* Maximum payload size of a single merged request */

        SQLiteDatabase database = openDatabase();

        try
        {
            database.beginTransaction();

            // Each pass re-selects small rows, so a short merged row from the previous pass can be
            // merged again; the loop ends once fewer than two rows qualify.
            while (true)
            {
                /*
                 * Select up to 512 small requests of this type, oldest first.
                 */
                Cursor select = database.query("requests", new String[] { "id, priority, payload" },
                        "length(payload) < " + maxSingleRequestSize + " AND type=?", new String[] { type }, null, null,
                        "id ASC LIMIT 512");

                try
                {
                    if (select.getCount() < 2)
                    {
                        break;
                    }

                    String payload = "";
                    boolean hasNext = select.moveToNext();
                    int totalSize = 0;

                    while (hasNext)
                    {
                        int id = select.getInt(0);
                        int priority = select.getInt(1);

                        // The source row is deleted before its payload is copied, inside the
                        // transaction, so a failure before setTransactionSuccessful rolls the
                        // deletions back.
                        if (database.delete("requests", "id=" + id, new String[] {}) == 1)
                        {
                            Logger.info("RequestDatabaseHelper", "Removed id: " + id);
                        }
                        else
                        {
                            Logger.error("RequestDatabaseHelper", "Couldn't remove id " + id);
                        }

                        // Each payload gets a trailing CRLF in the merged text.
                        String entry = select.getString(2) + "\r\n";
                        payload += entry;

                        hasNext = select.moveToNext();

                        /*
                         * Insert the merged payload once it exceeds the maximum merged request size or the entries
                         * run out.
                         */
                        totalSize += entry.length();

                        // Example: three rows of 10 characters give entries of 12 each; after the
                        // third, hasNext is false and one 36-character row is inserted with the
                        // third row's priority. A merged row longer than 32768 characters is no
                        // longer selected by later passes.
                        if (payload.length() > maxSingleRequestSize || !hasNext)
                        {
                            ContentValues values = new ContentValues();
                            values.put("priority", priority);
                            values.put("type", type);
                            values.put("payload", payload);

                            Logger.info("RequestDatabaseHelper", "Inserted id: " + database.insert("requests", null, values));

                            payload = "";

                            // Once 786432 characters have been consumed in this pass, the
                            // remaining selected rows are left untouched until the next pass
                            // re-selects them.
                            if (totalSize >= maxTransactionSize)
                            {
                                hasNext = false;
                            }
                        }
                    }
                }
                finally
                {
                    select.close();
                }
            }

            // Reached only through the break, so true means merging ran to completion; an
            // exception ends the transaction without success and nothing is kept.
            database.setTransactionSuccessful();
            return true;
        }
        finally
        {
            database.endTransaction();
            database.close();
        }
    }
}
