/*
 * Drives the permission start screen under Robolectric: check marks for camera, notification
 * access and phone state, the Next button, the permission prompts and the ad configuration. Grants
 * come from TestSupport and the marks are refreshed when the screen resumes, so a test pauses and
 * resumes the controller after granting. Notification access is the enabled_notification_listeners
 * secure setting. Work the screen posts to the main looper runs only when idle() is called.
 */
package com.alvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvanor.helpers.AdsHelper;
import com.alvanor.helpers.PreferencesManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * NotificationManagerCompat keeps the last listeners it read while the setting is unset, so each
     * test starts with the setting empty.
     */
    @Before
    public void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners", "");
    }

    @After
    public void tearDown() {
        TestSupport.releaseAds();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the resource id the ImageView's drawable was created from, so a mark can be compared
     * with R.drawable ids.
     */
    private static int shownResource(StartActivity activity, int imageId) {
        return shadowOf(((ImageView) activity.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Takes the next started activity and names it: class name for an explicit intent, action for
     * an implicit one such as a settings screen, null when nothing started. Each call consumes one
     * intent.
     */
    private static String nextScreen(StartActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void withNothingGrantedRowsAreUncheckedAndNextStays() {
        // Only create() runs at first, so the loading overlay can be seen before start and resume.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).create();
        StartActivity start = controller.get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.rlFakeLoading).getVisibility());
        controller.start().resume().visible();
        idle();

        assertEquals(View.GONE, start.findViewById(R.id.rlFakeLoading).getVisibility());
        // Without a saved userAge the configuration is the child-directed one, rating G and tag 1;
        // the test below with userAge 20 expects MA and 0.
        assertTrue(((ViewGroup) start.findViewById(R.id.bannerR)).getChildAt(0) instanceof AdView);
        assertEquals("G", MobileAds.getRequestConfiguration().getMaxAdContentRating());
        assertEquals(1, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        assertEquals(R.drawable.uncheck, shownResource(start, R.id.cameraCheckI));
        assertEquals(R.drawable.uncheck, shownResource(start, R.id.smsCheckI));
        assertEquals(R.drawable.uncheck, shownResource(start, R.id.phoneCheckI));
        assertNull(nextScreen(start));

        // With nothing granted, Next starts nothing.
        start.findViewById(R.id.button_next).performClick();
        assertNull(nextScreen(start));

        // Notification access cannot be requested at runtime, so the row opens the listener
        // settings by action and explains with a toast.
        start.findViewById(R.id.smsHolderR).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextScreen(start));
        assertEquals("Find Flash on Call in the list and enable it", ShadowToast.getTextOfLatestToast());

        start.findViewById(R.id.privacyPolicyTextView).performClick();
        assertEquals(start.getString(R.string.privacyUrl), shadowOf(start).getNextStartedActivity().getDataString());
    }

    @Test
    public void grantedInSettingsThenNextOpensHome() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        idle();

        // While ungranted, the phone row asks for READ_PHONE_STATE at runtime.
        start.findViewById(R.id.telephoneHolderR).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(start).getLastRequestedPermission().requestedPermissions[0]);

        TestSupport.grantAll();
        // Resuming refreshes the marks; a row that is already granted only shows a toast.
        controller.pause().resume();
        assertEquals(R.drawable.checked, shownResource(start, R.id.cameraCheckI));
        start.findViewById(R.id.telephoneHolderR).performClick();
        assertEquals(start.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());

        // With everything granted, Next opens Home and finishes this screen.
        start.findViewById(R.id.button_next).performClick();
        assertEquals(HomeActivity.class.getName(), nextScreen(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void closedAppOpenAdOpensHomeWhenAllAreGranted() {
        // Grants and userAge are in place before the screen starts, so it goes on to Home without
        // any tap.
        TestSupport.grantAll();
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getPref().edit().putInt("userAge", 20).commit();

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();

        assertEquals("MA", MobileAds.getRequestConfiguration().getMaxAdContentRating());
        assertEquals(0, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
        // The app-open ad reports its dismissal on the main looper, after which Home opens and no
        // ad load is left in progress.
        assertEquals(HomeActivity.class.getName(), nextScreen(start));
        assertTrue(start.isFinishing());
        assertFalse(AdsHelper.isLoaderLoading);
    }

    /**
     * Plays the system: the user denies the permission request that the screen made.
     */
    private static void denyRequest(StartActivity start, String permission) {
        // Activity.requestPermissions sends its request as an activity started for result with
        // ACTION_REQUEST_PERMISSIONS; answering it with the names and a DENIED result is how the
        // activity learns of the denial.
        Intent request = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        shadowOf(start).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
    }

    @Test
    public void deniedCameraOffersTheAppSettingsOrARetry() {
        // Robolectric starts with no rationale to show, so after a denial the dialog's positive
        // button opens this app's details page in Settings.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        start.findViewById(R.id.cameraHolderR).performClick();
        denyRequest(start, Manifest.permission.CAMERA);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Camera"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package URI names this app, so the details page is its own.
        assertEquals("package:com.alvanor", settings.getDataString());

        // Once a rationale should be shown, the same button asks again instead, which the last
        // denyRequest confirms by finding a second permission request.
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        start.findViewById(R.id.cameraHolderR).performClick();
        denyRequest(start, Manifest.permission.CAMERA);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        denyRequest(start, Manifest.permission.CAMERA);
    }
}
