/*
 * Reacts to a brand choice in the device dialog by narrowing the selector to that brand and
 * refilling the model spinner's adapter with the selector's models.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

class BrandSelectedListener implements AdapterView.OnItemSelectedListener {

    final DeviceDetectionTask detector;
    private final DeviceSelector deviceSelector;
    private final ArrayAdapter<String> modelAdapter;

    BrandSelectedListener(DeviceDetectionTask detector, DeviceSelector deviceSelector, ArrayAdapter<String> modelAdapter) {
        this.detector = detector;
        this.deviceSelector = deviceSelector;
        this.modelAdapter = modelAdapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 turns CONTINUE off, but the brand at that index is still passed to
        // selectBrand below.
        if (0 == position) {
            detector.setConfirmEnabled(false);
        }
        String brand = deviceSelector.getBrands().get(position);
        deviceSelector.selectBrand(brand);
        // The adapter is cleared and refilled after selectBrand, so it shows only that brand's
        // deviceSelector.
        modelAdapter.clear();
        DeviceDetectionTask.fillAdapterStatic(detector, modelAdapter, deviceSelector.getModels());
        // Tells the model spinner to redraw from the refilled list.
        modelAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
