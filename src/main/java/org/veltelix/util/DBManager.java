/*
 * Stores course records in an SQLite table with one row per course, keyed by name. find reads
 * every row back as DBRecord objects, add inserts one row, and update rewrites all five columns of
 * the row with the same name; values is the one mapping from a record to columns that add and
 * update both use.
 */
package org.veltelix.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The course table, one row a DBRecord, keyed by name. */
public class DBManager extends SQLiteOpenHelper {
	private static final String TABLE = "course";

	public DBManager(Context context) {
		super(context, "course.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// name is the primary key, so a second add with the same name is rejected by SQLite rather
		// than adding another row.
		db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, courseID TEXT, path TEXT, zipPath TEXT, status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<DBRecord> find() {
		List<DBRecord> list = new ArrayList<DBRecord>();
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "name", "courseID", "path", "zipPath", "status" }, null, null, null, null, null);
		while (c.moveToNext()) {
			// The indices 0 to 4 follow the column array in the query above, so the two must
			// change together.
			list.add(new DBRecord(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4)));
		}
		c.close();
		return list;
	}

	public void add(DBRecord record) {
		getWritableDatabase().insert(TABLE, null, values(record));
	}

	public void update(DBRecord record) {
		// A record whose name has no row changes nothing; update never inserts.
		getWritableDatabase().update(TABLE, values(record), "name = ?", new String[] { record.getName() });
	}

	private ContentValues values(DBRecord record) {
		ContentValues values = new ContentValues();
		values.put("name", record.getName());
		values.put("courseID", record.getCourseID());
		values.put("path", record.getPath());
		values.put("zipPath", record.getZipPath());
		values.put("status", record.getStatus());
		return values;
	}
}
