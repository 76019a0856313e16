/*
 * Keeps the device's identity in the shared preference store: a type, several names, a numeric id
 * and two flags. Each setter commits at once. Each getter falls back to the store's defaults for a
 * missing key: -1 for numbers, an empty string for names and false for flags.
 */
package unnamed;

import android.content.Context;

public class DevicePreferences extends PreferencesStore {

    public DevicePreferences(Context ctx) {
        super(ctx);
    }

    public void setDeviceType(int type) {
        putPreference("device type", type);
    }

    /**
     * Returns -1 until a type is stored; the messaging registration check treats that as no type
     * chosen yet.
     */
    public int getDeviceType() {
        return loadPreference("device type", Integer.class);
    }

    public void setCommercialName(String name) {
        putPreference("device commercial name", name);
    }

    public String getCommercialName() {
        return loadPreference("device commercial name", String.class);
    }

    public void setTechnicalName(String name) {
        putPreference("device technical name", name);
    }

    public String getTechnicalName() {
        return loadPreference("device technical name", String.class);
    }

    public void setNandroidName(String name) {
        putPreference("device nandroid name", name);
    }

    public String getNandroidName() {
        return loadPreference("device nandroid name", String.class);
    }

    public void setBrandName(String name) {
        putPreference("device brand name", name);
    }

    public String getBrandName() {
        return loadPreference("device brand name", String.class);
    }

    /**
     * A null id removes the key, and isDeviceIdUnset then reports true.
     */
    public void setDeviceId(Long id) {
        putPreference("device ID", id);
    }

    public long getDeviceIdLong(){
        return loadPreference("device ID", Long.class);
    }

    public int getDeviceIdInt() {
        return loadPreference("device ID", Integer.class);
    }

    /**
     * Relies on getTyped returning -1 for a missing Long key.
     */
    public boolean isDeviceIdUnset(){
        return getDeviceIdLong() == -1;
    }

    public void setNeedsPatch(boolean use) {
        putPreference("device need a patch", use);
    }

    public boolean needsPatch() {
        return loadPreference("device need a patch", Boolean.class);
    }

    public void setRegisteredOnGcm(boolean status) {
        putPreference("device is registered on GCM server", status);
    }

    public boolean isRegisteredOnGcm() {
        return loadPreference("device is registered on GCM server", Boolean.class);
    }

}
