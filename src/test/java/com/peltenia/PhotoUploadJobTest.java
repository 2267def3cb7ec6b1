/*
 * Drives the profile editor through picking, cropping and uploading pictures, with a content
 * provider registered under the media store authority and backed by an in-memory SQLite table that
 * the picker queries. Each test writes a JPEG, inserts it with addToMediaStore, starts
 * EditUserHomeActivity, opens the picker it asked for with pickFirst, and returns the picker's
 * result with picked. Robolectric starts no activity by itself, so the test builds each screen and
 * delivers each result. Server-side effects are then read from the account object that the
 * replacement server keeps.
 */
package com.peltenia;

import static com.peltenia.EditProfileJobTest.back;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.peltenia.activity.EditUserHomeActivity;
import com.peltenia.activity.InputDialogAcitivity;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.image.activity.CropImageActivity;
import com.peltenia.image.activity.PhotoListActivity;
import com.peltenia.mobile.R;
import com.peltenia.replacement.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** J12: pick, crop and upload a photo or avatar, from pictures in the device's media store. */
public class PhotoUploadJobTest extends AppTest {

    @Before
    public void mediaStore() {
        // Runs before each test, so each test gets a new Media instance whose onCreate makes a new
        // empty table. Inserts from addToMediaStore and the picker's queries on MediaStore URIs
        // both reach that table.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @Test
    public void firstSetUpPicksCropsAndUploadsTheAvatar() throws Exception {
        // Signs up and logs in with the same phone and password, so the editor works on this
        // account.
        final ReplacementServer.Account me = signUp("13910000031", "secret1");
        logIn("13910000031", "secret1");
        addToMediaStore(PictureViewerJobTest.picture("p31.jpg", 160, 120));
        // The account id goes in as the uin extra. Type 1212 is the value RegisterJobTest checks
        // that registration passes when it opens this screen, and with it the editor ends by
        // starting MainHomeActivity, as the last assertion shows.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), EditUserHomeActivity.class);
        it.putExtra("uin", "" + me.id);
        it.putExtra("type", 1212);
        final EditUserHomeActivity edit = Robolectric.buildActivity(EditUserHomeActivity.class, it).setup().get();
        idle(100);
        // Before both avatar and nickname are set, the right title button must raise a dialog with
        // this prompt instead of finishing. The prompt is searched for in the dialog's decor view.
        edit.findViewById(R.id.click_right).performClick();
        assertTrue(UserHomeJobTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "只有设置了头像跟昵称才能继续哦~") != null);
        ShadowDialog.getLatestDialog().dismiss();

        // EditProfileJobTest's helpers open the nickname input from the editor, type into it and
        // confirm it with the right button, returning the value to edit.
        InputDialogAcitivity nick = EditProfileJobTest.open(edit, "昵称", InputDialogAcitivity.class);
        ((EditText) nick.findViewById(R.id.edit_dialog)).setText("小新");
        EditProfileJobTest.done(nick, R.id.dialogRightBtn, edit);

        edit.findViewById(R.id.avator).performClick();
        // Choosing the change-avatar entry makes the editor start the picker. Its intent is kept
        // as request so that picked can route the result back as the answer to that start.
        UserHomeJobTest.click(ShadowDialog.getLatestDialog(), "修改头像");
        Intent request = shadowOf(edit).getNextStartedActivity();
        PhotoListActivity list = pickFirst(request);
        list.findViewById(R.id.crop_btn).performClick();
        // The crop button leads from the picker to CropImageActivity. The idle gives it time to
        // load the picture before the crop is confirmed.
        CropImageActivity crop = startNext(list, CropImageActivity.class);
        idle(100);
        crop.findViewById(R.id.crop_ok).performClick();
        // The crop result has to reach the picker before picked runs, because picked asserts that
        // the picker is already finishing.
        back(crop, list);
        picked(request, list, edit);
        final View wheel = edit.findViewById(R.id.progressBarTwo);
        // The wheel is visible right after the result arrives, so the upload is still running at
        // this point.
        assertEquals(View.VISIBLE, wheel.getVisibility());
        final AdapterView<?> wall = (AdapterView<?>) edit.findViewById(R.id.photo_post_select_grid);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two tiles means the uploaded photo plus one more tile. In the second test child
                // 0 is the add tile on an empty wall, and child 1 is the add tile once one photo
                // is present.
                return wheel.getVisibility() == View.GONE && wall.getAdapter().getCount() == 2;
            }
        });
        assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());

        // With avatar and nickname now set, the same right button saves and finishes the editor.
        edit.findViewById(R.id.click_right).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        String avatar = me.profile.getString("avatar_url");
        // The avatar is stored under the server's /files/ path, and images holds exactly that one
        // URL, so the avatar is also the only wall photo.
        assertTrue(avatar.startsWith(server.getUrl() + "/files/"));
        assertEquals(Arrays.asList(avatar), me.profile.getJSONArray("images"));
        assertEquals("小新", me.profile.getString("useralias"));
        // the first set-up goes on to the main screen
        assertEquals(MainHomeActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoWallUploadAndAFailedUpload() throws Exception {
        // EditProfileJobTest.account supplies the account. It is logged in with secret1, and the
        // editor is built without extras.
        final ReplacementServer.Account me = EditProfileJobTest.account("13910000032");
        logIn("13910000032", "secret1");
        addToMediaStore(PictureViewerJobTest.picture("p32.jpg", 160, 120));
        final EditUserHomeActivity edit = Robolectric.buildActivity(EditUserHomeActivity.class).setup().get();
        idle(100);
        final AdapterView<?> wall = (AdapterView<?>) edit.findViewById(R.id.photo_post_select_grid);

        // the add tile: pick a picture and send it as it is
        wall.getChildAt(0).findViewById(R.id.qzone_sharealbum_avatar).performClick();
        Intent request = shadowOf(edit).getNextStartedActivity();
        PhotoListActivity list = pickFirst(request);
        // The send button returns the selected picture without a crop step.
        list.findViewById(R.id.send_btn).performClick();
        picked(request, list, edit);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The upload shows a dialog, and its closing marks the end of the upload.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });

        // replacing the photo and then leaving the picker keeps the photo
        int tiles = wall.getAdapter().getCount();
        // The tile count and the first item are kept to compare after a replacement that is
        // cancelled.
        Object photo = wall.getAdapter().getItem(0);
        wall.getChildAt(0).findViewById(R.id.qzone_sharealbum_avatar).performClick();
        UserHomeJobTest.click(ShadowDialog.getLatestDialog(), "修改");
        // The modify entry starts the picker again. Answering the editor with RESULT_CANCELED and
        // no data, as when the user backs out, must leave both the tile count and the first item
        // unchanged.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle(100);
        assertEquals(tiles, wall.getAdapter().getCount());
        assertEquals(photo, wall.getAdapter().getItem(0));

        // a picture that is gone before it is sent fails to upload, and the screen says so
        File gone = PictureViewerJobTest.picture("p33.jpg", 160, 120);
        // The picture is added after p32, and pickFirst selects the newest picture, so the one
        // picked is expected to be this file. Its file is deleted before sending, and the
        // assertion confirms the deletion happened.
        addToMediaStore(gone);
        idle(100);
        // Child 1 is now the add tile, after the photo at child 0.
        wall.getChildAt(1).findViewById(R.id.qzone_sharealbum_avatar).performClick();
        request = shadowOf(edit).getNextStartedActivity();
        list = pickFirst(request);
        assertTrue(gone.delete());
        list.findViewById(R.id.send_btn).performClick();
        picked(request, list, edit);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "图片上传失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        idle(100);
        // A failed upload must also close the upload dialog, not only show the failure toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        edit.findViewById(R.id.click_right).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        JSONArray images = me.profile.getJSONArray("images");
        // The failed upload adds nothing, so images still holds only the first upload's URL.
        assertEquals(1, images.size());
        assertTrue(images.getString(0).startsWith(server.getUrl() + "/files/"));

        // the picker in its several-photo mode sends back what is selected
        PhotoListActivity several = pickFirst(new Intent(edit, PhotoListActivity.class));
        several.findViewById(R.id.send_btn).performClick();
        assertTrue(several.isFinishing());
        assertEquals(1, shadowOf(several).getResultIntent().getStringArrayListExtra("PhotoConst.PHOTO_PATHS").size());
    }

    /**
     * Opens the picker the screen asked for and selects its newest picture. The picker gets a copy
     * of the request, as on a device: it reuses its intent for the screens it starts.
     */
    static PhotoListActivity pickFirst(Intent request) throws Exception {
        assertEquals(PhotoListActivity.class.getName(), request.getComponent().getClassName());
        // picked later passes this same request object to receiveResult, which Robolectric uses to
        // match the earlier start. Copying it keeps the picker's reuse of its own intent from
        // altering it.
        PhotoListActivity list = Robolectric.buildActivity(PhotoListActivity.class, new Intent(request)).setup().get();
        final GridView grid = (GridView) list.findViewById(R.id.photo_list_gv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The grid fills from the media store query after setup. More than two children
                // means at least one picture follows the two fixed tiles.
                return grid.getChildCount() > 2;
            }
        });
        // after the camera and gallery tiles
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        return list;
    }

    /** Hands what the picker returns to the screen that asked for it. */
    static void picked(Intent request, PhotoListActivity list, EditUserHomeActivity edit) {
        assertTrue(list.isFinishing());
        // The picker's own result code and intent are delivered to edit as the answer to request,
        // as Android would do when the picker returns. A cancel is delivered through receiveResult
        // directly instead, as the second test does.
        shadowOf(edit).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    static void addToMediaStore(File picture) throws Exception {
        // ImageIO reads the file only for its width and height. DATE_MODIFIED is stored in
        // seconds, so 5,123 ms becomes 5.
        BufferedImage image = ImageIO.read(picture);
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, picture.getPath());
        v.put(MediaStore.MediaColumns.SIZE, picture.length());
        v.put(MediaStore.MediaColumns.WIDTH, image.getWidth());
        v.put(MediaStore.MediaColumns.HEIGHT, image.getHeight());
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, picture.lastModified() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** The device's media store as far as the picker asks it: a table of images. */
    public static class Media extends ContentProvider {
        /**
         * Created in onCreate and lives as long as this provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names match the MediaStore constants that addToMediaStore writes (_data,
            // _size, width, height, date_modified). Orientation is never set by inserts, so it
            // stays 0.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER, width INTEGER,"
                    + " height INTEGER, date_modified INTEGER, orientation INTEGER DEFAULT 0)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            SQLiteQueryBuilder images = new SQLiteQueryBuilder();
            images.setTables("images");
            // Every URI reads the same images table, with no grouping. The URI's limit query
            // parameter, when present, becomes the SQL LIMIT, and a null limit means no limit.
            return images.query(db, projection, selection, args, null, null, sortOrder, uri.getQueryParameter("limit"));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given URI; for example, row 3 on the external
            // images URI yields that URI ending in /3.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
