/*
 * Shared base for the library pages: init inflates the common layout and wires the header back
 * arrow, and subclasses build their list in restartViews. onResume rebuilds the page, and onPause
 * keeps its scroll state in between. Grid pages ask getGridLayoutManager for their layout manager.
 * getExtraViewContainer and getInnerContainerView reach the Main activity, so pages calling them
 * need Main as their context.
 */
package view.pages;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;

import managers.callbacks.MusicCallback;
import managers.callbacks.OnItemClickListener;

import objects.Constants;

import view.adapters.grid.AdvancedGridAdapter;
import view.containers.ExtraViewContainer;
import view.containers.InnerContainerView;
import view.containers.RecyclerContainer;

/**
 * A page of the library pager. The constructors only build the views (init); Main fills the page
 * with restartViews once it is attached. With lovelyCustomDialog or extraViewContainer set the page
 * is a picker and shows its header with a back arrow that closes it.
 */
public abstract class BasePage extends RelativeLayout implements OnItemClickListener, MusicCallback {

    /**
     * Both stay null here; when either is set, the back arrow closes it.
     */
    protected LovelyCustomDialog lovelyCustomDialog;
    protected ExtraViewContainer extraViewContainer;
    protected View fragmentHeader;
    protected TextView fragmentHeaderTitle;
    protected ImageView fragmentHeaderBack;
    public RecyclerContainer recyclerContainer;
    /**
     * Written by onPause and read back by the subclasses' restartViews.
     */
    protected Bundle bundleRecyclerViewState;
    protected View playlistContainer;
    protected FrameLayout playlistRearrangeContainer;

    public BasePage(Context context) {
        super(context);
        // init runs inside the constructor, so a subclass override such as FoldersPage.init runs
        // before the subclass's own field initializers, which would then overwrite whatever it
        // set.
        init();
    }

    public BasePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BasePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        inflate(getContext(), R.layout.page_base, this);
        fragmentHeader = findViewById(R.id.fragment_header);
        fragmentHeaderTitle = findViewById(R.id.fragment_header_title);
        fragmentHeaderBack = findViewById(R.id.fragment_header_back);
        recyclerContainer = findViewById(R.id.page_recycler_container);
        playlistContainer = findViewById(R.id.playlist_container);
        fragmentHeaderBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either or both may be set; with neither set, the click does nothing.
                if (lovelyCustomDialog != null) lovelyCustomDialog.dismiss();
                if (extraViewContainer != null) extraViewContainer.hideView(null, BasePage.this);
            }
        });
    }

    public abstract void restartViews();

    public void onResume() {
        restartViews();
    }

    /**
     * Keeps the list's scroll state for the next restartViews.
     */
    public void onPause() {
        // Without a layout manager there is no scroll state to save, and the earlier bundle is
        // kept.
        if (recyclerContainer.recycler.getLayoutManager() != null) {
            bundleRecyclerViewState = recyclerContainer.saveState();
        }
    }

    @Override
    public void continueLoad(int type, Object obj) {
    }

    /**
     * Linear list, staggered grid or plain grid, as the grid adapter and settings ask.
     */
    protected RecyclerView.LayoutManager getGridLayoutManager(AdvancedGridAdapter adapter) {
        // Column count is screen width divided by the icon size, at least 2: 1080 px over 300 px
        // gives 3, and over 600 px gives 1, which is raised to 2.
        int columns = Math.max(2, getResources().getDisplayMetrics().widthPixels / (int) getResources().getDimension(R.dimen.size_icon));
        // A list-style adapter wins over the staggered_grid setting.
        if (adapter.showAsList()) {
            return new RecyclerContainer.WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        } else if (MusicService.localDataBase.getBoolean("staggered_grid")) {
            return new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        }
        return new GridLayoutManager(getContext(), columns);
    }

    protected String getStringByVersion(int resId) {
        String string = getContext().getString(resId);
        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()
                || Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            // With pitch NONE or LOVE every 432 becomes 528, so Play at 432 Hz reads Play at 528
            // Hz.
            string = string.replaceAll("432", "528");
        }
        return string;
    }

    public ExtraViewContainer getExtraViewContainer() {
        if (extraViewContainer != null) {
            return extraViewContainer;
        }
        // Without its own container the page falls back to Main's, which needs the context to be
        // Main.
        return ((Main) getContext()).extraViewContainer;
    }

    public InnerContainerView getInnerContainerView() {
        return ((Main) getContext()).getInnerContainerView();
    }
}
