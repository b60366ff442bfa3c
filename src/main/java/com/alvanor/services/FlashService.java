/*
 * Blinks the camera torch on a background thread, with on and off durations and a blink count
 * taken from stored settings according to the intent action. API 24 and later switch the torch
 * through CameraManager, while older versions open the legacy Camera, start a preview and set its
 * flash mode. startFlash sets running and creates FlashThread, which holds a wake lock while
 * looping. stopFlash clears running and turns the torch off from the caller's thread, and the
 * thread sees the flag after its current sleep. When the loop ends, the thread releases the camera
 * and wake lock and calls the owner's onFinish.
 */
package com.alvanor.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.PowerManager;

import com.alvanor.helpers.BasicConst;
import com.alvanor.helpers.PreferencesManager;

import java.io.IOException;
import java.util.List;

public class FlashService {

    FlashServiceInterface mFlashServiceInterface;

    /**
     * Static, so the legacy camera and its parameters are shared by every FlashService in the
     * process.
     */
    private static Camera mCamera;
    private static Camera.Parameters mParams;

    /**
     * Id of the first camera reporting a flash unit, found on the first torch switch and reused
     * after that.
     */
    private String cameraId;
    private CameraManager cameraManager;

    private boolean running = false;

    private FlashThread mFlashThread;

    /**
     * Static and created by the first instance only; every later instance uses the same lock.
     */
    private static PowerManager.WakeLock mWakeLock = null;

    interface FlashServiceInterface {
        void onFinish();
    }

    public FlashService(Context context, FlashServiceInterface flashInterface) {
        mFlashServiceInterface = flashInterface;

        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if(pm != null)
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NotifFlashlight");
        }

        // The same API 24 check as in toggleFlashLight.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
        }
    }

    public void startFlash (Intent intent, Context context) {

        running = true;

        // A null intent sets running but starts no thread.
        if (intent != null) {
            int timeOn = 50;
            int timeOff = 50;
            // -1 means no limit: calls keep this value and blink until stopped, while messages
            // default to 5 blinks; any other or missing action also gets 50 ms on, 50 ms off and
            // no limit.
            int times = -1;

            if (intent.getAction() != null) {
                if (intent.getAction().equalsIgnoreCase(BasicConst.INCOMING_CALL)) {
                    timeOn = PreferencesManager.getInstance(context).getIntValue(BasicConst.CALL_ON_TIME, 50);
                    timeOff = PreferencesManager.getInstance(context).getIntValue(BasicConst.CALL_OFF_TIME, 50);
                } else if (intent.getAction().equalsIgnoreCase(BasicConst.INCOMING_MESSAGE)) {
                    timeOn = PreferencesManager.getInstance(context).getIntValue(BasicConst.SMS_ON_TIME, 50);
                    timeOff = PreferencesManager.getInstance(context).getIntValue(BasicConst.SMS_OFF_TIME, 50);
                    times = PreferencesManager.getInstance(context).getIntValue(BasicConst.SMS_TIMES, 5);
                }
            }

            // A thread already created is given the new values instead of a second thread being
            // started; the loop picks them up at its next sleep or count check.
            if (mFlashThread == null) {
                mFlashThread = new FlashThread(times, timeOn, timeOff);
                mFlashThread.start();
            } else {
                mFlashThread.setTimeOn(timeOn);
                mFlashThread.setTimeOff(timeOff);
                mFlashThread.setTimes(times);
            }
        }
    }

    public void setOnTime(int timeOn) {
        if(mFlashThread != null)
            mFlashThread.setTimeOn(timeOn);
    }

    public void setOffTime(int timeOff) {
        if(mFlashThread != null)
            mFlashThread.setTimeOff(timeOff);
    }

    public void setTimes(int times) {
        if(mFlashThread != null)
            mFlashThread.setTimes(times);
    }


    public void stopFlash() {
        running = false;
        // Turning the torch off here darkens it at once instead of after the thread's current
        // sleep.
        toggleFlashLight(false);
    }

    private void initializeCamera () {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            if (mCamera == null) {
                // Camera.open returns null when there is no back-facing camera and throws if it
                // cannot connect; either way the thread's catch ends the flash through onFinish.
                mCamera = Camera.open();

                try {
                    mCamera.setPreviewTexture(new SurfaceTexture(0));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mCamera.startPreview();
            }
        }

        if (mWakeLock != null) {
            // The timeout releases the lock after an hour even if stopCamera is never reached.
            mWakeLock.acquire(3600000); // 60 Minutes
        }
    }

    private void stopCamera() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }
    }

    private void toggleFlashLight (boolean lightStatus) {
        // cameraManager is only set from API 24, so this check also covers a camera system service
        // that came back null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && cameraManager != null) {
            try {
                if (cameraId == null) {
                    // On the first call the torch is switched during the search; if no camera
                    // reports a flash, cameraId stays null and each later call searches again.
                    for (String id : cameraManager.getCameraIdList()) {
                        CameraCharacteristics cc = cameraManager.getCameraCharacteristics(id);
                        Boolean flashAvailable = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                        if (flashAvailable != null && flashAvailable) {
                            cameraId = id;
                            cameraManager.setTorchMode(cameraId, lightStatus);
                            break;
                        }
                    }
                } else {
                    cameraManager.setTorchMode(cameraId, lightStatus);
                }

            } catch (Exception ignored) {}
        } else {
            if (mCamera != null) {
                try {
                    mParams = mCamera.getParameters();

                    if (mParams == null) {
                        return;
                    }

                    List<String> flashModes = mParams.getSupportedFlashModes();
                    if (flashModes == null) {
                        return;
                    }
                    if (lightStatus) {
                        // Torch mode, which stays lit, is preferred and flash mode on is the
                        // fallback; if neither is supported, the parameters are written back
                        // unchanged.
                        if(flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
                            mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        else if(flashModes.contains(Camera.Parameters.FLASH_MODE_ON))
                            mParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);

                    } else {
                        mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }

                    mCamera.setParameters(mParams);
                } catch (RuntimeException ignored) {}

            }
        }
    }

    public class FlashThread extends Thread {

        /**
         * Defaults used only by the no-argument constructor; startFlash always passes its own
         * values.
         */
        int times = 10;
        int timeOn = 50;
        int timeOff = 200;

        public FlashThread() {
            super();
        }

        public FlashThread(int times, int timeOn, int timeOff) {
            this.times = times;
            this.timeOn = timeOn;
            this.timeOff = timeOff;
        }

        public void setTimeOn(int timeOn) {
            this.timeOn = timeOn;
        }

        public void setTimeOff(int timeOff) {
            this.timeOff = timeOff;
        }

        public void setTimes(int times) {
            this.times = times;
        }

        @Override
        public void run() {
            try {
                initializeCamera();

                int blinkCount = 0;

                // Example: times 5 with 50 ms on and 50 ms off gives five 100 ms cycles, about
                // half a second, before blinkCount reaches 5.
                while (true) {
                    // Turn ON
                    toggleFlashLight(true);

                    sleep(timeOn);

                    if (!running) {
                        break;
                    }

                    // Turn OFF
                    toggleFlashLight(false);

                    sleep(timeOff);

                    if (!running) {
                        break;
                    }

                    // A times of 0, or any negative value other than -1, never equals blinkCount,
                    // so the loop runs until stopped.
                    if (times != -1) {
                        // 1 Blink done...
                        blinkCount++;

                        // Break if reached limit
                        if (blinkCount == times) {
                            break;
                        }
                    }
                }

                // The torch is turned off, as a stop may land just before a blink turns it on, and
                // the camera and wake lock are released on both exit paths, stop and count
                // reached, before the owner is notified.
                toggleFlashLight(false);
                stopCamera();

                if(mFlashServiceInterface != null)
                    mFlashServiceInterface.onFinish();

            } catch (Exception e) {
                // A camera that cannot be opened ends the flash, so the owner still stops.
                e.printStackTrace();
                if(mFlashServiceInterface != null)
                    mFlashServiceInterface.onFinish();
            }
        }
    }
}
