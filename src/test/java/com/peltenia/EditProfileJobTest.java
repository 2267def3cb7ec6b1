package com.peltenia;

import static com.peltenia.UserHomeJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.peltenia.activity.EditActivity;
import com.peltenia.activity.EditUserHomeActivity;
import com.peltenia.activity.InputCountryAcitivity;
import com.peltenia.activity.InputDatePickerAcitivity;
import com.peltenia.activity.InputDialogAcitivity;
import com.peltenia.activity.InputSelectAcitivity;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.mobile.R;
import com.peltenia.profile.edit.ProfileDataProvider;
import com.peltenia.replacement.ReplacementServer;
import com.peltenia.widget.WheelView;

import net.simonvt.datepicker.DatePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** J11: edit my profile. */
public class EditProfileJobTest extends AppTest {

    @Test
    public void editEachFieldThroughItsEditorAndSave() throws Exception {
        final ReplacementServer.Account me = account("13910000021");
        logIn("13910000021", "secret1");
        Intent mainIntent = new Intent(RuntimeEnvironment.getApplication(), MainHomeActivity.class);
        mainIntent.putExtra("index", 3);
        MainHomeActivity main = Robolectric.buildActivity(MainHomeActivity.class, mainIntent).setup().get();
        final View mine = main.findViewById(R.id.mine_info);
        mine.performClick();
        final UserHomeActivity home = startNext(main, UserHomeActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(home, R.id.name).equals("旧名字");
            }
        });
        home.findViewById(R.id.click_right).performClick();
        final EditUserHomeActivity edit = startNext(home, EditUserHomeActivity.class);
        idle(100);
        assertEquals("170cm", row(edit, "身高"));

        InputDialogAcitivity nick = open(edit, "昵称", InputDialogAcitivity.class);
        assertEquals("旧名字", ((EditText) nick.findViewById(R.id.edit_dialog)).getText().toString());
        ((EditText) nick.findViewById(R.id.edit_dialog)).setText("新名字");
        done(nick, R.id.dialogRightBtn, edit);
        assertEquals("新名字", row(edit, "昵称"));

        InputDatePickerAcitivity birthday = open(edit, "年龄/星座", InputDatePickerAcitivity.class);
        ((DatePicker) birthday.findViewById(R.id.datePicker)).updateDate(1991, 5, 15);
        done(birthday, R.id.dialogRightBtn, edit);

        InputSelectAcitivity height = open(edit, "身高", InputSelectAcitivity.class);
        WheelView wheel = (WheelView) height.findViewById(R.id.main_wv);
        assertEquals("170cm", wheel.getSelectItem());
        wheel.setSeletion(28);
        done(height, R.id.dialogRightBtn, edit);
        assertEquals("178cm", row(edit, "身高"));

        InputSelectAcitivity role = open(edit, "恋爱角色", InputSelectAcitivity.class);
        ((WheelView) role.findViewById(R.id.main_wv)).setSeletion(0);
        done(role, R.id.dialogRightBtn, edit);

        InputCountryAcitivity region = open(edit, "居住地", InputCountryAcitivity.class);
        WheelView city = (WheelView) region.findViewById(R.id.city_wv);
        assertEquals("朝阳", city.getSelectItem());
        city.setSeletion(3);
        done(region, R.id.dialogRightBtn, edit);
        assertEquals("北京 海淀", row(edit, "居住地"));

        edit.findViewById(R.id.layout_edit_talking).performClick();
        EditActivity soliloquy = startNext(edit, EditActivity.class);
        ((EditText) soliloquy.findViewById(R.id.edit_content)).setText("新的话");
        done(soliloquy, R.id.nav_text_right, edit);

        // meanwhile another device changes the weight; the save sends only what was changed here
        me.profile.put("weight", "65kg");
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
        assertEquals("65kg", me.profile.getString("weight"));

        // the home page and the Mine tab show them
        back(edit, home);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(home, R.id.name).equals("新名字")
                        && ((TextView) mine.findViewById(R.id.name)).getText().toString().equals("新名字");
            }
        });
        assertEquals("178cm", UserHomeJobTest.rowValue(home, "身高"));
        assertEquals("新的话", text(home, R.id.heart_text));
    }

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

    /** The shown value of the edit row with the given label. */
    static String row(Activity edit, String key) {
        return UserHomeJobTest.rowValue(edit, key);
    }

    /** Taps the edit row with the given label and starts the editor it opens. */
    static <T extends Activity> T open(Activity edit, String key, Class<T> editor) {
        ViewGroup rows = (ViewGroup) edit.findViewById(R.id.normal_profile_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (key.equals(((TextView) row.findViewById(R.id.key)).getText().toString())) {
                row.findViewById(R.id.item_edit_click).performClick();
            }
        }
        return startNext(edit, editor);
    }

    /** Taps the editor's button and hands what it returns to the screen that started it. */
    static void done(Activity editor, int button, Activity to) {
        editor.findViewById(button).performClick();
        back(editor, to);
    }

    /** Hands a finished screen's result to the one that started it, as Android does. */
    static void back(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle(100);
    }
}
