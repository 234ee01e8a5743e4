package com.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class Util {

	/**
	 * 记录是否已绑定云推送。
	 * 
	 * @param context
	 *            上下文
	 * @param flag
	 *            true - 已绑定
	 */
	public static void setBind(Context context, boolean flag) {
		// commit() writes synchronously, so a read right after this sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("bind", flag).commit();
	}
}
