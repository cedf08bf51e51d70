/*
 * Routes account calls for status, user name and id, tokens, service tickets (ST), last error and
 * the account page to one of two backends. UserAuthen is used when PsCheckEnvUtil finds the
 * external account app, and OldPsAuthenServiceL otherwise; analytics events are recorded along the
 * way. The ticket methods wrap each backend's callback so that the analytics user id is set and
 * the new token is reported. Some of them also show KeyLoginActivity, and only after it finishes
 * does the caller's listener fire. init registers the shared logout receiver and may start a
 * background upgrade of the account app. While that upgrade runs, the static initing flag and
 * mLock hold back getStDataByQuickLogin. exit and LogoutReceiver depend on the logoutContext and
 * listener fields that init and the setters fill in.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lenovo.game.toolbar.util.ResourceUtil;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.upgrade.InstallLimite;
import com.lenovo.lsf.upgrade.LsfInstaller;
import com.lenovo.lsf.upgrade.UpgradeBox;
import com.lenovo.lsf.util.Allocator;
import com.lenovo.lsf.util.AnalyticsDataHelper;
import com.lenovo.lsf.util.PsDeviceInfo;
import com.lenovo.lsf.util.VersionTool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every member is static, so realm, flag_onekey_login, initing, logoutContext and the listener
 * fields are process-wide state shared by every caller and every thread.
 */
public class PsAuthenServiceL {

    private static final String TAG = "PsAuthenServiceL";
    /**
     * Monitor shared by getStDataByQuickLogin and the upgrade threads started in init. Quick login
     * holds it for its whole body and the upgrade threads hold it while installing, so those
     * sections exclude each other. Waiters are released through notifyAll on this object.
     */
    private static final Object mLock = new Object();
    /**
     * Set by init once it decides an upgrade is needed. It is cleared when an install path
     * succeeds, when the user cancels UpdateDialog, or when the device check fails.
     * getStDataByQuickLogin waits on mLock if it finds this true on entry.
     */
    private static boolean initing = false;

    /**
     * Each entry point first initializes the analytics tracker, then chooses the backend by
     * whether the external app is installed at the moment of the call. The status value comes back
     * from that backend unchanged.
     */
    public static int getStatus(Context context){
    	AnalyticsDataHelper.initAnalyticsTracker(context);
        if (PsCheckEnvUtil.isICSApkInstalled(context)) {
            return UserAuthen.getStatus(context);
        } else {
            return OldPsAuthenServiceL.getStatus(context);
        }
    }

    /**
     * Same dispatch as getStatus. The name is whatever the chosen backend has stored for the
     * signed-in account.
     */
    public static String getUserName(Context context){
    	AnalyticsDataHelper.initAnalyticsTracker(context);
        if (PsCheckEnvUtil.isICSApkInstalled(context)) {
            return UserAuthen.getUserName(context);
        } else {
            return OldPsAuthenServiceL.getUserName(context);
        }
    }
    
    /**
     * One-argument form that reads the stored id from the chosen backend without a token.
     */
    private static String getUserId(Context context) {
    	AnalyticsDataHelper.initAnalyticsTracker(context);
        if (PsCheckEnvUtil.isICSApkInstalled(context)) {
            return UserAuthen.getUserId(context);
        } else {
            return OldPsAuthenServiceL.getUserId(context);
        }
    }

    /**
     * Only the external-app path uses authToken and authTokenType. The fallback ignores both and
     * returns the id stored by OldPsAuthenServiceL.
     */
    public static String getUserId(Context context, String authToken, String authTokenType) {
    	AnalyticsDataHelper.initAnalyticsTracker(context);
        if (PsCheckEnvUtil.isICSApkInstalled(context)) {
            return UserAuthen.getUserId(context, authToken, authTokenType);
        } else {
            return OldPsAuthenServiceL.getUserId(context);
        }
    }
    /**
     * Always delegates to OldPsAuthenServiceL, whichever backend is installed.
     */
    public static String getRegistLogcation(Context context,String authToken, String authTokenType){
    	AnalyticsDataHelper.initAnalyticsTracker(context);
        return OldPsAuthenServiceL.getRegistLogcation(context, authToken, authTokenType);
    }
    
   
    /**
     * Same two-way dispatch. The MD5 token is produced by the backend for the given userName.
     */
    public static String getMD5AuthToken(Context context, String userName){
    	AnalyticsDataHelper.initAnalyticsTracker(context);
        if (PsCheckEnvUtil.isICSApkInstalled(context)) {
            return UserAuthen.getMD5AuthToken(context, userName);
        } else {
            return OldPsAuthenServiceL.getMD5AuthToken(context, userName);
        }
    }
    /**
     * Last realm passed to any getStData variant. Each overload overwrites it before doing any
     * work, so it holds the realm of the most recent request from any caller.
     */
    public static String realm = null;
    public static String getStData(Context context, String api_domain){
    	// Convenience form: it records the realm and then delegates to the three-argument overload
    	// with onlyFromCatche set to false.
    	realm = api_domain;
    	AnalyticsDataHelper.initAnalyticsTracker(context);
        return getStData(context,api_domain,false);
    }

    /**
     * 获取ST
     */
    public static String getStData(Context context, String realm, boolean onlyFromCatche) {
    	// Synchronous path. The analytics user id is first set from the stored id. When a ticket
    	// arrives it is replaced with the id derived from that ticket and realm.
    	PsAuthenServiceL.realm = realm;
    	AnalyticsDataHelper.initAnalyticsTracker(context);
		AnalyticsTracker.getInstance().setUserId(UserAuthen.getUserId(context));
		Log.i("LenovoID:", "getStDataByRid_flag111:" + UserAuthen.getUserId(context));
    	// A get_st event is counted for every request, before the outcome is known.
    	AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st", null, 0, new ParamMap());
        if (PsCheckEnvUtil.isICSApkInstalled(context)) {
            String st = UserAuthen.getStData(context, realm, onlyFromCatche);
        	if(st!=null) {
        		// This specific code is handed back as-is. It skips the user-id update and token
        		// report that a real ticket triggers.
        		if ("USS-0195".equalsIgnoreCase(st)) {
        			return st;
        		}
				Log.i("LenovoID:","getStDataByRid_flag:"+UserAuthen.getUserId(context, st, realm));
				AnalyticsTracker.getInstance().setUserId(UserAuthen.getUserId(context, st, realm));
    	    	AnalyticsDataHelper.reviewNewTokenFormAPK(context, st, realm);
			} else {
    	    	// A null ticket is counted as a get_userid_f event, and null is still returned to
    	    	// the caller.
    	    	AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
				Log.i("LenovoID:","PsAuthenServiceL----->st==null_RF");
			}
        	return st;
        } else {
            // The fallback result is returned directly, without the analytics user-id update done
            // on the external path.
            return OldPsAuthenServiceL.getStData(context, realm, onlyFromCatche);
        }
    }
    /**
     * Asynchronous form. The caller's listener is invoked from inside the backend callback after
     * the analytics bookkeeping, with the backend's ret and data unchanged. Only the two-argument
     * onFinished of the UserAuthen listener forwards to the caller.
     */
    public static void getStData(final Context context, final String realm,final OnAuthenListener callback) {
    	 Log.i("LenovoID:", "1128888888888888888888888888888");
    	PsAuthenServiceL.realm = realm;
    	AnalyticsDataHelper.initAnalyticsTracker(context);
    	AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st", null, 0, new ParamMap());
        if (PsCheckEnvUtil.isICSApkInstalled(context)) {
    		UserAuthen.getStData(context, realm, new UserAuthen.OnAuthenListener() {
                @Override
                public void onFinished(boolean ret, String data,String unname) {
                }
                @Override
                public void onFinished(boolean ret, String data) {
                    Log.i("LenovoID:", "112");
                	if(data!=null) {
						Log.i("LenovoID:","getStDataByRid_flag:"+UserAuthen.getUserId(context, data, realm));
						AnalyticsTracker.getInstance().setUserId(UserAuthen.getUserId(context, data, realm));
    					AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, realm);
					} else {
    					AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
						Log.i("LenovoID:","PsAuthenServiceL----->st==null_RF");
					}
				
                	// Forwarded whether data is null or not, so the caller hears back once the
                	// backend reports through this method.
                	callback.onFinished(ret, data);
                }
    		});
        } else {
        	// On the fallback path the ticket is still resolved to a user id through
        	// UserAuthen.getUserId(context, data, realm), the same as on the external path.
        	OldPsAuthenServiceL.getStData(context, realm, new OldPsAuthenServiceL.OnAuthenListener() {
                @Override
                public void onFinished(boolean ret, String data) {
                	if(data!=null) {
						Log.i("LenovoID:","getStDataByRid_flag:"+UserAuthen.getUserId(context));
						AnalyticsTracker.getInstance().setUserId(UserAuthen.getUserId(context, data, realm));
    					AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, realm);
					} else {
    					AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
						Log.i("LenovoID:","PsAuthenServiceL----->SDK:st==null_RF");
					}
                	callback.onFinished(ret, data);
                }
			});
        }
    }
    /**
     * Differs from the three-argument form in two ways. forceUseMd5 is passed to the backend. A
     * success reported through the three-argument onFinished, which carries the user name, opens
     * KeyLoginActivity and holds the caller's listener until that activity signals finish. This
     * overload does not initialize the analytics tracker itself, so it relies on an earlier call
     * having done so.
     */
    public static void getStData(final Context context, final String realm,final OnAuthenListener callback,boolean forceUseMd5) {
    	PsAuthenServiceL.realm = realm;
    	Log.i("LenovoID:","getStDataByRid_flag111222:"+UserAuthen.getUserId(context) );
    	AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st", null, 0, new ParamMap());
        if (PsCheckEnvUtil.isICSApkInstalled(context)) {
			UserAuthen.getStData(context, realm, new UserAuthen.OnAuthenListener() {
            @Override
            public void onFinished(boolean ret, String data,String unname) {
            	if(ret){
            		// The finish listener is registered before the activity is started, so it is
            		// in place by the time the activity reports. It reaches the activity through a
            		// static setter rather than through the intent.
            		KeyLoginActivity.setLisener(new KeyLoginActivity.OnFinishLisener() {
						
						@Override
						public void onfinish(Activity activity) {
							Log.i("login","invoke callback finally");
		                	callback.onFinished(ret, data);
						}
					});
					// The user name supplied by the backend travels as the uname extra for the
					// page.
					Intent intent = new Intent(context,KeyLoginActivity.class);
					intent.putExtra("uname", unname);
					context.startActivity(intent);
            	}else{
            		Log.i("login","not show page ");
            		callback.onFinished(ret, data);
            	}
            	
            }
            

			@Override

			public void onFinished(boolean ret, String data) {
                // A result reported through the two-argument form never opens the page. It only
                // does the analytics work and forwards.
                Log.i("LenovoID:", "in st method finish");
				if(data!=null) {
					Log.i("LenovoID:","getStDataByRid_flag22:"+UserAuthen.getUserId(context, data, realm));
					AnalyticsTracker.getInstance().setUserId(UserAuthen.getUserId(context, data, realm));
					AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, realm);
				} else {
					AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
					Log.i("LenovoID:","PsAuthenServiceL----->st==null_RF");
				}
				callback.onFinished(ret, data);
			}
		}, forceUseMd5);
        }else{
            	// The fallback listener carries no user name, so after a success the name is read
            	// from OldPsAuthenServiceL. Every successful result shows the page here, and there
            	// is no welcome option to turn it off.
            	OldPsAuthenServiceL.getStData(context, realm, new OldPsAuthenServiceL.OnAuthenListener() {
                @Override
                public void onFinished(boolean ret, String data) {
					if(data!=null) {
						AnalyticsTracker.getInstance().setUserId(UserAuthen.getUserId(context, data, realm));
						Log.i("LenovoID:","getStDataByRid_flag:"+UserAuthen.getUserId(context, data, realm));
						AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, realm);
					} else {
						AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
						Log.i("LenovoID:","PsAuthenServiceL----->SDK:st==null_RF");
					}
                	// This runs after the analytics branch above, so the user id is already set
                	// when the page opens or the caller is told.
                	if(ret){
                		String name  = OldPsAuthenServiceL.getUserName(context);
                		KeyLoginActivity.setLisener(new KeyLoginActivity.OnFinishLisener() {
														
														@Override
														public void onfinish(Activity activity) {
															Log.i("login","invoke callback finally");
										                	callback.onFinished(ret, data);
														}
													});
						Intent intent = new Intent(context,KeyLoginActivity.class);
						intent.putExtra("uname", name);
						context.startActivity(intent);
                	}else{
                		 Log.i("login","not show page ");
                		callback.onFinished(ret, data);
                	}
                	
                	
                      
                }
			},forceUseMd5);
        }
    }

    /**
     * Options come from pram. A PRE_AUTHTOKEN value takes priority and is turned into an account
     * through OldPsAuthenServiceL.addAccountByToken. Without it, the one-key flags decide between
     * UserAuthen and OldPsAuthenServiceL. The bundle is forwarded whole to whichever backend runs.
     */
    public static void getStData(final Context context,final String realm, final  OnAuthenListener callback,boolean forceUseMd5, Bundle pram) {
        PsAuthenServiceL.realm = realm;
        AnalyticsDataHelper.initAnalyticsTracker(context);
        AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st", null, 0, new ParamMap());

        // A null bundle is replaced by an empty one so that every option reads its default: no
        // token, welcome page off, one-key flags false.
        if(pram == null){
        	pram = new Bundle();
        }
		String pref_authToken = pram.getString(PRE_AUTHTOKEN);
		// Defaults to false here, unlike getStDataByQuickLogin, where the same key defaults to
		// true.
		boolean isShowWelcom = pram.getBoolean(SHOW_WELCOME);
		if (pref_authToken != null) {
			// The token value itself is masked in the log.
			android.util.Log.d(TAG, "Lsf sdk  : pref_authToken = ***");
			OldPsAuthenServiceL.addAccountByToken(context, realm,
					pref_authToken,
					new OldPsAuthenServiceL.OnAuthenListener() {
                        @Override
                        public void onFinished(boolean ret, String data) {
                            if (data != null) {
                                Log.i("LenovoID:", "getStDataByRid_flag:" + UserAuthen.getUserId(context, data, realm));
                                AnalyticsTracker.getInstance().setUserId(UserAuthen.getUserId(context, data, realm));
                                AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, realm);
                            } else {
                                AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
                                Log.i("LenovoID:", "PsAuthenServiceL----->SDK:st==null_RF");
                            }
                            // The caller is notified before the SSO cleanup below runs.
                            callback.onFinished(ret, data);
                            // When SSO login is possible, the account name cached under SSO_LOGIN
                            // is read and then removed from the SDK cache after the token login
                            // completes.
                            if (PsCheckEnvUtil.canSsoLogin(context)) {
                                String username = LenovoIDSdkInnerDataCatche.getCommenData(context, LenovoIDSdkInnerDataCatche.SSO_LOGIN);
                                LenovoIDSdkInnerDataCatche.removeAccount(context, username);
                            }
                        }
                    });
		} else {
			// Both one-key flags default to false. The no-UI key is package-visible, so only code
			// in this package can set it.
			boolean onekeyLogin = pram.getBoolean(PRE_AUTO_ONEKEY_LOGIN, false);
            boolean isNoUi = pram.getBoolean(PRE_AUTO_ONEKEY_LOGIN_NO_UI_AND__SSO, false);
            boolean isICSInstalled = PsCheckEnvUtil.isICSApkInstalled(context);
            boolean isCanSso = PsCheckEnvUtil.canSsoLogin(context);

            Log.d("yisongokb", "[sdk onekey background] getStData(5+pram)");
            Log.d("yisongokb", "[sdk onekey background] onekeyLogin = " + onekeyLogin);
            Log.d("yisongokb", "[sdk onekey background] isNoUi = " + isNoUi);
            Log.d("yisongokb", "[sdk onekey background] isICSInstalled = " + isICSInstalled);
            Log.d("yisongokb", "[sdk onekey background] isCanSso = " + isCanSso);
            // The external app handles the request when it is installed and either this is not a
            // one-key request, or it is one that can neither use SSO nor run without UI. Because
            // && binds tighter than ||, the inner clause reads onekeyLogin && !isCanSso &&
            // !isNoUi. For example, installed with onekeyLogin true and isCanSso true gives false,
            // so the request falls to OldPsAuthenServiceL. Installed with onekeyLogin false gives
            // true whatever the other flags are.
            if (isICSInstalled && (!onekeyLogin || onekeyLogin && isCanSso == false && isNoUi == false)) {
                Log.i("LenovoID:", "in st method========================");
                Log.d("yisongokb", "[sdk onekey background] go into UserAuthen.getStData()");
                UserAuthen
                        .getStData(context, realm, new UserAuthen.OnAuthenListener() {
                            @Override
                            public void onFinished(boolean ret, String data) {

                                if (data != null) {
									Log.i("LenovoID:","in st method========================" + UserAuthen.getUserId(context, data, realm));
									AnalyticsTracker.getInstance().setUserId(UserAuthen.getUserId(context, data, realm));
                                    Log.i("LenovoID:","getStDataByRid_flag:"+UserAuthen.getUserId(context, data, realm));
                                    AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, realm);
                                } else {
                                    AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
                                    Log.i("LenovoID:", "PsAuthenServiceL----->st==null_RF");
                                }
                                // A result through the two-argument form never opens the welcome
                                // page.
                                callback.onFinished(ret, data);
                            }

                            @Override
                            public void onFinished(boolean ret,
                                                   String data, String name) {

                                if (data != null) {
									Log.i("LenovoID:","in st method========================" + UserAuthen.getUserId(context, data, realm));
									AnalyticsTracker.getInstance().setUserId(UserAuthen.getUserId(context, data, realm));
                                    Log.i("LenovoID:","getStDataByRid_flag:"+UserAuthen.getUserId(context, data, realm));
                                    AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, realm);
                                } else {
                                    AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
                                    Log.i("LenovoID:", "PsAuthenServiceL----->st==null_RF");
                                }

                                // The page appears only for a success with isShowWelcom set. In
                                // every other case the caller is notified immediately.
                                if (ret == true && isShowWelcom == true) {
                                    KeyLoginActivity
                                            .setLisener(new KeyLoginActivity.OnFinishLisener() {

                                                @Override
                                                public void onfinish(
                                                        Activity activity) {
                                                    Log.i("login",
                                                            "invoke callback finally");
                                                    callback.onFinished(
                                                            ret, data);
                                                }
                                            });
                                    Intent intent = new Intent(
                                            context,
                                            KeyLoginActivity.class);
                                    intent.putExtra("uname", name);
                                    context.startActivity(intent);
                                } else {
                                    Log.i("login", "not show page ");
                                    callback
                                            .onFinished(ret, data);
                                }
                            }
                        },forceUseMd5, pram);

			} else {
                // Reached when the external app is missing, or for a one-key request that can use
                // SSO or must run without UI.
                Log.d("yisongokb", "[sdk onekey background] go intoOldPsAuthenServiceL.getStData()");
                // Only one fallback request at a time is allowed. A second caller gets false with
                // the localized auto_oneKeyLogin_goinig string as data, and no request is started
                // for it.
                if (flag_onekey_login) {
                    Resources res = context.getResources();
                    String text = res.getString(PsLoginActivity
                            .getIdentifier(
                                    context,
                                    "string",
                                    "auto_oneKeyLogin_goinig"));
                    callback.onFinished(false, text);
                    return;

                } else {
                    // Set before the backend call and cleared only at the end of its callback, so
                    // it stays true for the whole request.
                    flag_onekey_login = true;
                    OldPsAuthenServiceL
                            .getStData(
                                    context,
                                    realm,
                                    new OldPsAuthenServiceL
                                            .OnAuthenListener() {
                                        @Override
                                        public void onFinished(
                                                boolean ret,
                                                String data) {
                                            if (data != null) {
                                                AnalyticsTracker.getInstance().setUserId(UserAuthen.getUserId(context, data, realm));
                                                Log.i("LenovoID:","getStDataByRid_flag:"+UserAuthen.getUserId(context, data, realm));
                                                Log.i("LenovoID:","PsAuthenServiceL----->reviewNewTokenFormAPK：：：***");
                                                AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, realm);
                                            } else {
                                                AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
                                                Log.i("LenovoID:", "PsAuthenServiceL----->SDK:st==null_RF");
                                            }

                                            // On this path the SSO cache entry is removed before
                                            // the caller is notified or the page is launched,
                                            // which is the reverse of the token branch above.
                                            if (PsCheckEnvUtil.canSsoLogin(context)) {
                                                String username = LenovoIDSdkInnerDataCatche.getCommenData(context, LenovoIDSdkInnerDataCatche.SSO_LOGIN);
                                                LenovoIDSdkInnerDataCatche.removeAccount(context, username);
                                            }

                                            if (ret == true && isShowWelcom == true) {

                                                // The fallback listener carries no name, so the page
                                                // gets the name stored by OldPsAuthenServiceL after
                                                // login.
                                                String name = OldPsAuthenServiceL.getUserName(context);
                                                KeyLoginActivity.setLisener(new KeyLoginActivity.OnFinishLisener() {

                                                    @Override
                                                    public void onfinish(
                                                            Activity activity) {
                                                        Log.i("login",
                                                                "invoke callback finally");
                                                        callback.onFinished(ret, data);
                                                    }
                                                });
                                                Intent intent = new Intent(
                                                        context,
                                                        KeyLoginActivity.class);
                                                intent.putExtra("uname", name);
                                                context.startActivity(intent);
                                            } else {
                                                Log.i("login",
                                                        "not show page ");
                                                callback.onFinished(ret, data);
                                            }
                                            // Cleared right after startActivity returns. When the
                                            // welcome page is shown, the flag is therefore already
                                            // false before the page finishes and calls the
                                            // caller's listener.
                                            flag_onekey_login = false;
                                        }
                                    }, forceUseMd5, pram);
                }

            }
        }
    }


    /**
     * Package-visible guard for the fallback one-key path of the five-argument getStData. It is
     * true while such a request is waiting for its callback.
     */
    static boolean flag_onekey_login = false;
    /**
     * Quick-login entry that holds mLock for its whole body and first waits if an upgrade from
     * init is marked in progress. It then either adds an account by token or tries SSO through
     * UserAuthen.getStDataBysso when the newer app is installed. PRE_AUTO_TRY_NORMAL_LOGIN lets a
     * failure fall back to the forceUseMd5 getStData. Only the dispatch happens under the lock;
     * the method does not wait for the results.
     */
    public static void getStDataByQuickLogin(final Context context, final String realm, final OnAuthenListener callback, boolean forceUseMd5, Bundle pram) {
        PsAuthenServiceL.realm = realm;
        AnalyticsDataHelper.initAnalyticsTracker(context);
        AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st", null, 0, new ParamMap());
        synchronized (mLock) {
            // 初始化升级进行中时等待其完成
            if (initing) {
                try {
                    // Released when an upgrade path or another quick-login call runs notifyAll on
                    // mLock. An interrupt is printed, and the call then goes on as if the wait had
                    // ended.
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (pram == null) {
                pram = new Bundle();
            }
            String pref_authToken = pram.getString(PRE_AUTHTOKEN);
            // The welcome page defaults to shown on this path.
            boolean isShowWelcome = pram.getBoolean(SHOW_WELCOME, true);
            if (pref_authToken != null) {
                Log.d(TAG, "Lsf sdk  : pref_authToken = ***");
                OldPsAuthenServiceL.addAccountByToken(context, realm,
                        pref_authToken,
                        new OldPsAuthenServiceL.OnAuthenListener() {
                            @Override
                            public void onFinished(boolean ret, String data) {
                                if (data != null) {
                                    // Unlike the token branch of the five-argument getStData, this
                                    // callback does not set the analytics user id before reporting
                                    // the token.
                                    AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, realm);
                                } else {
                                    AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
                                    Log.i("LenovoID:", "PsAuthenServiceL----->SDK:st==null_RF");
                                }
                                callback.onFinished(ret, data);
                                if (PsCheckEnvUtil.canSsoLogin(context)) {
                                    String username = LenovoIDSdkInnerDataCatche.getCommenData(context, LenovoIDSdkInnerDataCatche.SSO_LOGIN);
                                    LenovoIDSdkInnerDataCatche.removeAccount(context, username);
                                }
                            }
                        });
            } else {
                boolean onekeyLogin = pram.getBoolean(PRE_AUTO_ONEKEY_LOGIN, false);
                boolean isNoUi = pram.getBoolean(PRE_AUTO_ONEKEY_LOGIN_NO_UI_AND__SSO, false);
                // This path checks isNewApkInstalled rather than isICSApkInstalled. The one-key,
                // no-UI and SSO flags are read only for the log lines below and do not affect
                // which branch runs.
                boolean isICSInstalled = PsCheckEnvUtil.isNewApkInstalled(context);
                boolean isCanSso = PsCheckEnvUtil.canSsoLogin(context);
                // When true, a failed quick login and a missing newer app both fall back to the
                // regular forceUseMd5 ticket flow instead of failing.
                boolean isShow = pram.getBoolean(PRE_AUTO_TRY_NORMAL_LOGIN, false);

                Log.d("yisongokb", "[sdk onekey background] getStData(5+pram)");
                Log.d("yisongokb", "[sdk onekey background] onekeyLogin = " + onekeyLogin);
                Log.d("yisongokb", "[sdk onekey background] isNoUi = " + isNoUi);
                Log.d("yisongokb", "[sdk onekey background] isICSInstalled = " + isICSInstalled);
                Log.d("yisongokb", "[sdk onekey background] isCanSso = " + isCanSso);
                if (isICSInstalled) {
                    Log.d("yisongokb", "[sdk onekey background] go into UserAuthen.getStData()");
                    UserAuthen
                            .getStDataBysso(context, realm, new UserAuthen.OnSSOAuthenListener() {
                                @Override
                                public void onFinished(boolean ret, String data, boolean isSUSSandFromCache, String name) {

                                    if (data != null) {
										AnalyticsTracker.getInstance().setUserId(UserAuthen.getUserId(context, data, realm));
                                        AnalyticsDataHelper.reviewNewTokenFormAPK(context, data, realm);
                                    } else {
                                        AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_userid_f", null, 0, new ParamMap());
                                        Log.i("LenovoID:", "PsAuthenServiceL----->st==null_RF");
                                    }
                                    Log.i("okbsso", "ret :" + ret);
                                    Log.i("okbsso", "data :" + (data != null ? "***" : null));
                                    Log.i("okbsso", "datisSUSSandFromCachea :" + isSUSSandFromCache);
                                    // The page is shown only when three things hold together: the
                                    // call succeeded, the backend reports isSUSSandFromCache true,
                                    // and the welcome flag is set. A success without the cache
                                    // flag goes straight to the caller.
                                    if (ret == true && isSUSSandFromCache && isShowWelcome == true) {
                                        Log.i("okbsso", "show page and name :" + name);
                                        KeyLoginActivity
                                                .setLisener(new KeyLoginActivity.OnFinishLisener() {

                                                    @Override
                                                    public void onfinish(
                                                            Activity activity) {
                                                        Log.i("okbsso",
                                                                "invoke callback finally");
                                                        callback.onFinished(
                                                                ret, data);
                                                    }
                                                });
                                        Intent intent = new Intent(
                                                context,
                                                KeyLoginActivity.class);
                                        intent.putExtra("uname", name);
                                        context.startActivity(intent);
                                    } else {
                                        Log.i("okbsso", "not show page ");
                                        Log.i("okbsso", "invoke callback finally");
                                        // Without the page there are three outcomes. Success
                                        // notifies the caller. Failure with isShow set is retried
                                        // through the four-argument getStData. Failure without
                                        // isShow passes the failure to the caller.
                                        if (ret) {
                                            Log.i("okbsso", "##################################");
                                            callback.onFinished(ret, data);
                                        } else {
                                            if (!ret && isShow) {
                                                // The retry gets the same callback, so its result
                                                // reaches the original caller, possibly after
                                                // KeyLoginActivity has been shown by that flow.
                                                getStData(context, realm, callback, forceUseMd5);
                                            } else {
                                                callback.onFinished(ret, data);
                                            }
                                        }
                                    }
                                }

                            }, forceUseMd5, pram);
                } else {
                    // Without the newer app, quick login either goes to the normal ticket flow or
                    // fails at once with the fixed code USS-0x0002 as data.
                    if (isShow) {
                        getStData(context, realm, callback, forceUseMd5);
                    } else {
                        callback.onFinished(false, "USS-0x0002");
                    }
                }
            }
            Log.i("LenovoID_upgrade", "quick end");
            // Runs whichever branch was taken. It wakes any other thread waiting on mLock,
            // including another quick-login call that found initing set.
            mLock.notifyAll();
        }
    }
    
    // 获取最后的错误代码
    public static String getLastError(Context context) {
	  	// The error comes from whichever backend the installed-app check picks now. If the app was
	  	// installed or removed after the last request, that may not be the backend that handled
	  	// it.
	  	AnalyticsDataHelper.initAnalyticsTracker(context);
        if (PsCheckEnvUtil.isICSApkInstalled(context)) {
            return UserAuthen.getLastError();
        } else {
            return OldPsAuthenServiceL.getLastError();
        }
    }
    
    /**
     * Same dispatch as getLastError, returning the backend's text form of the last error.
     */
    public static String getLastErrorString(Context context) {
    	AnalyticsDataHelper.initAnalyticsTracker(context);
        if (PsCheckEnvUtil.isICSApkInstalled(context)) {
            return UserAuthen.getLastErrorString();
        } else {
            return OldPsAuthenServiceL.getLastErrorString();
        }
    }

    /**
     * 个人中心入口
     */
    public static void showAccountPage(Context context, String realm) {
    	// Opens the account settings page. With the external app installed it opens the app's
    	// activity by class name; otherwise it opens the bundled PsUserSettingActivity with the
    	// stored account name. Both get the app label, realm and source as extras. Any exception
    	// while starting it is printed and swallowed.
    	AnalyticsDataHelper.initAnalyticsTracker(context);
        PackageInfo pi = null;
        String appName = null;
        try {
            // The app label comes from this package's own info. If the lookup fails, pi stays
            // null, so appName stays null and is sent as a null extra.
            pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        if (pi != null) {
            appName = pi.applicationInfo.loadLabel(context.getPackageManager())
                    .toString();
        }

        if (context == null) {
            Log.e("lsf", "showAccountPage : context is null");
            return;
        }
        try {
            Intent intent = null;
            if (PsCheckEnvUtil.isICSApkInstalled(context)) {
                // The current process id is kept in myPID and written to the system setting
                // logoutPID. LogoutReceiver compares that setting with its own process id to tell
                // whether an offline broadcast follows a logout started from this page in this
                // process.
                myPID = android.os.Process.myPid() + "";
                Log.i("111", "showAccountPage--myPID:" + myPID);
                try {
                    android.provider.Settings.System.putString(context.getContentResolver(), "logoutPID",myPID);
                } catch (SecurityException | IllegalArgumentException e) {
                    // newer Android versions refuse an app's own system setting; the page still opens
                    e.printStackTrace();
                }
                intent = new Intent();
                // Targets the external app's settings activity by explicit package and class name.
                // Unlike the fallback, no account extra is added.
                intent.setClassName("com.lenovo.lsf",
                        "com.lenovo.lsf.account.PsUserSettingActivity");
            } else {
                intent = new Intent(context, PsUserSettingActivity.class);
                String uname = OldPsAuthenServiceL.getUserName(context);
                intent.putExtra("account", uname);
            }
            // These extras are added for both targets after the branch, so both pages receive the
            // same app label, realm and source.
            intent.putExtra("appName", appName);
            intent.putExtra("rid", realm);
            intent.putExtra("source", PsDeviceInfo.getSource(context));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Implemented by the host app and called by LogoutReceiver when an offline broadcast is
     * accepted.
     */
    public interface OnLogoutFinishListener {
        public void onLogoutFinish();
    }

    /**
     * Called on the activity's UI thread once init has finished, whether or not an upgrade ran.
     */
    public interface OnInitFinishListener{
        public void onInitFinish();
    }

    /**
     * Public flag reset to false on every init call.
     */
    public static boolean isMainShowNotice;
    /**
     * Context that holds the logout receiver registration, and also the Activity that exit
     * finishes. init replaces it after unregistering the receiver from the previous one.
     * setLogoutContext replaces it without touching the registration.
     */
    private static Context logoutContext;
    /**
     * Process id last written to logoutPID by showAccountPage, kept as a decimal string.
     */
    private static String myPID = null;
    /**
     * When true, LogoutReceiver calls the listener only if logoutPID matches this process and
     * restarts WelcomeActivity otherwise. setLogoutFinishListener sets it to false, so a
     * registered listener is then called on every offline broadcast.
     */
    static Boolean isDefaultLogoutListener = false;
    /**
     * Bundle key for the welcome-page flag in pram. It defaults to false in getStData and to true
     * in getStDataByQuickLogin.
     */
    public static final String SHOW_WELCOME = "isShowWelcome";

    /**
     * Bundle keys for the pram argument. This class itself reads PRE_AUTHTOKEN,
     * PRE_AUTO_ONEKEY_LOGIN, the no-UI key and PRE_AUTO_TRY_NORMAL_LOGIN, and it forwards the
     * whole bundle to the backends.
     */
    public static final String PRE_USERNAME = "username";
    public static final String PRE_AUTHTOKEN = "authToken";
    public static final String PRE_AUTO_ONEKEY_LOGIN = "auto_onekey_login";
    public static final String PRE_AUTO_ONEKEY_LOGIN_HANDLE_BY_SELF = "auto_onekey_login_handle_by_self";
    public static final String PRE_AUTO_ONEKEY_LOGIN_TIME_OUT = "auto_onekey_login_time_out";
    /**
     * Package-visible, unlike the other keys, so it can only be set from inside this package.
     */
    static final String PRE_AUTO_ONEKEY_LOGIN_NO_UI_AND__SSO = "auto_onekey_login_no_ui_sso";
    public static final String PRE_AUTO_TRY_NORMAL_LOGIN = "auto_try_normal_login";

    public static final String GET_ST_NO_FROM_CATCHE = "get_st_no_from_catche";


    /**
     * Matches the account-status broadcast that LogoutReceiver handles. The same action string is
     * checked again inside onReceive.
     */
    final static IntentFilter logoutReceiverFilter = new IntentFilter("android.intent.action.LENOVOUSER_STATUS");
    /**
     * A single receiver instance shared by all init calls. Keeping one instance is what allows it
     * to be unregistered from the old context before it is registered on the new one.
     */
    final static LogoutReceiver logoutReceiver = new LogoutReceiver();

    /**
     * Values of the status extra in that broadcast. Only the offline value 1 triggers any action.
     */
    public final static int LENOVOUSER_ONLINE = 2;
    public final static int LENOVOUSER_OFFLINE = 1;
    /**
     * Sets up the logout receiver and analytics, then decides whether the account app must be
     * upgraded to the target version before the listener fires. The listener is called on the UI
     * thread at once if the manifest switch disables upgrading, external storage is low, or the
     * installed version compares greater. Otherwise initing is set and a background thread
     * installs through LsfInstaller. context must be an Activity, because it is cast for
     * runOnUiThread and later finished by exit.
     */
    public static void init(final Context context,String app,final OnInitFinishListener onInitFinishListener) {

        // The previous registration is removed first, so repeated init calls do not leave the
        // single receiver registered on an older context. The catch covers a context where it was
        // never registered or was already released.
        if (logoutContext != null) {
            try {
                logoutContext.unregisterReceiver(logoutReceiver);
            } catch (IllegalArgumentException e) {
                // not registered there, or already released with its activity
            }
        }
        logoutContext = context;
        logoutContext.registerReceiver(logoutReceiver, logoutReceiverFilter);
        isMainShowNotice = false;
        // Throws ClassCastException for a non-Activity context. The receiver has already been
        // registered on that context by then.
        final Activity activity = (Activity) context;
        
        
        AnalyticsDataHelper.initAnalyticsTracker(context);
        AnalyticsDataHelper.trackEvent("lenovoid_init", "init", app, 0, new ParamMap());
        
        android.util.Log.i("FileEventDaoImpl","LSF---init!!!");
        // Target version for every version comparison below and in the upgrade threads.
        final String needUpgradeDestVersion = "V4.1.15";
        Log.i("LenovoID_upgrade","===========welcome to init method============");
        // Reads the upgrade_switch setting through UpgradeBox. When it is off, init finishes
        // without any version or storage checks.
        if (!UpgradeBox.getConfiguration_upgrade("upgrade_switch",context)) {
            Log.i("LenovoID_upgrade","do not upgrade has configer in manifest");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onInitFinishListener.onInitFinish();
                }
            });
            return;
        }
        // Free external storage at or below 15, in the unit Allocator reports, skips the upgrade
        // and finishes init.
        if (Allocator.getAvailableExternalMemorySize() <= 15) {
            Log.i("LenovoID_upgrade","sd card Invalid");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("LenovoID_upgrade","sd card Invalid+callback");
                    onInitFinishListener.onInitFinish();
                }
            });
            Log.i("LenovoID_upgrade","sd card Invalid+return");
            return;
        }
        // comparePassportVersion returns 1 when the installed version is greater than the target,
        // and, per the log, also when an exception occurs. The other results checked below are -1
        // for an older version and -2 for no installed app. Only a result of 1 skips the upgrade.
        if (VersionTool.comparePassportVersion(context,needUpgradeDestVersion)==1 ){
            Log.i("LenovoID_upgrade","lsf version in phone is grater than destination version:"+needUpgradeDestVersion+"or happening exception");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onInitFinishListener.onInitFinish();
                }
            });
        }else {
            // Set before any thread starts, so a getStDataByQuickLogin call arriving from now on
            // waits for the upgrade.
            initing = true;
            // True selects a two-stage path: an IPC install first, then the background installer
            // if the version check still fails afterwards. False goes straight to the background
            // installer.
            if (VersionTool.compareSilencePassportVersion(context,needUpgradeDestVersion)) {
                Log.i("LenovoID_upgrade","###<<<<<<<<<<<<<<<<<<<go apk slilent upgrade>>>>>>>>>>>>>>>>>>>>>");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The installing thread holds mLock, so quick-login calls and other
                        // upgrade threads cannot enter their locked sections until installPassPort
                        // returns.
                        synchronized (mLock) {
                            Log.i("LenovoID_upgrade","###THRED out onIPCFinish:"+Thread.currentThread().getName()+"&&"+Thread.currentThread().getId());
                            LsfInstaller ins = new LsfInstaller(context);
                            ins.installPassPort(new InstallLimite.onIPCInstallFinishLisener() {
                                @Override
                                public void onIPCFinish() {
                                    // The IPC finish callback hands off to a new thread. That
                                    // thread takes mLock itself and can sleep while polling
                                    // without blocking the callback's caller.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (mLock) {
                                                Log.i("LenovoID_upgrade","###ipc end________________________________________");
                                                Log.i("LenovoID_upgrade","###THRED in onIPCFinish:"+Thread.currentThread().getName()+"&&"+Thread.currentThread().getId());
                                                // Polls up to 10 times at 500 ms, about 5 seconds in
                                                // all. It stops early once the installed version
                                                // compares greater than the target.
                                                for(int count=0;count<10 ;count++) {
                                                    try {
                                                        Thread.sleep(500);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    Log.i("LenovoID_upgrade","###count:"+count);
                                                    if (VersionTool.comparePassportVersion(context,needUpgradeDestVersion)==1) {
                                                        Log.i("LenovoID_upgrade","###ipc suss when count is:"+count);
                                                        break;
                                                    }
                                                }
                                                // Checked again because the loop can also end after
                                                // all 10 tries without success.
                                                if (VersionTool.comparePassportVersion(context,needUpgradeDestVersion)==1) {
                                                    Log.i("LenovoID_upgrade","###ipc suss________________________________________");
                                                    // Wakes waiting quick-login calls, and initing is
                                                    // cleared before this block releases mLock. A woken
                                                    // waiter can only continue after that release, so it
                                                    // sees initing false.
                                                    mLock.notifyAll();
                                                    initing = false;
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            onInitFinishListener.onInitFinish();

                                                        }
                                                    });
                                                }else {
                                                    // The IPC install did not reach the target version,
                                                    // so the background installer is tried in its own
                                                    // thread, again under mLock.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            synchronized (mLock) {
                                                                Log.i("LenovoID_upgrade","###ipc not suss_______________________________________");
                                                                LsfInstaller ins = new LsfInstaller(context);
                                                                ins.installPassPort(new InstallLimite.onBackInstallFinishLisener() {
                                                                    @Override
                                                                    public void onBackFinish(boolean isSuss) {
                                                                        if (isSuss) {
                                                                            Log.i("LenovoID_upgrade","###suss___________________");
                                                                            mLock.notifyAll();
                                                                            initing = false;
                                                                            activity.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    onInitFinishListener.onInitFinish();
                                                                                }
                                                                            });
                                                                        }else {
                                                                            Log.i("LenovoID_upgrade","###not suss___________________");
                                                                            // On failure the decision moves to the UI thread. If
                                                                            // the UpgradeBox device check passes, the user is
                                                                            // asked through UpdateDialog; otherwise initing is
                                                                            // cleared and init simply finishes.
                                                                            activity.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if (UpgradeBox.IsLenovoDevice()) {
                                                                                        // These two branches only log. Both cases still go
                                                                                        // on to show the dialog.
                                                                                        if (VersionTool.comparePassportVersion(context,needUpgradeDestVersion)==-2) {
                                                                                            Log.i("LenovoID_upgrade","lsf version in phone is INEXISTENCE");
                                                                                        }else if (VersionTool.comparePassportVersion(context,needUpgradeDestVersion)==-1){
                                                                                            Log.i("LenovoID_upgrade","lsf version in phone is less than defualt:"+needUpgradeDestVersion);
                                                                                        }
                                                                                        // The dialog shows the upgrade wording only when the
                                                                                        // installed version is older (-1). initing stays
                                                                                        // true while it is open, and UpdateDialog clears it
                                                                                        // on cancel or when its install finishes.
                                                                                        UpdateDialog dialog = new UpdateDialog(activity,VersionTool.comparePassportVersion(context,needUpgradeDestVersion)==-1 ,onInitFinishListener);
                                                                                        dialog.show();
                                                                                    } else {
                                                                                        initing = false;
                                                                                        // This code already runs on the UI thread, and
                                                                                        // runOnUiThread runs the action immediately there,
                                                                                        // so the listener is called right away.
                                                                                        activity.runOnUiThread(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                onInitFinishListener.onInitFinish();
                                                                                            }
                                                                                        });
                                                                                    }
                                                                                }
                                                                            });
                                                                        }
                                                                        // Issued for both outcomes. A quick-login call
                                                                        // waiting on mLock is therefore released even while
                                                                        // the update dialog is still pending.
                                                                        mLock.notifyAll();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }).start();
                                                }
                                            }
                                        }
                                    }).start();

                                }
                            });
                        }
                    }
                }).start();
            }else {
                // Direct background install without the IPC stage. It is used when
                // compareSilencePassportVersion returns false.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mLock) {
                            Log.i("LenovoID_upgrade","###<<<<<<<<<<<<<<<<<<<go sdk slilent upgrade>>>>>>>>>>>>>>>>>>");
                            Log.i("LenovoID_upgrade","###ipc not suss_______________________________________");
                            LsfInstaller ins = new LsfInstaller(context);
                            ins.installPassPort(new InstallLimite.onBackInstallFinishLisener() {
                                @Override
                                public void onBackFinish(boolean isSuss) {
                                    // Success follows the same order as the two-stage path: wake
                                    // waiters, clear initing, then call the listener on the UI
                                    // thread.
                                    if (isSuss) {
                                        Log.i("LenovoID_upgrade","###suss___________________");
                                        mLock.notifyAll();
                                        initing = false;
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onInitFinishListener.onInitFinish();
                                            }
                                        });
                                    }else {
                                        Log.i("LenovoID_upgrade","###not suss___________________");
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (UpgradeBox.IsLenovoDevice()) {
                                                    // Same prompt as the two-stage path. Upgrade wording
                                                    // is used only when the installed version is older
                                                    // than the target.
                                                    UpdateDialog dialog = new UpdateDialog(activity,VersionTool.comparePassportVersion(context,needUpgradeDestVersion)==-1 ,onInitFinishListener);
                                                    dialog.show();
                                                } else {
                                                    initing = false;
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            onInitFinishListener.onInitFinish();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                    // As on the two-stage path, waiters are woken for both success
                                    // and failure.
                                    mLock.notifyAll();
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }
    /**
     * Prompt shown on the UI thread after a failed background install. OK starts a user-driven
     * install on a single-thread executor, and Cancel finishes init without upgrading. In both
     * cases the init listener is eventually called on the activity's UI thread.
     */
    private static class UpdateDialog extends Dialog implements android.view.View.OnClickListener{
        /**
         * One install per dialog: the executor is shut down right after the install task is
         * queued, so a second OK could not submit another task.
         */
        private ExecutorService executor = Executors.newSingleThreadExecutor();
        private Activity activity;
        private OnInitFinishListener listener;
        public UpdateDialog(Activity context,boolean update,OnInitFinishListener listener) {
            super(context);
            this.listener =listener;
            this.activity = context;
            // The window feature is requested before setContentView, because Android only accepts
            // requestFeature before content is added.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View view = LayoutInflater
                    .from(context)
                    .inflate(
                            ResourceUtil.getLayoutId(context,"com_lenovo_sdk_dialog_update"),
                            null);
            // With update true the message is replaced by the u_message string; otherwise the
            // layout's own text is kept.
            if (update) {
                TextView content = (TextView) view.findViewById(ResourceUtil.getId(getContext(),"com_lenovo_sdk_dialog_update_msg"));

                // getIdentifier returns a resource id, so this uses the setText(int) overload and
                // the text resolves from the app's resources.
                content.setText(PsLoginActivity
                        .getIdentifier(
                                context,
                                "string",
                                "u_message"));

            }
            view.findViewById(ResourceUtil.getId(context,"com_lenovo_sdk_dialog_update_ok")).setOnClickListener(this);
            view.findViewById(ResourceUtil.getId(context,"com_lenovo_sdk_dialog_update_cancel")).setOnClickListener(this);
            setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // new ColorDrawable() has color 0, so the window background stays transparent after
            // creation.
            getWindow().setBackgroundDrawable(new ColorDrawable());
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the id is checked, so it closes on either button.
            dismiss();
            int id = v.getId();
            // Only the OK view id starts an install. Any other clicked view is treated as a
            // cancel.
            if (id == ResourceUtil.getId(v.getContext(), "com_lenovo_sdk_dialog_update_ok")) {
                // Set again before the install is queued, so quick-login calls arriving meanwhile
                // still wait.
                initing =true;
                executor.execute(new InstallAPKCommand());
                executor.shutdown();
            }else {
                initing = false;
                dispatchInitFinish();
            }
        }
        /**
         * Always posts through the activity, so the listener runs on the UI thread even when the
         * install finishes on the executor thread.
         */
        private void dispatchInitFinish() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    UpdateDialog.this.listener.onInitFinish();
                }
            });
        }
        /**
         * Runs on the executor thread. The installer's finish callback clears initing and calls
         * the init listener under mLock.
         */
        private class InstallAPKCommand implements Runnable{
            @Override
            public void run() {
                Log.i("LenovoID_upgrade","begin install");
                LsfInstaller ins = new LsfInstaller(activity);
                ins.installPassPort(new InstallLimite.onInstallFinishLisener() {
                    @Override
                    public void onFinish() {
                        synchronized (mLock) {
                            initing =false;
                            dispatchInitFinish();
                        }
                        Log.i("LenovoID_upgrade","install onFinish");
                    }
                });


            }

        }
    }
    /**
     * Replaces the stored context without registering or unregistering the logout receiver.
     */
    static void setLogoutContext(Context context){

        logoutContext = context;
    }
    public static void exit(){
    	// The cast requires the stored context to be an Activity, as init requires too. If nothing
    	// has been stored, only a log line is written.
    	Activity a=(Activity)logoutContext;
    	if(a!=null){
    		a.finish();
    	}else{
    		android.util.Log.i("111","logoutContext is null");
    	}
    	android.util.Log.i("FileEventDaoImpl","LSF---exit!!!");
    	// Ends the analytics session for the current application token, whether or not an activity
    	// was finished.
    	AnalyticsTracker.getInstance().trackEventEnd(AnalyticsTracker.getInstance().getApplicationToken());
    }
    /**
     * Installing a listener here also clears isDefaultLogoutListener, so every offline broadcast
     * goes straight to this listener.
     */
    public static void setLogoutFinishListener(OnLogoutFinishListener onLogoutFinish) {
        isDefaultLogoutListener = false;
        onLogoutFinishListener = onLogoutFinish;
    }
    
    /**
     * Registered by init on logoutContext. It handles only the status broadcast and acts only on
     * the offline value. The choice between calling the listener and restarting WelcomeActivity
     * depends on isDefaultLogoutListener and the logoutPID setting.
     */
    public static class LogoutReceiver extends BroadcastReceiver {
        String ACTION_LENOVOUSER_STATUS = "android.intent.action.LENOVOUSER_STATUS";
   		
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_LENOVOUSER_STATUS.equals(intent.getAction())) {
                int status;
                try {
                    // status arrives as a string extra. A non-numeric value is ignored, and so is
                    // a missing one, because Integer.parseInt(null) also throws
                    // NumberFormatException.
                    status = Integer.parseInt(intent.getStringExtra("status"));
                } catch (NumberFormatException e) {
                    return;
                }
                android.util.Log.i("111",status+"--state");
                // Every other status value, including the online value 2, is ignored.
                if (status == PsAuthenServiceL.LENOVOUSER_OFFLINE) {
                    if (isDefaultLogoutListener) {
                    	// A matching PID means the logout came from the account page that
                    	// showAccountPage opened in this process, so the listener is told. Any
                    	// other value, including null when the setting was never written, restarts
                    	// WelcomeActivity with forcelogout.
                    	String PID = android.provider.Settings.System.getString(context.getContentResolver(), "logoutPID");
                        if(PID != null && PID.equalsIgnoreCase(android.os.Process.myPid()+"")){
                        	if (onLogoutFinishListener != null) {
                                onLogoutFinishListener.onLogoutFinish();
                            }	
                        }else{
	                    	Intent startMain = new Intent(context, WelcomeActivity.class);
	                        startMain.putExtra("forcelogout",true);
	                        // CLEAR_TOP reuses an existing WelcomeActivity in the task and
	                        // finishes the activities above it instead of stacking a new copy.
	                        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                        context.startActivity(startMain);
                        android.util.Log.i("111","close this !");
                        }
                    } else {
                        if (onLogoutFinishListener != null) {
                            onLogoutFinishListener.onLogoutFinish();
                        }
                    }
                }
            }
        }
    }
    /**
     * Public and null by default. Both receiver branches check for null before calling it.
     */
    public static OnLogoutFinishListener onLogoutFinishListener = null;
    /**
     * On success the second argument carries the ticket; otherwise it carries an error code such
     * as USS-0x0002 or a localized message, as the branches above pass it.
     */
    public interface OnAuthenListener{
    	void onFinished(boolean status, String errorMsg);
    	
    }
    
}
