/*
 * Wraps the image-table work of the app's MessageSqlite, reached through XJSApp, always passing
 * table number 1 and the column names that table defines.
 */
package com.zennevan.courier.db;

import android.content.ContentValues;

import com.zennevan.courier.common.XJSApp;
import com.zennevan.courier.pojo.ImgInfo;

public class SqliteDao {
	private static SqliteDao dao;

	private SqliteDao() {

	}

	/**
	 * The single instance is created lazily on the first call and holds no state of its own.
	 */
	public static SqliteDao getInstance() {
		if (dao == null) {
			dao = new SqliteDao();
		}
		return dao;
	}

	/**
	 * 存储头像/签到id
	 */
	public long insertImgInfo(String courier_id, String courier_img, String clock_id) {
		ContentValues cv = new ContentValues();
		cv.put("courier_id", courier_id);
		cv.put("courier_img", courier_img);
		cv.put("clock_id", clock_id);
		return XJSApp.getInstance().getSqlite().insert(cv, 1);
	}

	/**
	 * 删除头像
	 */
	public void deleteImgInfo(String id) {
		String where = "courier_id = ?";
		XJSApp.getInstance().getSqlite().delete(where, id, 1);
	}

	/**
	 * 获取头像
	 */
	public ImgInfo getImgInfo(String id) {
		ImgInfo img = null;
		// A null comes back only when the query throws; an id with no stored row gives an ImgInfo
		// whose fields are unset.
		Object obj = XJSApp.getInstance().getSqlite().selectById(id, 1);
		if (obj != null) {
			img = (ImgInfo) obj;
		}
		return img;
	}

}
