/*
 * Shows a full-screen dialog for a red packet attached to a discussion subject, loading its state
 * through RedPacketInfoTask when `show()` runs. The load callback picks one of two layouts. In
 * grab mode it shows the remaining chances and a grab button. In progress mode it shows a wawa
 * image chosen by completion percent plus a tip giving the missing money and the start time.
 * Tapping grab sends a GET through NetManager; the reply updates the shared chance counter and the
 * labels and sends a broadcast. Every dismissal cancels the tagged request and the timer, then
 * forwards to an optional external dismiss listener.
 */
package com.cms.activity.redpacket;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.CircularImage2;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class HongBaoWaWaDialog {
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	private DefaultCircleCornerDialog appDialog;
	private Context context;
	WaWaResource waWaResource;
	private Timer mTimer;
	private SubjectInfoImpl subjectInfoImpl; // 讨论话题信息
	/**
	 * First entry of `subjectInfoImpl.getUsers(1)`, or null when that list is null or empty;
	 * avatar and name display both check for null.
	 */
	SubjectUserInfoImpl createUserInfo = null;
	/**
	 * Holds the mapped fromId sent to the server and passed to other activities, not the raw
	 * module id given to the constructor.
	 */
	private int moduleid;
	
	public HongBaoWaWaDialog(Context context, SubjectInfoImpl subjectInfoImpl,
			int moduleid, int agreement, String intentFrom) {
		this.context = context;
		this.subjectInfoImpl = subjectInfoImpl;
		this.intentFrom = intentFrom;
		
		List<SubjectUserInfoImpl> tusers = subjectInfoImpl.getUsers(1);
		if (tusers != null && tusers.size() > 0){
			this.createUserInfo = tusers.get(0);
		}
		this.agreement = agreement;
		
		// 将传入的模块id转换为请求用的fromId
		int mod = 0;
		// Maps the caller's module id to a request fromId: 15 becomes 3, for example, and any id
		// not listed leaves 0.
		switch (moduleid) {
		case 2:
			mod = 1;
			break;
		case 4:
			mod = 2;
			break;
		case 15:
			mod = 3;
			break;
		case 23:
			mod = 4;
			break;
		case 29:
			mod = 5;
			break;
		case 35:
			mod = 6;
			break;
		}
		this.moduleid = mod;
		// The "jiaoliuhui" source always overrides the mapping with 9, whatever module id was
		// passed.
		if (intentFrom != null && intentFrom.equals("jiaoliuhui")){
			this.moduleid = 9;
		}
		// Read once here, so later changes to `subjectInfoImpl.redpacketid` do not reach the load
		// or grab requests.
		redpacketid = subjectInfoImpl.redpacketid;
		waWaResource = new WaWaResource(context);
		mTimer = new Timer();
		
		imageLoader = ImageLoader.getInstance();
		// An empty avatar URI shows `sex_man_default` and a failed load shows `sex_null`; images
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.sex_man_default)
				.showImageOnFail(R.drawable.sex_null).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	RelativeLayout wawa_container;
	ImageView close_iv;
	ImageView wawa_iv;
	TextView top_twoline_tip;
	TextView top_moreline_tip;
	RelativeLayout user_container_fl;
	CircularImage2 photo_iv;
	TextView username_tip;
	TextView jijinzonge_tv;
	TextView yiqiangzhong_tv;
	TextView qianghongbao_btn;
	Button guize_btn;
	View see_more_ll;
	Button my_btn;
	Button see_more_btn;
	private ProgressBar loading_progressbar;
	private int agreement;
	NetManager netManager;
	
	/**
	 * The view fields below are only bound here, so `setViewValues`, `dismiss` and the click
	 * handlers depend on `show()` having run. The tip, grab button and result label start hidden
	 * until the load callback decides which ones apply.
	 */
	public void show(){
		View view = View.inflate(context, R.layout.view_hongbaowawa_dialog, null);
		
		wawa_container = (RelativeLayout)view.findViewById(R.id.wawa_container);
		close_iv = (ImageView)view.findViewById(R.id.close_iv);
		close_iv.setOnClickListener(mOnClickListener);
		wawa_iv = (ImageView)view.findViewById(R.id.wawa_iv);
		top_moreline_tip = (TextView)view.findViewById(R.id.top_moreline_tip);
		top_moreline_tip.setVisibility(View.GONE);
		top_twoline_tip = (TextView)view.findViewById(R.id.top_twoline_tip);
		top_twoline_tip.setVisibility(View.GONE);
		user_container_fl = (RelativeLayout)view.findViewById(R.id.user_container_fl);
		photo_iv = (CircularImage2)view.findViewById(R.id.photo_iv);
		username_tip = (TextView)view.findViewById(R.id.username_tip);
		jijinzonge_tv = (TextView)view.findViewById(R.id.jijinzonge_tv);
		yiqiangzhong_tv = (TextView)view.findViewById(R.id.yiqiangzhong_tv);
		yiqiangzhong_tv.setVisibility(View.GONE);
		qianghongbao_btn = (TextView)view.findViewById(R.id.qianghongbao_btn);
		qianghongbao_btn.setVisibility(View.GONE);
		guize_btn = (Button)view.findViewById(R.id.guize_btn);
		guize_btn.setOnClickListener(mOnClickListener);
		
		see_more_ll = view.findViewById(R.id.see_more_ll);
		see_more_ll.setVisibility(View.VISIBLE);
		my_btn = (Button) view.findViewById(R.id.my_btn);
		my_btn.setVisibility(View.VISIBLE);
		my_btn.setOnClickListener(mOnClickListener);
		see_more_btn = (Button) view.findViewById(R.id.see_more_btn);
		see_more_btn.setOnClickListener(mOnClickListener);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		
		setViewValues();
		
		appDialog = new DefaultCircleCornerDialog(context,
				R.style.defaultPageDialog, view);
		appDialog.setCanceledOnTouchOutside(true);
		// Runs for every way the dialog closes (close icon, outside touch, `dismiss()`), so a grab
		// request still in flight is cancelled by TAG before its callbacks touch the views.
		appDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (netManager != null){
					netManager.cancel(TAG);
				}
				mTimer.cancel();
				if (mOnDismissListener != null){
					mOnDismissListener.onDismiss(dialogInterface);
				}
			}
		});
		appDialog.show();
		
		// The window attributes are stretched to MATCH_PARENT in both directions after `show()`,
		// overriding the dialog's default size.
		WindowManager.LayoutParams lp = appDialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		appDialog.getWindow().setAttributes(lp);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.guize_btn:
				Intent intent = new Intent(context,
						MingPianChiXieYiActivity.class);
				intent.putExtra("intentFrom", "yantao");
				// Only an agreement value of 1 passes true; every other value passes false.
				intent.putExtra("agreement", agreement == 1 ? true : false);
				context.startActivity(intent);
				break;
			case R.id.my_btn:
				showMys();
				break;
			case R.id.see_more_btn:
				showSeeMore();
				break;
			case R.id.close_iv:
				dismiss();
				break;
			}
		}
	};

	private void showSeeMore() {
		Intent mIntent = new Intent(context,
				QingHongBaoActivity.class);
		mIntent.putExtra("moduleid", moduleid);
		mIntent.putExtra("subjectInfoImpl", subjectInfoImpl);
		// `isGrabHaveRedPacket` stays false until the load callback has set it, so tapping before
		// the load finishes passes false.
		mIntent.putExtra("isGrabHaveRedPacket", isGrabHaveRedPacket);
		context.startActivity(mIntent);
	}
	
	private void showMys() {
		Intent intent = new Intent();
		intent.putExtra("subjectInfoImpl", subjectInfoImpl);
		intent.putExtra("moduleid", moduleid);
		intent.setClass(context,
				MyDaShangActivity.class);
		context.startActivity(intent);
	}
	
	private void setViewValues() {
		// The "wawa100" image is a placeholder that progress mode later replaces with the image
		// for the completion percent.
		wawa_iv.setImageResource(waWaResource.getWaWaResId("wawa100"));
		
		redPacketInfoTask = new RedPacketInfoTask(context, new RedPacketInfoTask.OnLoadRedPacketInfoListener() {
			
			@Override
			public void onLoadRedPacketInfoFinish(
					RedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
				loading_progressbar.setVisibility(View.GONE);
				if (redPacketInfoBean != null){
					wawa_container.setVisibility(View.VISIBLE);
					// These values are written back into the shared `subjectInfoImpl`, which the
					// see-more and my-list activities receive as an extra.
					subjectInfoImpl.RedPacketMaxMoney = redPacketInfoBean.getRedPacketMaxMoney();
					subjectInfoImpl.RedPacketStartDay = redPacketInfoBean.getRedPacketStartDay();
					
					String GrabStareTime = redPacketInfoBean.getGrabStareTime();
					isGrabHaveRedPacket = redPacketInfoBean.getIsGrabHaveRedPacket();
					if (redPacketInfoBean.isGrabRedPacket()){
						//抢红包
						top_moreline_tip.setVisibility(View.GONE);
						top_twoline_tip.setVisibility(View.VISIBLE);
						qianghongbao_btn.setVisibility(View.VISIBLE);
						canGrabRedPacketCount = redPacketInfoBean.getCanGrabRedPacketCount();
						// With chances left, the grab button gets its click handler. With none
						// left, a user with no gratuities sees the fund total and a hidden button;
						// anyone else sees a grey button with no handler.
						if (canGrabRedPacketCount > 0){
							//设置文本"快来抢红包啊！您有#1次机会！"
							top_twoline_tip.setText(formatText(canGrabRedPacketCount));
							setQiangHongBaoBtnEvent();
						} else {
							//设置无抢红包机会
							if (redPacketInfoBean.getGratuityNum() <= 0){
								top_twoline_tip.setTextColor(context.getResources().getColor(R.color.light_red));
								top_twoline_tip.setText("您没有打赏过\n还不能抢红包哦！");
								qianghongbao_btn.setTextColor(Color.WHITE);
								qianghongbao_btn.setVisibility(View.INVISIBLE);
								yiqiangzhong_tv.setVisibility(View.INVISIBLE);
								jijinzonge_tv.setVisibility(View.VISIBLE);
								int result = redPacketInfoBean.getRedPacketMoney();
								// The amount arrives in cents and is divided by 100 before
								// formatting: 1234 becomes 12.34f.
								String money = Util.fromatNumber(((float)result)/100, 2);
								jijinzonge_tv.setText(formatMoneyJiJinText(money));
							} else {
								top_twoline_tip.setText("你的抢红包\n机会已经用完了");
								qianghongbao_btn.setBackgroundResource(R.drawable.jixuqiang_huise_yantao);
								qianghongbao_btn.setTextColor(Color.WHITE);
							}
						}
					} else {
						int completePercent = redPacketInfoBean.getCompletePercent();
						wawa_iv.setImageResource(waWaResource.getWaWaResId(completePercent));
						qianghongbao_btn.setVisibility(View.GONE);
						top_twoline_tip.setVisibility(View.GONE);
						top_moreline_tip.setVisibility(View.VISIBLE);
						
						int maxMoney = redPacketInfoBean.getRedPacketMaxMoney();
						int money = redPacketInfoBean.getGratuityMoney();
						// The shortfall is computed in cents and then turned into yuan: a maximum
						// of 5000 and gratuities of 3200 give 18.0f.
						float diff_money = ((float)(maxMoney-money))/100;
						SpannableString ss = formatMorelineTip(diff_money, GrabStareTime);
						top_moreline_tip.setText(ss);
					}
					String httpBase = ImageFetcherFectory.getImageHttpBase(context); 
					// Without a creator the URL is the image base alone. Otherwise the avatar path
					// has "?v=0012003" appended.
					imageLoader.displayImage(
							httpBase+(createUserInfo != null ? createUserInfo.getAvatar()+"?v=0012003" : ""), photo_iv, options);
					if (createUserInfo != null){
						String name = createUserInfo.getUsername();
						if (name != null){
							// Names longer than six characters keep their first five plus "...",
							// so an eight-character name becomes five characters and "...", while
							// a six-character name is unchanged.
							if (name.length() > 6){
								name = name.substring(0,5)+"...";
							}
							username_tip.setText(name+"发红包");
						}
					}
				} else {
					Toast.makeText(context, "无法加载红包信息", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onLoadFinish() {
				
			}
		});
		redPacketInfoTask.loadRedpacketInfos(redpacketid);
	}
	
	/**
	 * 抢红包点击事件
	 */
	private void setQiangHongBaoBtnEvent() {
		// The handler removes itself on the first tap to block double submits. It is attached
		// again on a network error, or after a successful grab that leaves chances over.
		qianghongbao_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				qianghongbao_btn.setOnClickListener(null);
				qiangHongBao();
			}
		});
	}
	
	/**
	 * 设置文本"快来抢红包啊！您有#1次机会！"
	 */
	private SpannableString formatText(int num) {
		// With num 3 the text reads "...您有3次机会！". The span runs from just after 有 to just before
		// 次, so only the number is red, however many digits it has.
		String text = "快来抢红包啊！\n您有#1次机会！";
		text = text.replace("#1", "" + num);
		int startIndex = text.indexOf("有");
		int endIndex = text.indexOf("次");
		SpannableString spanText = new SpannableString(text);
		spanText.setSpan(new ForegroundColorSpan(0xffff0000), startIndex + 1,
				endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return spanText;
	}
	
	/**
	 * 剩余可抢次数
	 */
	private int canGrabRedPacketCount;
	/**
	 * 是否有红包可抢
	 */
	private boolean isGrabHaveRedPacket;
	RedPacketInfoTask redPacketInfoTask;
	private long mTimeStart;
	private CProgressDialog dialog;
	private String qurl = "/api/wallet/MakeGrabRedPacket";
	private int redpacketid;
	String TAG = "requestQiangHongBao";
	private void qiangHongBao() {
		//抢红包
		requestQiangHongBao();
	}
	private int mSurplusTime;
	/**
	 * 抢红包
	 */
	private void requestQiangHongBao() {
		dialog = new CProgressDialog(context);
		dialog.show();
		
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("redPacketId", ""+redpacketid);
		params.put("dataId", ""+subjectInfoImpl.getId());
		params.put("fromId", ""+moduleid);
		netManager = new NetManager(context);
		netManager.get(TAG, qurl, params,
				new StringCallback() {

					@Override
					public void onSuccess(Response<String> response) {
						NetManager.JSONResult res = new NetManager.JSONResult(response.body());
						int result = res.getResult();
						String msg = res.getMessage();
						// The count drops on every successful HTTP reply, including one with a
						// negative result, so a refusal from the server also uses up a local
						// chance.
						canGrabRedPacketCount--;
						// A negative result only shows the server message; this branch does not
						// attach the grab handler again.
						if (result < 0){
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						} else {
							//抢中
							yiqiangzhong_tv.setVisibility(View.VISIBLE);
							if (canGrabRedPacketCount > 0){
								qianghongbao_btn.setBackgroundResource(R.drawable.jixuqiang_yantao);
								top_twoline_tip.setText(formatText(canGrabRedPacketCount));
								setQiangHongBaoBtnEvent();
								
								my_btn.setVisibility(View.VISIBLE);
							} else {
								top_twoline_tip.setText("您的抢红包\n机会已用完了！");
								qianghongbao_btn.setBackgroundResource(R.drawable.jixuqiang_huise_yantao);
								qianghongbao_btn.setTextColor(Color.WHITE);
							}
							
							// A result of 0 means no win. A positive result is in cents: 250
							// becomes 2.5f before formatting.
							if (result == 0){
								yiqiangzhong_tv.setText("没有中奖");
							} else {
								String money = Util.fromatNumber(((float)result)/100, 2);
								yiqiangzhong_tv.setText(formatMoneyText(money));
							}
							
							// Sends an app-wide broadcast so that any receiver for this action can
							// react to a completed grab.
							Intent broadcast = new Intent("ACTION_ACTION_QiangHongBao");
							context.sendBroadcast(broadcast);
						}
					}

					@Override
					public void onError(Response<String> response) {
						// A network error attaches the handler again without changing the chance
						// count, so the user can retry.
						setQiangHongBaoBtnEvent();
					}

					@Override
					public void onFinish() {
						dialog.dismiss();
					}
				});

	}
	
	/**
	 * 显示"红包基金总金额为#1元"
	 */
	private SpannableString formatMoneyJiJinText(String money) {
		// The end index is the position of 元 plus one, so the yellow span covers both the amount
		// and 元. `formatMoneyText` below stops before 元.
		String text = "红包基金总金额为\n"+money+"元";
		int startIndex = text.indexOf("为");
		int endIndex = text.indexOf("元");
		SpannableString spanText = new SpannableString(text);
		spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FCFF00")),
				startIndex + 1, endIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return spanText;
	}
	
	/**
	 * 文本"已抢中#1元"
	 */
	private SpannableString formatMoneyText(String money) {
		String text = "已抢中" + money + "元";
		int startIndex = text.indexOf("中");
		int endIndex = text.indexOf("元");
		SpannableString spanText = new SpannableString(text);
		spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FCFF00")),
				startIndex + 1, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return spanText;
	}
	
	/**
	 * 目前还差#1元，或等到#2时，研讨发起人#3
	 * 就要给大家发红包喽！打赏几次就能抢几次，快去打赏吧!
	 */
	private SpannableString formatMorelineTip(float money, String time) {
		// The time string is parsed with `Util.DATE_FORMAT` and rewritten as "MM月dd日HH点mm分". If
		// parsing fails the raw string is kept, and a null time is concatenated as "null".
		String m = Util.fromatNumber(money, 2);
		if (!Util.isNullOrEmpty(time)){
			try {
				SimpleDateFormat DATE_FORMAT_MONTH_DAY_TIME = new SimpleDateFormat(
						"MM月dd日HH点mm分", Locale.getDefault());
				Date date = Util.DATE_FORMAT.parse(time);
				time = DATE_FORMAT_MONTH_DAY_TIME.format(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String name = "";
		if (createUserInfo != null){
			name = createUserInfo.getUsername();
			
			if (name != null && name.length() > 6){
				name = name.substring(0,5)+"...";
			}
		}
		String tip = "目前还差"+m+"元，或等到"+time+"时，研讨发起人"+name+"就要给大家发红包喽！打赏几次就能抢几次，快去打赏吧!";
		if (intentFrom != null && intentFrom.equals("jiaoliuhui")){
			tip = "目前还差"+m+"元，或等到"+time+"时，会议主持人"+name+"就要给大家发红包喽！打赏几次就能抢几次，快去打赏吧!";
		}
		// Three red spans are built: after 差 through the first 元, after 到 up to the first 时 after
		// it, and after the first 人 up to the first 就 after it. A 时 inside the raw time, or a 就
		// inside the name, would end that span early.
		int diffIndex = tip.indexOf("差");
		int yuanIndex = tip.indexOf("元");
		int arriveIndex = tip.indexOf("到");
		int timeIndex = tip.indexOf("时", arriveIndex);
		int personIndex = tip.indexOf("人");
		int doIndex = tip.indexOf("就", personIndex);
		
		SpannableString spanText = new SpannableString(tip);
		spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#F01123")),
				diffIndex + 1, yuanIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#F01123")),
				arriveIndex + 1, timeIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#F01123")),
				personIndex + 1, doIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return spanText;
	}

	/**
	 * Does nothing if the dialog was never shown or is already closed. The dismiss listener also
	 * cancels the timer, and a repeated `Timer.cancel()` has no further effect.
	 */
	public void dismiss() {
		if (appDialog != null && appDialog.isShowing()) {
			appDialog.dismiss();
			mTimer.cancel();
		}
	}

	public boolean isShowing() {
		// `appDialog` is only assigned in `show()`, so this requires `show()` to have been called
		// first.
		return appDialog.isShowing();
	}

	private DialogInterface.OnDismissListener mOnDismissListener;

	/**
	 * The field is read at dismissal time, so a listener set after `show()` is still called.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.mOnDismissListener = listener;
	}
	
	private String intentFrom;
}
