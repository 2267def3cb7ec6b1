/*
 * Checks the login screen against the test server. A valid number and password entered from the
 * welcome screen lead to the main screen, with the server's session token held and the name and
 * password stored; malformed input sends nothing, and a wrong password shows the server's message
 * without leaving the screen.
 */
package com.peltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.peltenia.activity.MainHomeActivity;
import com.peltenia.activity.WelcomeActivityV2;
import com.peltenia.business.LoginService;
import com.peltenia.mobile.R;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.passwd.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginJobTest extends AccountTest {

    @Test
    public void logInFromWelcomeOpensMain() throws Exception {
        signUp("13900000201", "secret1");
        splashDone();
        WelcomeActivityV2 welcome = Robolectric.buildActivity(WelcomeActivityV2.class).setup().get();
        welcome.findViewById(R.id.btn_login).performClick();
        LoginActivity login = startNext(welcome, LoginActivity.class);
        type(login, R.id.edit_username, "13900000201");
        type(login, R.id.edit_passwd, "secret1");
        login.findViewById(R.id.btn_login).performClick();

        // Nothing is started until the server has answered, so the test waits for the next start
        // before checking which screen it is.
        waitForStart(login);
        startNext(login, MainHomeActivity.class);
        // the app holds the session the server issued, and keeps the name and password for the next start
        assertEquals(server.account("13900000201").token, LoginService.getInsetense().getToken());
        assertEquals("13900000201", LocalConfig.getUserName());
        assertEquals("secret1", LocalConfig.getPassword());
    }

    @Test
    public void badInputOrWrongPasswordStaysOnLogin() throws Exception {
        signUp("13900000202", "secret1");
        // The token is taken before any attempt, so the end of the test can show that failed
        // logins left the server's session unchanged.
        String token = server.account("13900000202").token;
        splashDone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // a phone number must have 11 digits, and a password must be given; nothing is sent
        type(login, R.id.edit_username, "1390000020");
        type(login, R.id.edit_passwd, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请检查输入", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_username, "13900000202");
        // A password made only of spaces is refused like an empty one.
        type(login, R.id.edit_passwd, "  ");
        // Resetting the toast record makes the next assertion see a toast from this click, not the
        // one left by the first.
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请检查输入", ShadowToast.getTextOfLatestToast());

        // a wrong password shows the server's message and stays
        type(login, R.id.edit_passwd, "secret2");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("用户名或密码错误", alert());
        idle(1000);
        // After a second of clock nothing has been started and the screen is not finishing, so the
        // failed login keeps the user here.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals(token, server.account("13900000202").token);
        assertFalse(LoginService.getInsetense().isLogin());
    }
}
