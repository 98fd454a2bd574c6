package com.dd.processbutton.iml;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that shows the progress of an action behind its children: 0 is idle (nothing
 * drawn), 1..99 is in progress (a bar filling that share of the width), 100 is done (the full
 * width in the done colour).
 */
public class ActionProcessLinearLayout extends LinearLayout {
    private static final int MAX_PROGRESS = 100;
    private static final int COLOR_PROGRESS = Color.rgb(0x42, 0xA5, 0xF5);
    private static final int COLOR_DONE = Color.rgb(0x66, 0xBB, 0x6A);

    private final Paint paint = new Paint();
    private int progress;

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

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress == 0) return;
        paint.setColor(progress == MAX_PROGRESS ? COLOR_DONE : COLOR_PROGRESS);
        canvas.drawRect(0, 0, getWidth() * progress / (float) MAX_PROGRESS, getHeight(), paint);
    }
}
