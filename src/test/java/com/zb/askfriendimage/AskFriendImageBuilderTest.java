/*
 * Tests that the image builder draws a 1080×600 bitmap with visible keys in both styles, writes a
 * JPEG that the app's file provider can serve, and leaves the image unchanged when given
 * out-of-range ids. Every test starts from the same minimal one-word content built by oneWord.
 */
package com.zb.askfriendimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zb.fileprovider.GenericFileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class AskFriendImageBuilderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** One word of four keys in one table, the first one set to 'A'. */
    private AskFriendImageBuilder oneWord(int style) {
        AskFriendImageBuilder builder = new AskFriendImageBuilder(style, app, 1, 4);
        builder.addWord(0, 4);
        builder.setTableItem(0, 0, 0, 'A');
        return builder;
    }

    @Test
    public void bothStylesDrawKeysOnTheBackground() {
        for (int style = 0; style <= 1; style++) {
            Bitmap bitmap = oneWord(style).createBitmap("Help!", "Level 3");
            assertEquals(1080, bitmap.getWidth());
            assertEquals(600, bitmap.getHeight());
            // Four keys fill the table rect's width (100 px wood, 105 px universe), first at its
            // top left.
            int background = bitmap.getPixel(5, 590);
            int keyX = style == 0 ? 210 : 192;
            int keyY = style == 0 ? 275 : 262;
            assertNotEquals("style " + style, background, bitmap.getPixel(keyX, keyY));
        }
    }

    @Test
    public void savedFileIsAJpegThatTheProviderServes() throws Exception {
        String path = oneWord(1).saveAsExternalFiles("ask.jpg", "Help!", "Level 3");
        Uri uri = GenericFileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", new File(path));
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
            // After two bytes have been read, available() must cover the rest of the file, so the
            // provider serves the whole file.
            assertEquals(new File(path).length(), 2 + in.available());
        }
        // An empty file name gives an empty path instead of a file.
        assertEquals("", oneWord(0).saveAsExternalFiles("", "Help!", "Level 3"));
    }

    @Test
    public void outOfRangeIdsAreIgnored() {
        // The universe style draws the same image for the same content.
        AskFriendImageBuilder builder = oneWord(1);
        builder.addWord(1, 3);
        builder.addWord(-1, 3);
        builder.setTableItem(5, 0, 0, 'B');
        builder.setTableItem(-1, 0, 0, 'B');
        builder.setTableItemSpecial(1, 0, 0);
        builder.setKeyChar(9, 'C');
        builder.setKeyChar(-1, 'C');
        // sameAs compares pixels, so any of the out-of-range calls above that changed the drawing
        // would fail this check.
        assertTrue(oneWord(1).createBitmap("Help!", "Level 3").sameAs(builder.createBitmap("Help!", "Level 3")));
    }
}
