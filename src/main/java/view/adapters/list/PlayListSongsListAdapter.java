/*
 * Lists a playlist's songs using AdvancedArrayAdapter unchanged; the constructor passes the
 * context, listener, layout and data set to the superclass, and TAG holds the class name.
 */
package view.adapters.list;

import android.content.Context;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

/**
 * Adapter for List of Playlist Songs
 */
public class PlayListSongsListAdapter extends AdvancedArrayAdapter {

    private final String TAG = PlayListSongsListAdapter.class.getName();

    public PlayListSongsListAdapter(Context context, OnItemClickListener listener, int layout, LinkedList<String> dataSet) {
        super(context, listener, layout, dataSet);
    }
}
