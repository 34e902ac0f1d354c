/*
 * Lets the user drag a floating action button within its parent. A press is recorded, and movement
 * beyond the system touch slop turns it into a drag that moves the view. The release of a drag is
 * consumed so no click fires, while short movements go through normal button handling.
 */
package com.dralenia.wlhy.vhc.common.widget;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Floating action button the user can drag inside its parent. A drag is not reported as a click.
 */
public class DragFloatActionButton extends FloatingActionButton {

    /**
     * Density-scaled distance a finger may wander before a press becomes a drag.
     */
    private final int touchSlop;
    /**
     * Raw screen coordinates of the press, plus the gap from finger to view, so the view holds its
     * place under the finger.
     */
    private float downX, downY, offsetX, offsetY;
    private boolean dragging;

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                // getX includes translation, so the offset is taken from where the view is
                // actually drawn.
                offsetX = getX() - downX;
                offsetY = getY() - downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is measured from the press point, e.g. 3 px right and 4 px down is 5
                // px.
                if (!dragging && Math.hypot(ev.getRawX() - downX, ev.getRawY() - downY) > touchSlop) {
                    dragging = true;
                    // Clears the pressed look that super set on the down event.
                    setPressed(false);
                }
                if (dragging) {
                    View parent = (View) getParent();
                    // Clamped to 0 through parent width minus own width, e.g. a parent 1080 wide
                    // and a button 168 wide allow 0 through 912. The parent must be a View.
                    setX(Math.max(0, Math.min(ev.getRawX() + offsetX, parent.getWidth() - getWidth())));
                    setY(Math.max(0, Math.min(ev.getRawY() + offsetY, parent.getHeight() - getHeight())));
                    // Drag moves are consumed, so super never sees them.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setPressed(false);
                    // Consuming the up event keeps super from performing a click after a drag.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
