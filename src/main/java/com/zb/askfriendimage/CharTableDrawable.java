/*
 * Holds one column of words as char arrays and draws them row by row as square keys through the
 * shared ImageStyle. Each word starts filled with '?'. addWord creates the rows, setTableItem
 * writes letters, and setTableItemSpecial turns still-unknown cells into '#'. The group drawable
 * reads getMaxWordLen, getWordCount and getIntervalY to choose the key size and row gap, then
 * calls draw.
 */
package com.zb.askfriendimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zb.askfriendimage.style.ImageStyle;

import java.util.ArrayList;
import java.util.Arrays;

public class CharTableDrawable {
    // 单词表，假设为'?'为一个特例字符
    private final ArrayList<char[]> table = new ArrayList<>();

    private final Context context;
    private final ImageStyle imageStyle;

    public CharTableDrawable(Context context, ImageStyle imageStyle) {
        this.context = context;
        this.imageStyle = imageStyle;
    }

    public void addWord(int wordLen) {
        // A zero or negative length adds nothing, so no empty rows exist.
        if (wordLen <= 0) return;
        char[] word = new char[wordLen];
        Arrays.fill(word, '?');
        table.add(word);
    }

    /**
     * Rows start at rect.top and step down by keySize plus intervalY. In centre mode each row is
     * centred on rect.centerX; otherwise it starts at rect.left. For example, keySize 40, a
     * 5-letter word and centerX 300 put the first key's left edge at 200.
     */
    public void draw(Canvas canvas, Rect rect, float keySize, float intervalY, boolean center) {
        if (table.size() == 0) return;

        RectF key = new RectF();
        key.set(0, 0, keySize, keySize);
        key.offsetTo(0, rect.top);
        for (char[] word : table) {
            if (center) {
                key.offsetTo(rect.centerX() - word.length * keySize / 2, key.top);
            } else {
                key.offsetTo(rect.left, key.top);
            }
            for (char letter : word) {
                imageStyle.drawTableKey(context, canvas, key, letter);
                key.offsetTo(key.left + keySize, key.top);
            }
            // Only the vertical move matters here; the x of 0 is replaced at the start of the next
            // row.
            key.offsetTo(0, key.top + keySize + intervalY);
        }
    }

    /**
     * Spreads leftover height evenly between rows. With height 500, keySize 100 and 3 rows, 200 is
     * left over, giving a gap of 100. One row, or rows that already fill the height, give 0.
     */
    public float getIntervalY(float height, float keySize) {
        float intervalY = 0;
        if (table.size() > 1) {
            float fixHeight = height - keySize * table.size();
            if (fixHeight > 0) {
                intervalY = fixHeight / (table.size() - 1);
            }
        }
        return intervalY;
    }

    public int getMaxWordLen() {
        int len = 0;
        for (char[] word : table) {
            if (len < word.length)
                len = word.length;
        }
        return len;
    }

    public int getWordCount() {
        return table.size();
    }

    public void setTableItem(int wordIndex, int letterIndex, char c) {
        // A wordIndex past the last row or a letterIndex outside the word leaves the table
        // unchanged.
        if (wordIndex >= table.size()) return;
        char[] word = table.get(wordIndex);
        if (letterIndex >= word.length || letterIndex < 0) return;
        word[letterIndex] = c;
    }

    public void setTableItemSpecial(int wordIndex, int letterIndex) {
        if (wordIndex >= table.size()) return;
        char[] word = table.get(wordIndex);
        if (letterIndex >= word.length || letterIndex < 0) return;

        // Only a '?' cell becomes '#', so marking a cell special never overwrites a letter already
        // set.
        if (word[letterIndex] == '?')
            word[letterIndex] = '#';
    }
}
