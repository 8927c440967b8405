/*
 * Draws the wood theme by copying per-letter bitmaps obtained from CharKeyImageModel instead of
 * painting shapes. Title and QR caption use the same centring and shrink-to-fit logic as the
 * universe theme, with a different title colour. The layout rects are fixed at construction. Each
 * panel key gets a random tilt, so two renders of the same keys differ.
 */
package com.zb.askfriendimage.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zb.askfriendimage.CharKeyImageModel;
import com.zb.askfriendimage.R;

public class WoodImageStyle implements ImageStyle {

    /**
     * Filtering smooths letter bitmaps when they are scaled into tile rects.
     */
    private Paint bitmapPaint = new Paint();
    /**
     * Shared by the title and the caption; each sets colour and size before drawing.
     */
    private Paint textPaint = new Paint();
    /**
     * Reused for every blit, sized to the current source bitmap each time.
     */
    private Rect src = new Rect();

    private Rect tableRect;
    private Rect keyRect;
    private Rect qrCodeRect;
    private Point titleTextCenter;

    public WoodImageStyle() {
        // Pixel coordinates on the wood background, offset slightly from the universe layout.
        tableRect = new Rect(160, 225, 560, 480);
        keyRect = new Rect(650, 205, 965, 520);
        qrCodeRect = new Rect(940, 20, 1060, 140);
        titleTextCenter = new Point(540, 150);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }


    /**
     * Shifts the baseline by half the glyph height minus the descent, so y is the visual middle of
     * the text.
     */
    private static void drawCenterText(Canvas canvas, float x, float y, String text, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        final float fontCenterY = (fm.descent - fm.ascent) / 2 - fm.descent;
        canvas.drawText(text, x, y + fontCenterY, paint);
    }

    /**
     * Starts at size 22 and shrinks one step at a time until the caption fits the 120px QR width,
     * or until it reaches size 1.
     */
    private void drawQRCodeText(Canvas canvas, String qrcodeText) {
        textPaint.setColor(Color.WHITE);
        int initialSize = 22;
        textPaint.setTextSize(initialSize);
        int maxWidth = qrCodeRect.width();
        float width = textPaint.measureText(qrcodeText);
        if (width > maxWidth) {
            for (int i = initialSize; i >= 1; --i) {
                textPaint.setTextSize(i);
                width = textPaint.measureText(qrcodeText);
                if (width <= maxWidth) {
                    break;
                }
            }


        }
        drawCenterText(canvas, qrCodeRect.centerX(), 152, qrcodeText, textPaint);
    }

    private void drawTitleText(Canvas canvas, String titleText) {
        textPaint.setColor(0xFFD2FF4D);
        textPaint.setTextSize(36);
        canvas.drawText(titleText, titleTextCenter.x, titleTextCenter.y, textPaint);
    }


    /**
     * Stretches the letter's bitmap over the whole tile. When no bitmap comes back for the char,
     * the tile is left blank.
     */
    public void drawTableKey(Context context, Canvas canvas, RectF keyRect, char key) {
        Bitmap bitmap = CharKeyImageModel.getCharKeyBitmap(context, key);
        if (bitmap == null) {
            return;
        }
        src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, src, keyRect, bitmapPaint);
    }

    public void drawPanelKey(Context context, Canvas canvas, RectF keyRect, char key) {
        Bitmap bitmap = CharKeyImageModel.getCharKeyBitmap(context, key);
        if (bitmap == null) {
            return;
        }
        src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // save and restore bracket the transform, so the rotation and scale apply only to this key
        // and not to later draws on the same canvas.
        canvas.save();
        // Math.random() is in [0,1), so the angle is in [-30, 30) degrees about the key's centre.
        // A value of 0.25 gives -15.
        canvas.rotate((float) Math.random() * 60 - 30, keyRect.centerX(), keyRect.centerY());
        // Scaling by 1.1 about the centre makes the key overflow its rect by 5% on each side.
        canvas.scale(1.1f, 1.1f, keyRect.centerX(), keyRect.centerY());
        canvas.drawBitmap(bitmap, src, keyRect, bitmapPaint);
        canvas.restore();
    }

    public void drawText(Canvas canvas, String titleText, String qrCodeText) {
        drawQRCodeText(canvas, qrCodeText);
        drawTitleText(canvas, titleText);
    }

    /**
     * Returns a new mutable decode on each call, so the caller can draw onto it.
     */
    public Bitmap getMutableBackgroundImage(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ask_friend_wood_bg, options);
    }

    @Override
    public Rect getTableRect() {
        return tableRect;
    }

    @Override
    public Rect getKeyRect() {
        return keyRect;
    }
}
