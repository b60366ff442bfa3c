/*
 * Checks when and how the torch flashes for calls and messages. A PHONE_STATE broadcast or a
 * posted notification is expected to leave one pending job whose action extra names the event;
 * runScheduledJob plays the system by running that job with those extras, and the torch log then
 * shows the blink timing. The condition tests call HelperFunctions.shouldStartService directly,
 * with preferences, battery, ringer mode and clock set up. setUp puts the battery at 80 percent,
 * at which the defaults allow the flash.
 */
package com.alvanor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.alvanor.TestSupport;
import com.alvanor.helpers.BasicConst;
import com.alvanor.helpers.HelperFunctions;
import com.alvanor.helpers.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashTest {

    Application app;
    PreferencesManager prefs;
    JobScheduler jobScheduler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferencesManager.getInstance(app);
        jobScheduler = app.getSystemService(JobScheduler.class);
        TestSupport.setBattery(80);
    }

    /**
     * Sent as the system announces call state; idle lets the receiver run on the main looper
     * before the scheduler is checked.
     */
    private void phoneState(String state) {
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the system: runs the scheduled job with the extras of its JobInfo.
     */
    private BlinkEventAccessibilityJob runScheduledJob(String action) {
        // Only one job id is used, so the pending job is the one just scheduled.
        JobInfo job = jobScheduler.getPendingJob(BlinkEventAccessibilityJob.JOB_ID);
        assertEquals(action, job.getExtras().getString("action"));
        // JobParameters has no public constructor, so a Mockito mock carries the JobInfo's extras
        // into onStartJob.
        JobParameters parameters = mock(JobParameters.class);
        when(parameters.getExtras()).thenReturn(job.getExtras());
        BlinkEventAccessibilityJob service = Robolectric.setupService(BlinkEventAccessibilityJob.class);
        // True tells the scheduler the job keeps working after onStartJob returns.
        assertTrue(service.onStartJob(parameters));
        return service;
    }

    @Test
    public void ringingCallBlinksWithCallTimesUntilOffhook() throws Exception {
        // 200 ms on and 150 ms off form the pattern that the timing loop below checks.
        prefs.setIntValue(BasicConst.CALL_ON_TIME, 200);
        prefs.setIntValue(BasicConst.CALL_OFF_TIME, 150);
        List<long[]> torch = TestSupport.recordTorch();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        BlinkEventAccessibilityJob job = runScheduledJob(BasicConst.INCOMING_CALL);
        Thread.sleep(1000);

        // Answering must cancel the pending job; the test then stops the running job itself, as
        // the scheduler would.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(jobScheduler.getAllPendingJobs().isEmpty());
        job.onStopJob(null);
        // 400 ms for the stop to take effect, then a count that must be unchanged another 400 ms
        // later.
        Thread.sleep(400);
        int stopped = torch.size();
        Thread.sleep(400);

        // A copy, so the checks read a fixed list while other threads could still add to the log.
        List<long[]> events = new ArrayList<>(torch);
        assertEquals(stopped, events.size());
        assertTrue(TestSupport.countOn(events) >= 2);
        for (int i = 1; i < events.size(); i++) {
            // Gap between neighbouring changes in ms from nanoTime. An on phase must last at least
            // 195 ms, 5 under the 200 set, except the last, which the stop may cut short; an off
            // phase at least 145 of 150.
            long millis = (events.get(i)[1] - events.get(i - 1)[1]) / 1_000_000;
            if (events.get(i - 1)[0] == 1 && events.get(i)[0] == 0 && i < events.size() - 1)
                assertTrue("on for " + millis, millis >= 195);
            if (events.get(i - 1)[0] == 0 && events.get(i)[0] == 1)
                assertTrue("off for " + millis, millis >= 145);
        }
        assertEquals(0, events.get(events.size() - 1)[0]);
    }

    @Test
    public void messageFromDefaultSmsAppBlinksSmsTimes() throws Exception {
        // Only notifications from the default SMS package count; the pattern is three 30 ms
        // flashes with 30 ms gaps.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        prefs.setIntValue(BasicConst.SMS_ON_TIME, 30);
        prefs.setIntValue(BasicConst.SMS_OFF_TIME, 30);
        prefs.setIntValue(BasicConst.SMS_TIMES, 3);
        List<long[]> torch = TestSupport.recordTorch();
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);

        StatusBarNotification other = mock(StatusBarNotification.class);
        when(other.getPackageName()).thenReturn("com.example.chat");
        // A notification from another package schedules nothing.
        listener.onNotificationPosted(other);
        assertTrue(jobScheduler.getAllPendingJobs().isEmpty());

        StatusBarNotification sms = mock(StatusBarNotification.class);
        when(sms.getPackageName()).thenReturn("com.example.sms");
        listener.onNotificationPosted(sms);
        BlinkEventAccessibilityJob job = runScheduledJob(BasicConst.INCOMING_MESSAGE);
        // 1.5 s is far longer than three 60 ms cycles, so the job must have ended by itself:
        // exactly three ons, torch off and the job finished.
        Thread.sleep(1500);

        assertEquals(3, TestSupport.countOn(torch));
        assertEquals(0, torch.get(torch.size() - 1)[0]);
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    private static String minutesFromNow(int minutes) {
        Calendar now = Calendar.getInstance();
        // Minutes since midnight, wrapped; adding 1440 before % 1440 keeps negatives in range, so
        // at 00:20, -60 gives (20 - 60 + 1440) % 1440 = 1400, which formats as 23:20.
        int m = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + minutes + 1440) % 1440;
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    @Test
    public void eachConditionBlocksTheFlash() {
        // The defaults with 80 percent battery allow the flash.
        assertTrue(HelperFunctions.shouldStartService(app));

        prefs.setBooleanValue(BasicConst.APP_STATUS, false);
        assertFalse(HelperFunctions.shouldStartService(app));
        prefs.setBooleanValue(BasicConst.APP_STATUS, true);

        AudioManager audioManager = app.getSystemService(AudioManager.class);
        String[] modeKeys = {BasicConst.SILENT_MODE, BasicConst.VIBRATE_MODE, BasicConst.NORMAL_MODE};
        int[] modes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL};
        // For each ringer mode, switching off its own key blocks; switching it back on while the
        // next mode's key is off allows, so only the current mode's key matters. (i + 1) % 3 wraps
        // from NORMAL back to SILENT.
        for (int i = 0; i < modes.length; i++) {
            audioManager.setRingerMode(modes[i]);
            prefs.setBooleanValue(modeKeys[i], false);
            assertFalse(modeKeys[i], HelperFunctions.shouldStartService(app));
            prefs.setBooleanValue(modeKeys[(i + 1) % 3], false);
            prefs.setBooleanValue(modeKeys[i], true);
            assertTrue(modeKeys[i], HelperFunctions.shouldStartService(app));
            prefs.setBooleanValue(modeKeys[(i + 1) % 3], true);
        }

        // At 9 percent the default threshold blocks; a threshold of 9 allows, so a level equal to
        // the threshold passes; with BATTERY_STATUS off even threshold 50 passes.
        TestSupport.setBattery(9);
        assertFalse(HelperFunctions.shouldStartService(app));
        prefs.setIntValue(BasicConst.BATTERY_THRESHOLD, 9);
        assertTrue(HelperFunctions.shouldStartService(app));
        prefs.setIntValue(BasicConst.BATTERY_THRESHOLD, 50);
        prefs.setBooleanValue(BasicConst.BATTERY_STATUS, false);
        assertTrue(HelperFunctions.shouldStartService(app));

        // A window from 30 to 90 minutes ahead excludes now, unless TIME_STATUS is off.
        prefs.setStringValue(BasicConst.START_TIME, minutesFromNow(30));
        prefs.setStringValue(BasicConst.END_TIME, minutesFromNow(90));
        assertFalse(HelperFunctions.shouldStartService(app));
        prefs.setBooleanValue(BasicConst.TIME_STATUS, false);
        assertTrue(HelperFunctions.shouldStartService(app));
    }

    @Test
    public void timeWindowRunsPastMidnightAndEqualTimesMeanAllDay() {
        // A window from an hour ago to an hour ahead contains now.
        prefs.setStringValue(BasicConst.START_TIME, minutesFromNow(-60));
        prefs.setStringValue(BasicConst.END_TIME, minutesFromNow(60));
        assertTrue(HelperFunctions.shouldStartService(app));

        // From an hour ahead round the clock to half an hour ahead: now lies in it.
        prefs.setStringValue(BasicConst.START_TIME, minutesFromNow(60));
        prefs.setStringValue(BasicConst.END_TIME, minutesFromNow(30));
        assertTrue(HelperFunctions.shouldStartService(app));

        // Equal start and end times cover the whole day.
        prefs.setStringValue(BasicConst.END_TIME, minutesFromNow(60));
        assertTrue(HelperFunctions.shouldStartService(app));

        // A window that ended half an hour ago blocks.
        prefs.setStringValue(BasicConst.START_TIME, minutesFromNow(-60));
        prefs.setStringValue(BasicConst.END_TIME, minutesFromNow(-30));
        assertFalse(HelperFunctions.shouldStartService(app));
    }
}
