/*
 * Reacts to phone-state broadcasts. A ringing call starts the flash with the call action when call
 * flashing is enabled in settings and HelperFunctions.shouldStartService allows it. Every other
 * state, a missing state or any other broadcast stops it.
 */
package com.alvanor.receivers;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.alvanor.helpers.BasicConst;
import com.alvanor.helpers.HelperFunctions;
import com.alvanor.helpers.PreferencesManager;
import com.alvanor.helpers.ServiceHelper;

public class BlinkEventReceiver extends WakefulBroadcastReceiver {

    ServiceHelper mServiceHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(mServiceHelper == null)
            mServiceHelper = new ServiceHelper();

        Log.d("Logic", "onReceive");

        if (intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            String callState = intent.getStringExtra("state");

            // A phone-state broadcast without a state extra is treated like the end of a call.
            if(callState == null) { mServiceHelper.stopService(context); return;}

            // Ringing with call flashing turned off matches none of the later branches, so it
            // falls to the final else and stops the flash.
            if(callState.equals(TelephonyManager.EXTRA_STATE_RINGING) &&
                    PreferencesManager.getInstance(context).getBooleanValue(BasicConst.INCOMING_CALL, true) && HelperFunctions.shouldStartService(context)) {
                mServiceHelper.startService(context, BasicConst.INCOMING_CALL);
            } else if(callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                mServiceHelper.stopService(context);
            } else if(callState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                mServiceHelper.stopService(context);
            } else {
                mServiceHelper.stopService(context);
            }

        } else {
            mServiceHelper.stopService(context);
        }
    }

}
