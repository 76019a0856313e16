/*
 * Backs the brand and model pickers for a device list. Devices are grouped by brand, and both name
 * lists carry a placeholder at index 0, so picker positions are one more than list indices.
 * selectBrand must come before getModels, getDisplayName or getSelectedDevice. getDisplayName
 * records the chosen index as a side effect, and getSelectedDevice later reads it.
 */
package unnamed;

import com.google.common.collect.Lists;
import com.sytanex.twoborange3.Network.API.Device.DeviceProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DeviceSelector {
    /**
     * The lists in this map are the same objects as currentModels, so sorting in selectBrand
     * reorders them here too.
     */
    private final HashMap<String, List<DeviceProperties>> devicesByBrand;
    private final List<String> brandNames;
    private String selectedBrand;
    private List<DeviceProperties> currentModels;
    /**
     * Zero-based index into the selected brand's list, written by the technical-name lookups and
     * read by getSelectedDevice.
     */
    private int selectedIndex;
    private boolean showCompatibility;

    public DeviceSelector(List<DeviceProperties> devicesList, boolean showCompatibility)
    {
        devicesByBrand = groupByBrand(devicesList);
        brandNames = new ArrayList<>();
        brandNames.addAll(devicesByBrand.keySet());
        Collections.sort(brandNames);
        // The placeholder goes in after sorting so it stays first. For example, brands B and A
        // give "Select a brand", "A", "B".
        brandNames.add(0, "Select a brand");
        currentModels = new ArrayList<>();
        this.showCompatibility = showCompatibility;
    }

    public List<String> getBrands()
    {
        return brandNames;
    }

    public void selectBrand(String brand)
    {
        selectedBrand = brand;
        // An unknown brand, such as the placeholder, gives null; getModels then returns only the
        // model placeholder.
        currentModels = devicesByBrand.get(brand);
        if(currentModels != null)
        {
            // Sorted in place so the indices used by getTechnicalName match the order of names
            // built by getModels.
            Collections.sort(currentModels);
        }
    }

    public boolean hasNoDevices()
    {
        return devicesByBrand.isEmpty();
    }

    public List<String> getModels() {
        return buildModelNames(currentModels);
    }

	private String getTechnicalName(int selected)
	{
        // Position 1 in the model picker is the first real device at index 0, because the
        // placeholder takes position 0.
        selectedIndex = selected - 1;
		DeviceProperties deviceProperties = devicesByBrand.get(selectedBrand).get(selectedIndex);
		return deviceProperties.getTechnicalName();
	}
	
	private String getTechnicalNameNandroid(int selected) {
        selectedIndex = selected - 1;
		DeviceProperties deviceProperties = devicesByBrand.get(selectedBrand).get(selectedIndex);
		return deviceProperties.getTechnicalNameNandroid();
	}

    public String getDisplayName(int selection)
    {
        String displayName = getTechnicalName(selection);
        if( showCompatibility && isCompatibilityUnknown(selection))

        {
            displayName += " - compatibility can be improved";
        }

        return displayName;
    }

    private boolean isCompatibilityUnknown(int selection) {
        // An empty nandroid name means unknown compatibility; buildModelNames uses the opposite
        // test to append " *".
        return getTechnicalNameNandroid(selection).equals("");
    }

    /**
     * Returns an empty DeviceProperties until a listed brand is chosen. Otherwise it uses the index
     * last set by getDisplayName.
     */
    public DeviceProperties getSelectedDevice() {
        DeviceProperties device = new DeviceProperties();

        if(selectedBrand != null && devicesByBrand.containsKey(selectedBrand))
        {
            device = devicesByBrand.get(selectedBrand).get(selectedIndex);
		}

		return device;
	}

    private HashMap<String, List<DeviceProperties>> groupByBrand(List<DeviceProperties>  devices)
    {
        HashMap<String, List<DeviceProperties>> deviceTypeListByBrand = new HashMap<String, List<DeviceProperties>>();
        for(DeviceProperties deviceProperties: devices)
        {
            String brandName = deviceProperties.getBrand();
            // Devices keep their input order within each brand until selectBrand sorts that
            // brand's list.
            if(deviceTypeListByBrand.containsKey(brandName))
            {
                deviceTypeListByBrand.get(brandName).add(deviceProperties);
            }
            else
            {
                List<DeviceProperties> brandDevices = new ArrayList<DeviceProperties>();
                brandDevices.add(deviceProperties);
                deviceTypeListByBrand.put(brandName, brandDevices);
            }
        }
        return deviceTypeListByBrand;
    }

    private List<String> buildModelNames(List<DeviceProperties> deviceTypeList)
    {
        List<String> adapterValues = Lists.newArrayList();
        if(deviceTypeList != null)
        {
            for(DeviceProperties deviceTypeSample : deviceTypeList)
            {
                String deviceName = deviceTypeSample.getCommercialName();
                String technicalNameNandroid = deviceTypeSample.getTechnicalNameNandroid();
                if(!technicalNameNandroid.equals(""))
                {
                    deviceName += " *";
                }
                adapterValues.add(deviceName);
            }
        }
        // The placeholder is added even for a null list, which keeps the one-position offset that
        // getTechnicalName expects.
        adapterValues.add(0, "Select a model");
        return adapterValues;
    }
}
