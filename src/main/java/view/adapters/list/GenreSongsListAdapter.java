/*
 * Lists a genre's songs with binding, clicks and layout taken unchanged from AdvancedArrayAdapter;
 * the constructor only passes its arguments on to the superclass.
 */
package view.adapters.list;

import android.content.Context;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

/**
 * Adapter for List of Genre Songs
 */
public class GenreSongsListAdapter extends AdvancedArrayAdapter {

    private final String TAG = GenreSongsListAdapter.class.getName();

    public GenreSongsListAdapter(Context context, OnItemClickListener listener, int layout, LinkedList<String> dataSet) {
        super(context, listener, layout, dataSet);
    }
}
