/*
 * Lays out the ringtone rows as a grid of spanCount columns, using GridLayoutManager's default
 * vertical orientation.
 */
package com.albevex.music.aghanii_mom.layout_manager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.albevex.music.aghanii_mom.model.Ringtone;

import java.util.ArrayList;

/**
 * The ringtone list's grid, spanCount columns wide.
 */
public class RingtonesGridLayoutManager extends GridLayoutManager {
    public RingtonesGridLayoutManager(Context context, int spanCount, ArrayList<Ringtone> ringtones) {
        super(context, spanCount);
    }
}
