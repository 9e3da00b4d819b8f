/*
 * Shows the red-packet activity introduction in a frameless, cancelable dialog. When getInstance
 * supplied a config, the text is filled at once in onViewCreated. Otherwise the config is fetched
 * from the wallet gratuity-config endpoint, parsed from its GratuityConfig object and used to fill
 * the text, with a progress bar shown until the request finishes. Tapping the close image
 * dismisses the dialog.
 */
package com.cms.activity.redpacket;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.bean.RedPacketDefaultConfig;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class RenrenJiangIntroDialog extends DialogFragment implements View.OnClickListener {

	private String url = "/api/wallet/GetGratuityConfig";
	private String TAG = "loadRedPacketConfig";
	RedPacketDefaultConfig defaultConfig;
	NetManager netManager;
	TextView tip_tv;
	private ProgressBar loading_progressbar;
	
	/**
	 * The config is set as a plain field rather than in the arguments Bundle, so a fragment the
	 * system recreates starts with it null and fetches it again.
	 */
	public static RenrenJiangIntroDialog getInstance(RedPacketDefaultConfig defaultConfig) {
		RenrenJiangIntroDialog dialog = new RenrenJiangIntroDialog();
		dialog.defaultConfig = defaultConfig;
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		// setStyle must run before the dialog is built, so it is called here rather than later in
		// the lifecycle.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.view_redpaket_intro_dialog, null);

		ImageView close_iv = (ImageView) dialogView.findViewById(R.id.close_iv);
		loading_progressbar = (ProgressBar) dialogView.findViewById(R.id.loading_progressbar);
		tip_tv = (TextView) dialogView.findViewById(R.id.tip_tv);
		close_iv.setOnClickListener(this);
		return dialogView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(defaultConfig==null){
			loadRedPacketConfig();
			loading_progressbar.setVisibility(View.VISIBLE);
		}else{
			RedPacketIntro.setDialogInfo(tip_tv,defaultConfig);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_iv:
			this.dismiss();
			break;
		}
	}
	
	private void loadRedPacketConfig(){
		netManager = new NetManager(getActivity());
		netManager.get(TAG, url, new HashMap<String, String>(), new StringCallback() {
			
			@Override
			public void onSuccess(Response<String> response) {
				// The fetch starts only from onViewCreated, so tip_tv has already been assigned in
				// onCreateView when this runs.
				NetManager.JSONResult result = new NetManager.JSONResult(response.body());

				JSONObject jo = result.getJSONObject("GratuityConfig");

				defaultConfig = JSON.toJavaObject(jo, RedPacketDefaultConfig.class);
				RedPacketIntro.setDialogInfo(tip_tv,defaultConfig);
			}
			
			@Override
			public void onFinish() {
				// onFinish runs after success or failure, so the progress bar is hidden either
				// way, and after a failure the text is left unfilled.
				loading_progressbar.setVisibility(View.GONE);
			}
		});
	}

	public interface OnSubmitClickListener {
		public void onSubmitClick(String content, boolean isNiMing);
	}

	public interface OnCancleClickListener {
		public void onCancleClick();
	}

}
