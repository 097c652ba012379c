/*
 * Opens Newsinf.db and creates the newsinf table with an autoincrement id plus date and news text
 * columns when the file is first created.
 */
package net.obnenix.yixin.patient.sqlite.openhelp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewsOpenHelper extends SQLiteOpenHelper {

	// 在构造函数中创建数据库的名字及版本
	public NewsOpenHelper(Context context) {
		// Schema changes need this version raised and steps in onUpgrade, which does nothing.
		super(context, "Newsinf.db", null, 1);
	}

	/**
	 * 创建数据表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建新闻信息表 newsinf 及其字段
		db.execSQL("create table newsinf(_id integer primary key autoincrement, date varchar(20), news varchar(20))");

	}

	/**
	 * 数据库更新时调用
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
