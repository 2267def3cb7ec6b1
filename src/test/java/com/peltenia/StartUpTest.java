/*
 * Drives the splash screen, LogoActivity, through Robolectric in its two start-up cases. With no
 * saved user it finishes after a wait and hands on to the welcome screen with its login and
 * register buttons. With a saved name and password it logs in again against the test server and
 * opens the main screen.
 */
package com.peltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.peltenia.activity.MainHomeActivity;
import com.peltenia.activity.WelcomeActivityV2;
import com.peltenia.business.ConfigService;
import com.peltenia.business.LoginService;
import com.peltenia.mobile.R;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.passwd.activity.LogoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartUpTest extends AccountTest {

    @Test
    public void loggedOutSplashHandsOnToWelcome() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // 3500 ms of idle time is given so the splash's wait can run out before the test checks
        // that it is finishing.
        idle(3500);
        assertTrue(logo.isFinishing());
        WelcomeActivityV2 welcome = startNext(logo, WelcomeActivityV2.class);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_register).getVisibility());
        // the splash took the server from the online setting
        assertEquals(server.getUrl(), ConfigService.g().getServerIP());
    }

    @Test
    public void loggedInSplashLogsInAgainAndOpensMain() throws Exception {
        signUp("13900000101", "secret1");
        logIn("13900000101", "secret1");
        // Saving the current user is what sends the next splash down the logged-in path instead of
        // to the welcome screen.
        LocalConfig.saveCurrentUser("13900000101", "secret1");
        // Kept so it can be compared with the account's token after the splash has logged in on
        // its own.
        String token = server.account("13900000101").token;
        restart();

        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        waitForStart(logo);
        startNext(logo, MainHomeActivity.class);
        assertTrue(logo.isFinishing());
        // the saved name and password logged in again: a new session, which the app now holds
        String now = server.account("13900000101").token;
        assertNotEquals(token, now);
        assertEquals(now, LoginService.getInsetense().getToken());
    }
}
