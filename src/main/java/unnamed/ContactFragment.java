/*
 * Builds the Contact screen from its layout and wires its two buttons. The feedback button opens
 * the feedback email dialog, and the rate button records an analytics action before opening the
 * rating flow. Both act through the hosting activity, and the title comes from the same
 * ActionChoice entry that the side menu uses.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytanex.twoborange3.EnumPkg.ActionChoice;
import com.sytanex.twoborange3.R;

/**
 * 'Contact' page: sends the technical information of the device by email (FeedbackEmail) and
 * leads to the store page for rating.
 */
public class ContactFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_contact, container, false);

        view.findViewById(R.id.contact_feedback_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built against the hosting activity, so it is only opened while the
                // fragment is attached.
                FeedbackEmail.showFeedbackDialog(getActivity());
            }
        });

        view.findViewById(R.id.contact_rate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact action is logged before AppRater is called, so the click is counted
                // even when the rating page cannot be opened.
                Analytics.sendContactAction();
                AppRater.rate(getActivity());
            }
        });

        return view;
    }

    /**
     * The title is taken from ActionChoice.contact, so it matches the text of this screen's entry
     * in the side menu.
     */
    @Override
    public String getTitle() {
        return ActionChoice.contact.toText();
    }
}
