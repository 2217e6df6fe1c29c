/*
 * Wires the activity's two side-menu fragments, found by their ids. At construction it gives the
 * menu fragment a listener and hides the editor fragment in a committed transaction. Position and
 * device-name changes are then forwarded to the menu fragment.
 */
package com.talrirex.smarthome.remotecontrol.main.slidemenu;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;

import com.talrirex.smarthome.remotecontrol.R;

public class SlideMenuManager {
	
	private Context context;
	private SlideMenuFragment menuFragment;
	private SlideMenuEditFragment editFragment;
	private boolean sliding = false;
	private SlidingListener slidingListener = new SlidingListener() {
		
	};

	public SlideMenuManager(Activity activity) {
		this.context = activity;
		// The cast assumes the layout declares this id with a SlideMenuFragment. If the fragment
		// is absent, the field is null and the next line throws.
		this.menuFragment = (SlideMenuFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_sliding_menu);
		menuFragment.setSlidingListener(slidingListener);
		this.editFragment = (SlideMenuEditFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_sliding_menu_editor);
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		ft.hide(editFragment);
		ft.commit();
	}

	public void setMenuPosition(int position) {
		menuFragment.onPositionChanged(position);
	}
	
	public void setDeviceName(String deviceName) {
		menuFragment.onDeviceNameChanged(deviceName);
	}

	public static interface SlidingListener {
		
		public enum Action {
			ACTION_CHANGE_TO_EDIT_MODE,
			
			
		}
	}
}
