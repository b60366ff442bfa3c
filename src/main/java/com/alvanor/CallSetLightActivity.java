/*
 * Edits the call blink lengths with two sliders and can run a live test through
 * BlinkEventAccessibilityService while they move. Start Test binds and starts the service; once
 * the connection arrives the current lengths are pushed to it, and later user drags are pushed too
 * while the test runs. Stop Test, Save, Cancel and onDestroy all end through stopService(), which
 * unbinds and stops the flash only when a connected service exists. Save writes both lengths
 * before closing; every other exit leaves the stored values as they were.
 */
package com.alvanor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvanor.components.AutoResizeTextView;
import com.alvanor.helpers.BasicConst;
import com.alvanor.helpers.FontsHelper;
import com.alvanor.helpers.PreferencesManager;
import com.alvanor.services.BlinkEventAccessibilityService;

/**
 * Settings screen for the call blink pattern: on and off length, stored under "CallOnTime" and
 * "CallOffTime". A call blinks until it is answered or ends, so there is no count.
 */
public class CallSetLightActivity extends AppCompatActivity {

    /**
     * Lengths in milliseconds; a drag sets each to 50 plus the slider progress, so a drag never
     * makes one shorter than 50 ms.
     */
    int onTime;
    int offTime;

    TextView onlengthT;
    TextView offlengthT;

    AutoResizeTextView testButton;

    /**
     * inTest says whether a test is wanted, mIsBound whether the connection has arrived and not
     * yet been unbound; the two differ between the bind request and onServiceConnected.
     */
    boolean inTest = false;
    boolean mIsBound = false;

    private BlinkEventAccessibilityService mBlinkEventAccessibilityService;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBlinkEventAccessibilityService = ((BlinkEventAccessibilityService.MyBinder) service).getService();
            // Pushes the lengths as they stand at connect time, since drags made before this point
            // had no service to reach.
            mBlinkEventAccessibilityService.setOffTime(offTime);
            mBlinkEventAccessibilityService.setOnTime(onTime);
            mIsBound = true;
            // A test stopped before the bind completed is stopped now.
            if (!inTest)
                stopService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBlinkEventAccessibilityService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_set_light);

        TextView titleT = findViewById(R.id.titleT);
        titleT.setTypeface(FontsHelper.getInstance(this).getFontBold());

        onlengthT = findViewById(R.id.onlengthT);
        offlengthT = findViewById(R.id.offlengthT);
        onlengthT.setTypeface(FontsHelper.getInstance(this).getFontMain());
        offlengthT.setTypeface(FontsHelper.getInstance(this).getFontMain());

        testButton = findViewById(R.id.textViewTest);
        AutoResizeTextView cancelButton = findViewById(R.id.textViewCancel);
        AutoResizeTextView saveButton = findViewById(R.id.textViewSave);
        testButton.setTypeface(FontsHelper.getInstance(this).getFontBold());
        cancelButton.setTypeface(FontsHelper.getInstance(this).getFontBold());
        saveButton.setTypeface(FontsHelper.getInstance(this).getFontBold());

        onTime = PreferencesManager.getInstance(this).getIntValue(BasicConst.CALL_ON_TIME, 700);
        offTime = PreferencesManager.getInstance(this).getIntValue(BasicConst.CALL_OFF_TIME, 700);

        // As on the message screen, slider progress is the length less 50 ms.
        SeekBar sbOnTimeCall = findViewById(R.id.sbOnTimeCall);
        SeekBar sbOffTimeCall = findViewById(R.id.sbOffTimeCall);
        // With the default 700 ms each slider starts at progress 650; progress 0 gives 50 ms.
        sbOnTimeCall.setProgress(onTime - 50);
        sbOffTimeCall.setProgress(offTime - 50);
        // Called directly because the listener is set only after setProgress, so those two calls
        // do not reach it.
        setLabels();

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One listener serves both sliders and tells them apart by identity.
                if (seekBar == sbOnTimeCall)
                    onTime = 50 + progress;
                else
                    offTime = 50 + progress;
                setLabels();

                // Only user drags during a running test reach the service.
                if (fromUser && inTest && mBlinkEventAccessibilityService != null) {
                    // Both lengths are sent each time, not only the one that moved.
                    mBlinkEventAccessibilityService.setOnTime(onTime);
                    mBlinkEventAccessibilityService.setOffTime(offTime);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sbOnTimeCall.setOnSeekBarChangeListener(listener);
        sbOffTimeCall.setOnSeekBarChangeListener(listener);

        saveButton.setOnClickListener(v -> {
            PreferencesManager.getInstance(this).setIntValue(BasicConst.CALL_ON_TIME, onTime);
            PreferencesManager.getInstance(this).setIntValue(BasicConst.CALL_OFF_TIME, offTime);
            // Ends any running test after the values are stored.
            stopService();
            finish();
        });

        // Discards the edits.
        cancelButton.setOnClickListener(v -> {
            stopService();
            finish();
        });

        testButton.setOnClickListener(v -> {
            if (inTest) {
                // The label flips first; stopService then clears inTest.
                testButton.setText(getString(R.string.startTest));
                stopService();
            } else {
                testButton.setText(getString(R.string.stopTest));
                inTest = true;
                // bindService gives the reference used to push lengths, and startService starts
                // the service as well, so it is both started and bound.
                Intent intent = new Intent(this, BlinkEventAccessibilityService.class);
                bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                startService(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        stopService();
        super.onDestroy();
    }

    private void stopService() {
        inTest = false;
        // Does nothing when no connection has arrived yet; inTest, cleared above, is what lets
        // onServiceConnected finish the stop later.
        if (mBlinkEventAccessibilityService != null && mIsBound) {
            unbindService(mConnection);
            mBlinkEventAccessibilityService.stopFlash();
            // Cleared so a second call, such as Save followed by onDestroy, does not unbind again.
            mIsBound = false;
        }
    }

    private void setLabels() {
        onlengthT.setText(getString(R.string.onlength) + "  " + onTime + " ms");
        offlengthT.setText(getString(R.string.offlength) + "  " + offTime + " ms");
    }
}
