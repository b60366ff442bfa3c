/*
 * Lets the user tune the SMS light blink pattern: on length, off length and repeat count, each set
 * by a slider and shown in a label. Values load from PreferencesManager in onCreate and are
 * written back only by Save; Cancel and Back leave them untouched. Test binds and starts
 * BlinkEventAccessibilityService and sends it the on and off lengths, live while a test runs; the
 * repeat count is only saved, never sent. inTest, mIsBound and mBlinkEventAccessibilityService
 * together decide whether stopService has anything to undo.
 */
package com.alvanor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvanor.components.AutoResizeTextView;
import com.alvanor.helpers.FontsHelper;
import com.alvanor.helpers.PreferencesManager;
import com.alvanor.services.BlinkEventAccessibilityService;

public class SMSSetLightActivity extends AppCompatActivity {

    SeekBar sbOnTimeSMS;
    SeekBar sbOffTimeSMS;
    SeekBar sbNumberOfTimesSMS;

    /**
     * Current values in milliseconds and a count; the sliders hold these minus 50 for the lengths
     * and minus 1 for the count, so a slider at 0 still means 50 ms or one blink.
     */
    int onTime;
    int offTime;
    int numberOfTimes;

    TextView titleT;
    TextView onlengthT;
    TextView offlengthT;
    TextView timesT;

    AutoResizeTextView testButton;
    AutoResizeTextView cancelButton;
    AutoResizeTextView saveButton;

    /**
     * inTest follows the Test button; mIsBound turns true only when the connection callback runs,
     * not when bindService is called, so a stop requested before then is left to
     * onServiceConnected.
     */
    boolean inTest = false;
    boolean mIsBound = false;

    private BlinkEventAccessibilityService mBlinkEventAccessibilityService;
    /**
     * On connect, pushes the current on and off lengths into the service, so a test starts with
     * the values on screen, including slider moves made before the bind completed. A test stopped
     * before the bind completed is stopped now.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            BlinkEventAccessibilityService.MyBinder b = (BlinkEventAccessibilityService.MyBinder) service;
            mBlinkEventAccessibilityService = b.getService();
            if (mBlinkEventAccessibilityService != null) {
                mBlinkEventAccessibilityService.setOffTime(offTime);
                mBlinkEventAccessibilityService.setOnTime(onTime);
            }
            mIsBound = true;
            if (!inTest) {
                stopService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBlinkEventAccessibilityService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_set_light);

        titleT = findViewById(R.id.titleT);
        titleT.setTypeface(FontsHelper.getInstance(this).getFontBold());

        onlengthT = findViewById(R.id.onlengthT);
        offlengthT = findViewById(R.id.offlengthT);
        timesT = findViewById(R.id.timesT);

        onlengthT.setTypeface(FontsHelper.getInstance(this).getFontMain());
        offlengthT.setTypeface(FontsHelper.getInstance(this).getFontMain());
        timesT.setTypeface(FontsHelper.getInstance(this).getFontMain());

        testButton = findViewById(R.id.textViewTest);
        cancelButton = findViewById(R.id.textViewCancel);
        saveButton = findViewById(R.id.textViewSave);

        testButton.setTypeface(FontsHelper.getInstance(this).getFontBold());
        cancelButton.setTypeface(FontsHelper.getInstance(this).getFontBold());
        saveButton.setTypeface(FontsHelper.getInstance(this).getFontBold());

        sbOnTimeSMS = findViewById(R.id.sbOnTimeSMS);
        sbOffTimeSMS = findViewById(R.id.sbOffTimeSMS);
        sbNumberOfTimesSMS = findViewById(R.id.sbNumberOfTimesSMS);

        // Defaults apply when nothing was saved: 700 ms on, 700 ms off, 5 times.
        onTime = PreferencesManager.getInstance(SMSSetLightActivity.this).getIntValue("SMSOnTime", 700);
        offTime = PreferencesManager.getInstance(SMSSetLightActivity.this).getIntValue("SMSOffTime", 700);
        numberOfTimes = PreferencesManager.getInstance(SMSSetLightActivity.this).getIntValue("SMSTimes", 5);

        // A stored 700 ms becomes progress 650 and 5 times becomes progress 4, the inverse of the
        // listeners' 50 + progress and 1 + progress.
        sbOnTimeSMS.setProgress(onTime - 50);
        sbOffTimeSMS.setProgress(offTime - 50);
        sbNumberOfTimesSMS.setProgress(numberOfTimes - 1);

        // The listeners are attached only below, so the setProgress calls above do not refresh the
        // labels; these calls fill them from the loaded values.
        setOffTime();
        setOnTime();
        setTimes();

        sbOnTimeSMS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onTime = 50 + progress;
                setOnTime();

                // Programmatic changes are not forwarded, and a drag reaches the service only
                // while a test runs and the connection has delivered it; otherwise
                // onServiceConnected sends the latest value when it connects.
                if (fromUser) {
                    if (inTest) {
                        if (mBlinkEventAccessibilityService != null)
                            mBlinkEventAccessibilityService.setOnTime(onTime);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbOffTimeSMS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                offTime = 50 + progress;
                setOffTime();

                if (fromUser) {
                    if (inTest) {
                        if (mBlinkEventAccessibilityService != null)
                            mBlinkEventAccessibilityService.setOffTime(offTime);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbNumberOfTimesSMS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only updates the field and label; the count never goes to the service and
                // matters only when saved.
                numberOfTimes = 1 + progress;
                setTimes();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves under the same keys onCreate reads, so the next opening starts from these
                // values.
                PreferencesManager.getInstance(SMSSetLightActivity.this).setIntValue("SMSOnTime", onTime);
                PreferencesManager.getInstance(SMSSetLightActivity.this).setIntValue("SMSOffTime", offTime);
                PreferencesManager.getInstance(SMSSetLightActivity.this).setIntValue("SMSTimes", numberOfTimes);

                // Clearing inTest first makes onServiceConnected stop the service if the bind
                // completes after this point.
                inTest = false;
                stopService();
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inTest = false;
                stopService();
                finish();
            }
        });

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting sets inTest before binding so onServiceConnected sees a running test;
                // stopping clears it so a late connect stops at once.
                if (inTest) {
                    testButton.setText(getString(R.string.startTest));
                    inTest = false;
                    stopService();
                } else {
                    testButton.setText(getString(R.string.stopTest));
                    inTest = true;
                    startService();
                }
            }
        });
    }

    private void startService(){
        // startService(intent) below resolves to the Context method taking an Intent, not this
        // no-argument helper; the service is both bound with BIND_AUTO_CREATE and started with the
        // same intent.
        Intent intent =  new Intent(SMSSetLightActivity.this, BlinkEventAccessibilityService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        startService(intent);
    }

    /**
     * Leaving the screen, by Back or a recreation, ends a running test.
     */
    @Override
    protected void onDestroy() {
        stopService();
        super.onDestroy();
    }

    private void stopService(){
        // Does nothing until the connection has delivered the service and set mIsBound; clearing
        // the flag makes a second call, such as from onDestroy after Save, do nothing.
        if (mBlinkEventAccessibilityService != null) {
            if(mIsBound) {
                unbindService(mConnection);
                mBlinkEventAccessibilityService.stopFlash();
                mIsBound = false;
            }
        }
    }

    private void setOnTime(){
        // Label text is the localized prefix, two spaces, then the value and ms, for example 700
        // ms.
        onlengthT.setText(getString(R.string.onlength) + "  " + onTime + " ms");
    }

    private void setOffTime(){
        offlengthT.setText(getString(R.string.offlength) + "  " + offTime + " ms");
    }

    private void setTimes(){
        timesT.setText(getString(R.string.times) + "  " + numberOfTimes + "  " + getString(R.string.numtimes));
    }
}
