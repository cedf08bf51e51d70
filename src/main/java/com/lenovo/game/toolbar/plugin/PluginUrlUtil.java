/*
 * Builds the forum and strategy page URLs and holds the state they share: the game realm and a
 * preloaded forum ST token. getUrl starts from a server host that is fetched once and kept in
 * HOST. It then appends URL-encoded query pairs for package, tag, device and realm, and adds the
 * token last.
 */
package com.lenovo.game.toolbar.plugin;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lenovo.game.toolbar.util.LogUtil;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.lsf.account.PsServerInfo;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PluginUrlUtil {

	private final static String FROM = "gamebar.open.lenovo.com";
	/**
	 * Empty until the first getUrl call fills it.
	 */
	private static String HOST = "";
	private static final String PRE_PARAM = "ams/api/show_haowan_forum?bnt=androidapp&c="+FROM;
	private static final String PARAM = "&%s=%s";
	private static final String FORUM_REALM = "haowan.lenovo.com";
	static String getForumUrl(Context context){
		return getUrl(context, "main", FORUM_REALM);
	}
	static String getStrategyUrl(Context context){
		// An empty realm makes getParam drop the realm pair from the URL.
		return getUrl(context, "gonglue", "");
	}
	public static String realm;
	public static String token;//预先获取的论坛ST
	public static void loadForumST(Context context){
		token = PsAuthenServiceL.getStData(context, FORUM_REALM);
		LogUtil.e("token\t"+(TextUtils.isEmpty(token) ? "empty" : "loaded"));
	}
	
	private static String getUrl(Context context, String tag, String realm){
		// The host is queried only while HOST is empty, so an empty result is simply queried again
		// on the next call.
		if(TextUtils.isEmpty(HOST)){
	    	HOST = PsServerInfo.queryServerUrl(context, "ropenbbs001");
	    }
		StringBuffer sb = new StringBuffer(HOST+PRE_PARAM);
		String packageName = context.getPackageName();
		sb.append(getParam("bn", packageName));
		sb.append(getParam("tag", tag));
		sb.append(getParam("sc", packageName));
		sb.append(getParam("dv", Build.MANUFACTURER));
		sb.append(getParam("dm", Build.MODEL));
		sb.append(getParam("dit", PsDeviceInfo.getDeviceidType(context)));
		sb.append(getParam("di", PsDeviceInfo.getDeviceId(context)));
		sb.append(getParam("realm", realm));
		//日志中不输出ST
		LogUtil.e(sb.toString());
		sb.append(getParam("lpsust", token));
		return sb.toString();
	}
	private static String getParam(String key, String value){
		// An empty or null key or value yields no pair at all; for example, a token that was never
		// loaded adds nothing.
		if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))return "";
		final String DEFAULT_ENCODE = "utf8";
		try {
			// Example: key dm with value "Model X 2" gives "&dm=Model+X+2", since URLEncoder turns
			// each space into +.
			return String.format(PARAM, URLEncoder.encode(key, DEFAULT_ENCODE), URLEncoder.encode(value, DEFAULT_ENCODE));
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(e);
		}
		return "";
		
	}
}
