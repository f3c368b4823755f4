/*
 * Shows the host activity's wound tracking label as this tab's text and sets an image. The label
 * is fetched in onAttach, which needs the host to be a PatientTabsActivity or the cast fails, and
 * it is applied in onActivityCreated, once the inflated view exists.
 */
package nds.boca.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.boca.PatientTabsActivity;
import app.boca.R;

public class TabThreeFragment extends Fragment
{
	private String	title	= "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_layout, container, false);
		return view;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		title = ((PatientTabsActivity) activity).getWoundTrackingLabel();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// The image view is looked up in the activity's layout, not in this fragment's view.
		super.onActivityCreated(savedInstanceState);
		((TextView) getView().findViewById(R.id.text)).setText(title);
		((ImageView) getActivity().findViewById(R.id.img)).setImageResource(R.drawable.ic_looks_3_black_48dp);
	}
}
