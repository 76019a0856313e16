package unnamed;

import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

public class ParcelableCreators {

    /**
     * Same as support-v4's ParcelableCompat.newCreator, which this class copied: on SDK 13 and
     * above the helper is also called, yet the plain creator is always returned.
     */
    public static <T> Parcelable.Creator<T> newParcelableCreator(ParcelableCompatCreatorCallbacks<T> callbacks) {
        return ParcelableCompat.newCreator(callbacks);
    }

}
