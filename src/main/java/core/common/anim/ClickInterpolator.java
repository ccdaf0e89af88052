package core.common.anim;

import android.view.animation.Interpolator;

/**
 * Interpolator of a button press: eases out, so the press answers at once and settles softly.
 */
public class ClickInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float inverse = 1f - input;
        return 1f - inverse * inverse * inverse;
    }
}
