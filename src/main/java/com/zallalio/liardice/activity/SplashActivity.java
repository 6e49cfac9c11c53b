package com.zallalio.liardice.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher screen. It has no layout: it opens MainActivity and closes itself.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
