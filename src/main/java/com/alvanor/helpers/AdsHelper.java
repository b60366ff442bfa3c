/*
 * Shows a full-screen loading overlay over an activity's content: an image or plain colour behind
 * a horizontal progress bar that fills over ten seconds and then hides. The constructor registers
 * a single static instance and starts the loader at once. Later constructor calls made while an
 * instance is registered do nothing, and release clears the registration so a new one can be made.
 * startLoading builds the views through showLoading and then runs a countdown timer that moves the
 * bar, and stopLoader ends it early. The static isLoaderLoading flag is set by startLoading and
 * cleared when the timer finishes or stopLoader runs.
 */
package com.alvanor.helpers;

import android.app.Activity;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.alvanor.R;

public class AdsHelper {

    /**
     * Built once when the class is loaded and shared by every caller.
     */
    public static AdRequest adRequest = new AdRequest.Builder().build();
    public static Boolean isLoaderLoading = false;

    private CountDownTimer countDownTimer;
    private String TAG = this.getClass().getSimpleName()+"TAG";
    private ProgressBar progressBar;
    private RelativeLayout relativeLayout;

    private int progress;

    private static AdsHelper instance = null;

    public static AdsHelper getInstance() {
        return instance;
    }

    public void release() {
        instance = null;
    }

    public AdsHelper (Activity activity) {
        // getInstance keeps returning the first helper, and this new object's stopLoader finds no
        // overlay and does nothing.
        if(instance != null) return;
        instance = this;

        startLoading(activity);
    }


    private void showLoading(Activity activity) {
        relativeLayout = new RelativeLayout(activity);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // setOnClickListener marks the view clickable even with a null listener, so the overlay
        // takes taps that would reach the views beneath it.
        relativeLayout.setOnClickListener(null);
        relativeLayout.setOnTouchListener(null);

        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(null);
        imageView.setOnTouchListener(null);

        progressBar = new ProgressBar(activity,null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(0,0,0,50);
        progressBar.setLayoutParams(lp);
        progressBar.setPadding(30,0,30,0);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.loading_style_horizontal));
        progressBar.setOnClickListener(null);
        progressBar.setOnTouchListener(null);

        relativeLayout.addView(imageView);
        relativeLayout.addView(progressBar);
        // The overlay goes into the first child of the content frame, which must be a ViewGroup;
        // any other layout throws here, and startLoading only logs it.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        rootView.addView(relativeLayout);



        // getIdentifier returns 0 when no drawable of that name exists, so the colour is the
        // fallback.
        if(activity != null && activity.getResources().getIdentifier("loading_splash", "drawable", activity.getPackageName()) != 0) {
            imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.loading_splash));
        } else {
            // Context.getColor exists from API 23; older versions use the Resources call.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imageView.setBackgroundColor(activity.getColor(R.color.loader_screen_color));
            } else {
                imageView.setBackgroundColor(activity.getResources().getColor(R.color.loader_screen_color));
            }
        }

    }

    public void startLoading (Activity activity) {
        Log.i(TAG,"startLoading");

        try {
            showLoading(activity);
        } catch (Exception e) {
            Log.i(TAG,"Error loader");
        }


        progress = 0;

        isLoaderLoading = true;


        // Ten seconds with a tick about every 100 ms gives close to 100 ticks, so progress climbs
        // from 0 to about 99, and onFinish sets the last step to 100.
        countDownTimer = new CountDownTimer(10000, 100) {

            public void onTick(long millisUntilFinished) {
                progressBar.setProgress(progress++);
            }
            public void onFinish() {
                if(relativeLayout != null) {
                    progressBar.setProgress(100);
                    relativeLayout.setOnClickListener(null);
                    relativeLayout.setOnTouchListener(null);
                    relativeLayout.setVisibility(View.GONE);
                    progress = 0;

                    isLoaderLoading = false;
                }
            }
        }.start();

    }

    public void stopLoader() {
        if(relativeLayout != null) {
            // Cancelling stops further ticks and the later onFinish.
            countDownTimer.cancel();
            progressBar.setProgress(100);
            relativeLayout.setOnClickListener(null);
            relativeLayout.setOnTouchListener(null);
            relativeLayout.setVisibility(View.GONE);

            isLoaderLoading = false;
        }
    }



}
