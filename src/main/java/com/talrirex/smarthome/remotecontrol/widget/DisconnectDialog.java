package com.talrirex.smarthome.remotecontrol.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrirex.smarthome.common.utils.DensityUtil;
import com.talrirex.smarthome.remotecontrol.R;
import com.talrirex.smarthome.remotecontrol.tv.TvConnectionManager;

/**
 * 断开连接
 *
 */
public class DisconnectDialog {
	
	private Context context;
	private Dialog dialog;

	public DisconnectDialog(Context context){
		this.context = context;
	}
	
	/**
	 * dialog stays null until the first show.
	 */
	private boolean isDialogShowing(){
		
		return dialog != null && dialog.isShowing();
	}
	
	private View.OnClickListener disconnectClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Sends power off to the TV, then announces the disconnect through a local broadcast,
			// which only reaches receivers in this process.
			TvConnectionManager.getInstance(context).postControlAction("power_off");
			Intent intent = new Intent("com.letv.android.remotecontrol.ACTION_DIVICE_DISCONNECT");
			// Send local broadcast
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			
			dismiss();
		}
	};
	
	private View.OnClickListener cancelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			
		}
		
	};
	
	private void createAndShow(){
		// Built once on first show and reused afterwards.
		if(dialog == null){
			dialog = new Dialog(context,R.style.BottomDialog);
			
			LayoutInflater inflater = LayoutInflater.from(context);
			View content = inflater.inflate(R.layout.dialog_content_circle, null);
			dialog.setContentView(content);
			
			TextView disconnect = (TextView) dialog.findViewById(R.id.btn_ok);
			TextView cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
			
			disconnect.setOnClickListener(disconnectClick);
			cancel.setOnClickListener(cancelClick);
			
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
		    // Width is the screen minus 16 dp, e.g. 1080 px at density 3 gives 1032 px.
		    lp.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.INSTANCE.dpToPx(context, 16.0F);
			lp.bottomMargin = DensityUtil.INSTANCE.dpToPx(context, 8.0F);
			content.setLayoutParams(lp);
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
		}
		
		dialog.show();
	}
	
	public void show(){
		
		// Repeat calls while the dialog is visible do nothing.
		if(isDialogShowing()){
			
			return;
		}
		
		createAndShow();
	}
	
	public void dismiss(){
		if(isDialogShowing()){
			dialog.dismiss();
		}
	}
	
}
