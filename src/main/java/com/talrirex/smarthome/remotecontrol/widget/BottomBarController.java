/*
 * Drives a bottom bar of up to three item slots inside a given LinearLayout. The constructor
 * registers this object as the click listener of each slot. setVisibleCount shows the first count
 * slots and hides the rest, and onClick maps a clicked slot's id back to its position for the
 * registered BottomBarListener. The count stored by setVisibleCount is what setItemIcon uses to
 * resolve negative indices, so it must be set before those calls do anything.
 */
package com.talrirex.smarthome.remotecontrol.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrirex.smarthome.remotecontrol.R;

public class BottomBarController implements View.OnClickListener {
	public static int MODE_SHOW_TEXT = 1;
	public static int MODE_HIDE_TEXT = 0;//控制隐藏

	private LinearLayout container;
	/**
	 * The id arrays are parallel by slot position, but only the first two slots have icon and text
	 * ids.
	 */
	private int[] layoutIds = {R.id.remote_bottom_layout_1, R.id.remote_bottom_layout_2, R.id.remote_bottom_layout_3};
	private int[] imageIds = {R.id.remote_bottom_img_1, R.id.remote_bottom_img_2};
	private int[] textIds = {R.id.remote_bottom_text_1, R.id.remote_bottom_text_2};
	private int[] stanceIds = {R.id.remote_bottom_stance_1, R.id.remote_bottom_stance_2, R.id.remote_bottom_stance_3};
	
	private int count;
    private BottomBarListener clickListener;

	public BottomBarController(LinearLayout container) {
		this.container = container;

		for (int i = 0; i < this.layoutIds.length; i++) {
			container.findViewById(layoutIds[i]).setOnClickListener(this);
		}
	}

	public void setBarColor(int color) {
		container.setBackgroundColor(color);
	}

	/**
	 * A non-negative index addresses imageIds directly and must be below 2. A negative index
	 * counts back from the visible count, e.g. count 2 and index -1 gives slot 1. Negative results
	 * outside 0..1 are ignored.
	 */
	public void setItemIcon(int index, int resourceId) {
		if (index >= 0) {
			((ImageView) container.findViewById(imageIds[index]))
					.setBackgroundResource(resourceId);
		} else if (this.count + index >= 0 && this.count + index < imageIds.length) {
			((ImageView) container.findViewById(imageIds[count + index]))
					.setBackgroundResource(resourceId);
		}
	}

	public void setClickListener(BottomBarListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public View getItemView(int index){
		
		return container.findViewById(this.imageIds[index]);
	}

	public void setVisibleCount(int mode,int count) {
		this.count = count;
		int i = 0;
		// Stops at the smaller of count and the three slots.
		for (; i < count && i < layoutIds.length; i++) {
			container.findViewById(layoutIds[i]).setVisibility(View.VISIBLE);
			container.findViewById(stanceIds[i]).setVisibility(View.VISIBLE);
			// The catch absorbs the failed textIds lookup when the third slot is shown, since that
			// array has only two entries.
			try {
				if (mode == MODE_HIDE_TEXT) {
					container.findViewById(textIds[i]).setVisibility(View.GONE);
				} else{
					container.findViewById(textIds[i]).setVisibility(View.VISIBLE);
				}
 			} catch (Exception e) {
 				e.printStackTrace();
			}
		}

		// Hides every slot from count upward. A count of 0 hides all three, and a count of 3 or
		// more skips this loop.
		for (i = count; i < layoutIds.length; i++) {
			container.findViewById(layoutIds[i]).setVisibility(View.GONE);
			container.findViewById(stanceIds[i]).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (this.clickListener != null) {
			// Reports the slot position rather than the view id. Clicks are dropped while no
			// listener is set.
			for (int i = 0; i < this.layoutIds.length; i++) {
				if (v.getId() == this.layoutIds[i])
					this.clickListener.onItemClick(i, v);
			}
		}
	}

	public interface BottomBarListener {
		public void onItemClick(int index, View view);
	}
}
