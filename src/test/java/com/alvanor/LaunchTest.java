/*
 * Checks that the app's launch entry resolves to StartActivity and that this activity comes up
 * with its layout: the launcher intent is read from the package manager and the named class is run
 * through Robolectric's full lifecycle.
 */
package com.alvanor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does: the manifest's launcher activity, shown with its layout.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartsStartActivityWithItsLayout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null here means the manifest names no launcher activity, and the next line would then
        // throw a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(activity instanceof StartActivity);
        assertNotNull(activity.findViewById(R.id.button_next));
        assertNotNull(activity.findViewById(R.id.cameraCheckI));
    }
}
