/*
 * Covers registration through the replacement server: a successful sign-up with an invite code,
 * and the cases where the form stays on screen. Each test first dismisses the tips dialog that
 * RegisterActivity shows on start. It then types through AccountTest helpers and checks results
 * both on screen and in the server's account records.
 */
package com.peltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltenia.activity.EditUserHomeActivity;
import com.peltenia.activity.WelcomeActivityV2;
import com.peltenia.business.LoginService;
import com.peltenia.mobile.R;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.passwd.activity.RegisterActivity;
import com.peltenia.replacement.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterJobTest extends AccountTest {

    @Test
    public void registerWithInviteCodeOpensProfileSetUp() throws Exception {
        // An existing account provides the invite code that the new account quotes.
        ReplacementServer.Account inviter = signUp("13900000301", "secret1");
        splashDone();
        WelcomeActivityV2 welcome = Robolectric.buildActivity(WelcomeActivityV2.class).setup().get();
        welcome.findViewById(R.id.btn_register).performClick();
        RegisterActivity register = startNext(welcome, RegisterActivity.class);
        // the tips come first
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        type(register, R.id.edit_username, "13900000302");
        type(register, R.id.edit_passwd, "secret2");
        type(register, R.id.edit_invite, inviter.inviteCode);
        register.findViewById(R.id.btn_register).performClick();

        waitForStart(register);
        // After the server answers, the register screen starts the profile editor with type 1212,
        // the value the first-set-up photo test uses, and finishes itself.
        EditUserHomeActivity editor = startNext(register, EditUserHomeActivity.class);
        assertEquals(1212, editor.getIntent().getIntExtra("type", 0));
        assertTrue(register.isFinishing());
        // The server keeps the typed password and the inviter's code as refer. The client holds
        // the new token and the phone as its user name.
        ReplacementServer.Account me = server.account("13900000302");
        assertEquals("secret2", me.password);
        assertEquals(inviter.inviteCode, me.refer);
        assertEquals(me.token, LoginService.getInsetense().getToken());
        assertEquals("13900000302", LocalConfig.getUserName());
    }

    @Test
    public void badInputOrTakenPhoneStaysOnRegister() throws Exception {
        signUp("13900000303", "secret1");
        splashDone();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();

        // the button waits for 11 digits
        type(register, R.id.edit_username, "1390000030");
        // Ten digits leave the button disabled.
        assertFalse(register.findViewById(R.id.btn_register).isEnabled());
        // a password has at least 6 characters; nothing is sent
        type(register, R.id.edit_username, "13900000304");
        // "12345" has five characters, one short of six, so the client rejects it with a toast.
        type(register, R.id.edit_passwd, "12345");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("密码至少6位,请检查输入", ShadowToast.getTextOfLatestToast());
        assertNull(server.account("13900000304"));

        // the server's message for a phone already registered
        type(register, R.id.edit_username, "13900000303");
        type(register, R.id.edit_passwd, "secret2");
        register.findViewById(R.id.btn_register).performClick();
        // alert returns the text of the message shown. The taken account keeps its old password,
        // and the client stays logged out.
        assertEquals("该手机号已注册", alert());
        assertFalse(register.isFinishing());
        assertEquals("secret1", server.account("13900000303").password);
        assertFalse(LoginService.getInsetense().isLogin());
    }
}
