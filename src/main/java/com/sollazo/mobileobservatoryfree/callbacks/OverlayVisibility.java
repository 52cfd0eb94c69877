/*
 * Two yes/no queries with the same shape: a Context followed by six boolean flags, one each for
 * sun, moon, planets, stars, deep sky and satellites. One query is for a mode and the other is for
 * night.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

import android.content.Context;

public interface OverlayVisibility {

    boolean isVisibleInMode(Context context, boolean sunInMainView,
                            boolean moonInScrollingListModePlatinumAndInCompassMode, boolean Planets,
                            boolean Stars, boolean DeepSky, boolean Satellites);

    boolean isVisibleAtNight(Context context, boolean sunInMainView,
                             boolean moonInMainView, boolean Planets, boolean Stars,
                             boolean DeepSky, boolean Satellites);

}
