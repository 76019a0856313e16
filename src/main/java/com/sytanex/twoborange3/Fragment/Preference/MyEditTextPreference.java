/*
 * Edit-text preference whose dialog keeps the standard text field but shows a custom title view
 * with a settings icon in place of the plain title.
 */
package com.sytanex.twoborange3.Fragment.Preference;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.sytanex.twoborange3.R;

import unnamed.DialogTitleView;

/**
 * Personalized custom text edit.
 */
public class MyEditTextPreference extends EditTextPreference {

    private Context context;

    public MyEditTextPreference(Context context) {
        super(context);
        this.context = context;
    }

    public MyEditTextPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public MyEditTextPreference(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        this.context = context;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The super call sets up the default edit-text content first, and only the title is
        // replaced afterwards. The dialog title must be non-null here, because toString is called
        // on it.
        super.onPrepareDialogBuilder(builder);
        DialogTitleView dialogTitle;
        dialogTitle = new DialogTitleView(LayoutInflater.from(this.context), getDialogTitle().toString(), R.drawable.sidebar_config);
        builder.setCustomTitle(dialogTitle.getView());
    }
}
