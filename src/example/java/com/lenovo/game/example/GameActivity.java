/*
 * Registers the game's realm with the toolbar, preloads its data and shows the bar when the screen
 * is created, then dismisses the bar when the screen is destroyed, so the bar lives exactly as
 * long as the screen.
 */
package com.lenovo.game.example;

import android.app.Activity;
import android.os.Bundle;

import com.lenovo.game.toolbar.ToolBarManager;

/**
 * The example game's main screen, which the SDK's WelcomeActivity starts through lenovoid.MAIN: it sets
 * the game's realm, preloads the forum ST and shows the toolbar, and dismisses it when it goes.
 */
public class GameActivity extends Activity {

    static final String REALM = "example.game.realm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every create, ahead of loading and showing.
        ToolBarManager.setRealm(REALM);
        ToolBarManager.loadData(this);
        ToolBarManager.getToolBar(this).show();
    }

    @Override
    protected void onDestroy() {
        ToolBarManager.getToolBar(this).dismiss();
        super.onDestroy();
    }
}
