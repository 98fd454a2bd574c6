package com.dd.processbutton.iml;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that shows the progress of an action behind its children: 0 is idle (nothing
 * drawn), 1..99 is in progress (a bar filling that share of the width; the layout is disabled and
 * not clickable), 100 is done (the full width in the done colour).
 */
public class ActionProcessLinearLayout extends LinearLayout {
    private static final int MAX_PROGRESS = 100;
    private static final int COLOR_PROGRESS = Color.rgb(0x42, 0xA5, 0xF5);
    private static final int COLOR_DONE = Color.rgb(0x66, 0xBB, 0x6A);

    private final Paint paint = new Paint();
    private int progress;
    private boolean wasClickable;

    public ActionProcessLinearLayout(Context context) {
        super(context);
        init();
    }

    public ActionProcessLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        boolean wasInProgress = isInProgress(this.progress);
        this.progress = progress;
        if (isInProgress(progress) && !wasInProgress) {
            wasClickable = isClickable();
            setClickable(false);
            setEnabled(false);
        } else if (!isInProgress(progress) && wasInProgress) {
            setClickable(wasClickable);
            setEnabled(true);
        }
        invalidate();
    }

    private static boolean isInProgress(int progress) {
        return progress > 0 && progress < MAX_PROGRESS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress == 0) return;
        paint.setColor(progress == MAX_PROGRESS ? COLOR_DONE : COLOR_PROGRESS);
        canvas.drawRect(0, 0, getWidth() * progress / (float) MAX_PROGRESS, getHeight(), paint);
    }
}
