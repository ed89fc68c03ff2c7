package bupt.tobbi.scoreit.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved match records. Each row holds saveData's four fields: the time stamp, "A|B" names,
 * "ptsA:ptsB" totals and the six shot counts.
 */
public class DataBaseSI extends SQLiteOpenHelper {

	// The records live in this file whatever name the caller gives, so they outlive a restart.
	private static final String DB_NAME = "scoreit.db";

	public DataBaseSI(Context context, String name, CursorFactory factory, int version) {
		super(context, DB_NAME, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " time TEXT, names TEXT, points TEXT, details TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(String[] data) {
		getWritableDatabase().execSQL(
				"INSERT INTO records (time, names, points, details) VALUES (?, ?, ?, ?)", data);
	}

	/** The record at position, in the order saved; four nulls where there is none. */
	public String[] getData(int position) {
		String[] data = new String[4];
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT time, names, points, details FROM records ORDER BY _id", null);
		if (cursor.moveToPosition(position)) {
			for (int i = 0; i < data.length; i++) {
				data[i] = cursor.getString(i);
			}
		}
		cursor.close();
		return data;
	}
}
