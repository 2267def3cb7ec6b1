/*
 * Checks password recovery and password change against the test server. Recovery runs through
 * three screens: the phone number, the code read from the text message the server recorded, and
 * the new password, after which only the new password logs in. Changing it from the home menu
 * updates the server, and the next start logs in with it and gets a fresh token. The last test
 * walks the refusals: a short or unregistered number, a wrong or replaced code, a short new
 * password and a wrong old one.
 */
package com.peltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.business.LoginService;
import com.peltenia.mobile.R;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.passwd.activity.LoginActivity;
import com.peltenia.passwd.activity.LogoActivity;
import com.peltenia.passwd.activity.ResetPasswordActivity;
import com.peltenia.passwd.activity.ResetPwdActivityNav1;
import com.peltenia.passwd.activity.ResetPwdActivityNav2;
import com.peltenia.passwd.activity.ResetPwdActivityNav3;
import com.peltenia.replacement.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class PasswordJobTest extends AccountTest {

    @Test
    public void forgottenPasswordInThreeSteps() throws Exception {
        signUp("13900000501", "oldpass1");
        splashDone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.reset_pwd_text).performClick();
        ResetPwdActivityNav1 nav1 = startNext(login, ResetPwdActivityNav1.class);
        type(nav1, R.id.edit_username, "13900000501");
        nav1.findViewById(R.id.btn_reset_submit).performClick();

        // Submitting asks the server to send a code, and the next screen starts only after the
        // server answers, hence the wait.
        waitForStart(nav1);
        ResetPwdActivityNav2 nav2 = startNext(nav1, ResetPwdActivityNav2.class);
        assertEquals("13900000501", ((TextView) nav2.findViewById(R.id.text_phone_num)).getText().toString());
        // the code as the person reads it, from the text message the server sent
        JSONObject sms = server.records("sms").get(server.records("sms").size() - 1);
        assertEquals("13900000501", sms.getString("phone"));
        // Removing every non-digit leaves the code, as long as the code is the only run of digits
        // in the message text.
        type(nav2, R.id.verify_code, sms.getString("text").replaceAll("\\D", ""));
        nav2.findViewById(R.id.btn_reset_submit).performClick();

        waitForStart(nav2);
        ResetPwdActivityNav3 nav3 = startNext(nav2, ResetPwdActivityNav3.class);
        type(nav3, R.id.edit_passwd, "newpass1");
        // The new password is confirmed with the right-hand button of the navigation bar.
        nav3.findViewById(R.id.nav_text_right).performClick();

        waitForStart(nav3);
        login = startNext(nav3, LoginActivity.class);
        assertEquals("newpass1", server.account("13900000501").password);
        // the old password fails, the new one logs in
        type(login, R.id.edit_username, "13900000501");
        type(login, R.id.edit_passwd, "oldpass1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("用户名或密码错误", alert());
        type(login, R.id.edit_passwd, "newpass1");
        login.findViewById(R.id.btn_login).performClick();
        waitForStart(login);
        startNext(login, MainHomeActivity.class);
    }

    @Test
    public void changePasswordFromHomeMenuAndStartAgain() throws Exception {
        signUp("13900000502", "oldpass1");
        logIn("13900000502", "oldpass1");
        LocalConfig.saveCurrentUser("13900000502", "oldpass1");
        ActivityController<MainHomeActivity> controller = Robolectric.buildActivity(MainHomeActivity.class).setup();
        MainHomeActivity home = controller.get();
        home.findViewById(R.id.actionbar_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's click listener is called directly with the item, and the popup is then
        // dismissed so it does not stay open over the next screen.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_reset_pwd));
        menu.dismiss();
        ResetPasswordActivity change = startNext(home, ResetPasswordActivity.class);
        type(change, R.id.old_password, "oldpass1");
        type(change, R.id.reset_new_password, "newpass1");
        change.findViewById(R.id.nav_text_right).performClick();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen finishes only after the change is accepted, so finishing marks
                // success and the toast is checked after it.
                return change.isFinishing();
            }
        });
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", server.account("13900000502").password);

        // the next start logs in with the new password
        String token = server.account("13900000502").token;
        // The main screen is destroyed before the restart so it does not keep running alongside
        // the new start.
        controller.pause().stop().destroy();
        restart();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        waitForStart(logo);
        // (the main screen is not built here: its find-friends end page animates without end)
        assertEquals(MainHomeActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals(token, server.account("13900000502").token);
        assertEquals(server.account("13900000502").token, LoginService.getInsetense().getToken());
    }

    @Test
    public void wrongPhoneCodeOrPasswordShowsWhyAndStays() throws Exception {
        signUp("13900000503", "oldpass1");
        splashDone();
        // an unregistered phone
        ResetPwdActivityNav1 nav1 = Robolectric.buildActivity(ResetPwdActivityNav1.class).setup().get();
        type(nav1, R.id.edit_username, "1390000050");
        // With ten digits the submit button stays disabled, so a short number is refused before
        // anything is sent.
        assertFalse(nav1.findViewById(R.id.btn_reset_submit).isEnabled());
        type(nav1, R.id.edit_username, "13900000599");
        // An eleven-digit number that is not registered reaches the server, whose refusal is shown
        // in the alert.
        nav1.findViewById(R.id.btn_reset_submit).performClick();
        assertEquals("该手机号未注册", alert());
        assertNull(shadowOf(nav1).getNextStartedActivity());

        type(nav1, R.id.edit_username, "13900000503");
        nav1.findViewById(R.id.btn_reset_submit).performClick();
        waitForStart(nav1);
        ResetPwdActivityNav2 nav2 = startNext(nav1, ResetPwdActivityNav2.class);
        // a wrong code
        type(nav2, R.id.verify_code, "000000");
        nav2.findViewById(R.id.btn_reset_submit).performClick();
        assertEquals("验证码错误", alert());
        assertNull(shadowOf(nav2).getNextStartedActivity());

        // a new code once the countdown is over; the first one no longer works
        String first = server.account("13900000503").verifyCode;
        assertFalse(nav2.findViewById(R.id.messge_not_get).isEnabled());
        // The resend link is disabled during the countdown; advancing 61 s of clock lets the
        // countdown run out.
        idle(61000);
        nav2.findViewById(R.id.messge_not_get).performClick();
        clickInDialog("重新获取验证码");
        // The wait ends only when the server holds a new code and the app holds the server's new
        // verify token, so both sides have moved to the second request.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ReplacementServer.Account a = server.account("13900000503");
                return !first.equals(a.verifyCode) && a.verifyToken.equals(LoginService.getInsetense().getVerifyToken());
            }
        });
        type(nav2, R.id.verify_code, first);
        nav2.findViewById(R.id.btn_reset_submit).performClick();
        assertEquals("验证码错误", alert());
        type(nav2, R.id.verify_code, server.account("13900000503").verifyCode);
        nav2.findViewById(R.id.btn_reset_submit).performClick();
        waitForStart(nav2);
        ResetPwdActivityNav3 nav3 = startNext(nav2, ResetPwdActivityNav3.class);

        // a short new password is not sent
        type(nav3, R.id.edit_passwd, " 12345 ");
        nav3.findViewById(R.id.nav_text_right).performClick();
        assertEquals("密码至少6位,请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("oldpass1", server.account("13900000503").password);

        // a wrong old password when changing it
        logIn("13900000503", "oldpass1");
        // The change screen is opened for a logged-in user, which is why the test logged in first.
        ResetPasswordActivity change = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(change, R.id.old_password, "oldpass2");
        type(change, R.id.reset_new_password, "newpass1");
        change.findViewById(R.id.nav_text_right).performClick();
        assertEquals("原密码错误", alert());
        // The screen stays open after the refusal, unlike the accepted change in the previous
        // test, which finishes it.
        assertFalse(change.isFinishing());
        assertEquals("oldpass1", server.account("13900000503").password);
    }
}
