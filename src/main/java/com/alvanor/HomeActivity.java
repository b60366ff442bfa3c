/*
 * Main settings screen: it fills a flat list of headers, toggles, time rows and a battery row from
 * stored preferences, shows it through OptionAdapter, and sends row taps to sub-screens or time
 * pickers. mData is the one list used by the adapter, the tap handlers, onActivityResult and the
 * ad-slot code; handlers rebuild a changed row from the stored value and notify the adapter. The
 * clickInProgress flag lets one tap act at a time, and the callbacks that end a tap clear it. Two
 * spacer rows are swapped for native ad items on resume and back to spacers on stop, while banner
 * and interstitial ads come from the AdsActivity base. On resume, missing camera, phone-state or
 * notification-listener access sends the user to StartActivity instead.
 */
package com.alvanor;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.alvanor.adapters.BasicAdapter;
import com.alvanor.adapters.OptionAdapter;
import com.alvanor.components.AutoResizeTextView;
import com.alvanor.helpers.AdsHelper;
import com.alvanor.helpers.FontsHelper;
import com.alvanor.helpers.PreferencesManager;
import com.alvanor.models.OptionBoolean;
import com.alvanor.models.OptionHeader;
import com.alvanor.models.OptionHeaderBoolean;
import com.alvanor.models.OptionString;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;

public class HomeActivity extends AdsActivity {
    TextView button_more_apps_ad, button_more_apps, button_share, privacyPolicyTextView;
    AutoResizeTextView appNameT;
    SwitchCompat enableS;
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to decide which
     * interstitial, if any, to show. The call and SMS screens use the literal 10, which falls into
     * the close-popup branch.
     */
    final int REQUEST_BATTERY = 1;
    final int REQUEST_PERMISSION = 2;
    final int REQUEST_SHARE = 3;

    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    OptionAdapter mAdapter;

    /**
     * Rows in display order, mixing headers, option models and spacer or ad items; positions 3 and
     * 11 are the two spacers that setNative and removeNative overwrite, so the order built in
     * createData must keep them there.
     */
    ArrayList<Object> mData = new ArrayList<>();

    /**
     * Set when a row tap starts an action and cleared when it ends, so a second tap while a dialog
     * or sub-screen is opening is ignored.
     */
    boolean clickInProgress = false;

    /**
     * True while a delayed ad insertion is pending, so repeated resumes schedule only one.
     */
    boolean nativeInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The banner is requested here and attached later in onBannerLoaded; both interstitials
        // are preloaded so they are ready when onActivityResult or a time pick asks for them by
        // the same string keys.
        initBanner();

        loadInterstitial(this, getString(R.string.closePopup));
        loadInterstitial(this, getString(R.string.afterShare));

        privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        // OR-ing in the underline flag keeps the paint flags already set.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setTypeface(FontsHelper.getInstance(this).getFontMain());

        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.privacyUrl);
                // An empty URL resource disables the link; an exception from startActivity, such
                // as no app able to view the URL, is swallowed so the tap does nothing.
                if (url.length() > 0) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        button_share = findViewById(R.id.button_share);
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_message));
                // Started for result so that returning from the chooser reaches onActivityResult
                // with REQUEST_SHARE and shows the after-share interstitial.
                startActivityForResult(shareIntent, REQUEST_SHARE);
            }
        });

        button_more_apps = findViewById(R.id.button_more_apps);
        button_more_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // market: URIs need an app that handles them; without one startActivity throws and
                // the catch leaves the tap without effect.
                intent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.google_play_MoreThemes_nalog)));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        button_more_apps_ad = findViewById(R.id.button_more_apps_ad);

        button_more_apps_ad.setTypeface(FontsHelper.getInstance(this).getFontBold());
        button_share.setTypeface(FontsHelper.getInstance(this).getFontBold());
        button_more_apps.setTypeface(FontsHelper.getInstance(this).getFontBold());

        enableS = findViewById(R.id.enableS);
        enableS.setTrackDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.switch_track_selector, null));
        // Defaults to enabled when appStatus has never been saved; the same key and default are
        // read again for the adapter below.
        enableS.setChecked(PreferencesManager.getInstance(this).getBooleanValue("appStatus", true));
        enableS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new state, then redraws every row so the list reflects it.
                PreferencesManager.getInstance(HomeActivity.this).setBooleanValue("appStatus", enableS.isChecked());
                if (mAdapter != null) {
                    mAdapter.setAppStatus(enableS.isChecked());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });


        mRecyclerView = findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        appNameT = findViewById(R.id.appNameT);
        appNameT.setTypeface(FontsHelper.getInstance(this).getFontMain());

        // createData must run before the adapter is built from mData; later handlers change mData
        // in place and then notify mAdapter.
        createData();

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new OptionAdapter(mData, this, new OptionAdapter.OptionInterface() {
            @Override
            public void clickOnOption(String id) {
                // Taps are ignored while another action is open; each branch below either leaves
                // the reset to a callback or clears the flag itself.
                if (!clickInProgress) {

                    clickInProgress = true;

                    switch (id) {

                        // Both light screens return through onActivityResult with request code 10,
                        // which clears the flag and shows the close-popup interstitial.
                        case "incCall":
                            Intent i = new Intent(HomeActivity.this, CallSetLightActivity.class);
                            startActivityForResult(i, 10);
                            break;
                        case "incMes":
                            Intent smsIntent = new Intent(HomeActivity.this, SMSSetLightActivity.class);
                            startActivityForResult(smsIntent, 10);
                            break;
                        case "startTime":
                            String startTime = PreferencesManager.getInstance(HomeActivity.this).getStringValue("startTime", "00:00");
                            // Stored as HH:mm; a value without exactly one colon falls back to
                            // midnight, e.g. "7:30" splits into 7 and 30, while "0730" gives one
                            // part and is replaced by 00 and 00.
                            String[] startParts = startTime.split(":");
                            if (startParts.length != 2) {
                                startParts = new String[]{"00", "00"};
                            }
                            // The picker opens at the stored hour and minute in 24-hour mode.
                            TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                    clickInProgress = false;

                                    // Pads single digits with a zero, so hour 7 and minute 5 give
                                    // "07:05" and 14, 30 give "14:30"; the hour branch mixes
                                    // String and Integer but concatenation yields the same text.
                                    String time = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":" + (minute < 10 ? "0" + minute : minute + "");
                                    PreferencesManager.getInstance(HomeActivity.this).setStringValue("startTime", time);

                                    // Finds the startTime row by id rather than by position,
                                    // rebuilds it from the saved value and refreshes only that
                                    // row.
                                    for (int i = 0; i < mData.size(); i++) {
                                        if (mData.get(i) instanceof OptionString && ((OptionString) mData.get(i)).getId().equalsIgnoreCase("startTime")) {
                                            mData.set(i, new OptionString("startTime", getString(R.string.startTime), R.drawable.icon_start_time, PreferencesManager.getInstance(HomeActivity.this).getStringValue("startTime", "00:00")));
                                            if (mAdapter != null) {
                                                mAdapter.notifyItemChanged(i);
                                            }
                                            break;
                                        }
                                    }

                                    // Each completed pick counts as closing a popup for the
                                    // interstitial logic.
                                    showInterstitialForAction(HomeActivity.this, getString(R.string.closePopup));
                                }
                            }, Integer.valueOf(startParts[0]), Integer.valueOf(startParts[1]), true);
                            tpd.setAccentColor(getResources().getColor(R.color.timePickerMainColor));
                            tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    clickInProgress = false;
                                }
                            });
                            // Cancel and dismiss both clear the flag so a dialog closed without a
                            // choice does not block later taps.
                            tpd.setOnDismissListener(dialog -> clickInProgress = false);
                            // The dark theme is used only when the string resource equals YES,
                            // ignoring case.
                            tpd.setThemeDark(getString(R.string.darkThemeForTimePicker).equalsIgnoreCase("YES"));
                            tpd.vibrate(false);
                            tpd.show(getSupportFragmentManager(), "Timepickerdialog");
                            break;
                        case "endTime":
                            // Same flow as startTime, but for the endTime key and row.
                            String endTime = PreferencesManager.getInstance(HomeActivity.this).getStringValue("endTime", "00:00");
                            String[] endParts = endTime.split(":");
                            if (endParts.length != 2) {
                                endParts = new String[]{"00", "00"};
                            }

                            TimePickerDialog tp = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {

                                @Override
                                public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                    clickInProgress = false;

                                    String time = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay) + ":" + (minute < 10 ? "0" + minute : minute + "");
                                    PreferencesManager.getInstance(HomeActivity.this).setStringValue("endTime", time);

                                    for (int i = 0; i < mData.size(); i++) {
                                        if (mData.get(i) instanceof OptionString && ((OptionString) mData.get(i)).getId().equalsIgnoreCase("endTime")) {
                                            mData.set(i, new OptionString("endTime", getString(R.string.endTime), R.drawable.icon_end_time, PreferencesManager.getInstance(HomeActivity.this).getStringValue("endTime", "00:00")));
                                            if (mAdapter != null) {
                                                mAdapter.notifyItemChanged(i);
                                            }
                                            break;
                                        }
                                    }

                                    showInterstitialForAction(HomeActivity.this, getString(R.string.closePopup));
                                }
                            }, Integer.valueOf(endParts[0]), Integer.valueOf(endParts[1]), true);
                            tp.setAccentColor(getResources().getColor(R.color.timePickerMainColor));
                            tp.setThemeDark(getString(R.string.darkThemeForTimePicker).equalsIgnoreCase("YES"));
                            tp.vibrate(false);
                            tp.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    clickInProgress = false;
                                }
                            });
                            tp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    clickInProgress = false;
                                }
                            });
                            tp.show(getSupportFragmentManager(), "Timepickerdialog");
                            break;
                        // Battery settings return with REQUEST_BATTERY, and onActivityResult then
                        // reloads the threshold row.
                        case "batteryThreshold":
                            Intent intent = new Intent(HomeActivity.this, BatteryActivity.class);
                            startActivityForResult(intent, REQUEST_BATTERY);
                            break;
                        default:
                            // Ids without an action here release the flag at once so the next tap
                            // is not blocked.
                            clickInProgress = false;
                    }
                }
            }
        });
        // Read after construction with the same default as the switch so the first render matches
        // it.
        mAdapter.setAppStatus(PreferencesManager.getInstance(this).getBooleanValue("appStatus", true));

        // Schedules ad insertion now that mAdapter exists; the list is attached right after,
        // before the 100 ms delay ends.
        setNative();

        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Rebuilds mData from preferences in a fixed order: 0 notification header, 1 and 2 call and
     * message toggles, 3 spacer, 4 to 7 mode header and toggles, 8 to 10 time header, start and
     * end, 11 spacer, 12 and 13 battery header and threshold. The defaults given here apply when a
     * key has never been saved.
     */
    private void createData() {
        mData.clear();

        mData.add(new OptionHeader(getString(R.string.notification)));
        mData.add(new OptionBoolean("incCall", getString(R.string.incomingCall), R.drawable.icon_incoming_call, PreferencesManager.getInstance(this).getBooleanValue("incCall", true)));
        mData.add(new OptionBoolean("incMes", getString(R.string.incomingMessage), R.drawable.icon_incoming_message, PreferencesManager.getInstance(this).getBooleanValue("incMes", true)));
        mData.add(new BasicAdapter.EmptyItem());

        mData.add(new OptionHeader(getString(R.string.enableFor)));

        mData.add(new OptionBoolean("norMode", getString(R.string.normalMode), R.drawable.icon_normal_mode, PreferencesManager.getInstance(this).getBooleanValue("norMode", true)));
        mData.add(new OptionBoolean("vibMode", getString(R.string.vibrateMode), R.drawable.icon_vibrate_mode, PreferencesManager.getInstance(this).getBooleanValue("vibMode", true)));
        mData.add(new OptionBoolean("silMode", getString(R.string.silentMode), R.drawable.icon_silent_mode, PreferencesManager.getInstance(this).getBooleanValue("silMode", true)));

        mData.add(new OptionHeaderBoolean("times", getString(R.string.setTime), PreferencesManager.getInstance(this).getBooleanValue("times", true)));
        mData.add(new OptionString("startTime", getString(R.string.startTime), R.drawable.icon_start_time, PreferencesManager.getInstance(this).getStringValue("startTime", "00:00")));
        mData.add(new OptionString("endTime", getString(R.string.endTime), R.drawable.icon_end_time, PreferencesManager.getInstance(this).getStringValue("endTime", "00:00")));
        mData.add(new BasicAdapter.EmptyItem());

        mData.add(new OptionHeaderBoolean("batterys", getString(R.string.batteryPercent), PreferencesManager.getInstance(this).getBooleanValue("batterys", true)));
        // The threshold is stored as an int and shown with a percent sign, so the default 10 reads
        // "10 %".
        mData.add(new OptionString("batteryThreshold", getString(R.string.batterysetPercent), R.drawable.icon_battery_percents, PreferencesManager.getInstance(this).getIntValue("batteryThreshold", 10) + " %"));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10 and REQUEST_BATTERY take the first branch and show the close-popup
        // interstitial; REQUEST_SHARE shows the after-share one instead, and REQUEST_PERMISSION
        // shows none.
        if (requestCode != REQUEST_PERMISSION && requestCode != REQUEST_SHARE) {
            showInterstitialForAction(this, getString(R.string.closePopup));
        }

        if (requestCode == REQUEST_SHARE) {
            showInterstitialForAction(this, getString(R.string.afterShare));
        }

        // Cleared for every request code, which is how the call, SMS and battery taps end.
        clickInProgress = false;
        // The stored threshold may have changed, so the row is rebuilt from preferences whatever
        // the result code.
        if (requestCode == REQUEST_BATTERY) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i) instanceof OptionString && ((OptionString) mData.get(i)).getId().equalsIgnoreCase("batteryThreshold")) {
                    mData.set(i, new OptionString("batteryThreshold", getString(R.string.batterysetPercent), R.drawable.icon_battery_percents, PreferencesManager.getInstance(this).getIntValue("batteryThreshold", 10) + " %"));
                    if (mAdapter != null) {
                        mAdapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }


    /**
     * Returns true as soon as one requirement is missing: camera permission, this package among
     * the enabled notification listeners, or phone-state permission.
     */
    private boolean isDeniedPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (!NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Any missing requirement hands control back to StartActivity and closes this screen.
        if (isDeniedPermission()) {
            startActivity(new Intent(HomeActivity.this, StartActivity.class));
            finish();
        }
        // Refills the ad rows that onStop swapped back to spacers.
        setNative();
    }

    /**
     * Puts native ad items into positions 3 and 11 after a 100 ms delay on a Handler tied to the
     * calling thread's looper. It returns early when both are already present, when an insertion
     * is pending, or before mAdapter exists. The size checks skip a slot when the list is shorter,
     * e.g. a list of 10 rows gets only the first slot.
     */
    private void setNative() {
        if (checkIfNativeAdded() || nativeInProgress || mAdapter == null) {
            return;
        }
        nativeInProgress = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mData.size() > 3) {
                    mData.set(3, new BasicAdapter.NativeAdItem());
                }
                if (mData.size() > 11) {
                    mData.set(11, new BasicAdapter.NativeAdItem());
                }
                // A full refresh is used because up to two rows changed.
                mAdapter.notifyDataSetChanged();
                nativeInProgress = false;
            }
        }, 100);
    }

    /**
     * Counts native ad items across the list; only exactly two counts as added, so after
     * removeNative (zero) or with a single slot filled (one) setNative runs again.
     */
    private boolean checkIfNativeAdded() {
        int count = 0;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) instanceof BasicAdapter.NativeAdItem) {
                count++;
            }
        }
        return count == 2;
    }

    @Override
    public void onBannerLoaded(AdView adView) {
        // The loaded banner view is appended to the bannerR container.
        RelativeLayout bannerR = findViewById(R.id.bannerR);
        bannerR.addView(adView);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the activity is finishing the ad rows are left as they are; otherwise they become
        // spacers until onResume calls setNative.
        if (!isFinishing()) {
            removeNative();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Releases the shared ads helper after the default back handling has run.
        AdsHelper.getInstance().release();
    }

    /**
     * Counterpart of setNative: puts spacer items back into positions 3 and 11 at once, with the
     * same size checks, and refreshes only if the adapter exists.
     */
    private void removeNative() {
        if (mData.size() > 3) {
            mData.set(3, new BasicAdapter.EmptyItem());
        }
        if (mData.size() > 11) {
            mData.set(11, new BasicAdapter.EmptyItem());
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

}
