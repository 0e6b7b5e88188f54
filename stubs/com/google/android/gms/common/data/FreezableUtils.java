/*
 * Stand-in for Google Play services' FreezableUtils (see wearable/DataLayer.java): the stand-in's
 * buffers hold items that never change, so freezing is copying them into a list.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {

    public static <E> ArrayList<E> freezeIterable(Iterable<E> iterable) {
        ArrayList<E> frozen = new ArrayList<>();
        for (E element : iterable) {
            frozen.add(element);
        }
        return frozen;
    }
}
