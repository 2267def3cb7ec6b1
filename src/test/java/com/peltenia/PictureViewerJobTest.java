/*
 * Checks the picture viewer against a list that mixes a URL served by the replacement server with
 * a local file, starting at a given position. picture writes blank JPEGs of chosen sizes into the
 * app's files directory. upload posts one of them to the server's file store and returns the URL
 * from its JSON reply. size reads back the dimensions of the picture each pager page shows, which
 * tells the two sources apart.
 */
package com.peltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.peltenia.image.preview.PictureViewerActivity;
import com.peltenia.mobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** J13: the picture viewer. */
public class PictureViewerJobTest extends AppTest {

    @Test
    public void swipesThroughUrlsAndFilesFromTheGivenPosition() throws Exception {
        String url = upload(picture("remote.jpg", 90, 120));
        // The two pictures get swapped dimensions, 90x120 and 120x90, so each page's drawable size
        // shows which source it came from.
        File local = picture("local.jpg", 120, 90);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PictureViewerActivity.class);
        it.putStringArrayListExtra("PhotoConst.PHOTO_PATHS", new ArrayList<String>(Arrays.asList(url, local.getPath())));
        // Position 1 selects the second path, so the pager starts on item 1 and the one-based
        // index reads 2/2.
        it.putExtra("position", 1);
        final PictureViewerActivity viewer = Robolectric.buildActivity(PictureViewerActivity.class, it).setup().get();
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", UserHomeJobTest.text(viewer, R.id.picture_index));
        // both pages show their picture, the URL's and the file's
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getChildCount() == 2 && size(pager, 0) != null && size(pager, 1) != null;
            }
        });
        // Pager children may be laid out in either order, so both sizes are required to be present
        // and different rather than matched by child index.
        assertTrue(Arrays.asList("90x120", "120x90").containsAll(Arrays.asList(size(pager, 0), size(pager, 1))));
        assertTrue(!size(pager, 0).equals(size(pager, 1)));

        pager.setCurrentItem(0);
        idle(1000);
        assertEquals("1/2", UserHomeJobTest.text(viewer, R.id.picture_index));
        pager.getChildAt(0).performClick();
        // A tap on a page closes the viewer.
        assertTrue(viewer.isFinishing());
    }

    static String size(ViewPager pager, int child) {
        Drawable d = ((ImageView) pager.getChildAt(child)).getDrawable();
        // Returns null while the page has no drawable yet, which keeps waitFor polling; otherwise
        // it returns width x height, for example 90x120.
        return d == null ? null : d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight();
    }

    /** A JPEG of the given size in the app's files. */
    static File picture(String name, int width, int height) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // A new BufferedImage has all-zero pixels, so the JPEG is plain black. TYPE_INT_RGB has no
        // alpha, which JPEG cannot store.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** Puts a file in the server's file store, as another device would, and returns its URL. */
    static String upload(File f) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/files/" + f.getName()).openConnection();
        // A connection with output enabled sends its body as a POST by default.
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(Files.readAllBytes(f.toPath()));
        out.close();
        // Reading the input completes the request. The reply is copied byte by byte until -1, then
        // parsed as UTF-8 JSON whose url field is returned.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            reply.write(b);
        }
        return JSON.parseObject(reply.toString("UTF-8")).getString("url");
    }
}
