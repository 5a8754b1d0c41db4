/*
 * Slides a menu view down from 500 pixels above its resting place to open it, and back up to close
 * it, with a preset start delay and duration for each direction. Both animators are built once in
 * the constructor and reused on every open() and close(). The open state flips only when an
 * animation ends, and the listener is told at that same moment. Instances come only from
 * BalanceMenuBuilder, which needs a context and the menu view and takes an optional listener,
 * interpolator and closed-on-start flag.
 */
package cloud.dravara.mobile.videocontrol.custom.balance;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Clase para abrir y cerrar un menu desde los bordes superiores de la pantalla con una animación de
 * tiempo determinado.
 */

public class BalanceMenu {

    /**
     * Both animators drive the translationY of the same view, so they share one target and must
     * not run at once.
     */
    private final ObjectAnimator mOpeningAnimation;
    private final ObjectAnimator mClosingAnimation;

    private View mBalanceMenuView;
    private Interpolator mInterpolator;
    private Context mContext;
    private BalanceMenuListener mListener;
    private boolean close;
    /**
     * Reflects the last finished animation, not one in progress; besides the constructor, it
     * changes only in the animators' onAnimationEnd callbacks.
     */
    private boolean isOpened;

    private BalanceMenu(BalanceMenuBuilder builder) {
        mContext = builder.mContext;
        mBalanceMenuView = builder.mBalanceMenuView;
        // Without an interpolator from the builder, the default BalanceMenuInterpolator is used
        // for both directions.
        if (builder.mInterpolator == null) {
            mInterpolator = new BalanceMenuInterpolator();
        } else {
            mInterpolator = builder.mInterpolator;
        }

        // These calls read mBalanceMenuView and mInterpolator, so they must stay after both are
        // assigned.
        mOpeningAnimation = buildOpeningAnimation();
        mClosingAnimation = buildClosingAnimation();

        if (builder.mListener != null) {
            mListener = builder.mListener;
        }

        // A menu that starts closed is only hidden with GONE; its translation is left as is, since
        // the opening animation begins at -500 anyway.
        if (builder.isClosed) {
            isOpened = false;
            mBalanceMenuView.setVisibility(View.GONE);
        } else {
            isOpened = true;
        }
    }

    private ObjectAnimator buildOpeningAnimation() {
        // translationY is in pixels, so the menu starts 500 px above its laid-out position and
        // ends on it.
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(mBalanceMenuView, "translationY",
                -500f, 0f);
        initOpenAnimator(slideAnimator);
        slideAnimator.setInterpolator(mInterpolator);
        // Counting the 250 ms start delay, the menu is fully open about 950 ms after open().
        slideAnimator.setDuration(700);
        slideAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mBalanceMenuView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isOpened = true;
                if (mListener != null) {
                    mListener.onOpened();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return slideAnimator;
    }

    private ObjectAnimator buildClosingAnimation() {
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(mBalanceMenuView, "translationY",
                0f, -500f);
        initCloseAnimator(slideAnimator);
        slideAnimator.setInterpolator(mInterpolator);
        // With the 4000 ms start delay, the menu is gone about 4.5 s after close(), and an open()
        // within that time cancels it.
        slideAnimator.setDuration(500);
        slideAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE after the slide, so the hidden menu no longer takes layout space.
                mBalanceMenuView.setVisibility(View.GONE);
                isOpened = false;
                if (mListener != null) {
                    mListener.onClosed();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return slideAnimator;
    }

    private ObjectAnimator initOpenAnimator(ObjectAnimator openAnimator) {
        openAnimator.setStartDelay(250);
        return openAnimator;
    }

    private ObjectAnimator initCloseAnimator(ObjectAnimator closeAnimator) {
        closeAnimator.setStartDelay(4000);
        return closeAnimator;
    }

    public void open() {
        // A close() still waiting out its delay would otherwise slide the menu away again.
        mClosingAnimation.cancel();
        mOpeningAnimation.start();
    }

    public void close() {
        mClosingAnimation.start();
    }

    public boolean isOpened() {
        return isOpened;
    }

    /**
     * Only true starts closing; false does nothing and never opens the menu.
     */
    public void setClose(boolean close) {
        if (close) {
            close();
        }
    }

    public static class BalanceMenuBuilder {

        private final Context mContext;
        private final View mBalanceMenuView;
        private Interpolator mInterpolator;
        private BalanceMenuListener mListener;
        private boolean isClosed;

        public BalanceMenuBuilder(Context context, View balanceMenuView) {
            mContext = context;
            mBalanceMenuView = balanceMenuView;
        }

        public BalanceMenuBuilder setListener(BalanceMenuListener listener) {
            mListener = listener;
            return this;
        }

        public BalanceMenuBuilder setInterpolator(Interpolator interpolator) {
            mInterpolator = interpolator;
            return this;
        }

        /**
         * The flag defaults to false, so a built menu starts visible and counted as opened.
         */
        public BalanceMenuBuilder setClosedOnStart(boolean isClosed) {
            this.isClosed = isClosed;
            return this;
        }

        public BalanceMenu build() {
            return new BalanceMenu(this);
        }
    }
}
