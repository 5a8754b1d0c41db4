package cloud.dravara.mobile.videocontrol.custom.balance;

import android.view.animation.Interpolator;

/**
 * The menu's default slide: starts and ends slowly, fastest in the middle.
 */
public class BalanceMenuInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
    }
}
