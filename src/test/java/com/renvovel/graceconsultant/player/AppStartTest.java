/*
 * Follows a first launch: the application class comes from the manifest, and passing the guide
 * opens the login screen, with the start screen's shade hidden and the start screen finishing.
 */
package com.renvovel.graceconsultant.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renvovel.graceconsultant.player.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppHarness {

    @Test
    public void firstInstallShowsTheGuideThenTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PlayApplication);
        InitActivity init = launch();
        LoginActivity login = passGuide(init);
        // The shade must be GONE once the guide is passed, and the start screen must be finishing
        // rather than left open under the login screen.
        assertEquals(View.GONE, init.findViewById(R.id.rl_shade).getVisibility());
        assertTrue(init.isFinishing());
        assertTrue(login.findViewById(R.id.loginButton).isShown());
    }
}
