package com.sytanex.twoborange3.Activities.Other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytanex.twoborange3.R;

import unnamed.MessageBundles;

public class TaskerEdit extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    public void finish() {

        /*
         * If the condition is satisfied, then return a Bundle and a blurb for the plug-in.
         */
        if ("Ready!".length() > 0) {
            final Intent resultIntent = new Intent();

            /*
             * This extra is the data for the plug-in itself.
             */
            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", MessageBundles.createMessageBundle(getApplicationContext(), "Ready!"));

            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", getBlurb(getApplicationContext(), "Ready!"));
            setResult(Activity.RESULT_OK, resultIntent);
        }

        super.finish();
    }

    /**
     * @param context {@code Context}.
     * @param input   {@code String} to be potentially shortened.
     * @return a blurb, which is the passed-in String cut to the maximum blurb length.
     */
    public static String getBlurb(final Context context, final String input) {
        // The limit comes from a resource; for example, with a limit of 3, "Ready!" becomes "Rea".
        final int maxBlurbLength = context.getResources().getInteger(R.integer.twofortyfouram_locale_maximum_blurb_length);

        // Input at or under the limit is returned unchanged.
        if (input.length() > maxBlurbLength) {
            return input.substring(0, maxBlurbLength);
        }

        return input;
    }
}
