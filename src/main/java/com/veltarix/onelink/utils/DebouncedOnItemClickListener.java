/*
 * Wraps an item-click listener and forwards a click only when more than one second has passed
 * since the previous click.
 */
package com.veltarix.onelink.utils;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

public class DebouncedOnItemClickListener implements AdapterView.OnItemClickListener {
    private static final long THRESHOLD_MILLIS = 1000L;

    private long lastClickMillis;
    private AdapterView.OnItemClickListener source;

    public DebouncedOnItemClickListener(AdapterView.OnItemClickListener source) {
        this.source = source;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickMillis > THRESHOLD_MILLIS) {
            source.onItemClick(adapterView, view, position, id);
        }
        // Updated on dropped clicks too, so steady tapping keeps extending the window: clicks at
        // 0, 600 and 1200 ms forward only the first, since 1200 - 600 = 600.
        lastClickMillis = now;
    }
}
