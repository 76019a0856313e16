/*
 * Draws shadow bitmaps along chosen edges of the list on top of its children, and reports scroll
 * changes to one optional listener. Each setter turns one side on or off and fixes that side's
 * drawable. On every draw pass, dispatchDraw decodes the bitmap of each enabled side and stretches
 * it into the edge strip given by computeShadowRect. Sides are drawn right, left, top, bottom, so
 * the top and bottom shadows cover the corners.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ListView;

import com.sytanex.twoborange3.R;

/**
 * Adds shadows to the top, bottom, left and right edges of the list.
 *
 */
public class ShadowListView extends ListView {

    // Sides passed to computeShadowRect
    private static final int LEFT = 0;
    /**
     * Side codes are only used to choose the rectangle in computeShadowRect.
     */
    private static final int TOP = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 3;

    /**
     * All sides are off until their setter is called with true.
     */
    private boolean topShadow;
    private boolean bottomShadow;
    private boolean leftShadow;
    private boolean rightShadow;

    /**
     * Each resource id is assigned only by its setter, the same call that can enable the side, so
     * an enabled side always has a drawable.
     */
    private int topShadowRes;
    private int bottomShadowRes;
    private int leftShadowRes;
    private int rightShadowRes;

    /**
     * Holds at most one listener; setting another replaces it, and null disables notifications.
     */
    private OnScrollChangedListener onScrollChangedListener;

    /**
     * Told each time the list content scrolls.
     */
    public interface OnScrollChangedListener {
        void onScrollChanged();
    }

    /**
     * Constructor.
     *
     * @param context Context
     */
    public ShadowListView(Context context) {
        super(context);
    }

    public void setTopShadow(boolean top) {
        topShadow = top;
        topShadowRes = R.drawable.title_bar_shadow;
    }

    public void setRightShadow(boolean right) {
        rightShadow = right;
        rightShadowRes = R.drawable.shadow_right;
    }

    public void setBottomShadow(boolean bottom) {
        bottomShadow = bottom;
        bottomShadowRes = R.drawable.shadow_bottom;
    }

    public void setLeftShadow(boolean left) {
        leftShadow = left;
        leftShadowRes = R.drawable.shadow_left;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The list's own scroll handling runs before the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so that the shadows end up above the rows.
        super.dispatchDraw(canvas);

        if (rightShadow) {
            // The bitmap is decoded again on each draw pass.
            Bitmap shadowBitmap = loadShadowBitmap(rightShadowRes);
            // A null source rectangle scales the whole bitmap into the destination strip.
            canvas.drawBitmap(shadowBitmap, null, computeShadowRect(RIGHT, canvas, shadowBitmap), null);
        }

        if (leftShadow) {
            Bitmap shadowBitmap = loadShadowBitmap(leftShadowRes);
            canvas.drawBitmap(shadowBitmap, null, computeShadowRect(LEFT, canvas, shadowBitmap), null);
        }

        if (topShadow) {
            Bitmap shadowBitmap = loadShadowBitmap(topShadowRes);
            canvas.drawBitmap(shadowBitmap, null, computeShadowRect(TOP, canvas, shadowBitmap), null);
        }

        if (bottomShadow) {
            Bitmap shadowBitmap = loadShadowBitmap(bottomShadowRes);
            canvas.drawBitmap(shadowBitmap, null, computeShadowRect(BOTTOM, canvas, shadowBitmap), null);
        }
    }

    private Bitmap loadShadowBitmap(int resID) {
        return BitmapFactory.decodeResource(getContext().getResources(), resID);
    }

    /**
     * For a 480x800 canvas and a 10-pixel-wide shadow, RIGHT gives (470, 0, 480, 800). For a
     * 12-pixel-high shadow, TOP gives (0, 0, 480, 12). Any other side code returns null.
     */
    private Rect computeShadowRect(int side, Canvas canvas, Bitmap shadow) {
        Rect rect = null;

        switch (side) {
            case RIGHT:
                rect = new Rect(canvas.getWidth() - shadow.getWidth(), 0, canvas.getWidth(), canvas.getHeight());
                break;
            case LEFT:
                rect = new Rect(0, 0, shadow.getWidth(), canvas.getHeight());
                break;
            case TOP:
                rect = new Rect(0, 0, canvas.getWidth(), shadow.getHeight());
                break;
            case BOTTOM:
                // With the same 480x800 canvas and a 12-pixel-high shadow, BOTTOM gives (0, 788,
                // 480, 800).
                rect = new Rect(0, canvas.getHeight() - shadow.getHeight(), canvas.getWidth(), canvas.getHeight());
                break;
        }

        return rect;
    }

}
