package unnamed;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;

import com.sytanex.twoborange3.R;

public class ListAnimations {

    /**
     * Sets a translate-in {@link LayoutAnimationController}, eased by a sine curve, which is applied
     * on every child view of a list.
     *
     * @param listView The list view to animate
     */
    public static void applyEntranceAnimation(ListView listView) {
        Animation translate = AnimationUtils.loadAnimation(listView.getContext(), R.anim.translate_in);
        translate.setInterpolator(new SineInterpolator());

        // The controller runs the eased translation on each child view of the list, starting the
        // children in turn.
        listView.setLayoutAnimation(new LayoutAnimationController(translate));
    }
}
