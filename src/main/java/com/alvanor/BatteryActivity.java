/*
 * The threshold is read once in onCreate, mirrored by the slider and the label while it changes,
 * and written only when Save is tapped, so leaving by any other route keeps the stored value.
 */
package com.alvanor;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvanor.components.AutoResizeTextView;
import com.alvanor.helpers.BasicConst;
import com.alvanor.helpers.FontsHelper;
import com.alvanor.helpers.PreferencesManager;

/**
 * Sets the battery percentage below which no flash starts, stored under "batteryThreshold".
 */
public class BatteryActivity extends AppCompatActivity {

    /**
     * The working value, equal to the slider progress: progress 25 means 25 %, and Save stores 25.
     */
    int threshold;

    TextView percentT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery);

        TextView titleT = findViewById(R.id.titleT);
        titleT.setTypeface(FontsHelper.getInstance(this).getFontBold());
        percentT = findViewById(R.id.percentT);
        percentT.setTypeface(FontsHelper.getInstance(this).getFontMain());

        AutoResizeTextView cancelButton = findViewById(R.id.textViewCancel);
        AutoResizeTextView saveButton = findViewById(R.id.textViewSave);
        cancelButton.setTypeface(FontsHelper.getInstance(this).getFontBold());
        saveButton.setTypeface(FontsHelper.getInstance(this).getFontBold());

        // The same default as the Home row.
        threshold = PreferencesManager.getInstance(this).getIntValue(BasicConst.BATTERY_THRESHOLD, 10);
        // Called here because the slider listener is attached only after setProgress below, so
        // that first setProgress does not update the label.
        setPercent();

        SeekBar sbBattery = findViewById(R.id.sbBattery);
        sbBattery.setProgress(threshold);
        // Any progress change, dragged or set in code, becomes the new threshold; nothing is
        // stored until Save.
        sbBattery.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                threshold = progress;
                setPercent();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        saveButton.setOnClickListener(v -> {
            PreferencesManager.getInstance(this).setIntValue(BasicConst.BATTERY_THRESHOLD, threshold);
            finish();
        });

        // Leaves the stored threshold as it was.
        cancelButton.setOnClickListener(v -> finish());
    }

    private void setPercent() {
        // With a threshold of 10 this reads the string resource, two spaces, then "10 %".
        percentT.setText(getString(R.string.batterysetPercent) + "  " + threshold + " %");
    }
}
