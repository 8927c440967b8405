/*
 * Contract for a visual theme that paints letter tiles, a title and a QR caption onto a mutable
 * background bitmap, and reports where its table and key panel areas sit.
 */
package com.zb.askfriendimage.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public interface ImageStyle {
    void drawTableKey(Context context, Canvas canvas, RectF keyRect, char key);
    void drawPanelKey(Context context, Canvas canvas, RectF keyRect, char key);
    void drawText(Canvas canvas, String titleText, String qrCodeText);
    Bitmap getMutableBackgroundImage(Context context);
    Rect getTableRect();
    Rect getKeyRect();
}
