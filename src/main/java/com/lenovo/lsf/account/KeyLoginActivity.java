/*
 * Shows a centred welcome-back line with the uname extra, closes itself after SHOW_TIME and hands
 * itself to a one-shot static listener on finish. The listener must be set with setLisener before
 * the activity finishes, or that finish goes unreported.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 静默登录成功后的欢迎页，显示片刻后关闭并回调
 */
public class KeyLoginActivity extends Activity {

    /**
     * In milliseconds, as postDelayed takes it.
     */
    private static final long SHOW_TIME = 1500;
    private static OnFinishLisener lisener;

    public interface OnFinishLisener {
        void onfinish(Activity activity);
    }

    public static void setLisener(OnFinishLisener onFinishLisener) {
        lisener = onFinishLisener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView welcome = new TextView(this);
        welcome.setGravity(Gravity.CENTER);
        welcome.setText(getString(PsLoginActivity.getIdentifier(this, "string", "welcome_back"),
                getIntent().getStringExtra("uname")));
        setContentView(welcome);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SHOW_TIME);
    }

    @Override
    public void finish() {
        super.finish();
        // 回调只执行一次，把登录结果交给游戏
        if (lisener != null) {
            OnFinishLisener finishLisener = lisener;
            // Cleared before the call, so a finish triggered again from inside onfinish finds no
            // listener and cannot recurse.
            lisener = null;
            finishLisener.onfinish(this);
        }
    }
}
