/*
 * Runs the start screen of the account app: it either starts the account service and then opens
 * the "lenovoid.MAIN" screen, or shows a logout panel with a notice and two buttons. A logout
 * listener is set before anything else; it relaunches this activity with "isfromlogout", which
 * makes onCreate show the panel instead of starting again. From the panel, the entry button asks
 * PsAuthenServiceL for login data and opens the main screen on success, and the exit button, like
 * Back, calls exit, goes to the home screen and kills the process. A "forcelogout" extra ends the
 * activity and the process at once.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class WelcomeActivity extends Activity {

	private static final String RID="";
	TextView logoutNotice;
	ImageButton logoutEntry;
	ImageButton logoutExit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and views are looked up by resource name through
		// PsLoginActivity.getIdentifier rather than by generated R constants.
		setContentView(PsLoginActivity.getIdentifier(this,"layout","welcome"));
		logoutNotice=(TextView)findViewById(PsLoginActivity.getIdentifier(this,"id","logout_notice"));
		logoutEntry=(ImageButton)findViewById(PsLoginActivity.getIdentifier(this,"id","logout_entry"));
		logoutExit=(ImageButton)findViewById(PsLoginActivity.getIdentifier(this,"id","logout_exit"));
		// Set before the start-up path runs, so a logout during or after init brings the user back
		// here with the panel shown.
		setDefaultLogoutListener();
		logoutEntry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logoutNotice.setVisibility(View.INVISIBLE);
				logoutEntry.setVisibility(View.INVISIBLE);
				logoutExit.setVisibility(View.INVISIBLE);
				// The logout receiver is registered right before the login is shown, on each click
				// of the entry button.
				registerReceiver(PsAuthenServiceL.logoutReceiver, PsAuthenServiceL.logoutReceiverFilter);
				showLenovoIDLogin();
			}
		});
		logoutExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PsAuthenServiceL.exit();
				Intent intent=new Intent(Intent.ACTION_MAIN); 
				intent.addCategory(Intent.CATEGORY_HOME); 
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				startActivity(intent);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		Intent startIntent=getIntent();
		if(startIntent!=null){
			// A forced logout ends the activity and the process before either branch below can
			// run.
			if(startIntent.getBooleanExtra("forcelogout", false)){
				Log.i("111", "forceLogout");
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		if(startIntent!=null && startIntent.getBooleanExtra("isfromlogout", false)){
			logoutNotice.setVisibility(View.VISIBLE);
			logoutEntry.setVisibility(View.VISIBLE);
			logoutExit.setVisibility(View.VISIBLE);
		}else{
			doCommon();
		}
	}
	// waits briefly, initialises the account service and then opens the main screen
	private void doCommon(){
		logoutNotice.setVisibility(View.INVISIBLE);
		logoutEntry.setVisibility(View.INVISIBLE);
		logoutExit.setVisibility(View.INVISIBLE);
		// The Handler is created here on the UI thread, so its delayed post runs on the main
		// thread: about 2 s of sleep, then init, then a further 2 s, so the main screen opens at
		// least 4 s after start.
		Handler handler=new Handler();
		Thread initThread=new Thread(new Runnable() {			
			@Override
			public void run() {	
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// PsAuthenServiceL.init is called from the UI thread once the background sleep is
				// over.
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						PsAuthenServiceL.init(WelcomeActivity.this, RID,new PsAuthenServiceL.OnInitFinishListener() {							
							@Override
							public void onInitFinish() {
								handler.postDelayed(new Runnable() {									
									@Override
									public void run() {
										Intent intent=new Intent();
										intent.setAction("lenovoid.MAIN");
										intent.setPackage(getPackageName());
										startActivity(intent);
									}
								}, 2000);
							}
						});
					}
				});
			}
		});
		initThread.start();
	}
	private void setDefaultLogoutListener(){
		PsAuthenServiceL.setLogoutFinishListener(new PsAuthenServiceL.OnLogoutFinishListener() {			
			@Override
			public void onLogoutFinish() {
				Intent intent=new Intent(WelcomeActivity.this, WelcomeActivity.class);
				// With CLEAR_TOP, an existing WelcomeActivity in the task is reused and the
				// activities above it are cleared, so the panel appears instead of a second copy
				// of this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isfromlogout", true);
				startActivity(intent);
			}
		});
		// Marks that the current logout listener is this default one.
		PsAuthenServiceL.isDefaultLogoutListener=true;
	}
	/**
	 * The bundle turns off PsAuthenServiceL.SHOW_WELCOME for this request. A successful login
	 * opens "lenovoid.MAIN" within this package; a failed one shows the logout panel again so the
	 * user can retry or exit.
	 */
	private void showLenovoIDLogin(){
		PsAuthenServiceL.setLogoutContext(this);
		Bundle bundle=new Bundle();
		bundle.putBoolean(PsAuthenServiceL.SHOW_WELCOME, false);
		PsAuthenServiceL.getStData(this,PsAuthenServiceL.realm,
				new PsAuthenServiceL.OnAuthenListener() {
					@Override
					public void onFinished(boolean isLogin,String loginSt) {
						
						if(isLogin){
							Intent intent=new Intent();
							intent.setAction("lenovoid.MAIN");
							intent.setPackage(getPackageName());
							startActivity(intent);
						}else{

							logoutNotice.setVisibility(View.VISIBLE);
							logoutEntry.setVisibility(View.VISIBLE);
							logoutExit.setVisibility(View.VISIBLE);
						}
					}
        }, true, bundle);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onBackPressed() {
		Intent intent=new Intent(Intent.ACTION_MAIN); 
		intent.addCategory(Intent.CATEGORY_HOME); 
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		startActivity(intent);
		super.onBackPressed();
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
