package view.adapters.list;

import android.content.Context;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

/**
 * Song list built on AdvancedArrayAdapter that passes its context, listener, layout and song ids
 * through, with the final flag fixed to false.
 */
public class SongListAdapter extends AdvancedArrayAdapter{

    public SongListAdapter(Context context, OnItemClickListener listener, int layout, LinkedList<String> songs) {
        super(context, listener, layout, songs, false);
    }
}
