/*
 * Watches every touch on its way to its children and calls the move listener when a finger lifts
 * more than 200 ms after it went down. It never changes how the touch is dispatched.
 */
package com.syvotor.custom.map.layout;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {

    private CustomMapMoveListener mMapMoveListener;
    /**
     * Uptime of the most recent ACTION_DOWN; it starts at 0.
     */
    private long lastTouched = 0;
    private static final long SCROLL_TIME = 200L; //milliseconds

    public interface CustomMapMoveListener {
        void onMapMoved();
    }

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public void setMapMoveListener(CustomMapMoveListener listener){
        this.mMapMoveListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouched = SystemClock.uptimeMillis();
                break;

            case MotionEvent.ACTION_UP:
                final long now = SystemClock.uptimeMillis();
                // With down at 1000 ms and up at 1150 ms, 150 is not over 200, so there is no
                // call. Up at 1300 gives 300 and calls the listener. Exactly 200 does not.
                if (now - lastTouched > SCROLL_TIME) {
                    try {
                        if(mMapMoveListener != null){
                            mMapMoveListener.onMapMoved();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }

        // Every action, including ones handled above, is passed on and its result returned, so the
        // children still receive and consume the touch.
        return super.dispatchTouchEvent(ev);
    }
}
