/*
 * Exercises the two light-pattern screens under Robolectric: slider values saved to shared
 * preferences, Cancel saving nothing, and the Test button driving the flash. startTest plays the
 * system by handing the accessibility service's binder to bindService and delivering the start
 * intent by hand. assertTorchStaysOff reads the torch log that TestSupport.recordTorch fills. The
 * flash tests wait in real time with Thread.sleep while the blinking runs.
 */
package com.alvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvanor.helpers.PreferencesManager;
import com.alvanor.services.BlinkEventAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetLightActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    PreferencesManager prefs = PreferencesManager.getInstance(app);

    private static void slide(android.app.Activity activity, int seekBarId, int progress) {
        ((SeekBar) activity.findViewById(seekBarId)).setProgress(progress);
    }

    @Test
    public void messageScreenSavesMovedSlidersAndCancelSavesNothing() {
        SMSSetLightActivity cancelled = Robolectric.buildActivity(SMSSetLightActivity.class).setup().get();
        slide(cancelled, R.id.sbOnTimeSMS, 250);
        cancelled.findViewById(R.id.textViewCancel).performClick();
        assertTrue(cancelled.isFinishing());
        // The cancelled screen had its slider moved, yet the key must be absent altogether, not
        // merely hold a default.
        assertFalse(prefs.getPref().contains("SMSOnTime"));

        SMSSetLightActivity sms = Robolectric.buildActivity(SMSSetLightActivity.class).setup().get();
        // A fresh screen shows the default on length before any slider moves; the double space is
        // part of the expected text.
        assertEquals("On length:  700 ms", ((TextView) sms.findViewById(R.id.onlengthT)).getText().toString());
        // The saved values are expected to be the progress plus 50 ms for lengths (250 gives 300,
        // 350 gives 400) and plus one for the count (2 gives 3).
        slide(sms, R.id.sbOnTimeSMS, 250);
        slide(sms, R.id.sbOffTimeSMS, 350);
        slide(sms, R.id.sbNumberOfTimesSMS, 2);
        sms.findViewById(R.id.textViewSave).performClick();

        assertEquals(300, prefs.getIntValue("SMSOnTime", 0));
        assertEquals(400, prefs.getIntValue("SMSOffTime", 0));
        assertEquals(3, prefs.getIntValue("SMSTimes", 0));
        assertTrue(sms.isFinishing());
    }

    /**
     * Taps Test on the screen and plays the system: binds and starts the flash service.
     */
    private TextView startTest(ActivityController<SMSSetLightActivity> controller) throws Exception {
        // The service is created by hand and its binder registered, so the screen's bindService
        // call is answered with this instance.
        BlinkEventAccessibilityService service = Robolectric.setupService(BlinkEventAccessibilityService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BlinkEventAccessibilityService.class), service.onBind(null));

        TextView test = controller.get().findViewById(R.id.textViewTest);
        test.performClick();
        // Runs work posted to the main looper, such as the bind callback, before the label is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stop", test.getText().toString());
        // Robolectric only records startService; the command is passed to the service here so the
        // flash really starts.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BlinkEventAccessibilityService.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 1);
        // Half a second of real time for the blinking to record some torch changes.
        Thread.sleep(500);
        return test;
    }

    /**
     * Once the flash has had time to stop, the torch is off and changes no more.
     */
    private static void assertTorchStaysOff(List<long[]> torch) throws Exception {
        // The first 200 ms let the stop take effect; the size is then sampled and must be
        // unchanged 300 ms later, and the last change must be torch off. An empty log throws at
        // get(-1), so at least one change is required.
        Thread.sleep(200);
        int stopped = torch.size();
        Thread.sleep(300);
        assertEquals(stopped, torch.size());
        assertEquals(0, torch.get(stopped - 1)[0]);
    }

    @Test
    public void messageTestBlinksTheTorchUntilStop() throws Exception {
        List<long[]> torch = TestSupport.recordTorch();
        TextView test = startTest(Robolectric.buildActivity(SMSSetLightActivity.class).setup());
        // Two or more on events show it blinked rather than switched on once.
        assertTrue(TestSupport.countOn(torch) >= 2);

        // A second tap on the same view, now labelled Stop, ends the test flash.
        test.performClick();
        assertEquals("Test", test.getText().toString());
        assertTorchStaysOff(torch);
    }

    @Test
    public void leavingTheMessageScreenDuringATestStopsTheFlash() throws Exception {
        List<long[]> torch = TestSupport.recordTorch();
        ActivityController<SMSSetLightActivity> controller = Robolectric.buildActivity(SMSSetLightActivity.class).setup();
        startTest(controller);
        // Tearing the screen down without tapping Stop must end the flash as well.
        controller.pause().stop().destroy();
        assertTorchStaysOff(torch);
    }

    @Test
    public void callScreenSavesOnAndOffLengths() {
        CallSetLightActivity call = Robolectric.buildActivity(CallSetLightActivity.class).setup().get();
        // Same offset as the message screen: 150 gives 200 and 450 gives 500.
        slide(call, R.id.sbOnTimeCall, 150);
        slide(call, R.id.sbOffTimeCall, 450);
        call.findViewById(R.id.textViewSave).performClick();

        assertEquals(200, prefs.getIntValue("CallOnTime", 0));
        assertEquals(500, prefs.getIntValue("CallOffTime", 0));
        assertTrue(call.isFinishing());
    }
}
