/*
 * A frame layout that strokes a rectangular border just inside its own bounds and lets
 * measureResolver rewrite the measure specs it receives. At layout time it stretches itself to its
 * parent's measured size. The constructor builds the paint once; onDraw reuses it and setColor
 * edits it in place. Each touch event is passed to DetectTouchUtils.viewOnTouch before the normal
 * frame-layout dispatch.
 */
package com.yandex.mobile.ads.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public final class ll extends FrameLayout {

    private final i10 displayUtils;

    /**
     * Distance of the border rectangle from every edge. A STROKE paint straddles its path, so the
     * inset pulls the line inward and keeps it from being clipped at the view bounds.
     */
    private final int borderInset;
    private final Paint borderPaint;

    private final qu0 measureResolver;

    public ll(
            final Context context,
            final i10 displayUtils,
            final qu0 measureResolver) {
        super(context);
        this.displayUtils = displayUtils;
        this.measureResolver = measureResolver;
        borderInset = i10.a(context, 0.5f);
        borderPaint = new Paint();
        // Must run after borderPaint is assigned, because setupPaint configures that object.
        setupPaint(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The touch is only reported here; dispatch and its return value are still left to
        // FrameLayout.
        DetectTouchUtils.viewOnTouch("com.yandex.mobile.ads", this, motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    private void setupPaint(final Context context) {
        final int borderWidth = i10.a(context, 1.0f);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(Color.RED);

        // The view takes neither clicks nor focus itself. setWillNotDraw(false) matters because a
        // FrameLayout otherwise skips onDraw, and the border would never appear.
        setClickable(false);
        setFocusable(false);
        setWillNotDraw(false);
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();

        // The rectangle runs from the inset to the size minus the inset. For example, a 100x50
        // view with an inset of 2 draws from (2,2) to (98,48).
        canvas.drawRect(borderInset, borderInset, width - borderInset, height - borderInset,
                borderPaint);
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The resolver's result replaces both incoming specs; its a and b fields go to the
        // superclass as the width and height specs.
        final qu0.a_2 measuredSize =
                measureResolver.a(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(measuredSize.a, measuredSize.b);
    }

    public final void setColor(final int color) {
        // Setting the current colour again is a no-op, so it triggers no layout pass.
        if (borderPaint.getColor() != color) {
            borderPaint.setColor(color);
            requestLayout();
        }
    }

    @Override
    public final void onLayout(final boolean changed, final int left, final int top,
                               final int right, final int bottom) {
        // With a View parent, the bounds passed in are ignored. The view pins itself to (0,0) and
        // the parent's measured width and height, and lays its children out in that box. Otherwise
        // the normal bounds are used.
        if (getParent() instanceof View) {
            final View parent = (View) getParent();
            final int parentWidth = parent.getMeasuredWidth();
            final int parentHeight = parent.getMeasuredHeight();

            setLeft(0);
            setTop(0);
            setRight(parentWidth);
            setBottom(parentHeight);

            super.onLayout(changed, 0, 0, parentWidth, parentHeight);
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }
}
