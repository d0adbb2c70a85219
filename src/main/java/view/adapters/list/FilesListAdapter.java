/*
 * Shows file entries with the base list adapter's row binding and replaces its tap handlers, so
 * the listener receives this adapter, the position and the item from getItem.
 */
package view.adapters.list;

import android.content.Context;
import android.view.View;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

public class FilesListAdapter extends AdvancedArrayAdapter {

    public FilesListAdapter(Context context,
                            OnItemClickListener requestListener,
                            int layout,
                            LinkedList<String> items) {
        super(context, requestListener, layout, items);
    }

    @Override
    public void onBindViewHolder(AdvancedArrayAdapter.ViewHolder holder, final int position) {
        // Any failure during bind, including one in the base bind, is logged and leaves the row
        // without the replacement handlers.
        try {
            super.onBindViewHolder(holder, position);

            holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onItemClick(FilesListAdapter.this, position, getItem(position));
                    }
                }
            });

            // Listener exceptions are logged inside the handler. It still returns true, so the
            // long press counts as handled and no plain click follows.
            holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        if (listener != null) {
                            listener.onItemLongClick(FilesListAdapter.this, position, getItem(position));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



}
