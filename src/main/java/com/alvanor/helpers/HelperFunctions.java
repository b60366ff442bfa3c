package com.alvanor.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.os.BatteryManager;

import java.util.Calendar;

public class HelperFunctions {

    /**
     * True when the user allows a flash now: the app is on, the current ringer mode is enabled, now
     * lies in the time window when that is on, and the battery is at the threshold or above when
     * that is on. The defaults are those that HomeActivity shows.
     */
    public static boolean shouldStartService(Context context) {
        PreferencesManager prefs = PreferencesManager.getInstance(context);
        if (!prefs.getBooleanValue(BasicConst.APP_STATUS, true))
            return false;

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String modeKey;
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                modeKey = BasicConst.SILENT_MODE;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                modeKey = BasicConst.VIBRATE_MODE;
                break;
            default:
                modeKey = BasicConst.NORMAL_MODE;
        }
        if (!prefs.getBooleanValue(modeKey, true))
            return false;

        if (prefs.getBooleanValue(BasicConst.TIME_STATUS, true)) {
            Calendar now = Calendar.getInstance();
            int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            int start = minutesOf(prefs.getStringValue(BasicConst.START_TIME, "00:00"));
            int end = minutesOf(prefs.getStringValue(BasicConst.END_TIME, "00:00"));
            // Equal times mean the whole day; an end before the start runs past midnight.
            boolean inWindow = start == end
                    || (start < end ? minute >= start && minute < end : minute >= start || minute < end);
            if (!inWindow)
                return false;
        }

        if (prefs.getBooleanValue(BasicConst.BATTERY_STATUS, true)) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            return level >= prefs.getIntValue(BasicConst.BATTERY_THRESHOLD, 10);
        }
        return true;
    }

    /**
     * Minutes since midnight of an HH:mm time, as HomeActivity stores it.
     */
    private static int minutesOf(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
