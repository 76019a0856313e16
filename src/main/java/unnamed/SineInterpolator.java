/*
 * Eases through half a sine wave: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with slow movement at both
 * ends.
 */
package unnamed;

import android.view.animation.Interpolator;

public class SineInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float x) {
        return (float) (0.5 * (1.0 + Math.sin(Math.PI * x - Math.PI / 2)));
    }
}
