/*
 * Shows the strategy page in a WebView with a back button and a progress bar. UrlTask builds the
 * strategy URL, which has no realm pair, on a background thread, and onPostExecute loads it on the
 * UI thread. The WebViewClient shows the bar while a page loads and hides it when the page
 * finishes, and the WebChromeClient updates its value from 0 to 100.
 */
package com.lenovo.game.toolbar.plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lenovo.game.toolbar.util.ResourceUtil;

public class StrategyActivity extends Activity {

	private Button back;
	private WebView webview;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getLayoutId(this, "activity_toolbar_plugin_strategy"));

		back=(Button)findViewById(ResourceUtil.getId(this, "com_lenove_tactful_back_bt_id"));
		webview=(WebView) findViewById(ResourceUtil.getId(this, "com_lenove_tactful_back_webview_id"));
		progress=(ProgressBar)findViewById(ResourceUtil.getId(this, "progress"));

		back.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Back first steps through the WebView's history and finishes the activity only
				// when no earlier page remains.
				if(webview.canGoBack()){
					webview.goBack();
				}else{
					finish();
				}
			}

		});

		WebSettings webSettings=webview.getSettings();
		// JavaScript is enabled for the loaded strategy pages.
		webSettings.setJavaScriptEnabled(true);

		webview.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				progress.setVisibility(View.VISIBLE);
			}

		});

		webview.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
			}

		});

		//加载连接
		UrlTask task = new UrlTask();
		// The argument is unused, since doInBackground ignores its params.
		task.execute("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class UrlTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			// Building the URL may query the server address and device info, so it runs on the
			// background thread.
			return PluginUrlUtil.getStrategyUrl(StrategyActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			webview.loadUrl(result);
		}

	}
}
