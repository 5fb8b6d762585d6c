// Stand-in for Google Maps (play-services-maps can't be had here): no map is drawn; see the README.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater);
    }

    // a plain view that draws no map; a long press tells the map where it was
    class MapView extends View implements View.OnLongClickListener {
        float x, y;

        MapView(LayoutInflater inflater) {
            super(inflater.getContext());
            setBackgroundColor(Color.rgb(224, 235, 214));
            setOnLongClickListener(this);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x = event.getX();
                y = event.getY();
            }
            return super.onTouchEvent(event);
        }

        @Override
        public boolean onLongClick(View v) {
            map.longPress(x, y, getWidth(), getHeight());
            return true;
        }
    }
}
