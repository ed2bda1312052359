/*
 * Wraps one region table. The constructor only prepares the helper, open creates the database on
 * first use or reopens it, the queries return cursors that the caller closes, and close releases
 * the database. open must come before any query.
 */
package pts.LianShang.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 省市区表：列 _id, tid(地区id), name(名称), pid(上级地区的tid，省为0)。
 * 首次使用时由 assets/<表名>.txt（每行 tid,pid,name）建成数据库。
 */
public class CityDBAdapter {

	private final Context context;
	private final String table;
	private final DBHelper helper;
	private SQLiteDatabase db;

	public CityDBAdapter(Context context, String dbName, String table) {
		this.context = context.getApplicationContext();
		this.table = table;
		helper = new DBHelper(this.context, dbName);
	}

	public CityDBAdapter open() {
		// A second open reuses the handle that is still open.
		if (db == null || !db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		return this;
	}

	public void close() {
		helper.close();
		// Clearing db makes the next open fetch a new handle.
		db = null;
	}

	/**
	 * 按地区id查询，第2列为名称
	 */
	public Cursor select(String tid) {
		return db.query(table, null, "tid=?", new String[] { tid }, null, null, null);
	}

	/**
	 * 某地区的下级地区（pid为"0"时为所有省）
	 */
	public Cursor selectChildren(String pid) {
		// Ordering by _id keeps the line order of the asset file.
		return db.query(table, null, "pid=?", new String[] { pid }, null, null, "_id");
	}

	/**
	 * 所有城市：列同表，另加第4列为所属省的名称
	 */
	public Cursor selectCities() {
		// The self-join keeps only rows whose parent has pid '0' and pairs each of them with that
		// parent's name.
		return db.rawQuery("SELECT c._id, c.tid, c.name, c.pid, p.name FROM " + table + " c, " + table
				+ " p WHERE c.pid = p.tid AND p.pid = '0' ORDER BY c._id", null);
	}

	private class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context, String name) {
			super(context, name, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + table
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, tid TEXT, name TEXT, pid TEXT)");
			db.beginTransaction();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(
						table + ".txt"), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] values = line.split(",");
					ContentValues row = new ContentValues();
					row.put("tid", values[0]);
					row.put("pid", values[1]);
					row.put("name", values[2]);
					db.insert(table, null, row);
				}
				reader.close();
				// Reached only after every line has been read, so an IOException leaves the
				// inserted rows uncommitted.
				db.setTransactionSuccessful();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
