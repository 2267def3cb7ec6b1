/*
 * Checks what the app keeps on the device. The logged-in user's session, profile and membership
 * state must survive a restart, preferences stored per user must stay apart, and a database file
 * at an older schema version must lose its old tables when opened. The first test drives the real
 * screens against the test server so the caches fill the way the app fills them, then reads them
 * back through the services after the restart.
 */
package com.peltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltenia.activity.MainHomeActivity;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.business.LoginService;
import com.peltenia.business.VipService;
import com.peltenia.business.model.VipEntity;
import com.peltenia.mobile.R;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.mobile.persistence.QQEntityManagerFactory;
import com.peltenia.passwd.service.UserService;
import com.peltenia.replacement.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

public class LocalStoreJobTest extends AccountTest {

    @Test
    public void userProfileAndVipSurviveRestart() throws Exception {
        ReplacementServer.Account a = signUp("13900000601", "secret1");
        // The account's server-side fields are set before logging in, so the profile and
        // membership the app fetches already carry these values.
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
        // The page loads the profile and the membership entity asynchronously, and restarting
        // before both are cached would leave nothing to read afterwards.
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
        // A one-element array lets the anonymous callback hand its answer back to the test; the
        // assertion right after reads it without waiting, so the answer is expected before isVip
        // returns.
        final boolean[] vip = new boolean[1];
        VipService.g().isVip(id, new VipService.OnVipGetted() {
            @Override
            public void onVipGeted(String user_id, boolean isVip) {
                vip[0] = isVip;
            }
        });
        assertTrue(vip[0]);

        // a later profile with another status replaces the cached one
        a.vipStatus = 0;
        splashDone();
        Robolectric.buildActivity(UserHomeActivity.class, new Intent().putExtra("uid", id)).setup();
        // The cached entity still holds status 1 until the reopened page has fetched the profile
        // with status 0, so the test waits for the cache to change instead of reading it at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return VipService.g().getVipEntity(id).vip_status == 0;
            }
        });
        VipService.g().isVip(id, new VipService.OnVipGetted() {
            @Override
            public void onVipGeted(String user_id, boolean isVip) {
                vip[0] = isVip;
            }
        });
        assertFalse(vip[0]);
    }

    @Test
    public void eachUserHasPreferencesOfItsOwn() {
        // The same key is written for user numbers 11 and 12; reading each back with default 0
        // gives 1 and 2, so one user's value does not overwrite the other's.
        LocalConfig.putInt4Uin("count", 1, 11);
        LocalConfig.putInt4Uin("count", 2, 12);
        assertEquals(1, LocalConfig.getInt4Uin("count", 0, 11));
        assertEquals(2, LocalConfig.getInt4Uin("count", 0, 12));
    }

    @Test
    public void anOlderDatabaseIsEmptiedOnUpgrade() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("older.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE stale (_id INTEGER PRIMARY KEY)");
        // Version 71 is one below the 72 asserted afterwards, so opening this file takes the
        // upgrade path rather than a fresh create.
        db.setVersion(71);
        db.close();

        // The query makes the factory open the named database and handle its version; its result
        // is not used.
        new QQEntityManagerFactory("older").createEntityManager().query(VipEntity.class, true, null, null, null, null, null, "1");
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        Cursor c = db.rawQuery("select name from sqlite_master where name = ?", new String[] { "stale" });
        // No row for stale in sqlite_master means the old table was dropped, not kept beside the
        // new ones.
        assertEquals(0, c.getCount());
        assertEquals(72, db.getVersion());
        c.close();
        db.close();
    }
}
