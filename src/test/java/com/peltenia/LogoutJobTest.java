/*
 * Checks logging out from the mine tab. Confirming in the dialog starts the welcome screen with
 * the task cleared and wipes both the login state and the saved name and password; after a
 * restart, the logo screen goes to the welcome screen rather than logging back in.
 */
package com.peltenia;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.peltenia.activity.MainHomeActivity;
import com.peltenia.activity.WelcomeActivityV2;
import com.peltenia.business.LoginService;
import com.peltenia.mobile.R;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.passwd.activity.LogoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class LogoutJobTest extends AccountTest {

    @Test
    public void logOutFromMineLandsOnWelcomeAlsoAfterRestart() throws Exception {
        signUp("13900000401", "secret1");
        logIn("13900000401", "secret1");
        // Saving the name and password first is what makes the later emptiness checks prove that
        // logout removed them.
        LocalConfig.saveCurrentUser("13900000401", "secret1");
        Intent mine = new Intent().putExtra("index", 3);
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class, mine).setup().get();

        home.findViewById(R.id.btn_go_forget_pwd).performClick();
        clickInDialog("退出登录");
        WelcomeActivityV2 welcome = startNext(home, WelcomeActivityV2.class);
        // FLAG_ACTIVITY_CLEAR_TASK makes the welcome screen replace the whole back stack, so back
        // cannot return to the main screen.
        assertTrue((welcome.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the local user is wiped, and the saved name and password too
                return !LoginService.getInsetense().isLogin() && LocalConfig.getUserName().isEmpty()
                        && LocalConfig.getPassword().isEmpty();
            }
        });

        restart();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        idle(3500);
        startNext(logo, WelcomeActivityV2.class);
    }
}
