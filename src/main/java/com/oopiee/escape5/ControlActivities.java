package com.oopiee.escape5;

import android.app.Activity;

/**
 * The game's base Activity: holds the ad settings that AdConfigLoader reads from the config
 * server.
 */
public class ControlActivities extends Activity {

    /**
     * Each of these stays null until it is assigned. The loader writes "0" to all of them on
     * failure.
     */
    public String clearAdNumber;
    public String backAdNumber;
    public String adNetworkType;
    public String adNumber;
    public String hintNoAdNumber;
    public String adPhase;
}
