package view.containers;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.l4digital.fastscroll.FastScroller;
import com.pelvinix.music_pitcher.R;

import managers.callbacks.MusicCallback;

import objects.Constants;

import view.custom.ListHeaderView;

/**
 * One list with an optional header above it (the inner list header or the recents strip), an
 * "add items" prompt shown instead of the list when there is nothing to show, and a fast scroller at
 * the right edge of a vertical list whose adapter gives section texts.
 */
public class RecyclerContainer extends RelativeLayout {

    public RecyclerView recycler;
    public ListHeaderView listHeaderView;
    public RecentView recentView;
    private FrameLayout headerContainer;
    private TextView addItems;
    private FastScroller fastScroller;

    public RecyclerContainer(Context context) {
        super(context);
        init();
    }

    public RecyclerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_recycler_container, this);
        recycler = findViewById(R.id.container_recycler);
        headerContainer = findViewById(R.id.container_header);
        addItems = findViewById(R.id.container_add_items);
        fastScroller = new FastScroller(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(fastScroller, params);
        fastScroller.attachRecyclerView(recycler);
        fastScroller.setVisibility(GONE);
    }

    public void showRecycler(RecyclerView.Adapter<?> adapter) {
        showRecycler(adapter, new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    public void showRecycler(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
        addItems.setVisibility(GONE);
        recycler.setVisibility(VISIBLE);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        fastScroller.setVisibility(adapter instanceof FastScroller.SectionIndexer && layoutManager.canScrollVertically() ? VISIBLE : GONE);
    }

    /**
     * Shows the prompt instead of the list; tapping it sends UPDATE_ACTION to the listener.
     */
    public void showAddItems(final MusicCallback listener, String buttonText) {
        recycler.setVisibility(GONE);
        fastScroller.setVisibility(GONE);
        addItems.setVisibility(VISIBLE);
        addItems.setText(buttonText);
        addItems.setTextColor(Constants.primaryColor);
        addItems.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.continueLoad(Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue(), null);
            }
        });
    }

    public Bundle saveState() {
        Bundle state = new Bundle();
        state.putParcelable(Constants.KEY_RECYCLER_STATE, recycler.getLayoutManager().onSaveInstanceState());
        return state;
    }

    public void restoreState(Bundle state) {
        if (state != null && recycler.getLayoutManager() != null) {
            recycler.getLayoutManager().onRestoreInstanceState(state.getParcelable(Constants.KEY_RECYCLER_STATE));
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return recycler.getAdapter();
    }

    /**
     * Puts the inner list header above the list, once.
     */
    public void showListHeader() {
        if (listHeaderView == null) {
            listHeaderView = new ListHeaderView(getContext());
            headerContainer.addView(listHeaderView);
        }
    }

    /**
     * Puts the recents strip above the list, created on first use, and shows it with the adapter.
     */
    public void showRecentView(RecyclerView.Adapter<?> adapter) {
        if (recentView == null) {
            recentView = new RecentView(getContext());
            headerContainer.addView(recentView);
        }
        recentView.setVisibility(VISIBLE);
        recentView.recycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recentView.recycler.setAdapter(adapter);
    }

    /**
     * Horizontal strip of recently added songs; close hides it.
     */
    public static class RecentView extends RelativeLayout {

        public RecyclerView recycler;
        public ImageView close;

        public RecentView(Context context) {
            super(context);
            inflate(context, R.layout.view_recent, this);
            recycler = findViewById(R.id.recent_recycler);
            close = findViewById(R.id.recent_close);
            close.setColorFilter(Constants.primaryColor);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibility(GONE);
                }
            });
        }
    }

    /**
     * Linear layout manager that skips the layout pass that an adapter changed under it would
     * break ("Inconsistency detected") instead of crashing.
     */
    public static class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
