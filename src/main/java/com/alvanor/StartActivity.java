/*
 * Onboarding screen that checks three grants before letting the user into HomeActivity: the camera
 * permission, the phone state permission and notification listener access. Each row requests its
 * grant; onResume recounts them into numberOfGranted and updates the check icons and the Next
 * button background. A loading overlay stays up until the UMPHelper consent flow calls back, after
 * which ads are configured from the stored age and the app-open and banner ads start. Navigation
 * comes from Next or from the app-open ad callbacks, always through openMain, which requires all
 * three grants, while clickOnPermission keeps a callback that follows a permission click from
 * moving on.
 */
package com.alvanor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.alvanor.helpers.AdsHelper;
import com.alvanor.helpers.FontsHelper;
import com.alvanor.helpers.PreferencesManager;
import com.alvanor.helpers.UMPHelper;

import java.util.Arrays;
import java.util.List;

public class StartActivity extends AdsActivity {

    /**
     * One request code shared by every runtime permission request and the settings screen launch;
     * onRequestPermissionsResult does not check it.
     */
    final int REQUEST_PERMISSION = 2;

    ImageView smsCheckI;
    ImageView phoneCheckI;
    ImageView cameraCheckI;

    TextView button_next;

    /**
     * Set by any permission row click and cleared by the next app-open ad callback, so that
     * callback skips the automatic move to HomeActivity.
     */
    boolean clickOnPermission = false;

    /**
     * Count from 0 to 3 from the last checkPermissionAndSetImage run; only 3 lets openMain
     * proceed.
     */
    int numberOfGranted = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        button_next = findViewById(R.id.button_next);

        TextView privacyPolicy = findViewById(R.id.privacyPolicyTextView);
        privacyPolicy.setPaintFlags(privacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicy.setTypeface(FontsHelper.getInstance(this).getFontMain());
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.privacyUrl);
                // An empty URL string disables the link; any exception from starting the viewer,
                // such as no app to handle it, is swallowed.
                if (url.length() > 0) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            }
        });

        TextView appWorkT = findViewById(R.id.appWorkT);
        appWorkT.setTypeface(FontsHelper.getInstance(this).getFontMain());

        TextView cameraHeaderT = findViewById(R.id.cameraHeaderT);
        cameraHeaderT.setTypeface(FontsHelper.getInstance(this).getFontBold());

        TextView smsHeaderT = findViewById(R.id.smsHeaderT);
        smsHeaderT.setTypeface(FontsHelper.getInstance(this).getFontBold());

        TextView phoneHeaderT = findViewById(R.id.phoneHeaderT);
        phoneHeaderT.setTypeface(FontsHelper.getInstance(this).getFontBold());

        TextView cameraDescT = findViewById(R.id.cameraDescT);
        cameraDescT.setTypeface(FontsHelper.getInstance(this).getFontMain());

        TextView smsDescT = findViewById(R.id.smsDescT);
        smsDescT.setTypeface(FontsHelper.getInstance(this).getFontMain());

        TextView phoneDescT = findViewById(R.id.phoneDescT);
        phoneDescT.setTypeface(FontsHelper.getInstance(this).getFontMain());

        button_next.setTypeface(FontsHelper.getInstance(this).getFontBold());

        cameraCheckI = findViewById(R.id.cameraCheckI);
        smsCheckI = findViewById(R.id.smsCheckI);
        phoneCheckI = findViewById(R.id.phoneCheckI);

        findViewById(R.id.telephoneHolderR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission(Manifest.permission.READ_PHONE_STATE);
            }
        });

        findViewById(R.id.smsHolderR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnPermission = true;
                // Notification listener access is not a runtime permission, so instead of a
                // request dialog this checks the enabled listener packages and otherwise opens the
                // system listener settings with a toast naming the app; onResume picks up the
                // change on return.
                if (NotificationManagerCompat.getEnabledListenerPackages(StartActivity.this).contains(getPackageName()))
                    Toast.makeText(StartActivity.this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                else {
                    Intent startIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    startActivity(startIntent);
                    Toast.makeText(StartActivity.this, String.format(getString(R.string.findAndEnable), getString(R.string.app_name)), Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.cameraHolderR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission(Manifest.permission.CAMERA);
            }
        });

        RelativeLayout rlFakeLoading = findViewById(R.id.rlFakeLoading);
        rlFakeLoading.setVisibility(View.VISIBLE);

        // Age 0 is used when none was stored, which setupAds places in the youngest band.
        int age = PreferencesManager.getInstance(this).getPref().getInt("userAge", 0);

        // The overlay hides and ads start only in this callback, so no ad setup happens before
        // consent handling ends.
        UMPHelper.INSTANCE.setupGDPRConsent(this, age, "", integer -> {
            // Immersive sticky full screen
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            rlFakeLoading.setVisibility(View.GONE);
            setupAds(this, age);
            return null;
        });
    }

    private void setupAds(Context context, int age) {
        // Maps age to the maximum ad content rating: above 17 gives MA, 12 to 17 gives T, 9 to 11
        // gives PG, and anything lower, including 0, stays G; age 14 yields T.
        String rated = "G";
        if (age > 17) {
            rated = "MA";
        } else if (age > 11) {
            rated = "T";
        } else if (age > 8) {
            rated = "PG";
        }

        MobileAds.initialize(context);
        List<String> deviceIds = Arrays.asList("37A217312E9D985C6D1C5443CA5C14F2", "CE1BFD1E78EFB87C45346E117D32C942");
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        // Ages under 16 mark requests as child-directed, so age 14 gets rating T with the tag
        // while age 16 gets T without it.
        builder.setTagForChildDirectedTreatment(age < 16 ? 1 : 0);
        builder.setMaxAdContentRating(rated);
        builder.setTestDeviceIds(deviceIds);
        // The configuration is set before the ad helpers below run, so their requests use this
        // rating and tag.
        MobileAds.setRequestConfiguration(builder.build());

        // Constructed only when getInstance returns null, keeping one helper across repeated
        // calls.
        if (AdsHelper.getInstance() == null)
            new AdsHelper(this);

        initAppOpen(this);
        initBanner();
    }

    private void requestPermission(String permission){
        clickOnPermission = true;

        // Asks only when not yet granted; an already granted permission just shows a toast and
        // clickOnPermission stays set.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        else
            Toast.makeText(StartActivity.this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is read, since each request carries one permission; an empty
        // result, as after a cancelled request, shows nothing.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permission_denied));
                String denied = getString(R.string.permission_denied_without) + " ";

                // Appends the permission's name to the message; a permission not listed leaves
                // only the prefix and spaces.
                switch (permissions[0]) {
                    case Manifest.permission.CAMERA:
                        denied += getString(R.string.camera);
                        break;
                    case Manifest.permission.READ_PHONE_STATE:
                        denied += getString(R.string.phone);
                        break;
                    case Manifest.permission.RECEIVE_SMS:
                        denied += getString(R.string.sms);
                        break;
                }

                denied += " ";

                // True after an ordinary denial, so asking again is offered; false is treated as
                // blocked, so the user is sent to the app's details settings to enable it by hand.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    builder.setMessage(denied + getString(R.string.permission_denied_would));
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(StartActivity.this, permissions, REQUEST_PERMISSION);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), null);
                    builder.show();
                } else {
                    builder.setMessage(denied + getString(R.string.permission_denied_settings));
                    builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // The result of this launch is not handled here; the grant is re-read
                            // in onResume when the user comes back.
                            startActivityForResult(intent, REQUEST_PERMISSION);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), null);
                    builder.show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkPermissionAndSetImage();
    }

    @Override
    public void onAppOpenClosed() {
        // Moves on automatically only when all three grants are present and no permission row was
        // clicked since the last callback; the flag resets either way, the same rule as
        // onAppOpenFailed.
        if (numberOfGranted == 3 && !clickOnPermission)
            openMain();

        clickOnPermission = false;
    }

    @Override
    public void onAppOpenFailed() {
        if (numberOfGranted == 3 && !clickOnPermission)
            openMain();

        clickOnPermission = false;
    }

    private void checkPermissionAndSetImage() {
        // Starts from zero each time so a grant revoked in settings lowers the count; each of the
        // three checks adds one.
        numberOfGranted = 0;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraCheckI.setImageResource(R.drawable.uncheck);
        } else {
            cameraCheckI.setImageResource(R.drawable.checked);
            numberOfGranted += 1;
        }

        if (!NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName()))
            smsCheckI.setImageResource(R.drawable.uncheck);
        else {
            smsCheckI.setImageResource(R.drawable.checked);
            numberOfGranted += 1;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            phoneCheckI.setImageResource(R.drawable.uncheck);
        }
        else{
            phoneCheckI.setImageResource(R.drawable.checked);
            numberOfGranted += 1;
        }

        // The background only signals readiness; the click listener is attached regardless and
        // openMain decides.
        if (numberOfGranted == 3)
            button_next.setBackgroundResource(R.drawable.button);
        else
            button_next.setBackgroundResource(R.drawable.button_2);

        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMain();
            }
        });
    }

    private void openMain(){
        // Does nothing with fewer than three grants; on success finish removes this screen so Back
        // from HomeActivity does not return here.
        if (numberOfGranted == 3){
            Intent in = new Intent(StartActivity.this, HomeActivity.class);
            startActivity(in);
            finish();
        }
    }

    @Override
    public void onBannerLoaded(AdView bannerAdView) {
        // Adds each loaded banner into the bannerR container.
        RelativeLayout container = findViewById(R.id.bannerR);
        container.addView(bannerAdView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Ads may not be set up yet if consent has not finished
        if (AdsHelper.getInstance() != null)
            AdsHelper.getInstance().release();
    }
}
