/*
 * Ripple view that draws concentric red circles at its centre and, once started, grows and fades
 * them one step per frame. Each ring's alpha and radius are kept as strings at the same index in
 * alphas and radii. onDraw draws, advances, adds and drops rings, then calls invalidate so it
 * redraws continuously.
 */
package com.zenlafen.guards.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenlafen.guards.tools.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class WhatView extends View {

    private Paint paint;
    private int radius = 250;
    private float step = 1.0f;
    private boolean running = false;
    private List<String> alphas = new ArrayList<>();
    private List<String> radii = new ArrayList<>();

    public WhatView(Context context) {
        super(context);
        setup(context);
    }

    public WhatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public WhatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        this.radius = DensityUtil.dp2px(context, 100.0F);
        // The radius grows by radius/255 per frame while alpha falls by 1, so a ring starting at
        // alpha 255 and radius 0 reaches the limit as it fades out; for example, 300 px gives a
        // step of about 1.18.
        this.step = 1.0f * this.radius / 255;

        paint = new Paint();
        // setAlpha for each ring overrides the alpha byte of this colour.
        paint.setColor(0xFF0000);

        // A first ring at alpha 205 and radius 50 is drawn even before start() is called.
        alphas.add("205");
        radii.add("50");
    }

    @Override 
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        setBackgroundColor(Color.TRANSPARENT);

        for (int i = 0; i < alphas.size(); i++) {
            int alpha = Integer.parseInt(alphas.get(i));
            float r = Float.parseFloat(radii.get(i));

            paint.setAlpha(alpha);
            canvas.drawCircle(this.getWidth() / 2, this.getHeight()/2, r, paint);

            // A ring stops changing once it has faded to 0 or reached the limit, but stays in the
            // lists until removed.
            if (running) {
                if (alpha > 0 && r < radius) {
                    alphas.set(i, (--alpha) + "");
                    radii.set(i, (r + step) + "");
                }
            }
        }

        // A new ring starts once the newest one passes a third of the limit (integer division; for
        // example, 300 / 3 = 100).
        if (running && Float.parseFloat(radii.get(radii.size() - 1)) > radius / 3) {
            alphas.add("255");
            radii.add("0");
        }

        // Reaching five rings drops the oldest, so at most four remain after each frame.
        if (running && radii.size() == 5) {
            radii.remove(0);
            alphas.remove(0);
        }

        // Redraws every frame even when not running; the animation speed follows the frame rate,
        // because each draw is one step.
        invalidate();
    }

    public void start() {
        this.running = true;
    }
}
