package unnamed;

import android.view.View;
import android.widget.Button;

import com.sytanex.twoborange3.R;

/**
 * A subclass which contains each item used in a row in the list related to the backup system.
 *
 */
public class BackupRowHolder extends RowHolder {

    String path;

    /**
     * Field initializers run after super(view) and before the body, so both listeners exist when
     * the buttons are bound.
     */
    private View.OnClickListener restoreListener = new RestoreClickListener(this);
    private View.OnClickListener deleteListener = new DeleteClickListener(this);

    private Button deleteButton;
    private Button restoreButton;

    /**
     * Binds the delete and restore buttons of the row.
     *
     * @param view The row view
     */
    public BackupRowHolder(View view) {
        super(view);

        deleteButton = (Button) view.findViewById(R.id.button_backup_delete);
        restoreButton = (Button) view.findViewById(R.id.button_backup_restore);


        deleteButton.setOnClickListener(deleteListener);
        restoreButton.setOnClickListener(restoreListener);
    }


    /**
     * Must be set before a button is tapped; the listeners read path at click time.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
