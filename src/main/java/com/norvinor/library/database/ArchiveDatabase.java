/*
 * Keeps a single SQLite helper with two tables: one row per save slot holding its name,
 * description, local paths and times, and one status per cheat id. Every public data method is
 * synchronized on the shared instance, so calls from several threads run one at a time. Each of
 * these methods opens the database, runs one query or write, and closes it again. Slot rows are
 * upserted by id, and ArchiveManager reads stored names for network slots and deletes rows along
 * with the save files. Cheat status reads fall back to an unknown code when no row exists or the
 * query fails.
 */
package com.norvinor.library.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvinor.library.AiwuApplication;
import com.norvinor.library.bean.CheatBaseBean;
import com.norvinor.library.database.bean.LocalArchiveRecord;

/**
 * 存档记录数据库
 */
public class ArchiveDatabase extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade run on existing databases. At 3, databases from lower versions
     * get the cheat status table there.
     */
    private static final int DB_VERSION = 3;
    /**
     * 数据库名称
     */
    private static final String DB_NAME = "com_norvinor_simulator.db";
    /**
     * 存档序号0为快速存档，10为自动存档，10000及以上为网络存档
     */
    private static final String TABLE_ARCHIVE = "archive";

    private static final String TABLE_CHEAT_STATUS = "cheatStatus";

    private static final String ARCHIVE_ID = "id";
    private static final String ARCHIVE_NAME = "name";
    private static final String ARCHIVE_CONTENT = "content";//存档描述
    private static final String ARCHIVE_LOCAL_PICTURE_PATH = "localPicturePath";
    private static final String ARCHIVE_LOCAL_FILE_PATH = "localFilePath";
    private static final String ARCHIVE_FILE_TIME = "fileTime";
    private static final String ARCHIVE_UPLOAD_TIME = "uploadTime";
    private static final String ARCHIVE_TIMESTAMP = "timestamp";

    private static final String CHEAT_STATUS_ID = "id";
    private static final String CHEAT_STATUS_CHEAT_ID = "cheatId";
    private static final String CHEAT_STATUS_STATUS = "status";
    private static final String CHEAT_STATUS_TIMESTAMP = "timestamp";

    private static final String TAG = ArchiveDatabase.class.getName();

    /**
     * Private, so the only instance is the one InstanceHolder builds. It takes the application
     * context, so AiwuApplication must provide one before the first getInstance call.
     */
    private ArchiveDatabase() {
        super(AiwuApplication.getContext(), DB_NAME, null, DB_VERSION);
    }

    public static ArchiveDatabase getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Tries an update on the row with the record's id first, and inserts only when no row changed,
     * which keeps one row per slot. The timestamp column is never written, so it takes its default
     * on insert and keeps its old value on update.
     */
    public synchronized void saveArchive(LocalArchiveRecord record) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ARCHIVE_ID, record.getId());
        values.put(ARCHIVE_NAME, record.getName());
        values.put(ARCHIVE_CONTENT, record.getContent());
        values.put(ARCHIVE_LOCAL_PICTURE_PATH, record.getLocalPicturePath());
        values.put(ARCHIVE_LOCAL_FILE_PATH, record.getLocalFilePath());
        values.put(ARCHIVE_FILE_TIME, record.getFileTime());
        values.put(ARCHIVE_UPLOAD_TIME, record.getUploadTime());
        int updatedRows = database.update(TABLE_ARCHIVE, values, ARCHIVE_ID + " = ?", new String[]{String.valueOf(record.getId())});
        if (updatedRows <= 0) {
            database.insert(TABLE_ARCHIVE, null, values);
        }
        database.close();
    }

    /**
     * Returns null when no row has this id. Otherwise every stored column, including the
     * default-filled timestamp, goes into the eight-argument LocalArchiveRecord constructor.
     */
    public synchronized LocalArchiveRecord getArchive(int id) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query(TABLE_ARCHIVE, null, ARCHIVE_ID + "=?", new String[]{String.valueOf(id)}, null, null, null, null);
        LocalArchiveRecord record = null;
        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex(ARCHIVE_NAME));
            String content = cursor.getString(cursor.getColumnIndex(ARCHIVE_CONTENT));
            String fileTime = cursor.getString(cursor.getColumnIndex(ARCHIVE_FILE_TIME));
            String localPicturePath = cursor.getString(cursor.getColumnIndex(ARCHIVE_LOCAL_PICTURE_PATH));
            String localFilePath = cursor.getString(cursor.getColumnIndex(ARCHIVE_LOCAL_FILE_PATH));
            String uploadTime = cursor.getString(cursor.getColumnIndex(ARCHIVE_UPLOAD_TIME));
            String timestamp = cursor.getString(cursor.getColumnIndex(ARCHIVE_TIMESTAMP));
            record = new LocalArchiveRecord(id, name, content, fileTime, localPicturePath, localFilePath, uploadTime, timestamp);
        }
        cursor.close();
        database.close();
        return record;
    }

    /**
     * Returns an empty string rather than null when the id has no row, which
     * ArchiveManager.getArchiveName treats as having no custom name.
     */
    public synchronized String getArchiveName(int id) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query(TABLE_ARCHIVE, new String[]{ARCHIVE_NAME}, ARCHIVE_ID + "=?", new String[]{String.valueOf(id)}, null, null, null, null);
        String name = "";
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(ARCHIVE_NAME));
        }
        cursor.close();
        database.close();
        return name;
    }

    /**
     * Returns the number of rows removed, 0 when the slot had no row; ArchiveManager does not use
     * the count.
     */
    public synchronized int deleteArchive(int id) {
        SQLiteDatabase database = getWritableDatabase();
        int count = database.delete(TABLE_ARCHIVE, ARCHIVE_ID + " = ?", new String[]{String.valueOf(id)});
        database.close();
        return count;
    }

    /**
     * Asks for at most one row for the cheat id. The status stays CHEAT_STATUS_UNKNOWN when there
     * is no row, or when opening or querying throws, since the exception is only printed.
     */
    public synchronized int getCheatStatus(long cheatId) {
        SQLiteDatabase database = null;
        int status = CheatBaseBean.CHEAT_STATUS_UNKNOWN;
        try {
            database = getReadableDatabase();
            Cursor cursor = database.query(TABLE_CHEAT_STATUS, new String[]{CHEAT_STATUS_STATUS},
                    CHEAT_STATUS_CHEAT_ID + "=?", new String[]{cheatId + ""}, null, null,
                    null, "1");
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(CHEAT_STATUS_STATUS));
            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the database is closed even when the query threw after it was
            // opened.
            if(database != null) {
                database.close();
			}
        }
        return status;
    }

    /**
     * true is stored as CHEAT_STATUS_OK and false as CHEAT_STATUS_NO. Any failure is printed and
     * the call returns normally.
     */
    public synchronized void setCheatStatus(long cheatId, boolean status) {
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(CHEAT_STATUS_CHEAT_ID, cheatId);
            values.put(CHEAT_STATUS_STATUS, status? CheatBaseBean.CHEAT_STATUS_OK : CheatBaseBean.CHEAT_STATUS_NO);
            // cheatId is unique, so an existing row is replaced
            database.insertWithOnConflict(TABLE_CHEAT_STATUS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(database != null) {
                database.close();
            }
        }
    }


    /**
     * Creates both tables for a new database. The slot id is the primary key, so the id match in
     * saveArchive hits at most one row. Time columns left out get SQLite's CURRENT_TIMESTAMP,
     * which is UTC text in the form YYYY-MM-DD HH:MM:SS.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + TABLE_ARCHIVE + "(" +
                ARCHIVE_ID + " INTEGER PRIMARY KEY," +
                ARCHIVE_NAME + " TEXT," + ARCHIVE_CONTENT + " TEXT," +
                ARCHIVE_LOCAL_PICTURE_PATH + " TEXT," + ARCHIVE_LOCAL_FILE_PATH + " TEXT," +
                ARCHIVE_FILE_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP," +
                ARCHIVE_UPLOAD_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP," +
                ARCHIVE_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";
        db.execSQL(sql);
        sql = "CREATE TABLE " + TABLE_CHEAT_STATUS + "(" +
                CHEAT_STATUS_ID + " INTEGER PRIMARY KEY," +
                CHEAT_STATUS_CHEAT_ID + " INTEGER UNIQUE," + CHEAT_STATUS_STATUS + " INTEGER," +
                CHEAT_STATUS_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade from any version below 3 adds only the cheat status table, with the same
        // definition as onCreate, and leaves the archive table untouched. Upgrades from 3 onward
        // do nothing.
        if(oldVersion < 3) {
            String sql = "CREATE TABLE " + TABLE_CHEAT_STATUS + "(" +
                    CHEAT_STATUS_ID + " INTEGER PRIMARY KEY," +
                    CHEAT_STATUS_CHEAT_ID + " INTEGER UNIQUE," + CHEAT_STATUS_STATUS + " INTEGER," +
                    CHEAT_STATUS_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";
            db.execSQL(sql);
        }
    }

    /**
     * Holder-class idiom: the JVM builds the instance once, on the first getInstance call, and
     * class initialization makes that thread-safe.
     */
    private static class InstanceHolder {
        private final static ArchiveDatabase instance = new ArchiveDatabase();
    }
}
