/*
 * Shows wifi and mobile send and receive totals with the time of the last reset, and lets the user
 * reset them. Each onResume starts a worker thread that calls TrafficStatsService.handleDataUsage,
 * reads the stored totals and posts them as message 0 to handler, which writes them into the five
 * text views. The reset button opens a confirm dialog whose positive button resets the data and
 * posts fresh totals the same way. initViews must have run before a message arrives, since the
 * handler uses the views and lastTimeLabel it sets.
 */
package com.talrotia.mq.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.trade.TradeUtils;
import app.ui.AppBridge;

import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TrafficStatsService;
import com.ettrade.ssplus.android.ffgwm.R;

import java.util.HashMap;

public class SettingDataUsageFM extends RefreshContentFragment{
	
	private View view;
	private TransTextView wifiSendText,wifiReceiveText,gprsSendText,
					gprsReceiveText,resetTimeText;
	/**
	 * Prefix put before the formatted reset time, loaded once in initViews.
	 */
	private String lastTimeLabel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.com_talrotia_setting_data_usage, null);
		initViews();
		return view;
	}
	
	@Override
	public boolean onBackPressed() {
		SettingMainFragment.getInstance().backButton.performClick();
		return true;
	}
	
	private void initViews(){
		wifiSendText = (TransTextView)view.findViewById(R.id.wifi_send);
		wifiReceiveText = (TransTextView)view.findViewById(R.id.wifi_receive);
		gprsSendText = (TransTextView)view.findViewById(R.id.gprs_send);
		gprsReceiveText = (TransTextView)view.findViewById(R.id.gprs_receive);
		resetTimeText = (TransTextView)view.findViewById(R.id.reset_time);
		
		Button resetBtn = (Button)view.findViewById(R.id.reset_usage_btn);
		AppBridge.setTextSizeScaled(resetBtn, 16.0f);
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResetDialog();
			}
		});
		lastTimeLabel = AppBridge.getFormattedString(R.string.com_talrotia_setting_lastTime);
	}
	
	private void showResetDialog(){
		// The negative button's listener does nothing, so choosing it only closes the dialog.
		final AlertDialog.Builder dialog = new AlertDialog.Builder(AppBridge.getMainActivity());
		dialog.setTitle(AppBridge.getFormattedString(R.string.com_talrotia_setting_reset_data));
		dialog.setNegativeButton(AppBridge.getFormattedString(R.string.com_talrotia_setting_reset_no),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//nothing
			}
		});
		dialog.setPositiveButton(AppBridge.getFormattedString(R.string.com_talrotia_setting_reset_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs in the dialog click callback, so the reset and the file read happen on the
				// UI thread, unlike the worker thread used in onResume.
				TrafficStatsService.resetTrafficData();
				handler.sendMessage(Message.obtain(handler,0,TrafficStatsService.getTrafficDataFromFile()));
			}
		});
		dialog.show();
	}
	
	@Override
	public void sendRequest() {
	}
	
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates the fragment; that is what allows the worker thread in onResume to hand results to
	 * the views.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The map must hold Long values under these five keys; a missing key makes the
				// cast yield null and the unboxing into long throws NullPointerException.
				HashMap data = (HashMap)msg.obj;
				long wifiSendData = (Long) data.get("wifiSendData");
				long wifiReceivedData = (Long) data.get("wifiReceivedData");
				long mobileSendData = (Long) data.get("mobileSendData");
				long mobileReceivedData = (Long) data.get("mobileReceivedData");
				
				// Raw byte counts are turned into display text by AppBridge.toDisplayString.
				wifiSendText.setText(AppBridge.toDisplayString(wifiSendData));
				wifiReceiveText.setText(AppBridge.toDisplayString(wifiReceivedData));
				gprsSendText.setText(AppBridge.toDisplayString(mobileSendData));
				gprsReceiveText.setText(AppBridge.toDisplayString(mobileReceivedData));
				resetTimeText.setText(lastTimeLabel + TradeUtils.formatTimestampHk((Long) data.get("resetTime")));
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// Usage handling and the file read run off the UI thread; the result is posted to handler
		// because the views may only be changed on the UI thread.
		new Thread(){
			@Override
			public void run() {
				TrafficStatsService.handleDataUsage();
				handler.sendMessage(Message.obtain(handler,0,TrafficStatsService.getTrafficDataFromFile()));
			};
		}.start();
	}

	@Override
	public void _refreshUI(Message msg) {
	}
}
