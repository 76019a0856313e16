/*
 * Shows the device's name, general information, kernel details and CPU details. The general text
 * is computed once, while kernel and CPU details come from commands run in the background whose
 * output arrives through the @Subscribe handler and is told apart by the command text it contains.
 * All three texts are kept in static fields so later views reuse them without running anything,
 * and the action bar loading indicator is shown while a result is missing.
 */
package unnamed;

import com.squareup.otto.Subscribe;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytanex.twoborange3.Activities.Main.Singleton;
import com.sytanex.twoborange3.EnumPkg.ActionChoice;
import com.sytanex.twoborange3.R;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperCPU;
import com.sytanex.twoborange3.ToExecuteWrapper.ToExecuteWrapperKernel;

/**
 * Fragment for 'Your device' page displaying general information
 */
public class YourDeviceFragment extends BaseFragment {

	private TextView cpuView;
	private TextView kernelView;
	/**
	 * Static so the texts outlive this fragment and its views; null means the result has not
	 * arrived and must be requested again.
	 */
	private static String kernelText;
	private static String cpuText;
	private static String generalText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// don't recreate fragment on rotate
		this.setRetainInstance(true);
		this.setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout root must be a ScrollView, or the cast fails.
		ScrollView view = (ScrollView) inflater.inflate(R.layout.fragment_yourdevice, container, false);

		Singleton.setView(view);

		// device name as title
		TextView title = (TextView) view.findViewById(R.id.yourdevice_title);
		DevicePreferences prefs = new DevicePreferences(getActivity());
		title.setText(prefs.getCommercialName());

		// compile general informations
		if (generalText == null) {
			// Computed only once per process, then reused by every later view.
			generalText = DeviceInfo.getDeviceInfo(getActivity());
		}

		TextView textView = (TextView) view.findViewById(R.id.yourdevice_general_content);
		textView.setText(generalText);

		// will contain kernel info
		kernelView = (TextView) view.findViewById(R.id.yourdevice_kernel_content);

		// display loading until the kernel and cpu info arrive
		if (kernelText == null || cpuText == null)
			ActionBarHelper.setLoading(true);

		// kernel info (asynchronous !)
		if (kernelText == null) {
			// Only starts the commands; the text is filled in later by
			// getUpdateFromExecutionService.
			DeviceInfo.runKernelCommands(getActivity());
		}
		else {
			kernelView.setText(kernelText);
		}

		// will contain cpu info
		cpuView = (TextView) view.findViewById(R.id.yourdevice_cpu_content);

		// cpu info (asynchronous !)
		if (cpuText == null) {
			DeviceInfo.runCpuCommands(getActivity());
		}
		else {
			cpuView.setText(cpuText);
		}

		return view;
	}

	@Subscribe
	public void getUpdateFromExecutionService(ExecutionEvent event) {
		// Only finished events are handled; the loading indicator is cleared after the first one,
		// even if the other result is still pending.
		if (event.isDone()) {

			String output = event.getText();

			// The output is matched against each command's text, so one event that contains both
			// commands fills both views with the same text.
			if (output.contains(ToExecuteWrapperKernel.getCommand())) {
				kernelText = output;
				kernelView.setText(output);
			}

			if (output.contains(ToExecuteWrapperCPU.getCommand())) {
				cpuText = output;
				cpuView.setText(output);
			}

			// remove title spinner
			ActionBarHelper.setLoading(false);
		}
	}

	@Override
	public void onDestroyView() {

		// hide loading in case the page is left before the response
		ActionBarHelper.setLoading(false);

		// empty text means the results have not arrived yet: they are asked for again next time
		if (cpuView != null && kernelView != null && cpuView.length() > 0 && kernelView.length() > 0) {
			// Both texts are saved together, only when both views hold text, so a view with a
			// single result leaves the cache as the event handler set it.
			cpuText = cpuView.getText().toString();
			kernelText = kernelView.getText().toString();
		}

		super.onDestroyView();
	}

	@Override
	public String getTitle() {
		return ActionChoice.yourDevice.toText();
	}
}
