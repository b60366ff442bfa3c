package com.alvanor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.provider.Settings;

import com.alvanor.helpers.AdsHelper;
import com.alvanor.services.NotificationListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the system and the user provide in the tests: grants, battery level and a camera with a
 * flash whose torch changes are recorded.
 */
public final class TestSupport {

    public static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
    }

    public static void setBattery(int percent) {
        BatteryManager batteryManager = RuntimeEnvironment.getApplication().getSystemService(BatteryManager.class);
        shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    /**
     * Adds a camera with a flash; each torch change is recorded as {1 or 0, System.nanoTime()}.
     */
    public static List<long[]> recordTorch() {
        CameraManager cameraManager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(characteristics)).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameraManager).addCamera("0", characteristics);

        List<long[]> events = Collections.synchronizedList(new ArrayList<>());
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                events.add(new long[]{enabled ? 1 : 0, System.nanoTime()});
            }
        }, null);
        return events;
    }

    public static int countOn(List<long[]> events) {
        synchronized (events) {
            return (int) events.stream().filter(e -> e[0] == 1).count();
        }
    }

    /**
     * The ads helper is one per process; a test that made one lets the next start without it.
     */
    public static void releaseAds() {
        if (AdsHelper.getInstance() != null)
            AdsHelper.getInstance().release();
    }
}
