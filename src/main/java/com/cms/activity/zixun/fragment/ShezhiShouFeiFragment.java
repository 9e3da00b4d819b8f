/*
 * Shows and saves a teacher's paid-consultation settings. onViewCreated wires the listeners and
 * then calls loadTeachConfig. That method fetches the corp config first and requests the teacher
 * config only if the corp config is not null. initValues then fills the form from both. The save
 * and toggle methods read the form and send the corp config's configId. Money amounts are kept as
 * whole hundredths and shown divided by 100. Every request shows a progress dialog that is stored
 * in one shared dialog field.
 */
package com.cms.activity.zixun.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.CommunityNotificationBaseFragment;
import com.cms.activity.community_versign.fragment.SubjectListFragment;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.zixun.LoadConfigTask;
import com.cms.activity.zixun.ShishiShezhiActivity;
import com.cms.activity.zixun.ShishiZixunShuoMingDialog;
import com.cms.activity.zixun.bean.CorpConfigDataBean;
import com.cms.activity.zixun.bean.TeachConfigDataBean;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.HashMap;

public class ShezhiShouFeiFragment extends CommunityNotificationBaseFragment {
	RelativeLayout shishihudongzixun_rl;
	TextView fuwusheding_tv;
	ToggleButton toggle_open;
	TextView wanchengshijian_tv;// 完成时间
	LinearLayout liuyan_ll;
	TextView wenzi_tip;
	EditText wenzi_jine_et;// 文字留言资讯收费金额
	TextView yinpin_tip;
	EditText yinpin_jine_et;// 语音留言资讯收费金额
	TextView shipin_tip;
	EditText shipin_jine_et;// 视频留言资讯收费金额
	TextView shishijijia_tv;
	EditText shishi_jine_et;
	Button liuyan_save_btn;
	Button shishi_save_btn;

	private TextView brif_tv;
	Button zhanguan_btn;

	// 本地变量
	private TeachConfigDataBean teachConfigDataBean;
	private CorpConfigDataBean corpConfigDataBean;

	public static final int Manner_Yue = 1;
	public static final int Manner_Zhou = 2;
	public static final int Manner_Tian = 3;
	public static final int Manner_Tian_XunHuan = 4;

	private CProgressDialog dialog;
	private Context context;

	private int mUserId;
	private int iUserId;
	LoadConfigTask loadConfigTask;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		iUserId = XmppManager.getInstance().getUserId();
		Bundle bundle = getArguments();
		// The fragment must be created with an arguments bundle; getArguments returns null
		// otherwise, and getInt on it throws.
		mUserId = bundle.getInt(SubjectListFragment.ASK_USERID_KEY);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zixun_shezhi_shoufei,
				container, false);

		shishihudongzixun_rl = (RelativeLayout) view
				.findViewById(R.id.shishihudongzixun_rl);
		shishihudongzixun_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ShishiShezhiActivity.class);
				// Before the configs have loaded, the activity gets 0 for every extra. The
				// Serializable casts give both ternary branches the same type, so the
				// putExtra(String, Serializable) overload is chosen.
				i.putExtra("Slots", corpConfigDataBean != null ? corpConfigDataBean.getConfig().getSlots() : 0);
				i.putExtra("Spaces", corpConfigDataBean != null ? corpConfigDataBean.getConfig().getSpaces() : 0);
				i.putExtra("startTime", teachConfigDataBean != null ? (Serializable) teachConfigDataBean.getTeacherConfig().getStartTime() : (Serializable) Integer.valueOf(0));
				i.putExtra("endTime", teachConfigDataBean != null ? (Serializable) teachConfigDataBean.getTeacherConfig().getEndTime() : (Serializable) Integer.valueOf(0));
				startActivity(i);
			}
		});
		fuwusheding_tv = (TextView) view.findViewById(R.id.fuwusheding_tv);// 服务设定
		toggle_open = (ToggleButton) view.findViewById(R.id.toggle_open);// 开关打开
		wanchengshijian_tv = (TextView) view
				.findViewById(R.id.wanchengshijian_tv);// 留言最晚完成时间
		liuyan_ll = (LinearLayout) view.findViewById(R.id.liuyan_ll);// 留言资讯设置
		// The message-consult panel stays hidden until the toggle is clicked on or initValues
		// finds the config enabled.
		liuyan_ll.setVisibility(View.GONE);
		wenzi_tip = (TextView) view.findViewById(R.id.wenzi_tip);
		wenzi_jine_et = (EditText) view.findViewById(R.id.wenzi_jine_et);// 文字留言资讯收费金额
		yinpin_tip = (TextView) view.findViewById(R.id.yinpin_tip);
		yinpin_jine_et = (EditText) view.findViewById(R.id.yinpin_jine_et);// 语音留言资讯收费金额
		shipin_tip = (TextView) view.findViewById(R.id.shipin_tip);
		shipin_jine_et = (EditText) view.findViewById(R.id.shipin_jine_et);// 视频留言资讯收费金额
		shijia_jine_et = (EditText) view.findViewById(R.id.shijia_jine_et);// 留言最晚完成时间（分钟）
		shishijijia_tv = (TextView) view.findViewById(R.id.shishijijia_tv);
		shishi_jine_et = (EditText) view.findViewById(R.id.shishi_jine_et);// 实时互动资讯每时段收费金额
		liuyan_save_btn = (Button) view.findViewById(R.id.liuyan_save_btn);
		shishi_save_btn = (Button) view.findViewById(R.id.shishi_save_btn);

		brif_tv = (TextView) view.findViewById(R.id.brif_tv);
		zhanguan_btn = (Button) view.findViewById(R.id.zhanguan_btn);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 服务细则
		fuwusheding_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before both configs have loaded do nothing, because the dialog needs both
				// beans.
				if(corpConfigDataBean != null && teachConfigDataBean != null) {
					ShishiZixunShuoMingDialog dialog = ShishiZixunShuoMingDialog.getInstance(corpConfigDataBean,teachConfigDataBean);
					dialog.show(getActivity().getSupportFragmentManager(), "dialog");
				}
			}
		});
		// 服务 开关按钮事件
		toggle_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already flipped the toggle, so isChecked is the new state. The
				// panel changes at once, whatever the server later answers.
				boolean isChecked = toggle_open.isChecked();
				openOrclose(isChecked ? "true" : "false");
				if (isChecked) {
					liuyan_ll.setVisibility(View.VISIBLE);
				} else {
					liuyan_ll.setVisibility(View.GONE);
				}
			}
		});
		// 留言咨询保存
		liuyan_save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveLiuYanSetting();
			}
		});
		// 实时咨询保存
		shishi_save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveShishiSetting();
			}
		});

		// Two listeners share isopen. brif_tv swaps between the two strings, and zhanguan_btn
		// changes the line limit. A click on one therefore changes what the next click on the
		// other does.
		final String brif = getResources().getString(R.string.shezhi_tip);
		final String brif2 = getResources().getString(R.string.shezhi_tip2);
		brif_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isopen) {
					isopen = true;
					brif_tv.setText(brif);
				} else {
					isopen = false;
					brif_tv.setText(brif2);
				}
			}
		});
		zhanguan_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!isopen) {
					isopen = true;
					zhanguan_btn.setText("收起");
					// Expanded means no line limit. Collapsed is 3 lines. Either way the text is
					// reset to brif, even if brif_tv had switched it to brif2.
					brif_tv.setMaxLines(Integer.MAX_VALUE);
				} else {
					isopen = false;
					zhanguan_btn.setText("展开");
					brif_tv.setMaxLines(3);
				}
				brif_tv.setText(brif);
			}
		});

		// 加载数据
		loadTeachConfig();
	}
	
	/**
	 * Loading runs in a chain: loadCorpConfig, then its listener calls loadTeacherConfig, then
	 * that listener calls initValues. One progress dialog covers the whole chain and is dismissed
	 * at whichever step ends it.
	 */
	private void loadTeachConfig() {
		dialog = new CProgressDialog(context);
		dialog.show();

		// 当前用户编号
		int iuserid = XmppManager.getInstance().getUserId();
		loadConfigTask = new LoadConfigTask(context, null, null, iuserid);
		loadConfigTask.setOnLoadCorpConfigFinishListener(new LoadConfigTask.OnLoadCorpConfigFinishListener() {

			@Override
			public void onLoadCorpConfigFinish(CorpConfigDataBean corpConfigDataBean) {
				ShezhiShouFeiFragment.this.corpConfigDataBean = corpConfigDataBean;
				// With no corp config the chain stops here. The teacher config is never requested,
				// initValues never runs, and every save and toggle request returns early.
				if(ShezhiShouFeiFragment.this.corpConfigDataBean == null) {
					if (ShezhiShouFeiFragment.this.dialog != null)
						ShezhiShouFeiFragment.this.dialog.dismiss();
				} else {
					loadConfigTask.loadTeacherConfig();
				}
			}

		});
		loadConfigTask.setOnLoadTeacheConfigFinishListener(new LoadConfigTask.OnLoadTeacheConfigFinishListener() {

			@Override
			public void onLoadTeacherConfigFinish(TeachConfigDataBean teacherConfigDataBean) {
				// The teacher config may be null here. initValues then fills only the fee-rule
				// tips and leaves the inputs and toggle untouched.
				if (ShezhiShouFeiFragment.this.dialog != null)
					ShezhiShouFeiFragment.this.dialog.dismiss();
				ShezhiShouFeiFragment.this.teachConfigDataBean = teacherConfigDataBean;
				initValues();
			}
		});
		loadConfigTask.loadCorpConfig();
		
	}

	/**
	 * Path and tag of the GET request that openOrclose sends.
	 */
	private String turl = "/Consult/SetConsultTeacherConfigEnable";
	private String tTAG = "SetConsultTeacherConfigEnable";
	NetManager netManager;
	boolean isopen;
	EditText shijia_jine_et;

	/**
	 * Corp config values are unit sizes, such as characters or minutes per charge. They go into
	 * the tip texts. Teacher config values are amounts in hundredths and go into the inputs,
	 * divided by 100.
	 */
	private void initValues() {
		if (corpConfigDataBean != null) {
			String wenzi = "文字留言咨询收费标准：" + "每"
					+ corpConfigDataBean.getConfig().getWords() + "字收费";
			wenzi_tip.setText(wenzi);

			String yuyin = "音频留言咨询收费标准：" + "每"
					+ corpConfigDataBean.getConfig().getAudios() + "分钟收费";
			yinpin_tip.setText(yuyin);

			String shipin = "视频留言咨询收费标准：" + "每"
					+ corpConfigDataBean.getConfig().getVideos() + "分钟收费";
			shipin_tip.setText(shipin);

			String shishi_dec = "计价时段：" + corpConfigDataBean.getConfig().getSlots() + "分钟，每个时段收取咨询费";
			shishijijia_tv.setText(shishi_dec);
		}

		if (teachConfigDataBean != null) {

			// 文字留言资讯收费金额
			Integer wm = teachConfigDataBean.getTeacherConfig().getWordMoney();
			if (wm != null) {
				// 1f forces float division, so 1250 becomes 12.5 before formatting to 2 decimals.
				// Integer division would give 12 and drop the cents.
				String mm = Util.fromatNumber(wm * 1f / 100, 2);
				wenzi_jine_et.setText(mm);
			}
			// 语音留言资讯收费金额
			Integer ym = teachConfigDataBean.getTeacherConfig().getAudioMoney();
			if (ym != null) {
				String mm = Util.fromatNumber(ym * 1f / 100, 2);
				yinpin_jine_et.setText(mm);
			}

			// 视频留言资讯收费金额
			Integer sm = teachConfigDataBean.getTeacherConfig().getVideoMoney();
			if (sm != null) {
				String mm = Util.fromatNumber(sm * 1f / 100, 2);
				shipin_jine_et.setText(mm);
			}

			// 最晚服务结束时间
			Integer rmin = teachConfigDataBean.getTeacherConfig().getReplyMinute();
			if (rmin != null) {
				// Reply minutes are shown unscaled, unlike the money fields.
				shijia_jine_et.setText(rmin + "");
			}

			// 实时互动资讯每时段收费
			Integer sm2 = teachConfigDataBean.getTeacherConfig().getSlotMoney();
			if (sm2 != null) {
				String mm = Util.fromatNumber(sm2 * 1f / 100, 2);
				shishi_jine_et.setText(mm);
			}

			boolean isEnable = teachConfigDataBean.getTeacherConfig().getIsEnable();
			// setChecked does not fire the OnClickListener, so loading the saved state sends no
			// enable request.
			toggle_open.setChecked(isEnable);
			if (isEnable) {
				liuyan_ll.setVisibility(View.VISIBLE);
			} else {
				liuyan_ll.setVisibility(View.GONE);
			}
		}

	}

	/***
	 * 开、关
	 * 
	 * @param isenable
	 */
	private void openOrclose(String isenable) {
		// When the corp config has not loaded, no request is sent. The caller has still flipped
		// the toggle and the panel locally.
		if (corpConfigDataBean == null)
			return;
		dialog = new CProgressDialog(context);
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("configId", "" + corpConfigDataBean.getConfig().getConfigId());
		params.put("isEnable", isenable);

		netManager = new NetManager(context);
		// A code above 0 counts as success. Zero or below shows the failure toast. onFinish runs
		// after success or error, so the dialog is dismissed in both cases.
		netManager.get(tTAG, turl, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int code = res.getCode();
				if (code > 0) {
					Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish() {
				if (dialog != null)
					dialog.dismiss();
			}
		});

	}

	/***
	 * 保存留言咨询设置
	 */
	private void saveLiuYanSetting() {
		// Nothing is sent until the corp config has loaded. Only the reply time is required;
		// an empty money field is sent as null.
		if (corpConfigDataBean == null)
			return;
		String wm = wenzi_jine_et.getText().toString();
		String ym = yinpin_jine_et.getText().toString();
		String sm = shipin_jine_et.getText().toString();
		String wc = shijia_jine_et.getText().toString();
		// An empty reply time stops the save with a toast before any dialog is shown. Nothing is
		// sent.
		if (Util.isNullOrEmpty(wc)) {
			Toast.makeText(context, "请设置留言咨询最晚完成时间", Toast.LENGTH_SHORT).show();
		} else {
			dialog = new CProgressDialog(context);
			dialog.show();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("configId", "" + corpConfigDataBean.getConfig().getConfigId());
			
			// Amounts typed as decimals are sent as whole hundredths: "12.5" becomes 1250. Any
			// smaller fraction is rounded to the nearest hundredth. Text that is not a number
			// sends nothing and shows a toast.
			try {
				// Math.round rounds halves up: "0.125" gives 12.5, then 13. It returns a long,
				// which is cast to int.
				params.put("wordMoney", Util.isNullOrEmpty(wm) ? null : "" + (int) Math.round(Double.parseDouble(wm) * 100));
				params.put("audioMoney", Util.isNullOrEmpty(ym) ? null : "" + (int) Math.round(Double.parseDouble(ym) * 100));
				params.put("videoMoney", Util.isNullOrEmpty(sm) ? null : "" + (int) Math.round(Double.parseDouble(sm) * 100));

				// The minutes are truncated, not rounded: "30.9" sends 30. A negative or decimal
				// value still passes.
				params.put("replyMinute", "" + (int)Double.parseDouble(wc)); // 最晚回复时间
			} catch (NumberFormatException e) {
				// The dialog was shown before parsing, so it must be closed here; no request will
				// reach onFinish.
				dialog.dismiss();
				Toast.makeText(context, "请输入有效的数字", Toast.LENGTH_SHORT).show();
				return;
			}
			netManager = new NetManager(context);
			// Sent as POST with the same success rule as the toggle request: a code above 0.
			netManager.post("SetConsultTeacherConfigWordsMoney",
					"/Consult/SetConsultTeacherConfigWordsMoney", params,
					new StringCallback() {
						@Override
						public void onSuccess(Response<String> response) {
							NetManager.JSONResult res = new NetManager.JSONResult(response.body());
							int code = res.getCode();
							if (code > 0) {
								Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFinish() {
							if (dialog != null)
								dialog.dismiss();
						}
					});
		}
	}

	/***
	 * 保存实时互动资讯收费
	 */
	private void saveShishiSetting() {
		// Unlike the message-consult save, no field is required here. An empty amount is sent as
		// null, and "8.5" is sent as 850.
		if (corpConfigDataBean == null)
			return;
		String wm = shishi_jine_et.getText().toString();
		dialog = new CProgressDialog(context);
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("configId", "" + corpConfigDataBean.getConfig().getConfigId());
		try {
			params.put("slotMoney", Util.isNullOrEmpty(wm) ? null : "" + (int) Math.round(Double.parseDouble(wm) * 100));
		} catch (NumberFormatException e) {
			dialog.dismiss();
			Toast.makeText(context, "请输入有效的数字", Toast.LENGTH_SHORT).show();
			return;
		}
		// bespeakMinute is always sent as "0".
		params.put("bespeakMinute", "0");
		netManager = new NetManager(context);
		netManager.post("SetConsultTeacherConfigSlotMoneyJson",
				"/Consult/SetConsultTeacherConfigSlotMoneyJson", params,
				new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						NetManager.JSONResult res = new NetManager.JSONResult(response.body());
						int code = res.getCode();
						if (code > 0) {
							Toast.makeText(context, "设置成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFinish() {
						if (dialog != null)
							dialog.dismiss();
					}
				});
	}

}
