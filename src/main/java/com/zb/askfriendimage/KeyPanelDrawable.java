/*
 * Draws a ring of keys evenly spaced on a circle centred in the given rectangle, one per slot in
 * chars. Slots start as spaces, are filled by setChar, and each is drawn through
 * ImageStyle.drawPanelKey.
 */
package com.zb.askfriendimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zb.askfriendimage.style.ImageStyle;

import java.util.Arrays;

public class KeyPanelDrawable {
    //按顺序填入, 0刚好指向surface顶端,顺时针增加
    private final char[] chars;
    private final ImageStyle imageStyle;
    private final Context context;

    public KeyPanelDrawable(Context context, ImageStyle imageStyle, int keyCount) {
        this.context = context;
        chars = new char[keyCount];
        Arrays.fill(chars, ' ');
        this.imageStyle = imageStyle;
    }

    public void draw(Canvas canvas, Rect rect) {
        int outRadius = Math.min(rect.width(), rect.height()) / 2;
        Rect out = new Rect(rect.centerX() - outRadius,
                rect.centerY() - outRadius,
                rect.centerX() + outRadius,
                rect.centerY() + outRadius);
        // Each key's radius is a quarter of the outer radius, and key centres sit that far inside
        // it, so the keys reach the edge of the square. For example, a 400x300 rect gives
        // outRadius 150, r 37, and centres 113 from the middle.
        int r = outRadius / 4;
        int drawKeyRadius = outRadius - r;
        RectF rectF = new RectF();
        for (int i = 0; i < chars.length; ++i) {
            // Angles start at the top and grow clockwise: sin gives x, and -cos gives y because
            // screen y grows downward. Four keys land top, right, bottom, left.
            double rad = i * Math.PI * 2 / chars.length;
            double x = Math.sin(rad) * drawKeyRadius + out.centerX();
            double y = -Math.cos(rad) * drawKeyRadius + out.centerY();
            int cx = (int) x;
            int cy = (int) y;
            rectF.set(cx - r, cy - r,
                    cx + r, cy + r);
            imageStyle.drawPanelKey(context, canvas, rectF, chars[i]);
        }
    }

    /**
     * 设置字符
     */
    public void setChar(int index, char c) {
        // An out-of-range index is ignored, leaving all slots unchanged.
        if (index >= chars.length || index < 0) return;
        chars[index] = c;
    }
}
