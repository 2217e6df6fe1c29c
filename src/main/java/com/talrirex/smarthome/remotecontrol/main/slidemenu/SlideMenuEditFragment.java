/*
 * Supplies a side-menu fragment whose view is inflated from the left-menu layout. The hosting
 * activity is kept as context from onCreate. A second add-device layout is inflated alongside, but
 * only the root view is returned to the framework.
 */
package com.talrirex.smarthome.remotecontrol.main.slidemenu;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrirex.smarthome.remotecontrol.R;

public class SlideMenuEditFragment extends Fragment {

	private Context context;
	
	private View rootView;
	private View addDeviceView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout parameters from the XML are not
		// applied by the container.
		rootView = inflater.inflate(R.layout.fragment_left_menu, null);
		
		addDeviceView = inflater.inflate(R.layout.layout_left_menu_add_device, null);
		
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
