/*
 * Backs a list of card-pool entries where each MinpianChiItem row is either a loading row
 * (itemType 1) or a card row. A card row shows name, title, company, region and a thumbnail taken
 * from the video, front or back image. getView builds and tags a TaskHolder, and fillView fills it
 * per item. The per-row more button opens a popup menu built by showDoTopMenu, whose entries call
 * oper, quXiaoShouCang or dashangShiBai, or start other activities. Selection lives in the sels
 * map keyed by CardId; sel, selAll, getSels and setIsshowcheckedbox share it, and fillView reads
 * it. setmRedPacketInfoBean must be called before the menu opens, or the gratuity entry only shows
 * a toast.
 */
package com.cms.activity.mingpian.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.community_versign.SubjectNewActivity;
import com.cms.activity.corporate_club_versign.ToJsApi;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.BlackbackgroundContextMenu;
import com.cms.activity.mingpian.MingPianChiEnterDialog;
import com.cms.activity.mingpian.MingPianChiPayConfirmActivity;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.mingpian.tasks.MingPianChiRedPacketInfoTask;
import com.cms.activity.mingpian.tasks.OperCardTask;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.dialogfragment.DialogAlertDialog;
import com.cms.base.widget.dialogfragment.DialogConfirm;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CardReceivedPacket;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.cms.xmpp.packet.model.CardReceivedsInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 名片池适配器
 */
public class MingPianChiAdapter extends
		BaseAdapter<MingPianChiAdapter.MinpianChiItem, MingPianChiAdapter.TaskHolder> {

	/**
	 * Row model for both card rows and the loading row; the capitalised fields hold card data,
	 * while itemType, loadingState and loadingText are read only by fillView's loading branch and,
	 * for itemType, by selAll.
	 */
	public static class MinpianChiItem implements Serializable {
		private int Result;
		/**
		 * Compared with the signed-in user's id to mark the user's own card and hide its more
		 * button and checkbox; also sent as toUserId or operateduserids by the menu actions.
		 */
		private int UserId;
		/**
		 * Key of the sels selection map, so rows sharing a CardId share one selection entry.
		 */
		private int CardId;
		private String RealName;
		private String UnitName;

		private String IndustryText;
		private String ProvinceName;
		private String CityName;
		private String Title;

		private int State;
		private int IsOpen;
		private String Address;
		private String CardFront;
		private String CardBehind;

		/**
		 * When non-empty, fillView shows the play icon and loads this value with ".png" appended
		 * as the thumbnail, ahead of CardFront and CardBehind; also passed as cardVideo to the
		 * agreement and pay-confirm activities.
		 */
		private String CardVideo;

		/**
		 * Passed as cardPoolId to the agreement and pay-confirm activities.
		 */
		private int CardPoolId;
		// 打赏金额
		private int GratuityMoney;
		// 打赏次数
		private int GratuityNumber;
		// 是否阅读协议
		private boolean Agreement;

		/**
		 * Chooses the favourite label, icon and confirm text in the popup menu, and whether
		 * confirming calls quXiaoShouCang or a type 3 oper; both update it on success.
		 */
		private boolean IsEnshrine;
		private int IsCanDiscuss;// 是否可以商谈 0不可以
		private int IsExchange;// 是否可以递交0 未递交 1 已递交
		private int Sex;// 0 未设置 1男 2女

		// 数据适配器使用字段
		public int itemType;
		public int loadingState;
		public String loadingText;

		public int getResult() {
			return Result;
		}

		public void setResult(int result) {
			Result = result;
		}

		public int getUserId() {
			return UserId;
		}

		public void setUserId(int userId) {
			UserId = userId;
		}

		public int getCardId() {
			return CardId;
		}

		public void setCardId(int cardId) {
			CardId = cardId;
		}

		public String getRealName() {
			return RealName;
		}

		public void setRealName(String realName) {
			RealName = realName;
		}

		public String getUnitName() {
			return UnitName;
		}

		public void setUnitName(String unitName) {
			UnitName = unitName;
		}

		public String getIndustryText() {
			return IndustryText;
		}

		public void setIndustryText(String industryText) {
			IndustryText = industryText;
		}

		public String getProvinceName() {
			return ProvinceName;
		}

		public void setProvinceName(String provinceName) {
			ProvinceName = provinceName;
		}

		public String getCityName() {
			return CityName;
		}

		public void setCityName(String cityName) {
			CityName = cityName;
		}

		public String getTitle() {
			return Title;
		}

		public void setTitle(String title) {
			Title = title;
		}

		public int getState() {
			return State;
		}

		public void setState(int state) {
			State = state;
		}

		public int getIsOpen() {
			return IsOpen;
		}

		public void setIsOpen(int isOpen) {
			IsOpen = isOpen;
		}

		public String getAddress() {
			return Address;
		}

		public void setAddress(String address) {
			Address = address;
		}

		public String getCardFront() {
			return CardFront;
		}

		public void setCardFront(String cardFront) {
			CardFront = cardFront;
		}

		public String getCardBehind() {
			return CardBehind;
		}

		public void setCardBehind(String cardBehind) {
			CardBehind = cardBehind;
		}

		public String getCardVideo() {
			return CardVideo;
		}

		public void setCardVideo(String cardVideo) {
			CardVideo = cardVideo;
		}

		public int getCardPoolId() {
			return CardPoolId;
		}

		public void setCardPoolId(int cardPoolId) {
			CardPoolId = cardPoolId;
		}

		public int getGratuityMoney() {
			return GratuityMoney;
		}

		public void setGratuityMoney(int gratuityMoney) {
			GratuityMoney = gratuityMoney;
		}

		public int getGratuityNumber() {
			return GratuityNumber;
		}

		public void setGratuityNumber(int gratuityNumber) {
			GratuityNumber = gratuityNumber;
		}

		public boolean getAgreement() {
			return Agreement;
		}

		public void setAgreement(boolean agreement) {
			Agreement = agreement;
		}

		public boolean isEnshrine() {
			return IsEnshrine;
		}

		public void setIsEnshrine(boolean enshrine) {
			IsEnshrine = enshrine;
		}

		public int getIsCanDiscuss() {
			return IsCanDiscuss;
		}

		public void setIsCanDiscuss(int isCanDiscuss) {
			IsCanDiscuss = isCanDiscuss;
		}

		public int getIsExchange() {
			return IsExchange;
		}

		public void setIsExchange(int isExchange) {
			IsExchange = isExchange;
		}

		public int getSex() {
			return Sex;
		}

		public void setSex(int sex) {
			Sex = sex;
		}

	}

	public static interface OnItemClickedListener {
		void onItemClick(CardReceivedInfo item, int position, long id);
	}

	/**
	 * Notified when the loading row's container is tapped; while null, taps do nothing.
	 */
	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;

	public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(
			RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	private OnItemClickedListener onItemClickedListener;
	private final ImageFetcher mImageFetcher; // 图片加载工具
	/**
	 * Selected rows keyed by CardId: sel toggles an entry, selAll fills or empties the map,
	 * setIsshowcheckedbox clears it, fillView reads it to check boxes and getSels copies it out.
	 */
	private HashMap<Integer, MinpianChiItem> sels = new HashMap<Integer, MinpianChiItem>();
	private Context context;
	/**
	 * Signed-in user's id, read once in the constructor and used for all own-card checks.
	 */
	private int iUserId;
	/**
	 * Result of the user's "Discuss" power, handed in by MingPianChiActivity (0 when none)
	 */
	public int shangTanPowerResult;
	/**
	 * Red-packet state read when the menu is built and when the gratuity entry is tapped; while
	 * null, that entry stays in the menu but only shows a toast.
	 */
	MingPianChiRedPacketInfoTask.RedPacketInfoBean mRedPacketInfoBean;
	/**
	 * Endpoint and request tag used by dashangShiBai.
	 */
	private String url = "/Api/Card/RecordGratuityFailJson";
	private String TAG = "dashangShiBai";
	/**
	 * Endpoint and request tag used by quXiaoShouCang.
	 */
	private String curl = "/Api/card/CancelCardsEnshrine";
	private String cTAG = "quxiaoshoucang";
	MainType mainType;

	/**
	 * Progress dialog shared by oper and quXiaoShouCang; each call creates a new one, and its
	 * callback dismisses whatever dialog the field then holds.
	 */
	private CProgressDialog dialog;

	/**
	 * The activity is also kept as context; the later casts of context to FragmentActivity for
	 * showing dialogs rely on this parameter type.
	 */
	public MingPianChiAdapter(FragmentActivity activity) {
		super(activity);
		this.mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(activity);
		context = activity;
		iUserId = XmppManager.getInstance().getUserId();
		mainType = MainType.getObj();
	}

	public void setOnItemClickedListener(OnItemClickedListener l) {
		onItemClickedListener = l;
	}

	/**
	 * Row ids are positions, so an id moves with its row's index when rows are inserted or
	 * removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setmRedPacketInfoBean(
			MingPianChiRedPacketInfoTask.RedPacketInfoBean mRedPacketInfoBean) {
		this.mRedPacketInfoBean = mRedPacketInfoBean;
	}

	/**
	 * Toggles one row: an absent CardId is added and a present one removed, then the list is
	 * redrawn so checkboxes follow; two calls with the same item leave the selection as it was.
	 * isSelAll is not touched.
	 */
	public void sel(MinpianChiItem sel) {
		MinpianChiItem info = sels.get(sel.getCardId());
		if (info == null) {
			sels.put(sel.getCardId(), sel);
		} else {
			sels.remove(sel.getCardId());
		}
		notifyDataSetChanged();
	}

	/**
	 * Selecting all adds every row from getList() but the loading row, keyed by CardId, whether or
	 * not its checkbox is visible. Clearing empties the map.
	 */
	public void selAll(boolean ischecked) {
		if (!ischecked) {
			sels.clear();
		} else {
			List<MinpianChiItem> infos = getList();
			for (MinpianChiItem info : infos) {
				if (info.itemType == 1) continue;
				sels.put(info.getCardId(), info);
			}
		}
		// Records the flag only; sel does not update it, so isSelAll reports the last argument
		// passed here.
		isSelAll = ischecked;

		notifyDataSetChanged();
	}

	/**
	 * Builds one row view and its TaskHolder and stores the holder as the view's tag; the loading
	 * container's click listener is wired here because it does not depend on the item.
	 */
	@Override
	protected View getView(int position) {
		View v = mInflater.inflate(R.layout.fragment_mingpianchi_item, null);
		TaskHolder holder = new TaskHolder();
		holder.loading_container = v.findViewById(R.id.loading_container);
		holder.loading_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingBtnClickListener != null) {
					loadingBtnClickListener.onLoadingBtnClick();
				}
			}
		});
		holder.loading_progressbar = v.findViewById(R.id.loading_progressbar);
		holder.loading_text = (TextView) v.findViewById(R.id.loading_text);

		holder.content_container = (RelativeLayout) v
				.findViewById(R.id.content_container);

		holder.photo_iv = (ImageView) v.findViewById(R.id.photo_iv);
		holder.name_tv = (TextView) v.findViewById(R.id.name_tv);
		holder.duty_tv = (TextView) v.findViewById(R.id.duty_tv);
		holder.company_tv = (TextView) v.findViewById(R.id.company_tv);
		holder.address_tv = (TextView) v.findViewById(R.id.address_tv);
		holder.more_iv = (ImageView) v.findViewById(R.id.more_iv);
		holder.divider_line_v = v.findViewById(R.id.divider_line_v);

		holder.indicate_iv = (ImageView) v.findViewById(R.id.indicate_iv);
		holder.sel_cb = (CheckBox) v.findViewById(R.id.sel_cb);
		holder.playicon_iv = (ImageView) v.findViewById(R.id.playicon_iv);
		v.setTag(holder);
		return v;
	}

	/**
	 * Child views of one row, looked up once in getView.
	 */
	class TaskHolder {
		RelativeLayout content_container;
		public View loading_container;
		public View loading_progressbar;
		public TextView loading_text;

		public TextView name_tv;
		public TextView duty_tv;
		TextView company_tv;
		public TextView address_tv;
		public ImageView photo_iv;
		public ImageView more_iv;
		ImageView playicon_iv;
		ImageView indicate_iv;
		View divider_line_v;
		CheckBox sel_cb;

	}

	/**
	 * Shows either the loading row or the card content, chosen by itemType; each branch hides the
	 * other container.
	 */
	@Override
	protected void fillView(TaskHolder holder, MinpianChiItem item, int position) {
		if (item.itemType == 1) {
			holder.content_container.setVisibility(View.GONE);
			holder.loading_container.setVisibility(View.VISIBLE);
			// loadingState 1 hides the whole loading container; -1 keeps the text but hides the
			// progress bar; any other value shows both with loadingText.
			if (item.loadingState == 1) {
				holder.loading_container.setVisibility(View.GONE);
			} else if (item.loadingState == -1) {
				holder.loading_progressbar.setVisibility(View.GONE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(item.loadingText);
			} else {
				holder.loading_progressbar.setVisibility(View.VISIBLE);
				holder.loading_text.setVisibility(View.VISIBLE);
				holder.loading_text.setText(item.loadingText);
			}
		} else {
			holder.content_container.setVisibility(View.VISIBLE);
			holder.loading_container.setVisibility(View.GONE);

			holder.indicate_iv.setVisibility(View.GONE);
			// The indicator is hidden first and shown only on the signed-in user's own card.
			if (item.getUserId() == iUserId) {
				holder.indicate_iv.setVisibility(View.VISIBLE);
			}

			String realname = item.getRealName();
			// Names longer than six characters keep the first six plus "...": an eight-character
			// name shows its first six characters followed by "...". Null or empty names are set
			// unchanged.
			if (!Util.isNullOrEmpty(realname) && realname.length() > 6) {
				realname = realname.substring(0, 6) + "...";
			}
			holder.name_tv.setText(realname);

			String duty = item.getTitle();
			// Titles get the same six-character cut.
			if (!Util.isNullOrEmpty(duty) && duty.length() > 6) {
				duty = duty.substring(0, 6) + "...";
			}
			holder.duty_tv.setText(duty);
			holder.address_tv.setText("地区：" + item.getProvinceName()
					+ item.getCityName());
			holder.company_tv.setText(item.getUnitName());
			// The placeholder is set before an image source is chosen, and loadImage also receives
			// it as its fallback resource.
			holder.photo_iv.setImageResource(R.drawable.mingpian_weishangchuan);

			// 名片图片加载
			holder.playicon_iv.setVisibility(View.GONE);
			// Source order: the video thumbnail (CardVideo plus ".png", with the play icon), then
			// CardFront, then CardBehind, which is used even when it is empty.
			if (!Util.isNullOrEmpty(item.CardVideo)) {
				holder.playicon_iv.setVisibility(View.VISIBLE);
				loadImage(item.CardVideo + ".png", holder.photo_iv,
						R.drawable.mingpian_weishangchuan);
			} else if (!Util.isNullOrEmpty(item.CardFront)) {
				loadImage(item.CardFront, holder.photo_iv,
						R.drawable.mingpian_weishangchuan);
			} else {
				loadImage(item.CardBehind, holder.photo_iv,
						R.drawable.mingpian_weishangchuan);
			}

			// The checkbox starts hidden and unchecked. In selection mode it appears only on other
			// users' cards and is checked when its CardId is in sels.
			holder.sel_cb.setVisibility(View.GONE);
			holder.sel_cb.setChecked(false);
			if (isshowcheckedbox) {
				if (item.getUserId() != iUserId) {
					holder.sel_cb.setVisibility(View.VISIBLE);
				}
				if (sels.containsKey(item.getCardId())) {
					holder.sel_cb.setChecked(true);
				}
				// A click toggles this row through sel, which redraws the list.
				holder.sel_cb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sel(item);
					}
				});
			}
			// The more button is hidden on the user's own card, so the menu is offered only for
			// other users.
			holder.more_iv.setVisibility(View.VISIBLE);
			if (item.getUserId() == iUserId) {
				holder.more_iv.setVisibility(View.GONE);
			}
			holder.more_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					int offset = 0;
					showDoTopMenu(view, offset, position, item);
				}
			});
		}
	}

	/**
	 * Builds and shows the popup menu for one card. resids lists the entries handed to
	 * BlackbackgroundContextMenu. Labels and the favourite icon are read from item each time the
	 * menu opens, so changes made by earlier actions appear on the next open.
	 */
	private void showDoTopMenu(View v, int y, final int position,
			final MinpianChiItem item) {
		Integer[] resids = { R.id.textview_menu_xiangtadijiaomingpian,
				R.id.textview_menu_shoucang, R.id.textview_menu_liaotian,
				R.id.textview_menu_geitadashang, };
		// When the bean reports isGrabRedPacket, the gratuity entry is dropped; with a null bean
		// all four entries stay.
		if (null != mRedPacketInfoBean && mRedPacketInfoBean.isGrabRedPacket()) {
			resids = new Integer[] { R.id.textview_menu_xiangtadijiaomingpian,
					R.id.textview_menu_shoucang, R.id.textview_menu_liaotian, };
		}

		// Under mainType.isJinpu_xueYuan() the list is rebuilt by the same rule, giving the same
		// entries.
		if (mainType.isJinpu_xueYuan()) {
			resids = new Integer[] { R.id.textview_menu_xiangtadijiaomingpian,
					R.id.textview_menu_shoucang, R.id.textview_menu_liaotian,
					R.id.textview_menu_geitadashang, };
			if (null != mRedPacketInfoBean && mRedPacketInfoBean.isGrabRedPacket()) {
				resids = new Integer[] { R.id.textview_menu_xiangtadijiaomingpian,
						R.id.textview_menu_shoucang, R.id.textview_menu_liaotian, };
			}
		}

		View rootview = View.inflate(mContext,
				R.layout.view_context_mingpianchi_pop_menu, null);
		TextView shoucang = (TextView) rootview
				.findViewById(R.id.textview_menu_shoucang);
		shoucang.setText(item.isEnshrine() ? "取消收藏" : "收藏");

		// Pronoun for the labels: Sex 2 gives 她, 1 gives 他, and any other value gives TA. For
		// example, Sex 2 with IsExchange 0 labels the first entry 向她递交名片, and IsExchange 1 shows
		// 已递交 instead.
		String t = "TA";
		if (item.getSex() == 2) {
			t = "她";
		} else if (item.getSex() == 1) {
			t = "他";
		}
		TextView xiangtadijiaomingpian = (TextView) rootview
				.findViewById(R.id.textview_menu_xiangtadijiaomingpian);
		xiangtadijiaomingpian.setText(item.getIsExchange() == 1 ? "已递交"
				: "向" + t + "递交名片");

		TextView geitadashang = (TextView) rootview
				.findViewById(R.id.textview_menu_geitadashang);
		geitadashang.setText("赞赏" + "" + t + "");

		// The favourite icon follows the current IsEnshrine. setBounds with the minimum size is
		// needed because setCompoundDrawables does not size the drawable itself.
		Drawable img_down;
		if (item.isEnshrine()) {
			img_down = mContext.getResources().getDrawable(
					R.drawable.mingpianchi_shoucang1);

		} else {
			img_down = mContext.getResources().getDrawable(
					R.drawable.mingpianchi_shoucang);
		}
		img_down.setBounds(0, 0, img_down.getMinimumWidth(),
				img_down.getMinimumHeight());
		shoucang.setCompoundDrawables(null, img_down, null, null);
		BlackbackgroundContextMenu contentmenu = new BlackbackgroundContextMenu(
				mContext, rootview, resids);

		contentmenu
				.setOnContentMenuItemClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Dispatches on the id of the tapped entry.
						int resid = v.getId();
						if (resid == R.id.textview_menu_xiangtadijiaomingpian) {
							// A card already handed over (IsExchange 1) ignores the tap; otherwise
							// a type 1 card operation is sent for this user, and oper sets
							// IsExchange to 1 on success.
							if (item.getIsExchange() == 1) {
							} else {
								CardReceivedPacket packet = new CardReceivedPacket();
								packet.iscardoperate = 1;
								CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
								cardsInfo.operateduserids = item.getUserId()
										+ "";
								cardsInfo.type = 1;

								oper(packet, cardsInfo, item);
							}
						} else if (resid == R.id.textview_menu_shangtan) {

							// IsCanDiscuss 0 only shows an alert. Otherwise the user's info is
							// loaded first, then the subject screen opens with moduleid 29, the
							// userId and the first department stored for that user, or an empty
							// DepartmentInfoImpl when none is stored.
							if (item.getIsCanDiscuss() == 0) {
								String content = item.getRealName()
										+ "无法接受商谈，请使用其他方式与他联系!";

								DialogAlertDialog.getInstance("提示信息", content,
										new DialogAlertDialog.OnSubmitClickListener() {

											@Override
											public void onSubmitClick() {
											}
										}).show(((FragmentActivity) context)
										.getSupportFragmentManager(), "tag");
								
							} else {
								new ToJsApi.LoadUserInfoTask(item.getUserId(),
										new ToJsApi.ILoadUserCallBack() {

											@Override
											public void onFinish() {
												IDepartmentProvider departProvider = DBHelper
														.getInstance()
														.getProvider(
																IDepartmentProvider.class);
												DepartmentInfoImpl departmentInfoImpl = new DepartmentInfoImpl();

												List<DepartmentInfoImpl> departs = departProvider
														.getDepartmentsBy(item
																.getUserId());
												if (departs != null
														&& departs.size() > 0) {
													departmentInfoImpl = departs
															.get(0);
												}

												Intent intent = new Intent();
												intent.putExtra("moduleid", 29);
												intent.putExtra("userId",
														item.getUserId());
												intent.putExtra(
														"departmentInfoImpl",
														departmentInfoImpl);
												intent.setClass(
														context,
														SubjectNewActivity.class);
												context.startActivity(intent);
											}
										})
										.executeOnExecutor(
												ThreadUtils.THREAD_POOL_EXECUTOR);

							}
						} else if (resid == R.id.textview_menu_shoucang) {

							// The confirm text adds 取消 when the card is already a favourite. On
							// submit, an existing favourite is removed through quXiaoShouCang;
							// otherwise a type 3 card operation adds it.
							DialogConfirm
									.getInstance(
											"提示信息",
											"确定要"
													+ (item.isEnshrine() ? "取消"
															: "") + "收藏吗?",
											new DialogConfirm.OnSubmitClickListener() {

												@Override
												public void onSubmitClick() {
													if (item.isEnshrine()) {
														quXiaoShouCang(item.getUserId(),item);
														
													}else{
														CardReceivedPacket packet = new CardReceivedPacket();
														packet.iscardoperate = 1;
														CardReceivedsInfo cardsInfo = new CardReceivedsInfo();
														cardsInfo.operateduserids = item
																.getUserId()
																+ "";
														cardsInfo.type = 3;
														
														oper(packet, cardsInfo, item);
													}
													

												}

											}).show(((FragmentActivity) context)
									.getSupportFragmentManager(), "tag");

						}else if (resid == R.id.textview_menu_liaotian) {
							// Loads the user's info before opening chat; the bundle carries the
							// other user as RECEIVER_USERID and the signed-in user as USERID, and
							// hides the add-user button.
							new ToJsApi.LoadUserInfoTask(item.getUserId(),
									new ToJsApi.ILoadUserCallBack() {

										@Override
										public void onFinish() {
											int myid = XmppManager.getInstance()
													.getUserId();
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putInt("RECEIVER_USERID",
													item.getUserId());
											bundle.putInt("USERID", myid);
											bundle.putBoolean(
													"isHiddenAddUserBtn",
													true);
											intent.putExtras(bundle);
											intent.setClass(context,
													ChatActivity.class);
											context.startActivity(intent);
										}
									})
									.executeOnExecutor(
											ThreadUtils.THREAD_POOL_EXECUTOR);

						} else if (resid == R.id.textview_menu_geitadashang) {

							// This branch runs only when the bean reports a red packet. If the
							// bean's isAgreement is false, the agreement screen opens with amount,
							// balance and target extras. Else, if the card's Agreement is false,
							// the refusal is reported and a notice is shown. Otherwise the
							// pay-confirm screen opens. The return skips the toast shown for a
							// null bean or no red packet.
							if (null != mRedPacketInfoBean
									&& mRedPacketInfoBean.isHaveRedPacket()) {
								if (null != mRedPacketInfoBean
										&& !mRedPacketInfoBean.isAgreement()) {
									Intent intent = new Intent();
									intent.setClass(context,
											MingPianChiXieYiActivity.class);
									intent.putExtra("intentFrom", "mingpianchi");
									if (null != mRedPacketInfoBean) {
										intent.putExtra("jine",
												mRedPacketInfoBean
														.getGratuityMoney());
										intent.putExtra("yue",
												mRedPacketInfoBean.getBalance());
										intent.putExtra("toUserId",
												item.getUserId());
										intent.putExtra("cardPoolId",
												item.getCardPoolId());
										intent.putExtra("cardVideo",
												item.CardVideo);
									}
									context.startActivity(intent);
								} else if (!item.getAgreement()) {
									//此用户未同意协议，请让他尽快同意
									dashangShiBai(item.UserId);
									MingPianChiEnterDialog dialog = new MingPianChiEnterDialog(
											context, "知道了", null,
											"很抱歉,该用户目前还未参与本活动，暂时无法接受打赏。我们将在第一时间通知他尽快参与。", false,
											true,
											new MingPianChiEnterDialog.OnEnterDialogButtonClickedListener() {

												@Override
												public void onOk() {

												}

												@Override
												public void onCancel() {

												}
											});
									dialog.setTitleCenter(false);
									dialog.show();
								} else {
									if (null != mRedPacketInfoBean
											&& mRedPacketInfoBean
													.isAgreement()) {
										Intent intent = new Intent();
										intent.setClass(context,
												MingPianChiPayConfirmActivity.class);
										intent.putExtra("jine",
												mRedPacketInfoBean
														.getGratuityMoney());
										intent.putExtra("yue",
												mRedPacketInfoBean.getBalance());
										intent.putExtra("toUserId",
												item.getUserId());
										intent.putExtra("cardPoolId",
												item.getCardPoolId());
										intent.putExtra("cardVideo",
												item.CardVideo);
										context.startActivity(intent);
									}
								}
								return;
							}
							Toast.makeText(context, "没有设置红包周期，不能打赏！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		// The menu is anchored to the tapped view, 10 pixels above its top in window coordinates,
		// with arrow direction 2.
		int[] location = new int[2];
		v.getLocationInWindow(location);
		int arrowDirection = 2;
		contentmenu.show(v, location[1] - 10, arrowDirection);
	}

	/**
	 * Reports a refused gratuity for the given user through a GET carrying toUserId; both
	 * callbacks are empty, so the response is neither checked nor shown.
	 */
	private void dashangShiBai(int id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("toUserId", id + "");
		NetManager netmanager = new NetManager(context);
		netmanager.get(TAG, url, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
			}

			@Override
			public void onFinish() {
			}
		});

	}

	/**
	 * Removes a favourite: it shows the shared progress dialog and sends toUserId to the cancel
	 * endpoint. A Result above 0 clears IsEnshrine on item; otherwise the server message, or a
	 * default text, is toasted. onFinish dismisses the dialog after either outcome, and the next
	 * menu open reads the updated flag.
	 */
	private void quXiaoShouCang(int id, final MinpianChiItem item) {
		dialog = new CProgressDialog(context);
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("toUserId", id + "");
		NetManager netmanager = new NetManager(context);
		netmanager.get(cTAG, curl, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult result = new NetManager.JSONResult(response.body());
				if (result.getResult() > 0) {
					item.setIsEnshrine(false);
					Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(
							context,
							Util.isNullOrEmpty(result.getMessage()) ? "取消收藏失败"
									: result.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Runs an OperCardTask on the thread pool behind a progress dialog. cardsInfo.type decides
	 * what a success updates: 3 sets IsEnshrine, and any other type sets IsExchange to 1. Failures
	 * only toast.
	 */
	private void oper(CardReceivedPacket packet,
			final CardReceivedsInfo cardsInfo, final MinpianChiItem item) {
		dialog = new CProgressDialog(context);
		dialog.show();

		OperCardTask task = new OperCardTask(packet, cardsInfo,
				new OperCardTask.OnSubmitFinishListener() {

					@Override
					public void onFinish(Boolean success, String errormsg) {

						if (dialog != null) {
							dialog.dismiss();
						}

						if (success) {
							if (cardsInfo.type == 3) {
								item.setIsEnshrine(true);
								Toast.makeText(context, "收藏成功",
										Toast.LENGTH_SHORT).show();
							} else {
								item.setIsExchange(1);
								Toast.makeText(context, "递交名片成功",
										Toast.LENGTH_SHORT).show();
							}

						} else {
							if (cardsInfo.type == 3) {
								Toast.makeText(context, "收藏失败",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "递交名片失败",
										Toast.LENGTH_SHORT).show();
							}

						}

					}
				});
		task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Returns a new list of the selected rows in HashMap iteration order rather than list order;
	 * an empty selection gives an empty list.
	 */
	public List<MinpianChiItem> getSels() {
		List<MinpianChiItem> infos = new ArrayList<MinpianChiItem>();

		Set<Integer> keys = sels.keySet();
		for (Iterator<Integer> it = keys.iterator(); it.hasNext();) {
			Integer i = it.next();
			MinpianChiItem item = sels.get(i);
			infos.add(sels.get(i));
		}

		return infos;
	}

	private boolean isshowcheckedbox;
	private boolean isSelAll;

	/**
	 * Switching checkbox mode either way drops the current selection and redraws; isSelAll keeps
	 * its previous value.
	 */
	public void setIsshowcheckedbox(boolean isshowcheckedbox) {
		this.isshowcheckedbox = isshowcheckedbox;
		sels.clear();
		notifyDataSetChanged();
	}

	public boolean isSelAll() {
		return isSelAll;
	}
}
