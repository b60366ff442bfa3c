/*
 * Watches posted notifications and starts the flash with the message action for each one posted by
 * the default SMS app, when message flashing is enabled in settings and
 * HelperFunctions.shouldStartService allows it; removals are ignored.
 */
package com.alvanor.services;

import android.content.Intent;
import android.os.IBinder;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.alvanor.helpers.BasicConst;
import com.alvanor.helpers.HelperFunctions;
import com.alvanor.helpers.PreferencesManager;
import com.alvanor.helpers.ServiceHelper;

public class NotificationListener extends NotificationListenerService {

    ServiceHelper mServiceHelper;

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The package is compared on each notification, so a change of default SMS app takes
        // effect at once; a null default package never matches.
        if(sbn.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this)) &&
                PreferencesManager.getInstance(this).getBooleanValue(BasicConst.INCOMING_MESSAGE, true) && HelperFunctions.shouldStartService(this)) {
            
            if(mServiceHelper == null)
                mServiceHelper = new ServiceHelper();

            mServiceHelper.startService(this, BasicConst.INCOMING_MESSAGE);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) { }

}
