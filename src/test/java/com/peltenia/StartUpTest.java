package com.peltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.peltenia.activity.WelcomeActivityV2;
import com.peltenia.business.ConfigService;
import com.peltenia.mobile.R;
import com.peltenia.passwd.activity.LogoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartUpTest extends AppTest {

    @Test
    public void loggedOutSplashHandsOnToWelcome() throws Exception {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        idle(3500);
        assertTrue(logo.isFinishing());
        WelcomeActivityV2 welcome = startNext(logo, WelcomeActivityV2.class);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_register).getVisibility());
        // the splash took the server from the online setting
        assertEquals(server.getUrl(), ConfigService.g().getServerIP());
    }
}
