/*
 * Gathers static helpers that activities and fragments call directly; most keep no state. The one
 * shared state is lockedView. lock records the view it disables, and unlock later re-enables that
 * same view from any thread by posting to the main looper. A task can therefore release the screen
 * when it ends without holding a reference to the view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Activity and view helpers: screen units, icon scaling, orientation lock while a long task owns
 * the screen, soft keyboard, exit animation and the end-of-execution signal.
 */
public class ActivityLocker {

    /**
     * @return the number of pixels for dp density-independent pixels on this screen
     */
    public static int dpToPx(int dp, Context context) {
        // Example: 48 dp at density 1.5 is 72 px; rounding gives the nearest whole pixel.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scales the drawable so that it fits a size x size pixel box, keeping its proportions.
     */
    public static Drawable scaleDrawable(Activity activity, Drawable drawable, int size) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables with no intrinsic size, such as a plain color, are drawn into a size x size
        // box.
        if (width <= 0 || height <= 0) {
            width = size;
            height = size;
        }

        final Bitmap source;
        if (drawable instanceof BitmapDrawable) {
            source = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Other drawables are rendered once into an ARGB bitmap, so they can be scaled like a
            // bitmap.
            source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(source);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }

        // The smaller ratio makes the longer side fit. Example: 200 x 100 into 48 gives ratio 0.24
        // and a 48 x 24 result; Math.max keeps a side from rounding down to 0.
        final float ratio = Math.min((float) size / width, (float) size / height);
        final int scaledWidth = Math.max(1, Math.round(width * ratio));
        final int scaledHeight = Math.max(1, Math.round(height * ratio));
        final Bitmap scaled = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);
        // intrinsic size of the result = its pixel size
        scaled.setDensity(activity.getResources().getDisplayMetrics().densityDpi);
        return new BitmapDrawable(activity.getResources(), scaled);
    }

    /**
     * Animation of the activity leaving the screen; call it right after finish().
     */
    public static void applyExitAnimation(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * lock true keeps the activity in its current orientation, so a rotation does not recreate it
     * while a task (first-run detection) works on it; lock false gives rotation back.
     */
    public static void lockActivity(Activity activity, boolean lock) {
        if (!lock) {
            // UNSPECIFIED hands the orientation choice back to the system.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            return;
        }
        // Rotation 180 or 270 means the device is held the other way round, which needs the
        // reverse orientation so the screen does not flip while locked. Example: landscape at
        // rotation 270 locks to reverse landscape.
        final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        final boolean reversed = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        final int orientation;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = reversed ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            orientation = reversed ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        activity.setRequestedOrientation(orientation);
    }

    /**
     * Hides the soft keyboard opened for the view.
     */
    public static void hideKeyboard(Activity activity, View view) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view does nothing. The view's window token tells which window the keyboard
        // belongs to.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Plays the default notification sound to tell that an execution has ended.
     */
    public static void signalEnd(Context context) {
        final Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // null when no notification sound can be found, and then nothing plays.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * The view locked by lock(view, true, message), released by unlock.
     */
    private static View lockedView;

    /**
     * lock true keeps the view from taking input while a task works for it, lock false gives it
     * back. A message goes to the view's empty-list text (android.R.id.empty), where it has one.
     */
    public static void lock(View view, boolean lock, String message) {
        if (view == null) {
            return;
        }
        view.setEnabled(!lock);
        // Only one view is remembered: a second lock replaces the first, and lock false clears it
        // whichever view was locked.
        lockedView = lock ? view : null;
        final View empty = view.findViewById(android.R.id.empty);
        if (message != null && empty instanceof TextView) {
            ((TextView) empty).setText(message);
        }
    }

    /**
     * Gives back the view locked by lock; callable from any thread.
     */
    public static void unlock(Context context) {
        // Taken and cleared before posting, so the runnable works on this view even if lock is
        // called again before it runs.
        final View view = lockedView;
        lockedView = null;
        if (view != null) {
            // setEnabled must run on the main thread, so the change is posted there through the
            // context's main looper.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            });
        }
    }
}
