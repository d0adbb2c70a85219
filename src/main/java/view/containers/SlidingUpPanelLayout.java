/*
 * Lays out a main child at index 0 and a sliding panel at index 1, and moves the panel with a
 * ViewDragHelper. The panel's position is stored as slideOffset, which computePanelTop and
 * computeSlideOffset convert to and from a top edge. Drags and setPanelState animations both end
 * in the helper's idle callback. That callback commits the final state through
 * setPanelStateInternal, which fires the listener and triggers a relayout. onLayout snaps the
 * panel to its state's offset only while the helper is idle, so layouts mid-drag keep the dragged
 * position.
 */
package view.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

import view.custom.PlayerView;

/**
 * Layout with two children: the main content and a panel that slides up over it. Collapsed, the
 * panel shows only its top panelHeight pixels at the bottom; expanded (or anchored), it covers
 * the whole layout; hidden, it is below the bottom edge. The panel is dragged by the player view
 * at its top, or by the scrollable view once that is scrolled to its top.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * DRAGGING is only entered by the drag helper and cannot be requested through setPanelState.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private ViewDragHelper dragHelper;
    private PanelSlideListener panelSlideListener;
    private PanelState panelState = PanelState.COLLAPSED;
    // The state a slide started by setPanelState or a release ends in.
    private PanelState pendingState;
    // 0 collapsed, 1 expanded, below 0 hidden.
    private float slideOffset;
    /**
     * Height in pixels of the panel part left visible when collapsed; the main child is measured
     * this much shorter.
     */
    private int panelHeight;
    private boolean touchEnabled = true;
    /**
     * Decided on each ACTION_DOWN and used until the next one to gate interception and touch
     * handling.
     */
    private boolean canDrag;
    private boolean fromScrollableView;
    /**
     * Y of the last ACTION_DOWN, used to spot an upward move that started on the scrollable view.
     */
    private float downY;
    private View dragView;
    private View scrollableView;

    public SlidingUpPanelLayout(Context context) {
        super(context);
        init();
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Sensitivity 1f is the helper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());
        // Collapsed height until setPanelHeight is called.
        panelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, getResources().getDisplayMetrics());
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        // Requests are ignored mid-drag and when the state is already current, so no animation or
        // callback is repeated.
        if (state == PanelState.DRAGGING || state == panelState || panelState == PanelState.DRAGGING) {
            return;
        }
        // Before the first layout there is nothing to animate; the state is set and onLayout
        // places the panel from it.
        if (getHeight() == 0) {
            setPanelStateInternal(state);
            return;
        }
        pendingState = state;
        // smoothSlideViewTo returns false when the panel is already at the target, and then no
        // idle callback will come, so the state is committed here instead.
        if (!dragHelper.smoothSlideViewTo(getPanel(), getPanel().getLeft(), computePanelTop(offsetForState(state)))) {
            pendingState = null;
            setPanelStateInternal(state);
        }
        // Starts the computeScroll loop that steps the animation.
        postInvalidateOnAnimation();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * Needs a relayout because both the main child's height and the collapsed panel top depend on
     * this value.
     */
    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public void setScrollableView(View view) {
        scrollableView = view;
    }

    /**
     * The player bar at the top of the panel drags the panel, and a click on it expands or
     * collapses it.
     */
    public void setPlayerView(PlayerView playerView) {
        dragView = playerView;
        // ANCHORED counts as open, so a click on an anchored panel collapses it.
        dragView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchEnabled) {
                    if (panelState == PanelState.EXPANDED || panelState == PanelState.ANCHORED) {
                        setPanelState(PanelState.COLLAPSED);
                    } else {
                        setPanelState(PanelState.EXPANDED);
                    }
                }
            }
        });
    }

    /**
     * Relies on the child order: index 0 is the main content, index 1 the panel.
     */
    private View getPanel() {
        return getChildAt(1);
    }

    /**
     * For example, a 1000 px layout with a 68 px panelHeight gives a collapsed top of 932.
     */
    private int getCollapsedTop() {
        return getMeasuredHeight() - panelHeight;
    }

    /**
     * Top shrinks linearly with offset: offset 0 gives 932, offset 0.5 gives 466 and offset 1
     * gives 0 in the example above.
     */
    private int computePanelTop(float offset) {
        return getCollapsedTop() - (int) (offset * getCollapsedTop());
    }

    /**
     * Inverse of computePanelTop: top 466 gives (932 - 466) / 932 = 0.5.
     */
    private float computeSlideOffset(int top) {
        return (getCollapsedTop() - top) / (float) getCollapsedTop();
    }

    private float offsetForState(PanelState state) {
        switch (state) {
            case EXPANDED:
            case ANCHORED:
                return 1f;
            case HIDDEN:
                // The offset whose top is the layout's bottom edge, slightly below zero: (932 -
                // 1000) / 932 is about -0.073 in the example.
                return computeSlideOffset(getMeasuredHeight());
            default:
                return 0f;
        }
    }

    /**
     * Fires the callback of the new state once, when the panel has settled in it.
     */
    private void setPanelStateInternal(PanelState state) {
        // A repeated state returns early, so each listener callback fires once per transition.
        if (panelState == state) {
            return;
        }
        panelState = state;
        // Relayout is needed because measuring depends on HIDDEN and onLayout re-snaps the offset
        // to the new state.
        requestLayout();
        if (panelSlideListener == null) {
            return;
        }
        switch (state) {
            case EXPANDED:
                panelSlideListener.onPanelExpanded(getPanel());
                break;
            case COLLAPSED:
                panelSlideListener.onPanelCollapsed(getPanel());
                break;
            case ANCHORED:
                panelSlideListener.onPanelAnchored(getPanel());
                break;
            case HIDDEN:
                panelSlideListener.onPanelHidden(getPanel());
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // When hidden, the main child takes the full height; otherwise it stops above the
        // collapsed strip.
        int mainHeight = panelState == PanelState.HIDDEN ? height : height - panelHeight;
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mainHeight, MeasureSpec.EXACTLY));
        getPanel().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // During a drag or settle, the helper's latest offset is kept so a layout pass does not
        // jump the panel back.
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            slideOffset = offsetForState(panelState);
        }
        View main = getChildAt(0);
        main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        int top = computePanelTop(slideOffset);
        getPanel().layout(0, top, getPanel().getMeasuredWidth(), top + getPanel().getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Disabling touch also aborts any drag in progress.
        if (!touchEnabled) {
            dragHelper.cancel();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            // Without a player view, a touch anywhere on the panel can start a drag.
            canDrag = isViewUnder(dragView != null ? dragView : getPanel(), ev);
            // For a RecyclerContainer the check uses its recycler field; a null view makes
            // isViewUnder false, so canScrollVertically is not reached.
            View scrollView = scrollableView instanceof RecyclerContainer ? ((RecyclerContainer) scrollableView).recycler : scrollableView;
            // The expanded panel may also be pulled down from its scrollable view, when that is
            // at its top.
            fromScrollableView = !canDrag && panelState == PanelState.EXPANDED
                    && isViewUnder(scrollView, ev) && !scrollView.canScrollVertically(-1);
            canDrag = canDrag || fromScrollableView;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && fromScrollableView && ev.getY() < downY) {
            canDrag = false;
        }
        return canDrag && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that did not start on a drag area get the default handling.
        if (!touchEnabled || !canDrag) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame advances the settle animation and asks for another frame until the helper
        // reports it is done.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private boolean isViewUnder(View view, MotionEvent ev) {
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] viewLocation = new int[2];
        int[] parentLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        getLocationOnScreen(parentLocation);
        // Touch coordinates are local to this layout, so both sides are turned into screen
        // coordinates before comparing.
        int x = parentLocation[0] + (int) ev.getX();
        int y = parentLocation[1] + (int) ev.getY();
        return x >= viewLocation[0] && x < viewLocation[0] + view.getWidth()
                && y >= viewLocation[1] && y < viewLocation[1] + view.getHeight();
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be captured, and only while touch is enabled.
            return touchEnabled && child == getPanel();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING) {
                // Marking DRAGGING here makes setPanelState ignore requests until the panel
                // settles.
                panelState = PanelState.DRAGGING;
            } else if (state == ViewDragHelper.STATE_IDLE) {
                // A pending target from setPanelState or a release wins; otherwise the halfway
                // point decides between expanded and collapsed.
                PanelState settled = pendingState != null ? pendingState
                        : (slideOffset > 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
                pendingState = null;
                setPanelStateInternal(settled);
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Runs for drags and for settle animations alike, so the listener sees every
            // intermediate offset.
            slideOffset = computeSlideOffset(top);
            if (panelSlideListener != null) {
                panelSlideListener.onPanelSlide(changedView, slideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Negative velocity is an upward fling and expands; any downward fling collapses, even
            // from offset 0.8; with no velocity the halfway point decides.
            boolean expand = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
            pendingState = expand ? PanelState.EXPANDED : PanelState.COLLAPSED;
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), computePanelTop(expand ? 1f : 0f));
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // The drag range equals the full travel from collapsed to expanded.
            return getCollapsedTop();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Clamped between 0 (fully expanded) and the collapsed top, so dragging alone can
            // never hide the panel.
            return Math.min(Math.max(top, 0), getCollapsedTop());
        }
    }
}
