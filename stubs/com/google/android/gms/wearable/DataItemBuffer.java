/*
 * Stand-in for Google Play services' DataItemBuffer (see DataLayer.java).
 */
package com.google.android.gms.wearable;

import java.util.List;

public class DataItemBuffer {
    private final List<DataItem> items;

    DataItemBuffer(List<DataItem> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public DataItem get(int position) {
        return items.get(position);
    }

    /** Releases the buffer: it is empty afterwards. */
    public void close() {
        items.clear();
    }
}
