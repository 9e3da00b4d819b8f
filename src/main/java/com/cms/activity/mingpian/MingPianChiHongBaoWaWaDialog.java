/*
 * Shows a full-screen red-packet dialog for the card pool. show() inflates the layout and sets an
 * initial state from the bean passed in. setViewValues() then reloads the bean through
 * MingPianChiRedPacketInfoTask, and its callback decides which doll, tips, buttons and sender
 * avatars are visible. When grabbing is open, the grab button calls requestQiangHongBao(), which
 * sends a GET through NetManager and updates the remaining-chance count and result text. When
 * grabbing is not yet open, a java.util.Timer posts a message each second to mHandler, which
 * redraws the countdown and reloads once it reaches zero. Dismissing the dialog cancels the
 * pending request by TAG, the timer and queued ticks, then forwards to the caller's listener.
 */
package com.cms.activity.mingpian;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.tasks.MingPianChiRedPacketInfoTask;
import com.cms.activity.redpacket.WaWaResource;
import com.cms.base.PileLayout;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.CircleImageView;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MingPianChiHongBaoWaWaDialog {

	private Context context;

	protected ImageLoader imageLoader;

	/**
	 * Relative path of the grab request; NetManager receives it together with the parameters built
	 * in requestQiangHongBao().
	 */
	private String qurl = "/api/wallet/MakeGrabRedPacket";
	/**
	 * Tag attached to the grab request so the dismiss listener can cancel it with
	 * netManager.cancel(TAG).
	 */
	String TAG = "requestQiangHongBao";

	TextView top_fiveline_tip;
	TextView top_twoline_tip;
	TextView body_oneline_tip;
	ImageView wawa_iv;// 娃娃
	ImageView wawa_fangkuang_iv;// 红包
	FrameLayout pile_container_fl;
	RelativeLayout below_pile_container_fl;
	PileLayout pile_layout;
	RelativeLayout qiangHongBao_rl;
	TextView qianghongbao_btn;
	TextView yiqiangzhong_tv;
	ImageView close_iv;
	Button guize_btn;
	View see_more_ll;
	Button details_btn;
	Button see_more_btn;
	ProgressBar loading_progressbar;
	int count;
	RelativeLayout wawa_container;

	/**
	 * Current red-packet state; it starts as the constructor argument, which may be null, and each
	 * non-null result of setViewValues() replaces it, so click handlers read the latest loaded
	 * data.
	 */
	MingPianChiRedPacketInfoTask.RedPacketInfoBean mRedPacketInfoBean;
	WaWaResource waWaResource;
	MingPianChiRedPacketInfoTask redPacketInfoTask;
	NetManager netManager;
	private CProgressDialog dialog;
	private DefaultCircleCornerDialog appDialog;
	private DialogInterface.OnDismissListener mOnDismissListener;

	/**
	 * Total prize in hundredths; formatTimeText() divides it by 100, so 1250 shows as 12.50.
	 */
	private int redPacketMoney;
	/**
	 * Sender text shown in the countdown sentence; formatTimeText() may shorten it in place.
	 */
	private String gratuityUserTip;
	/**
	 * Chances left; it is decremented once per parsed grab response, whatever the result value.
	 */
	private int canGrabRedPacketCount;
	/**
	 * Remaining time in seconds, as shown by the comparisons against 86400 seconds in a day.
	 */
	private int mSurplusTime;// 剩余时间
	private Timer mTimer;// 计时器
	/**
	 * Wall-clock millis when the countdown started; the handler subtracts it from the current time
	 * to get elapsed seconds.
	 */
	private long mTimeStart;// 开始时间
	/**
	 * Set on the first countdown expiry so the reload through setViewValues() happens once per
	 * instance; nothing here resets it.
	 */
	private boolean isTimerViewSeted;
	private boolean isGrabHaveRedPacket;

	/**
	 * The bean may be null; show() only reads it after a null check, and setViewValues() replaces
	 * it once loading succeeds.
	 */
	public MingPianChiHongBaoWaWaDialog(Context context, MingPianChiRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
		super();
		this.context = context;
		this.mRedPacketInfoBean = redPacketInfoBean;
		waWaResource = new WaWaResource(context);
		imageLoader = ImageLoader.getInstance();
	}

	public void show() {
		// Views are bound and given a neutral state first, with tips and grab button hidden and
		// details INVISIBLE so it keeps its space, before any data-driven branch runs.
		View view = View.inflate(context, R.layout.view_mingpianchi_hongbaowawa_dialog, null);
		wawa_container = (RelativeLayout) view.findViewById(R.id.wawa_container);
		close_iv = (ImageView) view.findViewById(R.id.close_iv);
		close_iv.setOnClickListener(mOnClickListener);
		wawa_iv = (ImageView) view.findViewById(R.id.wawa_iv);
		wawa_fangkuang_iv = (ImageView) view.findViewById(R.id.wawa_fangkuang_iv);
		wawa_fangkuang_iv.setVisibility(View.GONE);
		top_fiveline_tip = (TextView) view.findViewById(R.id.top_fiveline_tip);
		top_fiveline_tip.setVisibility(View.GONE);
		body_oneline_tip = (TextView) view.findViewById(R.id.body_oneline_tip);
		body_oneline_tip.setVisibility(View.GONE);
		pile_container_fl = (FrameLayout) view.findViewById(R.id.pile_container_fl);
		pile_layout = (PileLayout) view.findViewById(R.id.pile_layout);
		pile_container_fl.setVisibility(View.GONE);
		pile_container_fl.setOnClickListener(mOnClickListener);
		below_pile_container_fl = (RelativeLayout) view.findViewById(R.id.below_pile_container_fl);
		below_pile_container_fl.setVisibility(View.VISIBLE);
		below_pile_container_fl.setOnClickListener(mOnClickListener);
		top_twoline_tip = (TextView) view.findViewById(R.id.top_twoline_tip);
		top_twoline_tip.setVisibility(View.GONE);
		qiangHongBao_rl = (RelativeLayout) view.findViewById(R.id.qiangHongBao_rl);
		qiangHongBao_rl.setVisibility(View.VISIBLE);
		yiqiangzhong_tv = (TextView) view.findViewById(R.id.yiqiangzhong_tv);
		yiqiangzhong_tv.setVisibility(View.GONE);
		qianghongbao_btn = (TextView) view.findViewById(R.id.qianghongbao_btn);
		qianghongbao_btn.setVisibility(View.GONE);
		guize_btn = (Button) view.findViewById(R.id.guize_btn);
		guize_btn.setOnClickListener(mOnClickListener);
		see_more_ll = view.findViewById(R.id.see_more_ll);
		see_more_ll.setVisibility(View.VISIBLE);
		details_btn = (Button) view.findViewById(R.id.details_btn);
		details_btn.setVisibility(View.INVISIBLE);
		details_btn.setOnClickListener(mOnClickListener);
		see_more_btn = (Button) view.findViewById(R.id.see_more_btn);
		see_more_btn.setOnClickListener(mOnClickListener);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		// The first look comes from the bean passed in, so a doll appears before the reload
		// finishes: a grabbable packet with no sender tip gets the nobody-sent message, an
		// ungrabbable one with prize money shows the packet image, and one without money shows the
		// green doll.
		if (mRedPacketInfoBean != null) {
			if (mRedPacketInfoBean.isGrabRedPacket()) {
				String strUserTip = mRedPacketInfoBean.getGratuityUserTip();
				if (Util.isNullOrEmpty(strUserTip)) {

					top_twoline_tip.setText("很遗憾！\n本周居然没人发红包");
					body_oneline_tip.setText("快去打赏吧！\n下周还能抢红包");
					body_oneline_tip.setVisibility(View.VISIBLE);
					qianghongbao_btn.setVisibility(View.GONE);

					wawa_iv.setVisibility(View.VISIBLE);
					wawa_iv.setImageResource(R.drawable.mingpianchi_dawawa_huang);
					wawa_fangkuang_iv.setVisibility(View.GONE);
				} else {

					wawa_iv.setVisibility(View.VISIBLE);
					wawa_iv.setImageResource(R.drawable.mingpianchi_dawawa_huang);
					wawa_fangkuang_iv.setVisibility(View.GONE);
				}
			} else {
				if (mRedPacketInfoBean.getRedPacketMoney() > 0) {
					wawa_iv.setVisibility(View.GONE);
					wawa_fangkuang_iv.setVisibility(View.VISIBLE);
				} else {
					wawa_iv.setImageResource(R.drawable.mingpianchi_dawawa_lv);
				}
			}

		}
		// Starts the asynchronous reload; the views set above only last until its callback
		// rebuilds them from the new bean.
		setViewValues();

		appDialog = new DefaultCircleCornerDialog(context, R.style.defaultPageDialog, view);
		appDialog.setCanceledOnTouchOutside(true);
		// Runs on every dismissal, including outside touches and the close button, so a pending
		// grab request, the timer and any queued tick are dropped before the caller's listener is
		// told.
		appDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (netManager != null) {
					netManager.cancel(TAG);
				}
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				mHandler.removeMessages(1);
				if (mOnDismissListener != null) {
					mOnDismissListener.onDismiss(dialog);
				}
			}
		});
		appDialog.show();
		// The window size is changed after show(), making the dialog fill its parent in both
		// directions.
		WindowManager.LayoutParams lp = appDialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		appDialog.getWindow().setAttributes(lp);
	}

	/**
	 * One listener shared by the close, rules, details, more-records and sender-area views, routed
	 * by view id; the two sender containers fall into the same branch and open the same sender
	 * list.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.below_pile_container_fl:
				case R.id.pile_container_fl: {
					Intent i = new Intent(context, MingpianChiFaHongBaoZheActivity.class);
					i.putExtra("redPacketId", mRedPacketInfoBean.getRedPacketId());
					i.putExtra("starttime", mRedPacketInfoBean.getGrabStareTime());
					context.startActivity(i);
					break;
				}
				case R.id.close_iv: {
					dismiss();
					break;
				}
				case R.id.details_btn: {
					showDetails();
					break;
				}
				case R.id.guize_btn: {
					Intent i = new Intent(context, MingPianChiXieYiActivity.class);
					// Forwards the agreement flag and a fixed origin value to the rules screen.
					i.putExtra("agreement", mRedPacketInfoBean.isAgreement());
					i.putExtra("intentFrom", "mingpianchi");
					context.startActivity(i);
					break;
				}
				case R.id.see_more_btn: {
					showjilu();
					break;
				}

			}
		}

	};

	/**
	 * Opens the records screen with no extras.
	 */
	private void showjilu() {
		Intent i = new Intent(context, MingPianChiJiLuActivity.class);
		context.startActivity(i);
	}

	/**
	 * Opens the claim detail screen with the id, total money, packet count and number grabbed, all
	 * from the latest loaded bean.
	 */
	private void showDetails() {

		Intent intent = new Intent();// 明细
		intent.setClass(context, MingpianChiLingQuXQActivity.class);
		intent.putExtra("redpacketid", mRedPacketInfoBean.getRedPacketId());
		intent.putExtra("redPacketMoney", mRedPacketInfoBean.getRedPacketMoney());
		intent.putExtra("redPacketNumber", mRedPacketInfoBean.getRedPacketNumber());
		intent.putExtra("grabNumber", mRedPacketInfoBean.getGrabNumber());
		context.startActivity(intent);
	}

	public void setViewValues() {

		// Each call builds a new task and reloads. show() calls it once and the countdown handler
		// calls it once more at expiry, so the layout must be rebuilt entirely from the new bean.
		redPacketInfoTask = new MingPianChiRedPacketInfoTask(context, new MingPianChiRedPacketInfoTask.OnLoadRedPacketInfoListener() {
			@Override
			public void onLoadRedPacketInfoFinish(MingPianChiRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
				loading_progressbar.setVisibility(View.GONE);
				// A null bean leaves every view as it was and only shows a toast.
				if (redPacketInfoBean != null) {
					mRedPacketInfoBean = redPacketInfoBean;

					wawa_container.setVisibility(View.VISIBLE);
					// Grabbable state: the doll, two-line tip, grab button, sender area and
					// details are shown, then the tip and button depend on the remaining chances.
					if (redPacketInfoBean.isGrabRedPacket()) {// 是否可抢红包

						// 显示娃娃
						wawa_iv.setVisibility(View.VISIBLE);
						wawa_iv.setImageResource(R.drawable.mingpianchi_dawawa_huang);
						wawa_fangkuang_iv.setVisibility(View.GONE);
						top_fiveline_tip.setVisibility(View.GONE);
						top_twoline_tip.setVisibility(View.VISIBLE);
						qianghongbao_btn.setVisibility(View.VISIBLE);
						pile_container_fl.setVisibility(View.VISIBLE);
						below_pile_container_fl.setVisibility(View.VISIBLE);
						details_btn.setVisibility(View.VISIBLE);

						canGrabRedPacketCount = redPacketInfoBean.getCanGrabRedPacketCount() ;// 可抢次数
						// With chances, the tip highlights the count and the button gets a
						// one-shot grab listener. With none, the message depends on whether anyone
						// sent a packet and whether the user tipped this week.
						if (canGrabRedPacketCount > 0) {
							// 更新抢红包状态
							top_twoline_tip.setText(formatText(canGrabRedPacketCount));
							qianghongbao_btn.setText("马上抢");
							setQiangHongBaoBtnEvent();
						} else {

							String strUserTip = redPacketInfoBean.getGratuityUserTip();
							if (Util.isNullOrEmpty(strUserTip)) {

								top_twoline_tip.setTextColor(context.getResources().getColor(R.color.light_red));
								top_twoline_tip.setText("很遗憾！\n本周居然没人发红包");
								body_oneline_tip.setText("快去打赏吧！\n下周还能抢红包");
								body_oneline_tip.setVisibility(View.VISIBLE);
								qianghongbao_btn.setVisibility(View.GONE);

								wawa_iv.setVisibility(View.VISIBLE);
								wawa_iv.setImageResource(R.drawable.mingpianchi_dawawa_huang);
								wawa_fangkuang_iv.setVisibility(View.GONE);
							} else {
								// With no tips this week the button stays visible but has no
								// listener, so taps do nothing.
								if (redPacketInfoBean.getGratuityNum() <= 0) {// 打赏次数为0,不能抢红包
									top_twoline_tip.setTextColor(context.getResources().getColor(R.color.light_red));
									top_twoline_tip.setText("本周您没有打赏\n不能抢红包哦！");
									body_oneline_tip.setVisibility(View.GONE);
									qianghongbao_btn.setVisibility(View.VISIBLE);
									qianghongbao_btn.setBackgroundResource(R.drawable.wawa_meideqiang);
									qianghongbao_btn.setText("马上抢");
									qianghongbao_btn.setTextColor(Color.WHITE);
									qianghongbao_btn.setOnClickListener(null);
								} else {

									// Chances used up after tipping: the button takes the same
									// background as the no-tip case, and its label reads continue.
									top_twoline_tip.setText("您的抢红包\n机会已经用完了");
									qianghongbao_btn.setBackgroundResource(R.drawable.wawa_meideqiang);
									qianghongbao_btn.setText("继续抢");
									qianghongbao_btn.setTextColor(Color.WHITE);
								}
							}
						}

						// 显示发红包的人
						LayoutInflater inflater = LayoutInflater.from(context);
						String httpBase = ImageFetcherFectory.getImageHttpBase(context);
						final List<MingPianChiRedPacketInfoTask.FaHongBaoUser> lists = redPacketInfoBean.getSendRedPacketUser();
						// Sender avatars are rebuilt only when the list has entries;
						// removeAllViews() keeps a reload from stacking them, and at most five are
						// added.
						if (lists != null && lists.size() > 0) {
							pile_layout.removeAllViews();
							for (int i = 0; i < lists.size() && i < 5; i++) {// 最多显示5个头像
								CircleImageView imageView = (CircleImageView) inflater.inflate(R.layout.item_praise, pile_layout, false);
								String avatar = lists.get(i).getAvatar();
								if (!Util.isNullOrEmpty(avatar)) {
									// The placeholder follows sex: 1 gives the male default, 2 the
									// female default, and anything else the neutral one. It is
									// used for an empty or failed image, and set directly when no
									// avatar path exists.
									int dsexresid = R.drawable.sex_null;
									int dsex = lists.get(i).getSex();
									if (dsex == 1) {
										dsexresid = R.drawable.sex_man_default;
									} else if (dsex == 2) {
										dsexresid = R.drawable.sex_woman_default;
									}
									DisplayImageOptions options = new DisplayImageOptions.Builder()
											.showImageForEmptyUri(dsexresid) // 设置图片Uri为空或是错误的时候显示的图片
											.showImageOnFail(dsexresid) // 设置图片加载/解码过程中错误时候显示的图片
											.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
											.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
											.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
											.build(); // 构建完成

									// The URL is the image base plus the avatar path with a
									// ".300.png" suffix and a fixed query; the matching loop in
									// the other branch omits the suffix.
									imageLoader.displayImage(
											httpBase + lists.get(i).getAvatar() + ".300.png" + "?v=0012003", imageView, options);
								} else {
									int sex = lists.get(i).getSex();
									if (sex == 1) {
										imageView.setImageResource(R.drawable.sex_man_default);
									} else if (sex == 2) {
										imageView.setImageResource(R.drawable.sex_woman_default);
									} else {
										imageView.setImageResource(R.drawable.sex_null);
									}
								}
								pile_layout.addView(imageView);
							}
						}

						String strUserTip = redPacketInfoBean.getGratuityUserTip();
						if (!Util.isNullOrEmpty(strUserTip)) {
							details_btn.setVisibility(View.VISIBLE);
						}
					} else {
						// 红包已有奖金
						if (redPacketInfoBean.getRedPacketMoney() > 0) {
							wawa_iv.setVisibility(View.GONE);
							top_twoline_tip.setVisibility(View.GONE);
							wawa_fangkuang_iv.setVisibility(View.VISIBLE);
							top_fiveline_tip.setVisibility(View.VISIBLE);
							pile_container_fl.setVisibility(View.VISIBLE);
							below_pile_container_fl.setVisibility(View.VISIBLE);
							// 设置状态
							mSurplusTime = redPacketInfoBean.getSurplusTime();// 还差时间
							// Five seconds are added to a positive remaining time, so 90 becomes
							// 95 and the reload on expiry comes five seconds after the received
							// figure.
							if (mSurplusTime > 0){
								mSurplusTime = mSurplusTime + 5;
							}
							String time;
							// More than a day shows whole days, so 200000 seconds gives 200000 /
							// 86400 = 2, that is "2天". Shorter spans go through
							// Util.formatTimeLengthShow() with a newline appended.
							if (mSurplusTime > 60 * 60 * 24) {
								time = mSurplusTime / (60 * 60 * 24) + "天";
							} else {
								time = Util.formatTimeLengthShow(mSurplusTime) + "\n";
							}

							// These fields must be set before formatTimeText() runs, because it
							// reads them rather than the bean.
							gratuityUserTip = redPacketInfoBean.getGratuityUserTip();
							redPacketMoney = redPacketInfoBean.getRedPacketMoney();
							qianghongbao_btn.setVisibility(View.GONE);
							top_fiveline_tip.setText(formatTimeText(time));

							// 显示发红包的人
							LayoutInflater inflater = LayoutInflater.from(context);
							String httpBase = ImageFetcherFectory.getImageHttpBase(context);
							List<MingPianChiRedPacketInfoTask.FaHongBaoUser> lists = redPacketInfoBean.getSendRedPacketUser();
							if (lists != null && lists.size() > 0) {
								pile_layout.removeAllViews();
								for (int i = 0; i < lists.size() && i < 5; i++) {// 最多显示5个头像
									CircleImageView imageView = (CircleImageView) inflater.inflate(R.layout.item_praise, pile_layout, false);
									String avatar = lists.get(i).getAvatar();
									if (!Util.isNullOrEmpty(avatar)) {
										int dsexresid = R.drawable.sex_null;
										int dsex = lists.get(i).getSex();
										if (dsex == 1) {
											dsexresid = R.drawable.sex_man_default;
										} else if (dsex == 2) {
											dsexresid = R.drawable.sex_woman_default;
										}
										DisplayImageOptions options = new DisplayImageOptions.Builder()
												.showImageForEmptyUri(dsexresid) // 设置图片Uri为空或是错误的时候显示的图片
												.showImageOnFail(dsexresid) // 设置图片加载/解码过程中错误时候显示的图片
												.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
												.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
												.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
												.build(); // 构建完成

										imageLoader.displayImage(httpBase + lists.get(i).getAvatar() + "?v=0012003", imageView, options);
									} else {
										int sex = lists.get(i).getSex();
										if (sex == 1) {
											imageView.setImageResource(R.drawable.sex_man_default);
										} else if (sex == 2) {
											imageView.setImageResource(R.drawable.sex_woman_default);
										} else {
											imageView.setImageResource(R.drawable.sex_null);
										}
									}
									pile_layout.addView(imageView);
								}
							}

							// The timer starts only for a positive remaining time. mTimeStart is
							// taken just before, so the first tick, which fires at once, shows the
							// same value.
							if (mSurplusTime > 0) {
								mTimeStart = System.currentTimeMillis();
								setTimerTask();
							}
						} else {
							// No prize money yet: the green doll and a two-line countdown are
							// shown, and here the remaining time is used without the five-second
							// addition.
							wawa_fangkuang_iv.setVisibility(View.GONE);
							top_fiveline_tip.setVisibility(View.GONE);
							body_oneline_tip.setVisibility(View.VISIBLE);
							wawa_iv.setVisibility(View.VISIBLE);
							wawa_iv.setImageResource(R.drawable.mingpianchi_dawawa_lv);
							top_twoline_tip.setVisibility(View.VISIBLE);
							mSurplusTime = redPacketInfoBean.getSurplusTime();// 还差时间
							String time;
							if (mSurplusTime > 60 * 60 * 24) {
								time = mSurplusTime / (60 * 60 * 24) + "天";
							} else {
								time = Util.formatTimeLengthShow(mSurplusTime) + "\n";
							}
							top_twoline_tip.setText(formatTimeText2(time));
							if (mSurplusTime > 0) {
								mTimeStart = System.currentTimeMillis();
								setTimerTask();
							}
						}
					}
				} else {
					Toast.makeText(context, "无法加载红包信息", Toast.LENGTH_SHORT).show();
				}
			}
		});
		redPacketInfoTask.loadRedpacketInfos();
	}

	/**
	 * 设置更新时间
	 */
	private void setTimerTask() {
		// Any earlier timer is cancelled first, so a reload never leaves two timers posting ticks.
		// The new timer fires at once and then every 1000 ms on the Timer's own thread, and it
		// only posts message 1 to mHandler, which does the view work.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// 需要做的事:发送消息
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		}, 0, 1000);
	}

	// 计时
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Remaining time is recomputed from the wall clock rather than decremented, so late
			// ticks do not drift: with mSurplusTime 95 and 30 seconds elapsed, 65 remain.
			switch (msg.what) {
				case 1:
					long nowTime = System.currentTimeMillis();
					long diff = (nowTime - mTimeStart) / 1000;
					long surplusTime = mSurplusTime - diff;
					// At zero or below, the timer stops and the state is reloaded, only once
					// because of isTimerViewSeted.
					if (surplusTime <= 0) {
						if (mTimer != null) {
							mTimer.cancel();
							mTimer = null;
						}
						if (!isTimerViewSeted) {
							isTimerViewSeted = true;
							setViewValues();
						}
						break;
					}
					String time = "";
					if (surplusTime > 60 * 60 * 24) {
						time = surplusTime / (60 * 60 * 24) + "天";
					} else {
						time = Util.formatTimeLengthShow(surplusTime) + "\n";
					}
					// Each tick updates whichever countdown tip the current state made visible,
					// checking the five-line one first.
					if (top_fiveline_tip.getVisibility() == View.VISIBLE) {
						top_fiveline_tip.setText(formatTimeText(time));
					} else if (top_twoline_tip.getVisibility() == View.VISIBLE) {
						top_twoline_tip.setText(formatTimeText2(time));
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 更新抢红包按钮
	 */
	private void setQiangHongBaoBtnEvent() {
		// The listener removes itself on the first tap, so a second tap cannot start another
		// request. The response handlers re-arm it when chances remain or the request fails.
		qianghongbao_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 请求抢红包
				qianghongbao_btn.setOnClickListener(null);
				requestQiangHongBao();
			}
		});
	}

	/**
	 * 设置红色字体
	 */
	private SpannableString formatText(int num) {
		// For num 3 the text becomes "快来抢红包啊！\n您有3次机会！", and the span from just after "有" up to
		// "次" colors only "3" red.
		String text = "快来抢红包啊！\n您有#1次机会！";
		text = text.replace("#1", num + "");
		int start = text.indexOf("有");
		int end = text.indexOf("次");
		SpannableString spanText = new SpannableString(text);
		spanText.setSpan(new ForegroundColorSpan(Color.RED), (start + 1), end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return spanText;
	}

	/**
	 * 更新剩余次数、抢到的红包数
	 */
	private void requestQiangHongBao() {

		// Shows a progress dialog for the request; onFinish() dismisses it after either success or
		// error.
		dialog = new CProgressDialog(context);
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("redPacketId", "" + mRedPacketInfoBean.getRedPacketId());
		params.put("dataId", "0");
		params.put("fromId", "7");
		netManager = new NetManager(context);
		// The request carries TAG, and netManager is kept in the field so the dismiss listener can
		// cancel it.
		netManager.get(TAG, qurl, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				// 1.获取返回结果
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int result = res.getResult();
				String msg = res.getMessage();
				// The count drops on every parsed response, before the result is checked, so a
				// negative result also uses up a chance on this side.
				canGrabRedPacketCount--;
				// A negative result shows the returned message. Zero means nothing was won, and a
				// positive result is the amount in hundredths, so 1234 shows as 12.34.
				if (result < 0) {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				} else {
					yiqiangzhong_tv.setVisibility(View.VISIBLE);
					if (canGrabRedPacketCount > 0) {
						qianghongbao_btn.setText("继续抢");
						top_twoline_tip.setText(formatText(canGrabRedPacketCount));
						setQiangHongBaoBtnEvent();
						details_btn.setVisibility(View.VISIBLE);
					} else {
						qianghongbao_btn.setOnClickListener(null);
						top_twoline_tip.setText("您的抢红包\n机会已经用完了！");
						qianghongbao_btn.setBackgroundResource(R.drawable.wawa_meideqiang);
						qianghongbao_btn.setText("继续抢");
						qianghongbao_btn.setTextColor(Color.WHITE);

					}
					if (result == 0) {
						yiqiangzhong_tv.setText("没有中奖");
					} else {
						String money = Util.fromatNumber((float) result / (float) 100, 2);
						yiqiangzhong_tv.setText(formatMoneyText(money));// 已抢中50.00元
					}
				}

			}

			@Override
			public void onError(Response<String> response) {
				// On a failed request the count is left unchanged and the button is re-armed for
				// another try.
				setQiangHongBaoBtnEvent();
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Builds the countdown sentence with the time in red, the sender text in blue and the total
	 * money in red.
	 */
	private SpannableString formatTimeText(String time) {
		String money = Util.fromatNumber((float) redPacketMoney / (float) 100, 2);
		// A sender text that contains "等" and ends in "人" keeps only five characters plus "..."
		// before its last "等", so "ABCDEFG等3人" becomes "ABCDE...等3人". The field itself is
		// overwritten, and because the kept prefix stays the same, later ticks leave it unchanged.
		try {
			if (gratuityUserTip.contains("等") && gratuityUserTip.lastIndexOf("人") == gratuityUserTip.length() - 1) {
				String dengStr = gratuityUserTip.substring(gratuityUserTip.lastIndexOf("等"), gratuityUserTip.length());
				String contentStr = gratuityUserTip.substring(0, gratuityUserTip.lastIndexOf("等"));
				if (contentStr.length() > 5) {
					contentStr = contentStr.substring(0, 5) + "...";
				}
				gratuityUserTip = contentStr + dengStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String text = "还差" + time + "，" + gratuityUserTip + "就要给大家发红包嘞，目前已塞进红包的总奖金是" + money + "元。打赏几次就能抢几次，快来打赏抢红包吧！";
		// The span bounds come from the first "差" and the first full-width comma, then the next
		// "就" and "是" after it. The money span includes "元" through yuanIndex + 1.
		int chaIndex = text.indexOf("差");
		int commaIndex = text.indexOf("，");
		int jiuIndex = text.indexOf("就", commaIndex);
		int shiIndex = text.indexOf("是", jiuIndex);
		int yuanIndex = text.indexOf("元", shiIndex);

		SpannableString spanText = new SpannableString(text);
		spanText.setSpan(new ForegroundColorSpan(Color.RED), (chaIndex + 1), commaIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spanText.setSpan(new ForegroundColorSpan(Color.BLUE), (commaIndex + 1), jiuIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spanText.setSpan(new ForegroundColorSpan(Color.RED), (shiIndex + 1), (yuanIndex + 1), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return spanText;
	}

	private SpannableString formatTimeText2(String time) {
		// For a time of "2天" the text is "还有2天发红包哦！", and the span from after "有" to "发" colors
		// "2天" red.
		String text = "还有" + time + "发红包哦！";
		int start = text.indexOf("有");
		int end = text.indexOf("发");
		SpannableString spanText = new SpannableString(text);
		spanText.setSpan(new ForegroundColorSpan(Color.RED), (start + 1), end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return spanText;
	}

	private SpannableString formatMoneyText(String money) {
		// The amount between "中" and "元" is colored with a fixed hex color.
		String text = "已抢中" + money + "元";
		int start = text.indexOf("中");
		int end = text.indexOf("元");
		SpannableString spanText = new SpannableString(text);
		spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#FCFF00")), (start + 1), end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return spanText;
	}

	/**
	 * Acts only while the dialog is showing; the dismiss listener set in show() handles the rest
	 * of the cleanup.
	 */
	public void dismiss() {
		if (appDialog != null && appDialog.isShowing()) {
			appDialog.dismiss();
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}

	}

	/**
	 * Reads the dialog created by show().
	 */
	public boolean isShowing() {
		return appDialog.isShowing();
	}

	/**
	 * The listener is read at dismissal, so it can be set before or after show().
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.mOnDismissListener = onDismissListener;
	}
}
