/*
 * Keeps a local SQLite store through SQLiteOpenHelper, whose onCreate builds one table of courier
 * id, image and clock id rows keyed by an autoincrement id. Callers pick a table by number: 1, 2
 * and 3 map to the image, message list and message info table names, and any other number makes a
 * method do nothing. Each read, insert and delete opens its own database handle and closes it in a
 * finally block. Exceptions are printed rather than thrown, so a failure shows only as a null,
 * zero or unchanged result.
 */
package com.zennevan.courier.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennevan.courier.pojo.ImgInfo;

public class MessageSqlite extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "xjs_fdm.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_NAME_IMG = "image_table";
	private static final String TABLE_NAME_MSG_LIST = "msg_list_table";// 保存发送或接收消息的列表建
	private static final String TABLE_NAME_MSG_INFO = "msg_info_table";// 单项消息

	private int img_id;
	private String courier_id;
	private String courier_img;
	private String clock_id;
	
	public MessageSqlite(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		/** 保存头像，签到 自增id */
		String sql1 = "CREATE TABLE " + TABLE_NAME_IMG + "(img_id INTEGER primary key " + " autoincrement, "
				+ "courier_id text," + "courier_img " + " text," + "clock_id text);";
		db.execSQL(sql1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the image table with every stored row and rebuilds it empty from
		// onCreate, so no data carries over.
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME_IMG;
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * Only table 1 produces a result: an ImgInfo filled from the matching rows, where each row
	 * overwrites the fields, so the last row read wins and no match gives an ImgInfo with unset
	 * fields rather than null. For tables 2 and 3, or when the query throws, the result stays
	 * null.
	 */
	public Object selectById(String id, int table_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;
		Object obj = null;
		try {
			if (table_id == 1) {
				c = db.query(TABLE_NAME_IMG, new String[] { "*" }, "courier_id=?", new String[] { String.valueOf(id) }, null, null, null);
			} else if (table_id == 2) {
				c = db.query(TABLE_NAME_MSG_LIST, new String[] { "*" }, "courier_id=?", new String[] { String.valueOf(id) }, null, null, null);
			} else if (table_id == 3) {
				c = db.query(TABLE_NAME_MSG_INFO, new String[] { "*" }, "courier_id=?", new String[] { String.valueOf(id) }, null, null, null);
			}

			if (table_id == 1) {
				ImgInfo info = new ImgInfo();
				if (c != null) {
					while (c.moveToNext()) {
						int courier_id = c.getColumnIndex("courier_id");
						int courier_img = c.getColumnIndex("courier_img");
						int clock_id = c.getColumnIndex("clock_id");

						info.setCourier_id(c.getString(courier_id));
						info.setCourier_img(c.getString(courier_img));
						info.setClock_id(c.getString(clock_id));
					}
				}
				obj = info;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor and the database are closed after every call, so each call opens it again.
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return obj;
	}

	public long insert(ContentValues cv, int table_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Stays 0 for an unknown table number or a thrown exception; otherwise it holds the new
		// row id, or -1 when SQLiteDatabase.insert fails.
		long row = 0;
		try {
			if (table_id == 1) {
				row = db.insert(TABLE_NAME_IMG, null, cv);
			} else if (table_id == 2) {
				row = db.insert(TABLE_NAME_MSG_LIST, null, cv);
			} else if (table_id == 3) {
				row = db.insert(TABLE_NAME_MSG_INFO, null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return row;
	}

	/**
	 * The where clause must contain exactly one ? placeholder, which whereValue fills.
	 */
	public void delete(String where, String whereValue, int table_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			if (table_id == 1) {
				String[] args = { whereValue };
				db.delete(TABLE_NAME_IMG, where, args);
			} else if (table_id == 2) {
				String[] args = { whereValue };
				db.delete(TABLE_NAME_MSG_LIST, where, args);
			} else if (table_id == 3) {
				String[] args = { whereValue };
				db.delete(TABLE_NAME_MSG_INFO, where, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

}
