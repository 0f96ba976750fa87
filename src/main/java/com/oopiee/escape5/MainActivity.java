package com.oopiee.escape5;

import android.os.Bundle;

import app.ads2.AdConfigLoader;

/**
 * The launcher activity: loads the ad config when the game starts.
 */
public class MainActivity extends AdConfigLoader {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This returns before the config arrives, so the ad fields may still be null here.
        loadAdConfig();
    }
}
