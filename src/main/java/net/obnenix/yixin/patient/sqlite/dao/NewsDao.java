/*
 * Runs single SQL statements against the newsinf table, keyed by its date column: each method
 * opens the database from the shared helper, executes, and closes it before returning. Because
 * date has no unique constraint, delete and change affect every row with that date.
 */
package net.obnenix.yixin.patient.sqlite.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.obnenix.yixin.patient.sqlite.openhelp.NewsOpenHelper;

/**
 * 新闻信息（表） 数据操作对象 -- 创建，删除，更新，查询。
 */
public class NewsDao {

	private NewsOpenHelper helper;

	/**
	 * Creating the helper does not open the database; that happens on the first get*Database call
	 * in each method.
	 */
	public NewsDao(Context context) {
		// 1.需要手动创建帮助者对象 （见名知意）
		helper = new NewsOpenHelper(context);
	}

	/**
	 * add 添加数据
	 */
	public void add(String date, String news) {
		// 2.创建一个数据库
		SQLiteDatabase db = helper.getWritableDatabase();
		// 执行插入数据的功能
		db.execSQL(
				"insert into newsinf (date, news) values (?,?)", new Object[] {
						date, news });
		// 关闭数据库资源
		db.close();
	}

	/**
	 * delete 删除数据
	 */
	public void delete(String date) {
		// 2. 创建数据库
		SQLiteDatabase db = helper.getWritableDatabase();
		// 3. 执行删除的功能
		db.execSQL("delete from newsinf where date = ?", new Object[] { date });
		// 4. 关闭资源
		db.close();
	}

	/**
	 * change 修改数据
	 */
	public void change(String date, String newnews) {
		// 2. 打开数据库资源
		SQLiteDatabase db = helper.getWritableDatabase();
		// 3. 执行修改的功能
		db.execSQL("update newsinf set news = ? where date = ?", new Object[] {
				newnews, date });
		// 4. 关闭资源
		db.close();
	}

	/**
	 * select 查询数据
	 */
	public String select(String date) {
		// Returns null when no row matches; with several matching rows, only the first one the
		// cursor yields is returned.
		String news = null;
		// 2. 打开数据库资源
		SQLiteDatabase db = helper.getReadableDatabase();
		// 3. 具体的查询功能
		Cursor cursor = db.rawQuery("select news from newsinf where date = ?",
				new String[] { date });
		if (cursor.moveToNext()) {
			news = cursor.getString(0);
		}
		// 关闭资源
		cursor.close();
		db.close();

		return news;
	}

	/**
	 * truncate 删完整个表内的数据
	 */
	public void truncate() {
		// 打开数据库资源
		SQLiteDatabase db = helper.getWritableDatabase();
		// 打开游标，获取表内字段数据
		Cursor cursor = db.rawQuery("select date from newsinf", null);
		// Deletes each row whose date is read, one statement per date, on the same connection the
		// cursor uses.
		while (cursor.moveToNext()) {
			// 逐个获取表字段数据
			String date = cursor.getString(0);
			// 在游标所在的同一数据库上，将data逐个逐个删除
			db.execSQL("delete from newsinf where date = ?", new Object[] { date });
		}
		// 关闭打开的资源
		cursor.close();
		db.close();
	}

}
