/*
 * A single shared manager builds and shows the game toolbar. The first show() installs
 * DefaultCallBack, whose onCreateToolBar adds the account, forum and strategy items. It then reads
 * the app's manifest meta-data, which can hide the whole toolbar, remove single default items, or
 * name an XML resource whose enabled items are added as well. If any item is left, the toolbar's
 * handle is shown and the bar toggled. dismiss() releases the toolbar and clears the shared
 * instance, so the next getToolBar call builds a fresh manager.
 */
package com.lenovo.game.toolbar;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import com.lenovo.game.toolbar.plugin.ForumActivity;
import com.lenovo.game.toolbar.plugin.PluginUrlUtil;
import com.lenovo.game.toolbar.plugin.StrategyActivity;
import com.lenovo.game.toolbar.util.LogUtil;
import com.lenovo.game.toolbar.util.ResourceUtil;
import com.lenovo.lsf.account.PsAuthenServiceL;

/**
 * @category Toolbar管理器
 *
 */

public class ToolBarManager {

	/**
	 * Created in the constructor, so each new manager made after dismiss() gets a fresh toolbar.
	 */
	private GameToolBar toolBar;
	/**
	 * Set after the first createFromMetadata run, even one that returned early, so later show()
	 * calls do nothing.
	 */
	private boolean created = false;
	/**
	 * Cleared by dismiss(), so the next getToolBar call builds a new manager with the Context
	 * passed at that time.
	 */
	private static ToolBarManager instance;
	private ToolBar.CallBack callBack;
	private Context context = null;
	
	private ToolBarManager(Context context){
		toolBar = new GameToolBar(context);
		this.context = context;
	}
	
	/**
	 * 获得Toolbar管理器
	 * @param context
	 * @return
	 */
	public static ToolBarManager getToolBar(Context context){
		// The outer test skips locking once the manager exists; the inner test stops two racing
		// callers from each creating one. Only the first call's Context is kept.
		if(null == instance){
			synchronized(ToolBarManager.class){
				if(null == instance){
					instance = new ToolBarManager(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 设置游戏服务器域，用来记录游戏登陆域
	 * @param realm
	 */
	public static void setRealm(String realm){
		// Read by DefaultCallBack, which passes it to the account page when the account item is
		// selected.
		PluginUrlUtil.realm = realm;
	}
	
	/**
	 * 提前加载论坛ST
	 * @param context
	 */
	public static void loadData(Context context){
		PluginUrlUtil.loadForumST(context);
	}
	
	/**
	 * Toolbar初始化，通过回调添加Item
	 */
	public void onCreate(){
		// Needs setCallBack first; show() handles this itself by installing DefaultCallBack.
		callBack.onCreateToolBar(toolBar);
	}
		
	/**
	 * 此方法需在Activity的onResume方法中调用
	 */
	public void onResume(){
		
	}

	/**
	 * 此方法需在Activity的onStop方法中调用
	 */
	public void onStop(){
		
	}

	/**
	 * 此方法需在Activity的onDestroy方法中调用
	 */
	public void onDestroy(){
		
	}
	
	/**
	 * Toolbar显示(在第一次调用时创建Toolbar句柄)
	 */
	public void show(){
		if(!created){
			createFromMetadata();
			created = true;
		}		
	}
	
	/**
	 * Toolbar关闭并释放资源
	 */
	public void dismiss(){
		toolBar.release();
		instance = null;
	}
	
	/**
	 * 设置回调函数
	 * @param callBack
	 */
	public void setCallBack(ToolBar.CallBack callBack){
		this.callBack = callBack;
		// The callback is kept both here, for onCreate, and in the toolbar itself.
		toolBar.setCallBack(callBack);
	}
		
	private void createFromMetadata(){
		//先添加默认的Item，再根据metadata移除被禁用的Item
		//如果metadata里配置了lenovoid:toolbar_plugin的xml资源，则解析该xml并添加其中的Item
		
		setCallBack(new DefaultCallBack());
		// This replaces any callback the caller set before show(), and adds the three default
		// items so that the removals below have something to remove.
		onCreate();
		
		// Looked up by resource name, the same way DefaultCallBack looks up the ids it gives its
		// items.
		int aid = ResourceUtil.getId(context, "com_lenovo_toolbar_id_account");
		int fid = ResourceUtil.getId(context, "com_lenovo_toolbar_id_forum");
		int sid = ResourceUtil.getId(context, "com_lenovo_toolbar_id_strategy");
		
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A game that declares no meta-data gets every default item.
			if(ai.metaData == null)ai.metaData = Bundle.EMPTY;
			// getInt returns 0 when the key is absent, and 0 is treated below as meaning no
			// extra-items XML.
			int resource = ai.metaData.getInt("lenovoid:toolbar_plugin");
			//检查toolbar是否启用
			boolean isAdded = ai.metaData.getBoolean("lenovoid:toolbar_plugin_enable", true);
			// Returning here also skips the final display step, so the default items stay added
			// but this path never shows them.
			if(!isAdded)return;
			// Only the key's presence is checked: a value of false still removes the item.
			if(ai.metaData.containsKey("lenovoid:toolbar_plugin_account_disabled")){
				toolBar.remove(aid);
			}
			if(ai.metaData.containsKey("lenovoid:toolbar_plugin_strategy_disabled")){
				toolBar.remove(sid);
			}
			if(ai.metaData.containsKey("lenovoid:toolbar_plugin_forum_disabled")){
				toolBar.remove(fid);
			}
			
			if(resource!=0){
				XmlResourceParser p = context.getResources().getXml(resource);
				parseXml(p, toolBar);
				p.close();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// On this failure the removals and XML are skipped, but the default items are still
			// shown below.
			e.printStackTrace();
		}
		// Nothing is shown if every item was removed and the XML added none.
		if(toolBar.size() > 0){
			toolBar.showHandler();
			toolBar.toogleToolBar();
		}
			
		
	}
	
	/**
	 * 从xml中读取符合toolbar的配置，并把启用的Item添加到toolbar中
	 * @param parser
	 * @param toolBar
	 */
	private void parseXml(XmlResourceParser parser, GameToolBar toolBar){
		int type;
		// Attributes are read only in the android namespace, e.g. android:enabled and
		// android:icon.
		String nameSpace = "http://schemas.android.com/apk/res/android";
		try{

	        // Walks every pull event. Only start tags named item, in any letter case, are used;
	        // other tags are passed over.
	        while (((type = parser.next()) != XmlPullParser.END_DOCUMENT)){

	            if(type == XmlPullParser.START_TAG && "item".equalsIgnoreCase(parser.getName())){
	                String onClick = null;
	            	boolean enabled = true;

	            	AttributeSet attrs = Xml.asAttributeSet(parser);
	            	// An item tag with no attributes at all is skipped.
	            	if(attrs.getAttributeCount() <= 0)continue;
	                
	                enabled = attrs.getAttributeBooleanValue(nameSpace, "enabled", true);
	                String v = attrs.getAttributeValue(nameSpace, "enabled");
	                // A value beginning with @ is a resource reference, so the boolean is read
	                // from resources. For example, enabled pointing at a bool resource set to
	                // false drops the item.
	                if(null != v && v.startsWith("@")){
		            	int resId = attrs.getAttributeResourceValue(nameSpace, "enabled", 0);
		            	enabled = context.getResources().getBoolean(resId);
	                }
	                // Defaults to 0 when the item gives no id.
	                int id = attrs.getAttributeResourceValue(nameSpace, "id", 0);
	                if(!enabled){
	                	continue;
	                }
	                // Falls back to a platform menu icon when the item gives none.
	                int icon = attrs.getAttributeResourceValue(nameSpace, "icon", android.R.drawable.ic_menu_view);
	                String label = attrs.getAttributeValue(nameSpace, "label");
	                if(null != label && label.startsWith("@")){
		                int resId = attrs.getAttributeResourceValue(nameSpace, "label", 0);
		                label = context.getResources().getString(resId);
	                }
	                
	                onClick = attrs.getAttributeValue(nameSpace, "onClick");
	                if(null != onClick && onClick.startsWith("@")){
		                int resId = attrs.getAttributeResourceValue(nameSpace, "onClick", 0);
		                onClick = context.getResources().getString(resId);
	                }
	                
	                toolBar.add(id, icon, label, onClick, null);
	            }
	        }
	    }catch (Exception e){
	    	// Any exception ends parsing, but items already added stay on the toolbar.
	    	LogUtil.e(e);
	    }
	}
	
	/**
	 * 默认项接口实现
	 *
	 */
	private class DefaultCallBack implements ToolBar.CallBack{

		@Override
		public boolean onCreateToolBar(ToolBar toolBar) {
			
			//account
			int aid = ToolBarRes.getAccountId(context);
			Drawable icon = ToolBarRes.getAccountIcon(context);
			int label = ResourceUtil.getStringId(context, "com_lenovo_toolbar_label_account");
			PendingIntent acInt = null;
			// The account item has no PendingIntent; its click is handled in onToolBarItemSelected
			// instead.
			toolBar.add(aid, icon, label, acInt);
			
			//forum
			int fid = ToolBarRes.getBBSId(context);
			icon = ToolBarRes.getBBSIcon(context);
			label = ResourceUtil.getStringId(context, "com_lenovo_toolbar_label_forum");
			Intent intent = new Intent(context, ForumActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// CLEAR_TOP with SINGLE_TOP reuses a ForumActivity that is already on top rather than
			// stacking another. FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent.
			PendingIntent fmInt = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			toolBar.add(fid, icon, label, fmInt);

			//strategy
			int sid = ToolBarRes.getStrategyId(context);
			icon = ToolBarRes.getStrategyIcon(context);
			label = ResourceUtil.getStringId(context, "com_lenovo_toolbar_label_strategy");
			intent = new Intent(context, StrategyActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// This also uses request code 0, but its different target class keeps it apart from
			// the forum PendingIntent.
			PendingIntent stInt = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			toolBar.add(sid, icon, label, stInt);
			
			return true;
		}

		@Override
		public boolean onPrepareToolBar(ToolBar toolBar) {
			return true;
		}

		@Override
		public boolean onToolBarItemSelected(ToolBarItem item) {
			// The id is looked up the same way as when the item was added, so the two match.
			if(item.getId() == ToolBarRes.getAccountId(context)){
				PsAuthenServiceL.showAccountPage(context, PluginUrlUtil.realm);
				return true;
			}
			return false;
		}

		@Override
		public void onToolBarClosed(ToolBar toolBar) {
			
		}
		
	}

}
