/*
 * Keeps the last downloaded content strings in a one-table SQLite store, addressed by row id. open
 * must run before select, insert or update, because they all use the db field.
 */
package pts.LianShang.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地保存的最后一次网络数据 (一行一份): 第1行留给首页, 第2行是分类.
 */
public class DBAdapter {

	private static final String DB_NAME = "pts_lianshang.db";
	private static final String TABLE = "pts_data";
	private static final int DB_VERSION = 1;

	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		dbHelper = new DBHelper(context);
	}

	public void open() {
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns _id and content for that row; the cursor is empty if no row has that id, and the
	 * caller closes it.
	 */
	public Cursor select(int id) {
		return db.query(TABLE, new String[] { "_id", "content" }, "_id=" + id,
				null, null, null, null);
	}

	/**
	 * Appends a row and returns its new id, or -1 on failure; after creation, the first insert
	 * gets id 2.
	 */
	public long insert(String content) {
		ContentValues values = new ContentValues();
		values.put("content", content);
		return db.insert(TABLE, null, values);
	}

	public int update(String content, int id) {
		ContentValues values = new ContentValues();
		values.put("content", content);
		// Returns the number of rows changed, which is 0 when no row has that id.
		return db.update(TABLE, values, "_id=" + id, null);
	}

	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)");
			// 第1行: 首页数据, 之后插入的分类数据即为第2行
			db.execSQL("INSERT INTO " + TABLE + " (content) VALUES ('')");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping the table loses all saved content; onCreate then seeds row 1 empty again.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
