/*
 * Toggles MainActivity's side menu when the action bar title is tapped.
 */
package unnamed;

import android.view.View;

import com.sytanex.twoborange3.Activities.Main.MainActivity;

/**
 * A tap on the action bar title opens or closes the side menu.
 */
public class TitleClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public TitleClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Whether the menu opens or closes is decided inside MainActivity.toggleMenuFor, based on
        // the menu's current state.
        MainActivity.toggleMenuFor(activity);
    }
}
