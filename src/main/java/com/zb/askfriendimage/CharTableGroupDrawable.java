/*
 * Lays out several CharTableDrawable columns side by side in one rectangle, all with one key size
 * and one row gap. getKeySize derives these from every table. draw then gives each table a width
 * slice proportional to its longest word, with half a key between slices.
 */
package com.zb.askfriendimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.zb.askfriendimage.style.ImageStyle;

public class CharTableGroupDrawable {

    public final CharTableDrawable[] tableDrawables;

    public CharTableGroupDrawable(Context context, ImageStyle imageStyle, int count) {
        tableDrawables = new CharTableDrawable[count];
        for (int i = 0; i < count; ++i) {
            tableDrawables[i] = new CharTableDrawable(context, imageStyle);
        }
    }

    /**
     * The key size is the smaller of two limits: height divided by the largest word count, and
     * width divided by the summed longest-word lengths plus half a key per gap. For example,
     * longest words 4 and 6, a 500x400 rect and at most 5 words give min(80, 500/10.5) ≈ 47.6.
     */
    private float[] getKeySize(Rect rect) {
        float[] values = new float[4];
        //0:keySize; 1:maxWordCount, 2:allMaxWordLen; 3:minIntervalY
        values[2] = 0;
        int maxWordCount = 0;
        for (CharTableDrawable table : tableDrawables) {
            values[2] += table.getMaxWordLen();
            if (table.getWordCount() > maxWordCount) {
                maxWordCount = table.getWordCount();
                values[1] = maxWordCount;
            }
        }

        //高度最多的宽度中的横向最长的决定字母大小
        values[0] = Math.min((float) rect.height() / maxWordCount,
                rect.width() / (values[2] + tableDrawables.length * 0.5f - 0.5f));

        values[1] = maxWordCount;

        // -1 marks the gap as unset; the smallest gap over all tables is kept so every column uses
        // the same row spacing.
        values[3] = -1;
        for(CharTableDrawable table : tableDrawables) {
            float intervalY = table.getIntervalY(rect.height(), values[0]);
            if (values[3] < 0 || values[3] > intervalY)
                values[3] = intervalY;
        }
        return values;
    }

    public void draw(Canvas canvas, Rect rect) {
        if (tableDrawables.length <= 0) return;
        float[] values = getKeySize(rect);
        Rect newRect = new Rect(rect);

        for (CharTableDrawable table : tableDrawables) {
            // The width minus the half-key gaps is split by longest-word share. Continuing the
            // example, (500 - 23.8) * 4 / 10 ≈ 190 for the first table.
            int width = (int) ((rect.width() - (tableDrawables.length - 1) * values[0] / 2) *
                    table.getMaxWordLen() / values[2]);
            newRect.set(newRect.left, newRect.top, newRect.left + width, newRect.bottom);


            // Rows are centred only when there is a single table; with several tables each column
            // is left-aligned in its slice.
            table.draw(canvas, newRect, values[0], values[3], tableDrawables.length == 1);
            // Advances by the slice width plus half a key, matching the gap the width formula
            // reserved.
            newRect.offset(newRect.width() + (int) (values[0] / 2), 0);
        }
    }
}
