/*
 * Draws a horizontal bar whose length is level out of maxLevel of the measured width, in the
 * colour from colorHex, with a stroke about 20 dp thick. The constructor reads screen metrics,
 * onMeasure stores the size the parent grants, and onDraw reads level on every redraw, so a caller
 * sets level and then invalidates the view.
 */
package com.minevan.multitrackplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class LevelMeterView extends View {

    // set by caller after construction
    int level = 0;      // 0..maxLevel
    int maxLevel = 30;

    float density = 1;
    int width  = 100, height = 10;
    int screenWidth = 1080;
    int maxHeight   = 1080;
    int strokeWidth = 1;
    String colorHex = "FF2222";

    public LevelMeterView(Context context) {
        super(context);
        try {
            density     = getContext().getResources().getDisplayMetrics().density;
            screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            // Rounds 20 dp to whole pixels; at density 2.75 this is (int)(55 + 0.5) = 55.
            strokeWidth = (int)(density * 20 + 0.5f);
        } catch (Exception e) {}
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            Paint paint = new Paint();
            // colorHex holds hex digits without the leading '#'; a value parseColor rejects
            // throws, and the catch skips the draw.
            paint.setColor(Color.parseColor("#" + colorHex));
            paint.setStrokeWidth(strokeWidth);
            // Scale level proportionally to widget width, capped at the width.
            int barWidth = (int)(level * ((double)width / maxLevel));
            if (barWidth > width) barWidth = width;
            canvas.drawLine(0, 0, barWidth, 0, paint);
        } catch (Exception e) {}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Sizes are taken from the specs whatever their mode, and width is what onDraw scales
            // against.
            width  = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
        } catch (Exception e) {}
    }
}
