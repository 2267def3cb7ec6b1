package com.peltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.peltenia.activity.MainHomeActivity;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.business.LoginService;
import com.peltenia.business.VipService;
import com.peltenia.mobile.R;
import com.peltenia.passwd.service.UserService;
import com.peltenia.replacement.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class LocalStoreJobTest extends AccountTest {

    @Test
    public void userProfileAndVipSurviveRestart() throws Exception {
        ReplacementServer.Account a = signUp("13900000601", "secret1");
        a.vipStatus = 1;
        a.profile.put("useralias", "Lan");
        a.profile.put("avatar_url", server.getUrl() + "/files/lan.jpg");
        logIn("13900000601", "secret1");
        final String id = LoginService.getInsetense().getUserID();
        // my own page, from the mine tab, loads my profile
        Intent mine = new Intent().putExtra("index", 3);
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class, mine).setup().get();
        home.findViewById(R.id.mine_info).performClick();
        startNext(home, UserHomeActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserService.g().getUserEntity(id).jsonString != null && VipService.g().getVipEntity(id) != null;
            }
        });

        restart();
        LoginService login = LoginService.getInsetense();
        assertEquals(id, login.getUserID());
        assertEquals(a.token, login.getToken());
        assertEquals("Lan", login.getUserAlias());
        assertFalse(login.needEditUserProfile());
        assertTrue(login.isVip());
        assertEquals("Lan", UserService.g().getUser(id).data.useralias);
        final boolean[] vip = new boolean[1];
        VipService.g().isVip(id, new VipService.OnVipGetted() {
            @Override
            public void onVipGeted(String user_id, boolean isVip) {
                vip[0] = isVip;
            }
        });
        assertTrue(vip[0]);
    }
}
