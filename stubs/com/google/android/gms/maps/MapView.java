// Stand-in for the maps library's MapView: a plain view whose map lives in memory (no drawing).
// Its helper b creates the delegate on the first lifecycle step; a tap hands the point under it
// to the map's click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import e.e.a.b.d.c_2;
import e.e.a.b.h.d_2;
import e.e.a.b.h.f.MapViewDelegate;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    public final b_2 b;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        b = new b_2();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (b.a == null || ((a_2) b.a).b.map == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // the offset from the view's centre, in density-independent pixels
            float density = getResources().getDisplayMetrics().density;
            ((a_2) b.a).b.map.tap((event.getX() - getWidth() / 2f) / density,
                    (event.getY() - getHeight() / 2f) / density);
        }
        return true;
    }

    /** The view's lifecycle delegate, over the map view delegate b. */
    public static class a_2 implements c_2 {
        public final MapViewDelegate b;

        public a_2(MapViewDelegate delegate) {
            this.b = delegate;
        }

        @Override
        public void onCreate(Bundle bundle) {
            b.create();
        }

        @Override
        public void onStart() {
            b.started = true;
        }
    }

    /** The deferred lifecycle helper; i holds ready callbacks asked for before the delegate existed. */
    public static class b_2 extends e.e.a.b.d.a_2 {
        public final List<d_2> i = new ArrayList<>();

        @Override
        public c_2 createDelegate() {
            a_2 delegate = new a_2(new MapViewDelegate());
            for (d_2 callback : i) {
                try {
                    delegate.b.L(new e.e.a.b.h.i_2(callback));
                } catch (RemoteException e) {
                    throw new e.e.a.b.h.g.d_2(e);
                }
            }
            i.clear();
            return delegate;
        }
    }
}
