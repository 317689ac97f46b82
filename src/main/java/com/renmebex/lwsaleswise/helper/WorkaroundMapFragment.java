/*
 * Puts the map's view inside a FrameLayout subclass that sees every touch before the map does. On
 * a press or a drag, the wrapper asks its parents not to take the gesture and then calls the
 * optional listener. On release, it gives the parents their normal interception back. A caller may
 * register the listener with setListener at any time, and the wrapper reads it on each event.
 */
package com.renmebex.lwsaleswise.helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/* A map that can be dragged inside a ScrollView: while it is touched, the parents don't take the touch over. */
public class WorkaroundMapFragment extends SupportMapFragment {

    /**
     * Optional callback. When it is null, touches still block the parents, but nobody is notified.
     */
    private OnTouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the real map view, and the wrapper is returned in its place, so
        // every touch to the map passes through the wrapper's dispatchTouchEvent first.
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper frameLayout = new TouchableWrapper(inflater.getContext());
        frameLayout.addView(layout);
        return frameLayout;
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    public interface OnTouchListener {
        void onTouch();
    }

    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(android.content.Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                // This flag travels up the whole parent chain, so an enclosing ScrollView stops
                // stealing vertical drags for the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onTouch();
                }
            } else if (action == MotionEvent.ACTION_UP) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            // The event always goes on to the map itself; the wrapper only changes how the parents
            // behave and never consumes anything.
            return super.dispatchTouchEvent(event);
        }
    }
}
