/*
 * Draws the universe theme with paints and two drawables decoded on first use. Table tiles become
 * rounded blocks, either outlined or filled. Panel keys are a stretched background image with the
 * letter on top. Text is centred vertically using font metrics. The paints, the scratch rects and
 * the cached bitmaps are mutable instance fields reused by every draw call. The layout rectangles
 * are fixed in the constructor, and getTableRect and getKeyRect hand out those same Rect objects
 * rather than copies.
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

import com.zb.askfriendimage.R;

public class UniverseImageStyle implements ImageStyle {
    /**
     * Bitmap filtering smooths the images when a source bitmap is stretched into a differently
     * sized tile rect.
     */
    private Paint bitmapPaint = new Paint();
    /**
     * Shared by the title and the QR caption, so each of those draws sets its own colour and size
     * first instead of relying on what the other left behind.
     */
    private Paint textPaint = new Paint();
    private final Paint keyCharPaint = new Paint();
    private final Paint notFoundBlockPaint = new Paint();
    private final Paint foundBlockPaint = new Paint();

    /**
     * Decoded on first use by drawTableKey and then kept for the life of the instance.
     */
    private Bitmap specialImage = null;
    private Bitmap keyPanelItemImage = null;

    /**
     * Scratch objects overwritten on each draw call, so no new rect is allocated per tile.
     */
    private Rect src = new Rect();
    private RectF rectFTool = new RectF();

    private Rect tableRect;
    private Rect keyRect;
    private Rect qrCodeRect;
    private Point titleTextCenter;

    /**
     * Both values are divisors of the tile width, not pixel sizes: the inset is width/20 and the
     * corner radius is width/8. For a 40px tile that gives a 2px inset and 5px corners.
     */
    private static final int BLOCK_INTERVAL = 20;
    private static final int BLOCK_RADIUS = 8;

    public UniverseImageStyle() {
        // Fixed rectangles in the background bitmap's pixel space; the QR rect's width of 120 is
        // the limit the caption is shrunk to fit.
        tableRect = new Rect(140, 210, 560, 490);
        keyRect = new Rect(630, 190, 960, 520);
        qrCodeRect = new Rect(940, 20, 1060, 140);
        titleTextCenter = new Point(540, 150);

        keyCharPaint.setColor(Color.WHITE);
        keyCharPaint.setTextAlign(Paint.Align.CENTER);
        keyCharPaint.setAntiAlias(true);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        notFoundBlockPaint.setColor(0x72FFFFFF);
        notFoundBlockPaint.setStyle(Paint.Style.STROKE);
        notFoundBlockPaint.setStrokeWidth(2f);
        notFoundBlockPaint.setAntiAlias(true);

        foundBlockPaint.setColor(0xFF03A9F4);
        foundBlockPaint.setAntiAlias(true);
    }

    /**
     * Puts the middle of the glyph box at y. Ascent is negative, so (descent - ascent)/2 - descent
     * moves the baseline down by half the text height minus the descent. For example, ascent -20
     * and descent 5 give 12.5 - 5 = 7.5.
     */
    private static void drawCenterText(Canvas canvas, float x, float y, String text, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        final float fontCenterY = (fm.descent - fm.ascent) / 2 - fm.descent;
        canvas.drawText(text, x, y + fontCenterY, paint);
    }

    /**
     * Centres one char in a rect using metrics the caller fetched after setting the text size.
     * Here the halving is integer division on int metrics: ascent -19 and descent 5 give 12 - 5 =
     * 7.
     */
    private static void drawCenterText(Canvas canvas, RectF container, Paint.FontMetricsInt fm, char text, Paint paint) {
        float baseline = container.centerY() + (fm.descent - fm.ascent) / 2 - fm.descent;
        canvas.drawText(text + "", container.centerX(), baseline, paint);
    }

    /**
     * Tries size 22 first. If the caption is wider than the QR rect, it steps down one size at a
     * time until the text fits, stopping at size 1 even if it still overflows. textPaint is left
     * at the chosen size.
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
        // Centred horizontally on the QR rect at a fixed y of 152, just below the rect's bottom
        // edge at 140.
        drawCenterText(canvas, qrCodeRect.centerX(), 152, qrcodeText, textPaint);
    }

    private void drawTitleText(Canvas canvas, String titleText) {
        textPaint.setColor(0xFF00AAFF);
        textPaint.setTextSize(36);
        // Uses the plain drawText, so titleTextCenter.y is the baseline rather than the vertical
        // centre; only x is centred, through the paint's CENTER alignment.
        canvas.drawText(titleText, titleTextCenter.x, titleTextCenter.y, textPaint);
    }


    /**
     * The keyRect parameter shadows the field of the same name. '?' draws an empty outline, '#'
     * draws the outline plus the star image, and any other char draws a filled block with the
     * letter centred. A 60px tile gets a 3px inset, 7.5px corners and a text size of 48.
     */
    public void drawTableKey(Context context, Canvas canvas, RectF keyRect, char key) {
        final float keyWidth = keyRect.width();
        float radius = keyWidth / BLOCK_RADIUS;
        float gap = keyWidth / BLOCK_INTERVAL;
        rectFTool.set(keyRect.left + gap, keyRect.top + gap, keyRect.right - gap, keyRect.bottom - gap);
        // The size must be set before the metrics are read, or the centring would use the previous
        // tile's metrics.
        keyCharPaint.setTextSize(keyWidth * 0.8f);
        Paint.FontMetricsInt fontMetricsInt = keyCharPaint.getFontMetricsInt();

        if (key == '?') {
            canvas.drawRoundRect(rectFTool, radius, radius, notFoundBlockPaint);
        } else if (key == '#') {
            if (specialImage == null) {
                specialImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ask_friend_universe_special_star);
            }
            canvas.drawRoundRect(rectFTool, radius, radius, notFoundBlockPaint);
            // The source rect covers the whole image, so it is scaled to fill the inset block.
            src.set(0, 0, specialImage.getWidth(), specialImage.getHeight());
            canvas.drawBitmap(specialImage, src, rectFTool, bitmapPaint);
        } else {
            canvas.drawRoundRect(rectFTool, radius, radius, foundBlockPaint);
            drawCenterText(canvas, rectFTool, fontMetricsInt, key, keyCharPaint);
        }
    }

    /**
     * Stretches the key background over the full rect with no inset, then centres the letter at
     * 80% of the rect width using the float-metrics helper.
     */
    public void drawPanelKey(Context context, Canvas canvas, RectF keyRect, char key) {
        keyCharPaint.setTextSize(keyRect.width() * 0.8f);
        if (keyPanelItemImage == null) {
            keyPanelItemImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ask_friend_universe_key_bg);
        }
        src.set(0, 0, keyPanelItemImage.getWidth(), keyPanelItemImage.getHeight());
        canvas.drawBitmap(keyPanelItemImage, src, keyRect, bitmapPaint);
        drawCenterText(canvas, keyRect.centerX(), keyRect.centerY(), Character.toString(key), keyCharPaint);
    }

    public void drawText(Canvas canvas, String titleText, String qrCodeText) {
        drawQRCodeText(canvas, qrCodeText);
        drawTitleText(canvas, titleText);
    }

    /**
     * Decodes a new bitmap on every call. inMutable is what allows a Canvas to be created over the
     * returned bitmap for drawing.
     */
    public Bitmap getMutableBackgroundImage(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ask_friend_universe_bg, options);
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
