package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's update service, which cannot be had here: it checks nothing and offers no
 * update.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
