/*
 * A FrameLayout whose expanded flag and visibility always change together through one private
 * setter, so isExpanded follows expand and collapse.
 */
package view.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container that is either expanded (shown) or collapsed (gone). It starts collapsed.
 */
public class ExpandableLayout extends FrameLayout {

    private boolean expanded;

    public ExpandableLayout(Context context) {
        super(context);
        // Each constructor collapses the view, so XML-inflated layouts also start hidden.
        setExpanded(false);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setExpanded(false);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setExpanded(false);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        setExpanded(true);
    }

    public void collapse() {
        setExpanded(false);
    }

    private void setExpanded(boolean expand) {
        expanded = expand;
        // GONE rather than INVISIBLE, so a collapsed layout takes no space; calling setVisibility
        // directly from outside would leave the flag out of step.
        setVisibility(expand ? VISIBLE : GONE);
    }
}
