/*
 * Loads an image from the app's assets as a Drawable, logging and giving null on any read failure.
 */
package com.lenovo.game.toolbar.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {

	/**
	 * 从应用的assets中读取图片
	 * @return 读取失败时为null
	 */
	public static Drawable getAssetsDrawable(Context context, String assetsName){
		try {
			InputStream in = context.getAssets().open(assetsName);
			try {
				return Drawable.createFromStream(in, assetsName);
			} finally {
				// Closed in finally, so the stream is released even when decoding throws.
				in.close();
			}
		} catch (IOException e) {
			LogUtil.e(e);
		}
		return null;
	}
}
