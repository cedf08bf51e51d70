/*
 * Builds a bare vertical page in code, with one text line per intent extra: account first, then
 * appName.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 未安装账号应用时的个人中心，显示当前账号和应用
 */
public class PsUserSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        for (String key : new String[]{"account", "appName"}) {
            TextView line = new TextView(this);
            // A missing extra gives null, which leaves that line empty.
            line.setText(intent.getStringExtra(key));
            page.addView(line);
        }
        setContentView(page);
    }
}
