/*
 * These Robolectric tests drive the profile editor against ReplacementServer and check the result
 * in the account's server-side profile map. account() seeds a profile and logIn() uses the same
 * password. For each row, open() taps the row and starts its editor, and done() taps the editor's
 * confirm button. back() then hands the finished editor's result to the edit screen, the way
 * Android delivers onActivityResult. The first test saves changes to every field and checks that
 * only edited fields are sent. The second test covers refusals, the photo wall, discarding on the
 * way out, and saving an emptied self-description.
 */
package com.peltenia;

import static com.peltenia.UserHomeJobTest.rowValue;
import static com.peltenia.UserHomeJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.peltenia.activity.EditActivity;
import com.peltenia.activity.EditUserHomeActivity;
import com.peltenia.activity.InputCountryAcitivity;
import com.peltenia.activity.InputDatePickerAcitivity;
import com.peltenia.activity.InputDialogAcitivity;
import com.peltenia.activity.InputSelectAcitivity;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.business.CommonService;
import com.peltenia.mobile.R;
import com.peltenia.passwd.service.UserService;
import com.peltenia.profile.edit.ProfileDataProvider;
import com.peltenia.replacement.ReplacementServer;
import com.peltenia.widget.WheelView;

import net.simonvt.datepicker.DatePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

/** J11: edit my profile. */
public class EditProfileJobTest extends AppTest {

    @Test
    public void editEachFieldThroughItsEditorAndSave() throws Exception {
        // Keeping the account lets later assertions read the profile map the server stores once
        // the save lands.
        final ReplacementServer.Account me = account("13910000021");
        logIn("13910000021", "secret1");
        Intent mainIntent = new Intent(RuntimeEnvironment.getApplication(), MainHomeActivity.class);
        mainIntent.putExtra("index", 3);
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class, mainIntent).setup().get();
        final View mine = main.findViewById(R.id.mine_info);
        mine.performClick();
        final UserHomeActivity home = startNext(main, UserHomeActivity.class);
        // The home page fetches the profile on its own, so this waits until the seeded name
        // arrives before opening the editor.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(home, R.id.name).equals("旧名字");
            }
        });
        home.findViewById(R.id.click_right).performClick();
        final EditUserHomeActivity edit = startNext(home, EditUserHomeActivity.class);
        // Lets the edit screen fill its rows from the loaded user, so the height row already shows
        // the seeded 170cm.
        idle(100);
        assertEquals("170cm", rowValue(edit, "身高"));

        InputDialogAcitivity nick = open(edit, "昵称", InputDialogAcitivity.class);
        // Each editor opens with the row's current value.
        assertEquals("旧名字", ((EditText) nick.findViewById(R.id.edit_dialog)).getText().toString());
        ((EditText) nick.findViewById(R.id.edit_dialog)).setText("新名字");
        done(nick, R.id.dialogRightBtn, edit);
        assertEquals("新名字", rowValue(edit, "昵称"));

        // The picker's month is zero-based, so updateDate(1991, 5, 15) is 15 June and is saved as
        // "1991/6/15".
        InputDatePickerAcitivity birthday = open(edit, "年龄/星座", InputDatePickerAcitivity.class);
        ((DatePicker) birthday.findViewById(R.id.datePicker)).updateDate(1991, 5, 15);
        done(birthday, R.id.dialogRightBtn, edit);

        InputSelectAcitivity height = open(edit, "身高", InputSelectAcitivity.class);
        WheelView wheel = (WheelView) height.findViewById(R.id.main_wv);
        assertEquals("170cm", wheel.getSelectItem());
        // Index 28 is the wheel item that reads 178cm, as the row check below confirms.
        wheel.setSeletion(28);
        done(height, R.id.dialogRightBtn, edit);
        assertEquals("178cm", rowValue(edit, "身高"));

        InputSelectAcitivity role = open(edit, "恋爱角色", InputSelectAcitivity.class);
        ((WheelView) role.findViewById(R.id.main_wv)).setSeletion(0);
        done(role, R.id.dialogRightBtn, edit);

        InputCountryAcitivity region = open(edit, "居住地", InputCountryAcitivity.class);
        WheelView city = (WheelView) region.findViewById(R.id.city_wv);
        // The city wheel opens on the seeded residence "北京 朝阳". Index 3 is 海淀, and the row shows
        // province and city joined by a space.
        assertEquals("朝阳", city.getSelectItem());
        city.setSeletion(3);
        done(region, R.id.dialogRightBtn, edit);
        assertEquals("北京 海淀", rowValue(edit, "居住地"));

        // The self-description has no edit row of its own; its layout opens a full EditActivity,
        // confirmed with nav_text_right rather than dialogRightBtn.
        edit.findViewById(R.id.layout_edit_talking).performClick();
        EditActivity soliloquy = startNext(edit, EditActivity.class);
        ((EditText) soliloquy.findViewById(R.id.edit_content)).setText("新的话");
        done(soliloquy, R.id.nav_text_right, edit);

        // meanwhile another device changes the weight; the save sends only what was changed here
        me.profile.put("weight", "65kg");
        // The save finishes the edit screen only after the server replies, so the test polls
        // isFinishing before reading the profile.
        edit.findViewById(R.id.click_right).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals("新名字", me.profile.getString("useralias"));
        assertEquals("1991/6/15", me.profile.getString("age"));
        assertEquals("178cm", me.profile.getString("height"));
        assertEquals(ProfileDataProvider.SEXORIENTATION[0], me.profile.getString("sexual_orientation"));
        assertEquals("北京 海淀", me.profile.getString("residence"));
        assertEquals("新的话", me.profile.getString("soliloquy"));
        // The weight still reads 65kg, so the save did not resend the 60kg the screen had loaded.
        assertEquals("65kg", me.profile.getString("weight"));

        // the home page and the Mine tab show them
        back(edit, home);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(home, R.id.name).equals("新名字")
                        && ((TextView) mine.findViewById(R.id.name)).getText().toString().equals("新名字");
            }
        });
        assertEquals("178cm", rowValue(home, "身高"));
        assertEquals("新的话", text(home, R.id.heart_text));
    }

    /** The editors' rules and the way out without saving. */
    @Test
    public void editorRulesDiscardAndAnEmptiedSelfDescription() throws Exception {
        // Nine photo URLs give the wall one more photo than its eight slots.
        final ReplacementServer.Account me = account("13910000022");
        JSONArray photos = new JSONArray();
        for (int i = 0; i < 9; i++) {
            photos.add(server.getUrl() + "/files/n" + i + ".jpg");
        }
        me.profile.put("images", photos);
        logIn("13910000022", "secret1");
        // This edit screen is built directly, without the home page that loaded the profile in the
        // first test. The test therefore fetches the profile into UserService and waits until the
        // user is cached.
        CommonService.getInsetense().updateUserProfile("" + me.id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UserService.g().getUser("" + me.id) != null;
            }
        });
        EditUserHomeActivity edit = Robolectric.buildActivity(EditUserHomeActivity.class).setup().get();
        idle(100);

        // more photos than the wall's eight: the last one is a photo too, not the add tile
        ViewGroup wall = (ViewGroup) edit.findViewById(R.id.photo_post_select_grid);
        assertEquals(9, wall.getChildCount());
        // Tapping the ninth item opens the photo action sheet with "设为头像", which shows it is a
        // photo and not the add tile.
        wall.getChildAt(8).findViewById(R.id.qzone_sharealbum_avatar).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != null && UserHomeJobTest.find(sheet.getWindow().getDecorView(), "设为头像") != null);
        sheet.dismiss();

        // the name may not be empty
        InputDialogAcitivity nick = open(edit, "昵称", InputDialogAcitivity.class);
        ((EditText) nick.findViewById(R.id.edit_dialog)).setText("");
        // An empty name is refused with a toast, and the editor stays open.
        nick.findViewById(R.id.dialogRightBtn).performClick();
        assertEquals("这里不能为空哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());

        // a birthday less than ten years ago is refused
        InputDatePickerAcitivity birthday = open(edit, "年龄/星座", InputDatePickerAcitivity.class);
        ((DatePicker) birthday.findViewById(R.id.datePicker)).updateDate(Calendar.getInstance().get(Calendar.YEAR) - 5, 0, 1);
        birthday.findViewById(R.id.dialogRightBtn).performClick();
        assertEquals("小朋友听妈妈的话不要找男友", ShadowToast.getTextOfLatestToast());
        assertFalse(birthday.isFinishing());

        // the self-description may be emptied; leaving then offers to discard the change
        emptySelfDescription(edit);
        // Leaving with an unsaved change asks first. "放弃修改" closes the screen without sending
        // anything, so the server keeps 旧的话.
        edit.findViewById(R.id.click_back).performClick();
        UserHomeJobTest.click(ShadowDialog.getLatestDialog(), "放弃修改");
        assertTrue(edit.isFinishing());
        assertEquals("旧的话", me.profile.getString("soliloquy"));

        // saved, the emptied self-description reaches the server
        final EditUserHomeActivity again = Robolectric.buildActivity(EditUserHomeActivity.class).setup().get();
        idle(100);
        emptySelfDescription(again);
        again.findViewById(R.id.click_right).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return again.isFinishing();
            }
        });
        assertEquals("", me.profile.getString("soliloquy"));
    }

    /**
     * Empties the self-description through its editor and checks that the edit screen's heart_text
     * now shows nothing.
     */
    static void emptySelfDescription(EditUserHomeActivity edit) {
        edit.findViewById(R.id.layout_edit_talking).performClick();
        EditActivity soliloquy = startNext(edit, EditActivity.class);
        ((EditText) soliloquy.findViewById(R.id.edit_content)).setText("");
        done(soliloquy, R.id.nav_text_right, edit);
        assertEquals("", text(edit, R.id.heart_text));
    }

    /**
     * Seeds the before-state the tests compare against: name 旧名字, height 170cm, residence 北京 朝阳,
     * self-description 旧的话. The password matches the one logIn uses.
     */
    static ReplacementServer.Account account(String phone) throws Exception {
        ReplacementServer.Account a = signUp(phone, "secret1");
        a.profile.put("useralias", "旧名字");
        a.profile.put("avatar_url", server.getUrl() + "/files/a.jpg");
        a.profile.put("height", "170cm");
        a.profile.put("weight", "60kg");
        a.profile.put("residence", "北京 朝阳");
        a.profile.put("soliloquy", "旧的话");
        return a;
    }

    /** Taps the edit row with the given label and starts the editor it opens. */
    static <T extends Activity> T open(Activity edit, String key, Class<T> editor) {
        // The row is found by its label text, and item_edit_click is the tappable part inside it.
        UserHomeJobTest.row(edit, key).findViewById(R.id.item_edit_click).performClick();
        return startNext(edit, editor);
    }

    /** Taps the editor's button and hands what it returns to the screen that started it. */
    static void done(Activity editor, int button, Activity to) {
        editor.findViewById(button).performClick();
        back(editor, to);
    }

    /** Hands a finished screen's result to the one that started it, as Android does. */
    static void back(Activity from, Activity to) {
        // Only a screen that has finished carries a result worth delivering.
        assertTrue(from.isFinishing());
        // receiveResult matches from's own intent to the request `to` started, so it can pass back
        // the right request code with the result.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
