/*
 * Renders a share image for a word puzzle: a background supplied by the chosen style, a name and
 * extra text, one or more letter tables, and a circular key panel. It can also save that image as
 * a JPEG in the app's external files directory. Callers first size the tables with addWord, fill
 * cells with setTableItem and setTableItemSpecial, and fill keys with setKeyChar, then call
 * createBitmap or saveAsExternalFiles. Both drawables share one ImageStyle and keep their state
 * between draws, so every render reflects all earlier edits.
 */
package com.zb.askfriendimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.zb.askfriendimage.style.ImageStyle;
import com.zb.askfriendimage.style.ImageStyleFactory;

import java.io.File;
import java.io.FileOutputStream;

public class AskFriendImageBuilder {
    private final Paint bitmapPaint = new Paint();
    private final Paint textPaint = new Paint();


    private final CharTableGroupDrawable charTableGroupDrawable;
    private final KeyPanelDrawable keyPanelDrawable;
    private final ImageStyle imageStyle;
    private Context context;

    public AskFriendImageBuilder(int imageStyleID, Context context, int keyTableCount, int keyCount) {
        this.context = context;
        // The style is chosen by id and shared with both drawables, so tables and panel use the
        // same key look and take their layout rectangles from it.
        imageStyle = ImageStyleFactory.createImageStyleById(imageStyleID);
        charTableGroupDrawable = new CharTableGroupDrawable(context, imageStyle, keyTableCount);
        keyPanelDrawable = new KeyPanelDrawable(context, imageStyle, keyCount);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void addWord(int tableId, int wordLen) {
        // An out-of-range table id is ignored silently; setTableItem and setTableItemSpecial use
        // the same guard.
        if (tableId < 0 || tableId >= charTableGroupDrawable.tableDrawables.length) return;
        charTableGroupDrawable.tableDrawables[tableId].addWord(wordLen);
    }

    public Bitmap createBitmap(String name, String otherText) {
        // Everything is drawn onto the style's mutable background, and the returned bitmap is that
        // same background. A Canvas can only wrap a mutable bitmap.
        Bitmap bg = imageStyle.getMutableBackgroundImage(context);
        Canvas canvas = new Canvas(bg);

        // Order fixes stacking: text first, then tables, then the key panel, so later layers cover
        // earlier ones where they overlap.
        imageStyle.drawText(canvas, name, otherText);

        charTableGroupDrawable.draw(canvas, imageStyle.getTableRect());

        keyPanelDrawable.draw(canvas, imageStyle.getKeyRect());

        return bg;
    }

    /**
     * Returns the written file's path. It returns an empty string for an empty filename, a missing
     * external files directory, or any exception, which is printed. The empty-name check comes
     * before rendering, so no drawing work is wasted.
     */
    public String saveAsExternalFiles(String filename, String name, String otherText) {
        try {
            long start = System.currentTimeMillis();
            if (filename.isEmpty()) return "";

            Bitmap bg = createBitmap(name, otherText);
            File path = context.getExternalFilesDir(null);
            if (path == null) return "";

            // The filename is appended as given, so any subdirectory it names must already exist
            // or the stream open fails into the catch.
            String filePathName = path.getPath() + "/" + filename;
            File file = new File(filePathName);

            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes JPEG at quality 80; try-with-resources closes the stream even if compress
                // throws.
                bg.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            Log.i("AskFriend", "saveAsExternalFiles using time: "+(System.currentTimeMillis()-start));
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setKeyChar(int index, char c) {
        keyPanelDrawable.setChar(index, c);
    }

    public void setTableItem(int tableId, int wordIndex, int letterIndex, char c) {
        if (tableId < 0 || tableId >= charTableGroupDrawable.tableDrawables.length) return;
        charTableGroupDrawable.tableDrawables[tableId].setTableItem(wordIndex, letterIndex, c);
    }

    public void setTableItemSpecial(int tableId, int wordIndex, int letterIndex) {
        if (tableId < 0 || tableId >= charTableGroupDrawable.tableDrawables.length) return;
        charTableGroupDrawable.tableDrawables[tableId].setTableItemSpecial(wordIndex, letterIndex);
    }
}
