/*
 * Checks that the package's launcher intent resolves to LoginActivity, and that the screen built
 * from that intent shows the login button and the create-account link.
 */
package com.wellatro.arkhasamel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import com.wellatro.arkhasamel.views.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensSignIn() {
        // This runs first so the app's API URL property points at the local server before the
        // activity is built.
        StandIn.url();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.btnLogin));
        assertNotNull(activity.findViewById(R.id.tvCreateAccount));
    }
}
