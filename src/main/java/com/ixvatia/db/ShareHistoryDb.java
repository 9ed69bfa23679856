/*
 * Keeps share-history records in one SQLite table whose columns mirror the record's fields. save
 * inserts a row and writes the new row id back into the record. findAllByWhere reads rows back
 * into records in the caller's order. delete removes one row by that id, so a record must come
 * from save or a query before delete can find it.
 */
package com.ixvatia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The share history table. Callers pass their where and order clauses on the record's columns.
 */
public class ShareHistoryDb extends SQLiteOpenHelper {
    private static final String TABLE = "share_history";

    public ShareHistoryDb(Context context) {
        // The database file is at version 1; onCreate runs only when the file does not exist yet.
        super(context, "ixvatia.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " path TEXT, size INTEGER, fileType INTEGER, type INTEGER, batchTime INTEGER,"
                + " packageName TEXT, version TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(ShareFileHistroyObj obj) {
        ContentValues values = new ContentValues();
        values.put("name", obj.getName());
        values.put("path", obj.getPath());
        values.put("size", obj.getSize());
        values.put("fileType", obj.getFileType());
        values.put("type", obj.getType());
        values.put("batchTime", obj.getBatchTime());
        values.put("packageName", obj.getPackageName());
        values.put("version", obj.getVersion());
        // insert returns the row id, or -1 on failure, and that value becomes the record's _id
        // after the long is cut to int.
        obj.set_id((int) getWritableDatabase().insert(TABLE, null, values));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
        List<T> list = new ArrayList<T>();
        // A null where returns every row, and a null orderBy leaves the order to SQLite.
        Cursor c = getReadableDatabase().query(TABLE, null, where, null, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                ShareFileHistroyObj obj = new ShareFileHistroyObj();
                obj.set_id(c.getInt(c.getColumnIndexOrThrow("_id")));
                obj.setName(c.getString(c.getColumnIndexOrThrow("name")));
                obj.setPath(c.getString(c.getColumnIndexOrThrow("path")));
                obj.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
                obj.setFileType(c.getInt(c.getColumnIndexOrThrow("fileType")));
                obj.setType(c.getInt(c.getColumnIndexOrThrow("type")));
                obj.setBatchTime(c.getLong(c.getColumnIndexOrThrow("batchTime")));
                obj.setPackageName(c.getString(c.getColumnIndexOrThrow("packageName")));
                obj.setVersion(c.getString(c.getColumnIndexOrThrow("version")));
                // Rows are always built as ShareFileHistroyObj and cast to T unchecked, so T must
                // be that type.
                list.add((T) obj);
            }
        } finally {
            // Closed in finally, so a column lookup that throws still releases the cursor.
            c.close();
        }
        return list;
    }

    public void deleteByWhere(Class<?> clazz, String where) {
        getWritableDatabase().delete(TABLE, where, null);
    }

    public void delete(ShareFileHistroyObj obj) {
        // Matches on the record's _id, passed as a bound argument.
        getWritableDatabase().delete(TABLE, "_id = ?", new String[] { String.valueOf(obj.get_id()) });
    }
}
