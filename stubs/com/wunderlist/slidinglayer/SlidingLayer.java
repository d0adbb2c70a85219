// Stand-in for the SlidingLayer library (not served by the registry): a layer whose content slides in from the right.
package com.wunderlist.slidinglayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Unlike the library's SlidingLayer, this stub takes no swipes, slides only from the right and
 * never calls onShowPreview or onPreviewShowed; the library can also be dragged open or closed and
 * can show a preview of the layer.
 */
public class SlidingLayer extends FrameLayout {

    private boolean opened;
    private OnInteractListener onInteractListener;
    private ValueAnimator animator;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOnInteractListener(OnInteractListener listener) {
        onInteractListener = listener;
    }

    public void openLayer(boolean smooth) {
        if (opened) return;
        opened = true;
        if (onInteractListener != null) onInteractListener.onOpen();
        if (getVisibility() != VISIBLE) {
            scrollTo(-getWidth(), 0);
            setVisibility(VISIBLE);
        }
        slideTo(0, smooth);
    }

    public void closeLayer(boolean smooth) {
        if (!opened) return;
        opened = false;
        if (onInteractListener != null) onInteractListener.onClose();
        slideTo(-getWidth(), smooth);
    }

    // The content scrolls while the background stays in place; a negative scrollX moves the content right.
    private void slideTo(int x, boolean smooth) {
        if (animator != null) animator.cancel();
        if (!smooth) {
            scrollTo(x, 0);
            settle();
            return;
        }
        animator = ValueAnimator.ofInt(getScrollX(), x);
        animator.setDuration(300);
        animator.addUpdateListener(a -> scrollTo((Integer) a.getAnimatedValue(), 0));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator a) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (!canceled) settle();
            }
        });
        animator.start();
    }

    private void settle() {
        if (opened) {
            if (onInteractListener != null) onInteractListener.onOpened();
        } else {
            setVisibility(INVISIBLE);
            if (onInteractListener != null) onInteractListener.onClosed();
        }
    }

    public interface OnInteractListener {
        void onOpen();

        void onShowPreview();

        void onClose();

        void onPreviewShowed();

        void onClosed();

        void onOpened();
    }
}
