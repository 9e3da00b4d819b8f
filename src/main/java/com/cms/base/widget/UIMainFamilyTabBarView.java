/*
 * A tab bar built by inflating a layout resource into this FrameLayout, which must hold a
 * RadioGroup (rl_tab_item_container) of RadioButtons. When the checked button changes,
 * selectedTabBar gives the old button its normal icon and color and the new one its checked icon
 * and color. The icon set is picked by isFamilyAccount first, then by tabButtonType. Checked
 * changes and clicks are passed to the two listener interfaces by child index. A broadcast
 * receiver set up through initNumBroadcastReceiver shows or hides badge number views. Its
 * registration is undone on detach and redone on attach.
 */
package com.cms.base.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cms.activity.R;

public class UIMainFamilyTabBarView extends FrameLayout {
	private RadioGroup containerReference;
	private RadioButton oldButtonReference;
	private boolean isPersonalVersion;
	/**
	 * When it equals TABBUTTONTYPE_SEA and the bar is not a family account, the four-tab icon set
	 * is used; any other value falls back to the three-tab set.
	 */
	private int tabButtonType = 0;
	private BadgeView persnalbadge;
	private BadgeView chatmsgbadge;

	public boolean isFamilyAccount() {
		return isFamilyAccount;
	}

	public void setFamilyAccount(boolean isFamilyAccount) {
		this.isFamilyAccount = isFamilyAccount;
	}

	/**
	 * Takes precedence over tabButtonType in getDrawableId, selecting the two-tab icon set.
	 */
	private boolean isFamilyAccount;

	public int getTabButtonType() {
		return tabButtonType;
	}

	public void setTabButtonType(int tabButtonType) {
		this.tabButtonType = tabButtonType;
	}

	private OnTabItemClickedListener onTabItemClickedListener;
	private OnTabItemSelectedChangedListener onTabItemSelectedChangedListener;

	private BroadcastReceiver noticeNumReceiver;
	private IntentFilter noticeNumFilter;
	/**
	 * Tracks whether noticeNumReceiver is currently registered, so that register and unregister
	 * stay paired; unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private boolean noticeNumRegistered;
	/**
	 * View.inflate with this as root attaches the inflated views and returns the root, so this
	 * reference is the bar itself.
	 */
	private View containerView;
	private int layout;
	/**
	 * Hold resolved color values, not resource ids, once a constructor has run.
	 */
	private int force_color;
	private int normal_color;
	/**
	 * Holds the label size read from the last child (the loop runs backwards) before the labels
	 * are shrunk to 0.
	 */
	private float defaultFontSize;
	private boolean showtext = true;

	public static final int TABBUTTONTYPE_SEA = 1;
	
	/**
	 * Broadcasts with this action go to dispatchSeaNum; broadcasts with any other registered
	 * action go to dispatchNum.
	 */
	public static final String ACTION_SEA_MAINTAB_NOTICE_NUM = "com.mos.action.SEA_MAINTAB_NOTICE_NUM";
	private Context context;

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
		// Null on the first call; on later calls the previously inflated children are removed
		// before the new layout is added.
		if (containerView != null) {
			ViewGroup vg = (ViewGroup) containerView;
			if (vg != null)
				vg.removeAllViews();
		}
		// A layout id of 0 leaves the bar empty and does not wire any tabs.
		if (layout != 0) {
			this.containerView = View.inflate(getContext(), this.layout, this);
			// This sets the bar's own layout params to full width and wrapped height.
			containerView
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			initTextView(containerView);
		}
	}

	public UIMainFamilyTabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initAttributes must run before initContext, because setLayout reads layout and
		// initTextView reads showtext.
		initAttributes(attrs);
		initContext(context);
	}
	
	public UIMainFamilyTabBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs);
		initContext(context);
	}

	public UIMainFamilyTabBarView(Context context, int layout) {
		super(context);
		this.layout = layout;
		// This constructor uses the default colors, and showtext keeps its field default of true.
		force_color = getResources().getColor(
				R.color.main_tabbar_text_press_bg);
		normal_color = getResources().getColor(
				R.color.abc_text_black_color);
		initContext(context);
	}

	public UIMainFamilyTabBarView(Context context, int layout, int forcecolor,
			int normalcolor, boolean showtext) {
		super(context);
		this.layout = layout;
		// forcecolor and normalcolor are color resource ids and are resolved to color values here.
		force_color = getResources().getColor(forcecolor);
		normal_color = getResources().getColor(normalcolor);
		this.showtext = showtext;
		initContext(context);
	}

	private void initAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.UITabBarView);
		// Styleable indices: 1 is the layout, 0 the selected color, 2 the normal color and 3
		// showtext, which defaults to false here unlike the field default.
		layout = a.getResourceId(1, 0);
		force_color = a.getResourceId(0, R.color.main_tabbar_text_press_bg);
		// The id is resolved to a color only when it is non-zero; a zero stays 0.
		if (force_color != 0) {
			force_color = getResources().getColor(force_color);
		}
		normal_color = a.getResourceId(2, R.color.abc_text_black_color);
		if (normal_color != 0) {
			normal_color = getResources().getColor(normal_color);
		}
		showtext = a.getBoolean(3, false);
		a.recycle();
	}

	private void initContext(Context context) {
		this.context = context;
		setLayout(layout);
	}

	public void initNumBroadcastReceiver(String act) {
		// act must be non-null. For any action other than the sea one, the personal and chat
		// badges start hidden, which needs an inflated layout that contains both ids.
		if (!act.equals(ACTION_SEA_MAINTAB_NOTICE_NUM)) {
			View persnalNumView = containerView.findViewById(R.id.personalnum_tv);
			View chatmsgNumView = containerView
					.findViewById(R.id.chatmessagenum_tv);
			persnalNumView.setVisibility(View.GONE);
			chatmsgNumView.setVisibility(View.GONE);
		}
		// A receiver from an earlier call is unregistered first, so repeated calls leave exactly
		// one registration.
		if (noticeNumRegistered) {
			context.unregisterReceiver(noticeNumReceiver);
			noticeNumRegistered = false;
		}
		noticeNumReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(ACTION_SEA_MAINTAB_NOTICE_NUM))
					dispatchSeaNum(intent);
				else
					dispatchNum(intent);

			}

		};
		noticeNumFilter = new IntentFilter(act);
		// Registers at once whether or not the bar is attached; onAttachedToWindow only
		// re-registers after a detach has dropped it.
		context.registerReceiver(noticeNumReceiver, noticeNumFilter);
		noticeNumRegistered = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restores the registration that onDetachedFromWindow removed, using the saved receiver
		// and filter.
		if (noticeNumReceiver != null && !noticeNumRegistered) {
			context.registerReceiver(noticeNumReceiver, noticeNumFilter);
			noticeNumRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (noticeNumRegistered) {
			context.unregisterReceiver(noticeNumReceiver);
			noticeNumRegistered = false;
		}
		super.onDetachedFromWindow();
	}
	
	private void dispatchSeaNum(Intent intent) {
		if(containerView != null){
			// Missing extras read as 0, and type 0 matches no branch, so such a broadcast does
			// nothing.
			int type = intent.getIntExtra("num_type", 0);
			int num = intent.getIntExtra("num_num", 0);
			int show = intent.getIntExtra("num_show", 0);
			// Type 1 targets the organization badge, 2 the chat badge and 3 the contact badge. A
			// badge is VISIBLE only when num_show is 1 and num_num > 0; for example type 2, num 3,
			// show 1 shows the chat badge, while num 0 hides it. Hidden badges use INVISIBLE, so
			// they keep their space.
			if (type == 1) {
				View orgNumView = containerView
						.findViewById(R.id.organizationnum_tv);
				if (show == 1) {// 通知要显示
					if (num > 0)
						orgNumView.setVisibility(View.VISIBLE);
					else {
						orgNumView.setVisibility(View.INVISIBLE);
					}
				} else {
					orgNumView.setVisibility(View.INVISIBLE);
				}

			} else if (type == 2) {
				View chatmsgNumView = containerView
						.findViewById(R.id.chatmessagenum_tv);
	
				if (show == 1) {// 通知要显示
					if (num > 0)
						chatmsgNumView.setVisibility(View.VISIBLE);
					else {
						chatmsgNumView.setVisibility(View.INVISIBLE);
					}
				} else {
					chatmsgNumView.setVisibility(View.INVISIBLE);
				}

			} else if (type == 3) {
				View chatmsgNumView = containerView
						.findViewById(R.id.contactnum_tv);
	
				if (show == 1) {// 通知要显示
					if (num > 0)
						chatmsgNumView.setVisibility(View.VISIBLE);
					else {
						chatmsgNumView.setVisibility(View.INVISIBLE);
					}
				} else {
					chatmsgNumView.setVisibility(View.INVISIBLE);
				}
	
			}
		}
	}
	private void dispatchNum(Intent intent) {
		if(containerView != null){
			// Like dispatchSeaNum, but only types 1 (personal) and 2 (chat) are handled, and
			// hidden badges use GONE, so they take no space.
			int type = intent.getIntExtra("num_type", 0);
			int num = intent.getIntExtra("num_num", 0);
			int show = intent.getIntExtra("num_show", 0);
			if (type == 1) {
				View persnalNumView = containerView.findViewById(R.id.personalnum_tv);
				if (show == 1) {// 通知要显示
					if (num > 0)
						persnalNumView.setVisibility(View.VISIBLE);
	
					else {
						persnalNumView.setVisibility(View.GONE);
					}
				} else {
					persnalNumView.setVisibility(View.GONE);
				}
	
			} else if (type == 2) {
				View chatmsgNumView = containerView
						.findViewById(R.id.chatmessagenum_tv);
	
				if (show == 1) {// 通知要显示
					if (num > 0)
						chatmsgNumView.setVisibility(View.VISIBLE);
	
					else {
						chatmsgNumView.setVisibility(View.GONE);
					}
				} else {
					chatmsgNumView.setVisibility(View.GONE);
				}
	
			}
		}
		
	}

	private void initTextView(View view) {
		final RadioGroup radioGroup = (RadioGroup) view
				.findViewById(R.id.rl_tab_item_container);
		// The layout should start with one button checked; otherwise this lookup finds nothing,
		// oldButtonReference stays null and selectedTabBar returns without doing anything.
		final RadioButton radioButton = (RadioButton) view
				.findViewById(radioGroup.getCheckedRadioButtonId());
		this.oldButtonReference = radioButton;
		this.containerReference = radioGroup;

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						// The index is the button's position in the group, which is also the
						// position the icon tables in getDrawableId use.
						RadioButton radiobutton = (RadioButton) radioGroup
								.findViewById(checkedId);
						int index = radioGroup.indexOfChild(radiobutton);
						// setSelectedItem also reaches this callback through setChecked, so
						// programmatic selection notifies the listener too. The nested
						// selectedTabBar call is harmless because setChecked on an already checked
						// button fires no further change.
						selectedTabBar(index);

						if (onTabItemSelectedChangedListener != null)
							onTabItemSelectedChangedListener
									.onTabItemSelectedChanged(index, index==0);
					}

				});

		// Setting the text size to 0 hides the labels and keeps the icons.
		if (showtext == false) {
			for (int i = radioGroup.getChildCount() - 1; i >= 0; i--) {
				final RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
				if (defaultFontSize == 0)
					defaultFontSize = rb.getTextSize();
				rb.setTextSize(0);
			}
		}
		

		for (int i = radioGroup.getChildCount() - 1; i >= 0; i--) {
	
			final RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
				// The tag holds the child index. Clicks report it even when the tab is already
				// checked, whereas the checked-change listener fires only on a change.
				rb.setTag(i);
			rb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) rb.getTag();
					if (onTabItemClickedListener != null)
						onTabItemClickedListener.onTabItemClicked(index);
				}
			});
		}
	}

	/**
	 * 设置选中项
	 */
	public void setSelectedItem(int index) {
		// index must be a valid child position and must have an icon in the active set.
		selectedTabBar(index);
	}
	/**
	 * 获取选中项index
	 * @return 选中项index，无容器时为-1
	 */
	public int getSelectedItem() {
		int index=-1;
		if(containerReference != null){
			RadioGroup radioGroup = containerReference;
		RadioButton radiobutton = (RadioButton) radioGroup
				.findViewById(radioGroup.getCheckedRadioButtonId());
			 // If no button is checked, indexOfChild(null) also gives -1.
			 index = radioGroup.indexOfChild(radiobutton);
		}
		return index;
	}
	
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

	public interface OnTabItemSelectedChangedListener {
		public abstract void onTabItemSelectedChanged(int index, boolean isFirst);
	}

	public interface OnTabItemClickedListener {
		public abstract void onTabItemClicked(int index);
	}

	/**
	 * @param position 新的选择项index
	 */
	private void selectedTabBar(int position) {
		RadioButton oldButton = oldButtonReference ;
		RadioGroup radioGroup = containerReference;
		// Does nothing until initTextView has found both the group and an initially checked
		// button.
		if (radioGroup == null || oldButton == null)
			return;
		int oldindex = radioGroup.indexOfChild(oldButton);
		// The tab count must fit the active icon set: 2 for a family account, 4 for the sea type,
		// 3 otherwise. Other positions map to id 0, which getDrawable cannot resolve.
		Drawable old = getResources().getDrawable(getDrawableId(oldindex,false));
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to the
		// intrinsic size; without this the icon has empty bounds and is not drawn.
		old.setBounds(0, 0, old.getIntrinsicWidth(), old.getIntrinsicHeight());
		oldButton.setCompoundDrawables(null, old, null, null);
		Drawable select = getResources().getDrawable(getDrawableId(position,true));
		RadioButton newbutton = (RadioButton) radioGroup
				.getChildAt(position);
		newbutton.setChecked(true);
		select.setBounds(0, 0, select.getIntrinsicWidth(),
				select.getIntrinsicHeight());
		newbutton.setCompoundDrawables(null, select, null, null);

		oldButton.setTextColor(normal_color);
		newbutton.setTextColor(force_color);

		// The new button becomes the old one for the next change.
		oldButtonReference = newbutton;
	}

	private int getDrawableId(int position,boolean isSelected){
		int drawableId;
		// A family account wins over tabButtonType.
		if(isFamilyAccount)
			drawableId=getTwoDrawId(position,isSelected);
		else if(tabButtonType==TABBUTTONTYPE_SEA){
			drawableId=getSeaDrawId(position,isSelected);
		}
		else{
			drawableId=getThreeDrawId(position,isSelected);
		}
		return drawableId;
		
	}
	
	private int getTwoDrawId(int position,boolean isSelected){
		// Positions 0 and 1 are mapped; any other position returns 0.
		int drawableId=0;
		if(!isSelected){
			if(position==0)
				drawableId=R.drawable.main_tabbar_personal_normal;		
			else if(position == 1){
					drawableId=R.drawable.main_tabbar_messages_normal;
				}
			} else {
			if(position==0)
				drawableId=R.drawable.main_tabbar_personal_checked;
			else if(position == 1){
					drawableId=R.drawable.main_tabbar_messages_checked;
				}
			}
			return drawableId;
	}
	
	private int getThreeDrawId(int position,boolean isSelected){
		// Positions 0 to 2 are mapped; any other position returns 0.
		int drawableId=0;
		if(!isSelected){
			if(position==0)
				drawableId=R.drawable.main_tabbar_personal_normal;		
			else if(position == 1){
					drawableId=R.drawable.main_tabbar_persons_normal;
				}
		  else if(position == 2){
				drawableId=R.drawable.main_tabbar_messages_normal;
			}
			} else {
			if(position==0)
				drawableId=R.drawable.main_tabbar_personal_checked;
			else if(position == 1){
					drawableId=R.drawable.main_tabbar_persons_checked;
				}
		  else if(position == 2){
				drawableId=R.drawable.main_tabbar_messages_checked;
			}
			}
			return drawableId;
	}
	private int getSeaDrawId(int position,boolean isSelected){
		// Positions 0 to 3 are mapped; any other position returns 0.
		int drawableId=0;
		if(!isSelected){
			if(position==0)
				drawableId=R.drawable.weixin_normal;		
			else if(position == 1){
					drawableId=R.drawable.contact_list_normal;
				}
		  else if(position == 2){
				drawableId=R.drawable.find_normal;
			}
	      else if(position == 3){
		    drawableId=R.drawable.profile_normal;
		   }
			} else {
			if(position==0)
				drawableId=R.drawable.weixin_pressed;
			else if(position == 1){
					drawableId=R.drawable.contact_list_pressed;
				}
		  else if(position == 2){
				drawableId=R.drawable.find_pressed;
			}
		  else if(position == 3){
				drawableId=R.drawable.profile_pressed;
			}
			}
			return drawableId;
	}
}
