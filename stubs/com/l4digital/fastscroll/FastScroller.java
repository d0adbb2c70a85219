// Stand-in for the FastScroll library's FastScroller (not served by the registry). Its callers: the list
// adapters implement its section indexer, and RecyclerContainer puts the scroller at its list's right edge
// and attaches the list. Dragging the handle scrolls the list to the row at the finger's height and shows
// that row's section text in a bubble beside the handle until the finger lifts.
package com.l4digital.fastscroll;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class FastScroller extends LinearLayout {

    public interface SectionIndexer {
        String getSectionText(int position);
    }

    private final TextView bubble;
    private final View handle;
    private RecyclerView recyclerView;

    public FastScroller(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        bubble = new TextView(context);
        bubble.setBackgroundColor(Color.DKGRAY);
        bubble.setTextColor(Color.WHITE);
        bubble.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
        bubble.setVisibility(GONE);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (40 * density)));
        handle = new View(context);
        handle.setBackgroundColor(Color.GRAY);
        addView(handle, new LayoutParams((int) (6 * density), (int) (40 * density)));
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            bubble.setVisibility(GONE);
        } else if (adapter != null && adapter.getItemCount() > 0) {
            float top = Math.max(0, Math.min(event.getY() - handle.getHeight() / 2f, getHeight() - handle.getHeight()));
            handle.setTranslationY(top);
            bubble.setTranslationY(top);
            int position = Math.max(0, Math.min(adapter.getItemCount() - 1, (int) (event.getY() / getHeight() * adapter.getItemCount())));
            recyclerView.getLayoutManager().scrollToPosition(position);
            if (adapter instanceof SectionIndexer) {
                bubble.setText(((SectionIndexer) adapter).getSectionText(position));
                bubble.setVisibility(VISIBLE);
            }
        }
        return true;
    }
}
