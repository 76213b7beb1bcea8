/*
 * Lets a view report both the start and the end of a long press: the long-click listener sets
 * pressed and calls the first listener, and the touch listener calls the second on release or
 * cancel while pressed is set.
 */
package com.velvebex.ui;

import android.view.MotionEvent;
import android.view.View;

class LongPressGestureRecognizer {
    View view;
    private boolean pressed = false;

    public LongPressGestureRecognizer(View view) {
        this.view = view;
    }

    public void addLongPressListener(final View.OnLongClickListener listener) {
        view.setLongClickable(true);
        view.setOnLongClickListener(v -> {
            pressed = true;
            listener.onLongClick(v);
            // Returning true marks the long click as handled.
            return true;
        });
    }

    public void addLongUnpressListener(View.OnLongClickListener listener) {
        view.setOnTouchListener((unpressedView, event) -> {
            int action = event.getAction();
            // Fires on a release or cancel that ends a long press.
            if (pressed && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                pressed = false;
                listener.onLongClick(unpressedView);
            }
            // Returning false lets the view process the touch itself, which is what detects the
            // long press.
            return false;
        });
    }

}
