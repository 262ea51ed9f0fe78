/*
 * Tracks a single downward pull that opens the layout. onInterceptTouchEvent records where a touch
 * begins and asks every denier. Once the finger moves down past the touch slop, it reveals the
 * under view and claims the gesture. From then on, onTouchEvent moves the surface by the pull,
 * clamped to the open distance, and on release either pins it open or calls close. While open,
 * both handlers ignore touches, so only close() brings the surface back.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.solrafen.snappii.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout whose top view (the surface, its last child) is pulled down to open it, showing the
 * view under it (its first child, hidden while closed); pulled past half the open distance it
 * opens, else it springs back. Listeners hear each step; a denier can refuse a pull as it starts.
 */
public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    public interface SwipeDenier {
        boolean shouldDenySwipe(MotionEvent event);
    }

    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final List<SwipeDenier> swipeDeniers = new ArrayList<>();
    private final int touchSlop;
    private boolean swipeEnabled = true;
    /**
     * Reset on each ACTION_DOWN; true when any denier refused, which blocks interception for the
     * rest of that gesture.
     */
    private boolean denied;
    /**
     * While true the layout ignores touches entirely; only close() clears it.
     */
    private boolean open;
    private float downY;
    /**
     * Current pull in pixels, from 0 to the open distance; close() does nothing when this is 0 and
     * the layout is not open.
     */
    private int offset;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void addSwipeDenier(SwipeDenier denier) {
        swipeDeniers.add(denier);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * The last child is drawn on top, so it is the one that moves.
     */
    private View getSurface() {
        return getChildAt(getChildCount() - 1);
    }

    private void showUnderSurface(boolean show) {
        if (getChildCount() > 1) {
            getChildAt(0).setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * 64 dp in this device's pixels; release opens the layout only past half of it.
     */
    private int getOpenDistance() {
        return Utils.getPixelsFromDp(getContext(), 64);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled || open) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            denied = false;
            for (SwipeDenier denier : swipeDeniers) {
                // With |= a single refusing denier is enough, yet every denier is still asked.
                denied |= denier.shouldDenySwipe(event);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !denied && event.getY() - downY > touchSlop) {
            showUnderSurface(true);
            for (SwipeListener listener : swipeListeners) {
                listener.onStartOpen(this);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || open) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Example: with an open distance of 128 px, a 200 px pull clamps to 128 and an
                // upward pull gives 0.
                offset = (int) Math.max(0, Math.min(event.getY() - downY, getOpenDistance()));
                getSurface().setTranslationY(offset);
                for (SwipeListener listener : swipeListeners) {
                    listener.onUpdate(this, 0, offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (SwipeListener listener : swipeListeners) {
                    listener.onHandRelease(this, 0, 0);
                }
                // With 128 px the threshold is 64, so an offset of 64 springs back and 65 opens.
                if (offset > getOpenDistance() / 2) {
                    open = true;
                    getSurface().setTranslationY(getOpenDistance());
                    for (SwipeListener listener : swipeListeners) {
                        listener.onOpen(this);
                    }
                } else {
                    close();
                }
                return true;
            default:
                // Every other action is claimed too, so the gesture stays with this layout.
                return true;
        }
    }

    /**
     * Puts the surface back; listeners hear it only when it was pulled.
     */
    public void close() {
        // Closed and unpulled means nothing to undo, so listeners hear no close.
        if (!open && offset == 0) {
            return;
        }
        for (SwipeListener listener : swipeListeners) {
            listener.onStartClose(this);
        }
        open = false;
        offset = 0;
        getSurface().setTranslationY(0);
        showUnderSurface(false);
        for (SwipeListener listener : swipeListeners) {
            listener.onClose(this);
        }
    }
}
