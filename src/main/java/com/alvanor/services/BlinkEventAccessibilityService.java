/*
 * A started service that runs the flash below API 26. Each start command hands its intent, whose
 * action is the event type, to one FlashService created in onCreate, and the flash's end callback
 * stops the service. A bound client can reach the instance through MyBinder to stop the flash or
 * change its timings while it runs.
 */
package com.alvanor.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BlinkEventAccessibilityService extends Service {

    private NotificationManager manager;

    private FlashService mFlashService;
    private final IBinder mBinder = new MyBinder();

    @Override
    public void onCreate() {
        super.onCreate();

        mFlashService = new FlashService(this, new FlashService.FlashServiceInterface() {
            @Override
            public void onFinish() {
                stopSelf();
            }
        });
    }

    @Override
    public void onDestroy() {
        mFlashService.stopFlash();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mFlashService.startFlash(intent, this);

        // START_NOT_STICKY means the system does not restart the service if it is killed before it
        // stops.
        return START_NOT_STICKY;
    }

    public void stopFlash() {
        mFlashService.stopFlash();
    }

    public void setOnTime(int onTime) {
        mFlashService.setOnTime(onTime);
    }

    public void setOffTime(int offTime) {
        mFlashService.setOffTime(offTime);
    }

    public void setTimes(int times) {
        mFlashService.setTimes(times);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class MyBinder extends Binder {
        public BlinkEventAccessibilityService getService() {
            return BlinkEventAccessibilityService.this;
        }
    }
}
