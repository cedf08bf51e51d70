/*
 * Looks up resource ids by name in the app's own package, one method per resource type, all
 * through PsLoginActivity.getIdentifier.
 */
package com.lenovo.game.toolbar.util;

import android.content.Context;

import com.lenovo.lsf.account.PsLoginActivity;

/**
 * 按名字查找应用包中的资源id
 */
public class ResourceUtil {

	/**
	 * A name missing from the package gives 0, so callers should check the id before using it.
	 */
	public static int getId(Context context, String name){
		return PsLoginActivity.getIdentifier(context, "id", name);
	}

	public static int getLayoutId(Context context, String name){
		return PsLoginActivity.getIdentifier(context, "layout", name);
	}

	public static int getDrawableId(Context context, String name){
		return PsLoginActivity.getIdentifier(context, "drawable", name);
	}

	public static int getStringId(Context context, String name){
		return PsLoginActivity.getIdentifier(context, "string", name);
	}
}
