package unnamed;

import android.os.Build;
import android.os.Parcelable;

public class ParcelableCreators {

    /**
     * On SDK 13 and above the helper is also called, yet a ParcelCreator is always returned.
     */
    public static <T> Parcelable.Creator<T> newParcelableCreator(ParcelSource<T> lifecycleAwareHiveKeySource) {
        if (Build.VERSION.SDK_INT >= 13) {
            ParcelHelper.createCreator(lifecycleAwareHiveKeySource);
        }
        return new ParcelCreator<T>(lifecycleAwareHiveKeySource);
    }

}
