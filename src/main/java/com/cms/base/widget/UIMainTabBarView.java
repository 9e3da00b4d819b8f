/*
 * Builds a bottom tab bar from an inflated layout whose RadioGroup holds the tab buttons, and
 * keeps one button marked as selected. Construction reads the colours and layout, initContext may
 * replace the layout, and setLayout inflates it and wires listeners in initTextView. A tap, long
 * press or setSelectedItem goes through selectedTabBar, which asks getDrawableId for icons from
 * the table that matches the family flag and tabButtonType. oldButtonReference and
 * containerReference are the shared selection state. A broadcast receiver shows or hides badge
 * views; it is registered by initNumBroadcastReceiver, re-registered on attach and unregistered on
 * detach.
 */
package com.cms.base.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.apppersonal.PersonalConfig;
import com.cms.common.SharedPreferencesUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

public class UIMainTabBarView extends FrameLayout {
	/**
	 * Broadcast action handled by dispatchSeaNum; any other action registered through
	 * initNumBroadcastReceiver goes to dispatchNum.
	 */
	public static final String ACTION_SEA_MAINTAB_NOTICE_NUM = "com.mos.action.SEA_MAINTAB_NOTICE_NUM";
	/**
	 * Values for tabButtonType, used by getDrawableId to choose an icon table; CORP and WEILING
	 * both use the same table.
	 */
	public final static int TABBUTTONTYPE_SEA = 0x01;
	public final static int TABBUTTONTYPE_COMMUNITY = 0x02;
	public final static int TABBUTTINTYPE_CLUB = 0x03;// 微会
	public final static int TABBUTTINTYPE_CORP = 0x04;// 微企
	public final static int TABBUTTINTYPE_CORP_YISUO = 0x05;// 易索
	public final static int TABBUTTINTYPE_JINPU_XUEYUAN = 0x06;// 金蒲学院版
	public final static int TABBUTTINTYPE_JINPU_QIYEXINXIKU = 0x07;// 金信息库
	public final static int TABBUTTINTYPE_zhuanjia = 0x08;// 专家版
	public final static int TABBUTTINTYPE_WEILING = 0x09;// 微领

	private SharedPreferencesUtils sharedPrefsUtils;

	private Context context;
	private BadgeView chatmsgbadge;
	private BadgeView persnalbadge;
	/**
	 * Read once in initContext; when false, the layout is forced to the sea layout unless it is
	 * already widget_main_sea_bottom_tab.
	 */
	private boolean isPersonalVersion;
	private OnTabItemSelectedChangedListener onTabItemSelectedChangedListener;
	private OnTabItemClickedListener onTabItemClickedListener;
	private OnTabItemLongClickedListener onTabItemLongClickedListener;
	/**
	 * The receiver and filter are kept so onAttachedToWindow can register them again after a
	 * detach; noticeNumRegistered prevents registering twice or unregistering an unregistered
	 * receiver.
	 */
	private BroadcastReceiver noticeNumReceiver;
	private IntentFilter noticeNumFilter;
	private boolean noticeNumRegistered;
	private boolean isFamilyAccount;// 判断是否是亲情账号
	private boolean showtext = true;// 判断是否显示文字
	/**
	 * The button currently showing its selected icon and colour; selectedTabBar resets it before
	 * marking the new one, so it must point at a child of containerReference.
	 */
	private RadioButton oldButtonReference;
	private RadioGroup containerReference;
	/**
	 * Records the first label size seen before labels are shrunk to zero when showtext is false.
	 */
	private float defaultFontSize;// 默认字体大小
	/**
	 * The default 0 matches no constant, so getDrawableId falls back to getThreeDrawId until a
	 * type is set.
	 */
	private int tabButtonType = 0;
	private int layout;
	/**
	 * inflate with this as root attaches the layout and returns this view itself, so
	 * removeAllViews in setLayout clears the earlier tab views.
	 */
	private View containerView;
	/**
	 * Both colours hold resolved colour values, not resource ids, once construction finishes.
	 */
	private int force_color;
	private int normal_color;

	/**
	 * Uses the default pressed and black text colours; layout is stored first because initContext
	 * inflates it.
	 */
	public UIMainTabBarView(Context context, int layout) {
		super(context);
		this.layout = layout;
		this.force_color = getResources().getColor(
				R.color.main_tabbar_text_press_bg);
		this.normal_color = getResources().getColor(
				R.color.abc_text_black_color);
		initContext(context);
	}

	/**
	 * force_color and normal_color arrive as colour resource ids and are resolved here. showtext
	 * must be set before initContext, because initTextView reads it during inflation.
	 */
	public UIMainTabBarView(Context context, int layoutid, int force_color,
			int normal_color, boolean showtext) {
		super(context);
		this.layout = layoutid;
		this.force_color = getResources().getColor(force_color);
		this.normal_color = getResources().getColor(normal_color);
		this.showtext = showtext;
		initContext(context);
	}

	public UIMainTabBarView(Context context, AttributeSet attrs) {

		super(context, attrs);

		// Attributes must be read before initContext, which inflates the layout they name.
		initAttributes(attrs);

		initContext(context);
	}

	public UIMainTabBarView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		initAttributes(attrs);

		initContext(context);
	}

	/**
	 * 是否是亲情账号
	 */
	public boolean isFamilyAccount() {
		return isFamilyAccount;
	}

	/**
	 * 设置是否是亲情账号,亲情账号的按钮样式不一样
	 * 
	 * @param isFamilyAccount
	 */
	public void setFamilyAccount(boolean isFamilyAccount) {
		this.isFamilyAccount = isFamilyAccount;
	}

	/**
	 * 返回tab按钮类型
	 */
	public int getTabButtonType() {
		return tabButtonType;
	}

	/**
	 * 设置tab按钮类型
	 * 
	 * @param tabButtonType
	 */
	public void setTabButtonType(int tabButtonType) {
		this.tabButtonType = tabButtonType;
	}

	/**
	 * 返回布局
	 */
	public int getLayout() {
		return layout;
	}

	/**
	 * 设置布局,如果layout=0，只清空原有布局
	 * 
	 * @param layout
	 */
	public void setLayout(int layout) {
		// Example: setLayout(0) removes the current tabs and inflates nothing, which leaves
		// containerReference and oldButtonReference pointing at the removed buttons.
		this.layout = layout;
		if (containerView != null) {
			ViewGroup parent = (ViewGroup) containerView;
			if (parent != null) {
				parent.removeAllViews();
			}
		}

		if (layout != 0) {
			containerView = inflate(getContext(), this.layout,
					this);
			// These params are applied to this view, because inflate returned it.
			containerView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			initTextView(containerView);
		}

	}

	private void initAttributes(AttributeSet attrs) {

		// Styleable indexes: 0 is the pressed colour, 1 the layout, 2 the normal colour and 3
		// showtext. Each colour default is a resource id and is resolved to a colour only when
		// non-zero.
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.UITabBarView);

		// 根据xml中设置的布局，来判断是四Tab还是三Tab,n Tab ..

		layout = a.getResourceId(1, 0);
		force_color = a.getResourceId(0,
				R.color.main_tabbar_text_press_bg);
		if (force_color != 0)
			force_color = getResources().getColor(force_color);
		normal_color = a.getResourceId(2,
				R.color.abc_text_black_color);
		if (normal_color != 0)
			normal_color = getResources().getColor(normal_color);
		// The XML default is false, unlike the field's default of true, so XML-built bars hide
		// labels unless attribute 3 is set.
		showtext = a.getBoolean(3, false);

		a.recycle();

	}

	private void initContext(Context context) {

		// Kept for registering and unregistering the receiver and for the launcher badge call.
		this.context = context;
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);

		isPersonalVersion = PersonalConfig.getInstance().isPersonalVersion();

		if (!isPersonalVersion
				&& layout != R.layout.widget_main_sea_bottom_tab) {
			layout = R.layout.sea_widget_main_bottom_tab;
		}

		// Inflation and listener wiring happen here, so every constructor ends with a usable bar.
		setLayout(layout);

	}

	/**
	 * 注册广播刷新数量
	 * 
	 * @param act
	 */
	public void initNumBroadcastReceiver(String act) {
		// act must be non-null. For any action other than the sea action, the home, chat and
		// personal badges start hidden until a broadcast shows them.
		if (!act.equals(ACTION_SEA_MAINTAB_NOTICE_NUM)) {
			View shouyenum_tv = containerView.findViewById(R.id.shouyenum_tv);
			View persnalNumView = containerView
					.findViewById(R.id.personalnum_tv);
			View chatmsgNumView = containerView.findViewById(R.id.chatmessagenum_tv);
			if (shouyenum_tv != null) {
				shouyenum_tv.setVisibility(View.GONE);
			}
			if (chatmsgNumView != null) {
				chatmsgNumView.setVisibility(View.GONE);
			}
			if (persnalNumView != null) {
				persnalNumView.setVisibility(View.GONE);
			}
		}

		// Each call replaces any earlier receiver with a new one.
		if (noticeNumRegistered) {
			context.unregisterReceiver(noticeNumReceiver);
			noticeNumRegistered = false;
		}
		noticeNumReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(ACTION_SEA_MAINTAB_NOTICE_NUM)) {
					dispatchSeaNum(intent);
				} else {
					dispatchNum(intent);
				}

			}

		};
		// The filter matches only act, so one bar listens for a single action at a time.
		noticeNumFilter = new IntentFilter(act);
		context.registerReceiver(noticeNumReceiver, noticeNumFilter);
		noticeNumRegistered = true;

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restores a registration dropped by onDetachedFromWindow; nothing happens if
		// initNumBroadcastReceiver was never called.
		if (noticeNumReceiver != null && !noticeNumRegistered) {
			context.registerReceiver(noticeNumReceiver, noticeNumFilter);
			noticeNumRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering before super means no broadcast reaches the bar after it leaves the
		// window.
		if (noticeNumRegistered) {
			context.unregisterReceiver(noticeNumReceiver);
			noticeNumRegistered = false;
		}
		super.onDetachedFromWindow();
	}

	private void dispatchSeaNum(Intent intent) {
		if (this.containerView != null) {
			// Missing extras read as 0, so a broadcast without num_type changes nothing.
			int type = intent.getIntExtra("num_type", 0);
			int num = intent.getIntExtra("num_num", 0);
			int show = intent.getIntExtra("num_show", 0);
			// type selects the badge: 1 is organization, 2 chat, 3 contact and 4 personal. Hidden
			// badges use INVISIBLE, so they keep their space. These views are not null-checked, so
			// the layout must contain the id for each type it receives.
			if (type == 1) {
				View orgNumView = containerView
						.findViewById(R.id.organizationnum_tv);

				// Example: num_show 1 with num_num 3 shows the badge; num_show 1 with num_num 0
				// hides it.
				if (show == 1 && num > 0) {
					orgNumView.setVisibility(View.VISIBLE);
				} else {
					orgNumView.setVisibility(View.INVISIBLE);
				}

			} else if (type == 2) {
				View chatmsgNumView = containerView
						.findViewById(R.id.chatmessagenum_tv);
				if (show == 1 && num > 0) {
					chatmsgNumView.setVisibility(View.VISIBLE);
				} else {
					chatmsgNumView.setVisibility(View.INVISIBLE);
				}

			} else if (type == 3) {
				View chatmsgNumView = containerView
						.findViewById(R.id.contactnum_tv);

				if (show == 1 && num > 0) {
					chatmsgNumView.setVisibility(View.VISIBLE);
				} else {
					chatmsgNumView.setVisibility(View.INVISIBLE);
				}

			} else if (type == 4) {
				TextView chatmsgNumView = (TextView) containerView
						.findViewById(R.id.personalnum_tv);
				TextView chatmsgNum_numView = (TextView) containerView
						.findViewById(R.id.personalnum_num_tv);
				// For type 4 only num_show decides: show 1 makes personalnum_tv visible whatever
				// the count, and personalnum_num_tv stays hidden in both branches.
				chatmsgNumView.setVisibility(View.INVISIBLE);
				chatmsgNum_numView.setVisibility(View.INVISIBLE);
				if (show == 1) {
					chatmsgNumView.setVisibility(View.VISIBLE);
				} else {
					chatmsgNumView.setVisibility(View.INVISIBLE);
					chatmsgNum_numView.setVisibility(View.INVISIBLE);
				}

			}

		}
	}

	private void dispatchNum(Intent intent) {
		if (this.containerView != null) {
			int type = intent.getIntExtra("num_type", 0);
			int num = intent.getIntExtra("num_num", 0);
			int show = intent.getIntExtra("num_show", 0);

			// Types 1 and 5 both drive the personal badge, 2 the chat badge, 4 the system badge
			// and 6 the home badge; type 3 and unknown types are ignored. Hidden badges use GONE,
			// and each view is null-checked, so a layout may omit any of them.
			if (type == 1) {
				View persnalNumView = containerView
						.findViewById(R.id.personalnum_tv);

				if (show == 1 && num > 0) {
					if (persnalNumView != null) {
						persnalNumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (persnalNumView != null)
						persnalNumView.setVisibility(View.GONE);
				}
			} else if (type == 2) {
				View chatmsgNumView = containerView
						.findViewById(R.id.chatmessagenum_tv);
				if (show == 1 && num > 0) {
					if (chatmsgNumView != null) {
						chatmsgNumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (chatmsgNumView != null) {
						chatmsgNumView.setVisibility(View.GONE);
					}
					// Hiding the chat badge also clears the launcher icon count through
					// ShortcutBadger.
					ShortcutBadger.removeCount(context);
				}
			} else if (type == 4) {
				View sysmsgNumView = containerView
						.findViewById(R.id.sysmessagenum_tv);
				if (show == 1 && num > 0) {
					if (sysmsgNumView != null) {
						sysmsgNumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (sysmsgNumView != null) {
						sysmsgNumView.setVisibility(View.GONE);
					}
				}
			}

			else if (type == 5) {
				View persnalNumView = containerView
						.findViewById(R.id.personalnum_tv);

				if (show == 1 && num > 0) {
					if (persnalNumView != null) {
						persnalNumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (persnalNumView != null)
						persnalNumView.setVisibility(View.GONE);
				}
			} else if (type == 6) {
				View persnalNumView = containerView
						.findViewById(R.id.shouyenum_tv);

				if (show == 1 && num > 0) {
					if (persnalNumView != null) {
						persnalNumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (persnalNumView != null)
						persnalNumView.setVisibility(View.GONE);
				}
			}

		}
	}

	private int longPressCount;

	public int getLongPressCount() {
		return longPressCount;
	}

	public void setLongPressCount(int longPressCount) {
		this.longPressCount = longPressCount;
	}

	/**
	 * The layout must contain rl_tab_item_container, and every child of that group must be a
	 * RadioButton, because of the casts below.
	 */
	private void initTextView(View parent) {
		RadioGroup rg = (RadioGroup) parent
				.findViewById(R.id.rl_tab_item_container);

		// If nothing is checked yet, the id is -1, findViewById returns null, and selectedTabBar
		// does nothing until a button is checked another way.
		RadioButton checkedRb = (RadioButton) parent.findViewById(rg
				.getCheckedRadioButtonId());
		oldButtonReference = checkedRb;
		containerReference = rg;
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				RadioButton checkedRB = (RadioButton) group
						.findViewById(checkedId);

				// The index is the button's position in the group, the same numbering the icon
				// tables and listeners use.
				int checkedIndex = group.indexOfChild(checkedRB);

				if (onTabItemSelectedChangedListener != null) {
					onTabItemSelectedChangedListener
							.onTabItemSelectedChanged(checkedIndex,
									checkedIndex == 0);
				}

				// 微企/易索的第4、5个tab在设置了默认或选中的根节点时不切换图标
				int rootid = sharedPrefsUtils
						.getParam("SEA_DEFAULT_SETTING_ROOT_ID", 0);
				int selectrootid = sharedPrefsUtils
						.getParam("toplistrootid", 0);
				boolean isskiptab = false;
				// Same rule as isSkipTab. Example: index 4 in corporate club mode with
				// SEA_DEFAULT_SETTING_ROOT_ID 0 and toplistrootid 12 skips the swap, so the icons
				// stay as they were while the listener above has still been told.
				if (checkedIndex == 3 && MainType.getObj().isCorporateClub()) {
					if (rootid > 0 || selectrootid > 0) {
						isskiptab = true;
					}
				} else if (checkedIndex == 4 && MainType.getObj().isCorporateClub()) {
					if (rootid > 0 || selectrootid > 0) {
						isskiptab = true;
					}
				} else if (checkedIndex == 3
						&& MainType.getObj().isCorporateClubYiSuo()) {
					if (rootid > 0 || selectrootid > 0) {
						isskiptab = true;
					}
				} else if (checkedIndex == 4
						&& MainType.getObj().isCorporateClubYiSuo()) {
					if (rootid > 0 || selectrootid > 0) {
						isskiptab = true;
					}
				}
				if (!isskiptab) {
					selectedTabBar(checkedIndex);
				}

			}

		});
		// Setting the text size to 0 hides the labels but keeps the buttons and their icons.
		if (!showtext) {
			int childCount = rg.getChildCount();
			for (int i = childCount - 1; i >= 0; i--) {
				RadioButton rb = (RadioButton) rg.getChildAt(i);
				if (defaultFontSize == 0f) {
					defaultFontSize = rb.getTextSize();
				}
				rb.setTextSize(0);

			}
		}

		int childCount = rg.getChildCount();
		for (int i = childCount - 1; i >= 0; i--) {
			final RadioButton rb = (RadioButton) rg.getChildAt(i);
			// The tag is the child index, so click handlers know their position without searching
			// the group.
			rb.setTag(i);
			rb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap can reach selectedTabBar through both this listener and the group's
					// checked-change listener; running it again for a button already checked ends
					// in the same state.
					int index = (int) rb.getTag();
					if (!isSkipTab(index)) {
						selectedTabBar(index);
					}

					if (onTabItemClickedListener != null) {
						onTabItemClickedListener.onTabItemClicked(index);
					}
				}
			});
			rb.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					int index = (int) rb.getTag();

					// A long press selects even indexes that isSkipTab would skip, and returning
					// true consumes the event.
					selectedTabBar(index);
					if (onTabItemLongClickedListener != null) {

						onTabItemLongClickedListener.onTabItemLongClicked(index);
					}
					return true;
				}
			});
		}
	}

	/**
	 * Preferences are read on every call, so a changed root id takes effect on the next tap. Tabs
	 * 3 and 4 are skipped only in corporate club or YiSuo mode, and only when either stored root
	 * id is positive.
	 */
	private boolean isSkipTab(int index) {
		int rootid = sharedPrefsUtils.getParam("SEA_DEFAULT_SETTING_ROOT_ID", 0);
		int selectrootid = sharedPrefsUtils.getParam("toplistrootid", 0);
		return (index == 3 || index == 4)
				&& (MainType.getObj().isCorporateClub() || MainType.getObj().isCorporateClubYiSuo())
				&& (rootid > 0 || selectrootid > 0);
	}

	/**
	 * Unlike a tap, this applies no skip check.
	 */
	public void setSelectedItem(int item) {
		selectedTabBar(item);// 设置默认选择/重载Tab
	}

	public int getSelectedItem() {
		if (containerReference != null) {
			RadioGroup rg = containerReference;
			RadioButton rb = (RadioButton) rg.findViewById(rg
					.getCheckedRadioButtonId());
			// Returns -1 when nothing is checked, since indexOfChild(null) finds no child, and
			// also when the group was never set up.
			return rg.indexOfChild(rb);
		}
		return -1;
	}

	// 设置监听事件
	public OnTabItemSelectedChangedListener getOnTabItemSelectedChangedListener() {
		return onTabItemSelectedChangedListener;
	}

	public void setOnTabItemSelectedChangedListener(
			OnTabItemSelectedChangedListener onTabItemSelectedChangedListener) {
		this.onTabItemSelectedChangedListener = onTabItemSelectedChangedListener;
	}

	public OnTabItemClickedListener getOnTabItemClickedListener() {
		return onTabItemClickedListener;
	}

	public void setOnTabItemClickedListener(
			OnTabItemClickedListener onTabItemClickedListener) {
		this.onTabItemClickedListener = onTabItemClickedListener;
	}

	/**
	 * 获取OnTabItemLongClickedListener
	 * 
	 * @return
	 *         OnTabItemLongClickedListener
	 */
	public OnTabItemLongClickedListener getOnTabItemLongClickedListener() {
		return onTabItemLongClickedListener;
	}

	/**
	 * 设置OnTabItemLongClickedListener
	 * 
	 * @param onTabItemLongClickedListener
	 */
	public void setOnTabItemLongClickedListener(
			OnTabItemLongClickedListener onTabItemLongClickedListener) {
		this.onTabItemLongClickedListener = onTabItemLongClickedListener;
	}

	/**
	 * index must be a position the active icon table maps, 0 to 3 or 0 to 1 for family accounts,
	 * because an id of 0 is not a drawable resource. setChecked can fire the group listener, which
	 * re-enters this method with the same index before oldButtonReference changes; the nested call
	 * finishes the switch, and the outer one repeats it on the same button.
	 */
	private void selectedTabBar(int index) {// 选中index的 RadioButton
		RadioButton rb = oldButtonReference;
		RadioGroup rg = containerReference;
		if (rg != null && rb != null) {// 旧按钮和RadioGroup都存在时才切换
			int i = rg.indexOfChild(rb);// 旧按钮的位置
			// The old button gets the unselected icon for its own position i, not for index.
			Drawable drawable = getResources().getDrawable(
					getDrawableId(i, false));
			// setCompoundDrawables uses the drawable's bounds as set, so the bounds must be set to
			// the intrinsic size or the icon does not appear.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			rb.setCompoundDrawables(null, drawable, null, null);

			Drawable selectepressdrawable = getResources().getDrawable(
					getDrawableId(index, true));// 符合选择index选择的drawable
			rb = (RadioButton) rg.getChildAt(index);
			rb.setChecked(true);
			selectepressdrawable.setBounds(0, 0,
					selectepressdrawable.getIntrinsicWidth(),
					selectepressdrawable.getIntrinsicHeight());
			rb.setCompoundDrawables(null, selectepressdrawable, null, null);
			// getDrawableId runs before these colours are applied, so colours it sets (as the
			// YiSuo table does) take effect in this same call.
			oldButtonReference.setTextColor(normal_color);
			rb.setTextColor(force_color);
			oldButtonReference = rb;

		}
	}

	/**
	 * A family account overrides tabButtonType. Example: family false with type 0x05 uses the
	 * YiSuo table, and type 0 or any unknown value uses getThreeDrawId.
	 */
	private int getDrawableId(int index, boolean select) {
		int backgorunds = 0;
		if (isFamilyAccount) {
			backgorunds = getTwoDrawId(index, select);
		} else {
			if (tabButtonType == UIMainTabBarView.TABBUTTONTYPE_SEA)
				backgorunds = getSeaDrawId(index, select);
			else if (tabButtonType == UIMainTabBarView.TABBUTTONTYPE_COMMUNITY)
				backgorunds = getThreeDrawIdForCommunity(index, select);
			else if (tabButtonType == UIMainTabBarView.TABBUTTINTYPE_CLUB)
				backgorunds = getThreeDrawIdForClub(index, select);
			else if (tabButtonType == UIMainTabBarView.TABBUTTINTYPE_CORP)
				backgorunds = getWeilingDrawId(index, select);
			else if (tabButtonType == UIMainTabBarView.TABBUTTINTYPE_CORP_YISUO)
				backgorunds = getThreeDrawIdForClubYiSuo(index, select);
			else if (tabButtonType == UIMainTabBarView.TABBUTTINTYPE_JINPU_XUEYUAN)
				backgorunds = getJinPuXueYuanDrawId(index, select);
			else if (tabButtonType == UIMainTabBarView.TABBUTTINTYPE_JINPU_QIYEXINXIKU)
				backgorunds = getJinPuQiYeXinXiKuDrawId(index, select);
			else if (tabButtonType == UIMainTabBarView.TABBUTTINTYPE_zhuanjia)
				backgorunds = getZhuanJiaDrawId(index, select);
			else if (tabButtonType == UIMainTabBarView.TABBUTTINTYPE_WEILING)
				backgorunds = getWeilingDrawId(index, select);
			else
				backgorunds = getThreeDrawId(index, select);
		}
		return backgorunds;
	}

	/**
	 * Only two tabs are mapped; any other index yields 0.
	 */
	private int getTwoDrawId(int index, boolean select) {
		int backgorunds = 0;

		if (!select) {
			// normal
			if (index == 0) {
				backgorunds = R.drawable.main_tabbar_personal_normal;
			} else if (index == 1) {
				backgorunds = R.drawable.main_tabbar_messages_normal;
			}
		} else {
			// select
			if (index == 0) {
				backgorunds = R.drawable.main_tabbar_personal_checked;
			} else if (index == 1) {
				backgorunds = R.drawable.main_tabbar_messages_checked;
			}
		}
		return backgorunds;
	}

	private int getThreeDrawId(int index, boolean select) {
		int backgorunds = 0;
		if (!select) {
			// normal
			if (index == 0) {
				backgorunds = R.drawable.main_tabbar_personal_normal;
			} else if (index == 1) {
				backgorunds = R.drawable.main_tabbar_persons_normal;
			} else if (index == 2) {
				// Tab 2 uses the notice icon in corporate club mode and the message icons
				// otherwise; tab 3 shows the same icon whether selected or not.
				if (new MainType().isCorporateClub()) {
					backgorunds = R.drawable.ico_xttz;
				} else {
					backgorunds = R.drawable.main_tabbar_messages_normal;
				}
			} else if (index == 3) {
				backgorunds = R.drawable.ico_xttz;
			}

		} else {
			// select
			if (index == 0) {
				backgorunds = R.drawable.main_tabbar_personal_checked;
			} else if (index == 1) {
				backgorunds = R.drawable.main_tabbar_persons_checked;
			} else if (index == 2) {
				if (new MainType().isCorporateClub()) {
					backgorunds = R.drawable.ico_xttz;
				} else {
					backgorunds = R.drawable.main_tabbar_messages_checked;
				}
			} else if (index == 3) {
				backgorunds = R.drawable.ico_xttz;
			}
		}
		return backgorunds;
	}

	private int getThreeDrawIdForCommunity(int index, boolean select) {
		int backgorunds = 0;
		if (!select) {
			// normal
			if (index == 0) {
				backgorunds = R.drawable.community_main_tabbar_personal_normal;
			} else if (index == 1) {
				backgorunds = R.drawable.community_main_tabbar_persons_normal;
			} else if (index == 2) {
				// Tabs 2 and 3 switch to the notice and settings icons in corporate club mode;
				// otherwise both use the message icons.
				if (new MainType().isCorporateClub()) {
					backgorunds = R.drawable.ico_xttz;
				} else {
					backgorunds = R.drawable.community_main_tabbar_messages_normal;
				}
			} else if (index == 3) {
				if (new MainType().isCorporateClub()) {
					backgorunds = R.drawable.ico_seting;
				} else {
					backgorunds = R.drawable.community_main_tabbar_messages_normal;
				}
			}

		} else {
			// select
			if (index == 0) {
				backgorunds = R.drawable.community_main_tabbar_personal_checked;
			} else if (index == 1) {
				backgorunds = R.drawable.community_main_tabbar_persons_checked;
			} else if (index == 2) {
				if (new MainType().isCorporateClub()) {
					backgorunds = R.drawable.ico_xttz;
				} else {
					backgorunds = R.drawable.community_main_tabbar_messages_checked;
				}
			} else if (index == 3) {
				if (new MainType().isCorporateClub()) {
					backgorunds = R.drawable.ico_seting;
				} else {
					backgorunds = R.drawable.community_main_tabbar_messages_checked;
				}
			}
		}
		return backgorunds;
	}

	private int getThreeDrawIdForClub(int index, boolean select) {
		int backgorunds = 0;
		if (!select) {
			// normal
			if (index == 0) {
				backgorunds = R.drawable.club_main_tabbar_personal_normal;
			} else if (index == 1) {
				backgorunds = R.drawable.club_main_tabbar_persons_normal;
			} else if (index == 2) {
				// Tabs 2 and 3 switch to the activity and notice icons in corporate club mode;
				// otherwise both use the message icons.
				if (new MainType().isCorporateClub()) {
					backgorunds = R.drawable.icon_geren_dongtai;
				} else {
					backgorunds = R.drawable.club_main_tabbar_messages_normal;
				}
			} else if (index == 3) {
				if (new MainType().isCorporateClub()) {
					backgorunds = R.drawable.ico_xttz;
				} else {
					backgorunds = R.drawable.club_main_tabbar_messages_normal;
				}
			}

		} else {
			// select
			if (index == 0) {
				backgorunds = R.drawable.club_main_tabbar_personal_checked;
			} else if (index == 1) {
				backgorunds = R.drawable.club_main_tabbar_persons_checked;
			} else if (index == 2) {
				if (new MainType().isCorporateClub()) {
					backgorunds = R.drawable.icon_geren_dongtai;
				} else {
					backgorunds = R.drawable.club_main_tabbar_messages_checked;
				}
			} else if (index == 3) {
				if (new MainType().isCorporateClub()) {
					backgorunds = R.drawable.ico_xttz;
				} else {
					backgorunds = R.drawable.club_main_tabbar_messages_checked;
				}
			}
		}
		return backgorunds;
	}

	private int getThreeDrawIdForClubYiSuo(int index, boolean select) {
		int backgorunds = 0;
		// Each call overwrites both text colours with fixed values, so a YiSuo bar ignores the
		// colours given at construction once a tab is selected.
		force_color = Color.parseColor("#82241A");
		normal_color = Color.parseColor("#AEACAD");
		if (!select) {
			// normal
			if (index == 0) {
				backgorunds = R.drawable.icon_grenzhongxin;
			} else if (index == 1) {
				backgorunds = R.drawable.icon_zuzhijiagou;
			} else if (index == 2) {
				backgorunds = R.drawable.icon_geren_dongtai_yisuo;
			} else if (index == 3) {
				backgorunds = R.drawable.icon_xitongtongzhi;
			}

		} else {
			// select
			if (index == 0) {
				backgorunds = R.drawable.icon_grenzhongxin_checked;
			} else if (index == 1) {
				backgorunds = R.drawable.icon_zuzhijiagou_checked;
			} else if (index == 2) {
				backgorunds = R.drawable.icon_geren_dongtai_yisuo;
			} else if (index == 3) {
				backgorunds = R.drawable.icon_xitongtongzhi;
			}
		}
		return backgorunds;
	}

	private int getSeaDrawId(int index, boolean select) {
		int backgorunds = 0;
		// All four tabs have separate normal and pressed icons.
		if (!select) {
			// normal
			if (index == 0) {
				backgorunds = R.drawable.weixin_normal;
			} else if (index == 1) {
				backgorunds = R.drawable.find_normal;
			} else if (index == 2) {
				backgorunds = R.drawable.profile_normal;
			} else if (index == 3) {
				backgorunds = R.drawable.contact_list_normal;
			}
		} else {
			// select
			if (index == 0) {
				backgorunds = R.drawable.weixin_pressed;
			} else if (index == 1) {
				backgorunds = R.drawable.find_pressed;
			} else if (index == 2) {
				backgorunds = R.drawable.profile_pressed;
			} else if (index == 3) {
				backgorunds = R.drawable.contact_list_pressed;
			}
		}
		return backgorunds;
	}

	private int getWeilingDrawId(int index, boolean select) {
		int backgorunds = 0;
		// Shared by the CORP and WEILING types; all four tabs have separate normal and checked
		// icons.
		if (!select) {
			// normal
			if (index == 0) {
				backgorunds = R.drawable.shouye_normal;
			} else if (index == 1) {
				backgorunds = R.drawable.shouye_person_normal;
			} else if (index == 2) {
				backgorunds = R.drawable.shouye_person_personal;
			} else if (index == 3) {
				backgorunds = R.drawable.liaotian_shouye;
			}
		} else {
			// select
			if (index == 0) {
				backgorunds = R.drawable.shouye_checked;
			} else if (index == 1) {
				backgorunds = R.drawable.shouye_person_checked;
			} else if (index == 2) {
				backgorunds = R.drawable.shouye_person_peronal_checked;
			} else if (index == 3) {
				backgorunds = R.drawable.liaotian_shouye_checked;
			}
		}
		return backgorunds;
	}

	private int getJinPuXueYuanDrawId(int index, boolean select) {
		int backgorunds = 0;
		if (!select) {
			// normal
			if (index == 0) {
				backgorunds = R.drawable.club_main_tabbar_personal_normal;
			} else if (index == 1) {
				backgorunds = R.drawable.club_main_tabbar_persons_normal;
			} else if (index == 2) {
				// Only tab 3 keeps the same icon in both states.
				backgorunds = R.drawable.jinpu_liaotian;
			} else if (index == 3) {
				backgorunds = R.drawable.ico_xttz;
			}

		} else {
			// select
			if (index == 0) {
				backgorunds = R.drawable.club_main_tabbar_personal_checked;
			} else if (index == 1) {
				backgorunds = R.drawable.club_main_tabbar_persons_checked;
			} else if (index == 2) {
				backgorunds = R.drawable.jinpu_liaotian_press;
			} else if (index == 3) {
				backgorunds = R.drawable.ico_xttz;

			}
		}
		return backgorunds;
	}

	private int getJinPuQiYeXinXiKuDrawId(int index, boolean select) {
		int backgorunds = 0;
		if (!select) {
			// normal
			if (index == 0) {
				backgorunds = R.drawable.club_main_tabbar_personal_normal;
			} else if (index == 1) {
				backgorunds = R.drawable.club_main_tabbar_persons_normal;
			} else if (index == 2) {
				// Tabs 2 and 3 keep the same icon in both states.
				backgorunds = R.drawable.icon_geren_dongtai;
			} else if (index == 3) {
				backgorunds = R.drawable.ico_xttz;
			}

		} else {
			// select
			if (index == 0) {
				backgorunds = R.drawable.club_main_tabbar_personal_checked;
			} else if (index == 1) {
				backgorunds = R.drawable.club_main_tabbar_persons_checked;
			} else if (index == 2) {
				backgorunds = R.drawable.icon_geren_dongtai;

			} else if (index == 3) {
				backgorunds = R.drawable.ico_xttz;

			}
		}
		return backgorunds;
	}

	private int getZhuanJiaDrawId(int index, boolean select) {
		int backgorunds = 0;
		if (!select) {
			// normal
			if (index == 0) {
				backgorunds = R.drawable.club_main_tabbar_personal_normal;
			} else if (index == 1) {
				backgorunds = R.drawable.club_main_tabbar_persons_normal;
			} else if (index == 2) {
				// Tabs 2 and 3 keep the same icon in both states.
				backgorunds = R.drawable.ico_xttz;
			} else if (index == 3) {
				backgorunds = R.drawable.zhuanjia_shezhi;
			}

		} else {
			// select
			if (index == 0) {
				backgorunds = R.drawable.club_main_tabbar_personal_checked;
			} else if (index == 1) {
				backgorunds = R.drawable.club_main_tabbar_persons_checked;
			} else if (index == 2) {
				backgorunds = R.drawable.ico_xttz;

			} else if (index == 3) {
				backgorunds = R.drawable.zhuanjia_shezhi;

			}
		}
		return backgorunds;
	}

	/**
	 * Called on every tap with the tag index, including taps on skipped tabs.
	 */
	public interface OnTabItemClickedListener {
		public void onTabItemClicked(int index);
	}

	/**
	 * Called after a long press has already selected the tab.
	 */
	public interface OnTabItemLongClickedListener {
		public void onTabItemLongClicked(int index);
	}

	/**
	 * Fired by the group on every check change, before the icon swap and whether or not the swap
	 * is skipped.
	 */
	public interface OnTabItemSelectedChangedListener {
		public void onTabItemSelectedChanged(int index, boolean isFirst);
	}

}
