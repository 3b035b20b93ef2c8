package com.lanlelix.zcleaner.tool;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for image buttons: the button dims while it is held. Returns false, so the
 * view's own handling still fires the click.
 */
public class MyOnTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            view.setAlpha(0.5f);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.setAlpha(1f);
        }
        return false;
    }
}
