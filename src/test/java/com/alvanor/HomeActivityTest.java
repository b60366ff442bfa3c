/*
 * Robolectric tests that build HomeActivity afresh for each test and drive its settings list,
 * master switch, buttons and result handling. Each test taps real views, then checks the saved
 * preferences, the started intents or the redrawn rows. Rows are found by adapter position, so the
 * tests pin the list order: call at 1, message at 2, ads at 3 and 11, start time at 9 and battery
 * at 13.
 */
package com.alvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanor.adapters.BasicAdapter;
import com.alvanor.helpers.PreferencesManager;
import com.google.android.gms.ads.AdView;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The tall screen lets all fourteen rows be laid out at once, so findViewHolderForAdapterPosition
 * finds a holder for every position the tests use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class HomeActivityTest {

    ActivityController<HomeActivity> controller;
    HomeActivity home;
    RecyclerView list;
    PreferencesManager prefs;

    @Before
    public void setUp() {
        // Runs before the activity is built; the last test shows that a missing camera permission
        // sends HomeActivity to StartActivity.
        TestSupport.grantAll();
        prefs = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        list = home.findViewById(R.id.my_recycler_view);
        idle();
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 200 ms of fake time, so posted list
        // updates and dialog work finish before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private View row(int position) {
        // Fails with a NullPointerException for a position that has no holder laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listShowsFourteenRowsWithAdsInTheSpacersThatComeBackAfterStop() {
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals("Incoming call", ((TextView) row(1).findViewById(R.id.titleT)).getText().toString());
        assertTrue(((ViewGroup) row(3)).getChildAt(0) instanceof AdView);
        assertTrue(((ViewGroup) row(11)).getChildAt(0) instanceof AdView);
        assertTrue(((ViewGroup) home.findViewById(R.id.bannerR)).getChildAt(0) instanceof AdView);

        // Stopping turns both ad rows back into spacers; coming back makes them ads again.
        controller.pause().stop();
        assertTrue(home.mData.get(3) instanceof BasicAdapter.EmptyItem);
        assertTrue(home.mData.get(11) instanceof BasicAdapter.EmptyItem);

        controller.restart().start().resume();
        idle();
        assertTrue(home.mData.get(3) instanceof BasicAdapter.NativeAdItem);
        assertTrue(home.mData.get(11) instanceof BasicAdapter.NativeAdItem);
    }

    @Test
    public void switchesSaveTheirRowAndTheMasterSwitchDisablesTheRows() {
        // The row starts checked, so one click saves false.
        row(1).findViewById(R.id.optionS).performClick();
        assertFalse(prefs.getBooleanValue("incCall", true));

        // The master switch saves appStatus and disables every row that has an id.
        home.findViewById(R.id.enableS).performClick();
        idle();
        assertFalse(prefs.getBooleanValue("appStatus", true));
        SwitchCompat incMes = row(2).findViewById(R.id.optionS);
        assertFalse(incMes.isEnabled());
        // A disabled row has no click listener, so nothing starts.
        row(2).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void rowTapsOpenThePatternScreens() {
        row(1).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(CallSetLightActivity.class.getName(), call.getComponent().getClassName());
        // Hands back a canceled result for the call screen, as if it had closed, before the next
        // tap.
        shadowOf(home).receiveResult(call, Activity.RESULT_CANCELED, null);

        row(2).performClick();
        assertEquals(SMSSetLightActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startTimePickerSavesAndShowsTheTime() {
        row(9).performClick();
        idle();
        // The picker is found by the tag HomeActivity shows it under.
        TimePickerDialog picker = (TimePickerDialog) home.getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
        ((RadialPickerLayout) picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker)).setTime(new Timepoint(7, 5));
        // Setting 7:05 on the dial and pressing OK stands in for a user's pick.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();

        // Hour and minute are zero-padded, giving 07:05 rather than 7:5.
        assertEquals("07:05", prefs.getStringValue("startTime", "00:00"));
        assertEquals("07:05", ((TextView) row(9).findViewById(R.id.valueT)).getText().toString());
    }

    @Test
    public void batteryScreenSavesTheThresholdThatTheRowThenShows() {
        row(13).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // BatteryActivity is built from the very intent home started, as the system would.
        BatteryActivity battery = Robolectric.buildActivity(BatteryActivity.class, open).setup().get();
        ((SeekBar) battery.findViewById(R.id.sbBattery)).setProgress(25);
        // The setProgress(25) above reaches the listener even though it is not a user drag, so
        // Save stores 25.
        battery.findViewById(R.id.textViewSave).performClick();
        assertTrue(battery.isFinishing());
        assertEquals(25, prefs.getIntValue("batteryThreshold", 10));

        // After the result comes back, the battery row shows the new threshold.
        shadowOf(home).receiveResult(open, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("25 %", ((TextView) row(13).findViewById(R.id.valueT)).getText().toString());
    }

    @Test
    public void shareMoreAppsAndPrivacyOpenTheirTargets() {
        home.findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.alvanor"));

        home.findViewById(R.id.button_more_apps).performClick();
        assertEquals("market://search?q=pub:Alvanor", shadowOf(home).getNextStartedActivity().getDataString());

        home.findViewById(R.id.privacyPolicyTextView).performClick();
        assertEquals(home.getString(R.string.privacyUrl), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void revokedPermissionSendsTheUserBackToStart() {
        // Revoking the permission and passing through onResume makes HomeActivity run its
        // permission check again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        controller.pause().resume();

        assertEquals(StartActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
