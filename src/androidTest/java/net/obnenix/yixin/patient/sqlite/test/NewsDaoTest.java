/*
 * Each test builds its own NewsDao on the test context and runs one insert, delete, update or
 * lookup against the same fixed date key; only testSelect reports an outcome, by printing whether
 * a row exists.
 */
package net.obnenix.yixin.patient.sqlite.test;

import android.test.AndroidTestCase;
import android.text.TextUtils;

import net.obnenix.yixin.patient.sqlite.dao.NewsDao;

public class NewsDaoTest extends AndroidTestCase {
	
	public void testAdd() throws Exception {
		new NewsDao(getContext()).add("2015-11-12", "12号的新闻");
	}

	public void testDelete() throws Exception {
		new NewsDao(getContext()).delete("2015-11-12");
	}

	public void testChange() throws Exception {
		new NewsDao(getContext()).change("2015-11-12", "11号的新闻");
	}

	public void testSelect() throws Exception {
		String news = new NewsDao(getContext()).select("2015-11-12");
		if (TextUtils.isEmpty(news)){
			System.out.println("数据不存在.");
		} else {
			System.out.println("新闻" + news);
		}
	}
}
