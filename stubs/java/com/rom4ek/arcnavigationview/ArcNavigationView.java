// Stand-in for the unserved library ArcNavigationView (com.rom4ek): a NavigationView whose free
// (right) edge is drawn as an arc bulging outwards; everything outside the arc is clipped away.
package com.rom4ek.arcnavigationview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.navigation.NavigationView;

public class ArcNavigationView extends NavigationView {
    private static final float ARC_DP = 24;
    private final Path arc = new Path();

    public ArcNavigationView(Context context) {
        super(context);
    }

    public ArcNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The straight right edge stops ARC_DP short of the view's edge; a quadratic curve through
     * the middle of the right edge joins its two ends.
     * setConvexPath is deprecated from API 30, but setPath needs API 30.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float depth = Math.min(ARC_DP * getResources().getDisplayMetrics().density, w / 2f);
        arc.reset();
        arc.moveTo(0, 0);
        arc.lineTo(w - depth, 0);
        arc.quadTo(w + depth, h / 2f, w - depth, h);
        arc.lineTo(0, h);
        arc.close();
        // The elevation shadow follows the arc too, not the rectangle.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setConvexPath(arc);
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        int saved = canvas.save();
        canvas.clipPath(arc);
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
