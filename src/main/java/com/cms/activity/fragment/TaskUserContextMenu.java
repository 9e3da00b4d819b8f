/*
 * Builds and shows a popup menu of text buttons, one per menu item id, in a horizontal row whose
 * background draws an arrow pointing up or down. Button labels are read from a separate all-menu
 * layout by matching view ids. show inflates that label layout, builds the buttons, picks each
 * background from the item count, the button's position and whether the estimated row width
 * exceeds the window width, then opens a PopupWindow and re-centers it once it is measured. One
 * static PopupWindow is shared by every instance, so opening any menu closes the one already open.
 */
package com.cms.activity.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.Util;

import java.util.ArrayList;
import java.util.List;

public class TaskUserContextMenu extends BaseContextMenu {
	/**
	 * Shared by all instances; set by show and cleared by the dismiss listener.
	 */
	private static PopupWindow mPopupWindow;
	private final Context mContext;

	/**
	 * Item ids in left-to-right order; each should equal the id of a TextView in the all-menu
	 * layout so it gets a label.
	 */
	private final Integer[] mMenuItemId;
	private final int mLayoutId;

	public TaskUserContextMenu(Context context, Integer... menuItemId) {
		this(context, R.layout.view_context_menu, menuItemId);
	}

	public TaskUserContextMenu(Context context, int resLayoutId, Integer... menuItemId) {
		super(context, resLayoutId, menuItemId);
		this.mContext = context;
		this.mMenuItemId = menuItemId;
		this.mLayoutId = resLayoutId;
	}

	/**
	 * May be null, in which case a click only dismisses the popup, with no sound.
	 */
	private View.OnClickListener mOnContentMenuItemClickListener;

	public static final int ARROW_TOP = 1;
	/**
	 * Only ARROW_TOP is tested; any other value, including ARROW_DOWN, selects the bottom-arrow
	 * drawables and smaller top padding.
	 */
	public static final int ARROW_DOWN = 2;

	@Override
	public void show(View v) {
		show(v, -1, ARROW_TOP);
	}

	private View allMenuView;

	/**
	 * Shows the menu horizontally centered on container at vertical offset y; arrowDirection
	 * chooses top or bottom arrow backgrounds.
	 */
	public void show(final View container, final int y, final int arrowDirection) {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		// Must be inflated before any getButton call, because getButtonText reads labels from this
		// view.
		allMenuView = View.inflate(mContext, R.layout.view_context_all_menu, null);

		View view = getView();

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the static field at click time, which still holds the popup shown by this
				// call while it is open.
				mPopupWindow.dismiss();
				if (mOnContentMenuItemClickListener != null) {
					v.playSoundEffect(SoundEffectConstants.CLICK);
					mOnContentMenuItemClickListener.onClick(v);
				}
			}
		};
		LinearLayout rl = (LinearLayout) view.findViewById(R.id.menu_container);
		rl.setGravity(Gravity.CENTER_VERTICAL);

		// With one item the arrow background goes on the button itself and the container keeps its
		// layout background.
		if (mMenuItemId.length == 1) {
			TextView btn = getButton(mMenuItemId[0]);
			btn.setOnClickListener(onClickListener);
			if (arrowDirection == ARROW_TOP) {
				btn.setBackgroundResource(R.drawable.selector_arrowall_top_btn);
				btn.setPadding(15, Util.dp2Pixel(mContext, 16), 15, 0);
			} else {
				btn.setBackgroundResource(R.drawable.selector_arrowall_bottom_btn);
				btn.setPadding(15, 10, 15, 0);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			rl.addView(btn, lp);
		} else {
			// With several items the container carries the arrow shape and the buttons only supply
			// their segment backgrounds.
			if (arrowDirection == ARROW_TOP)
				view.setBackgroundResource(R.drawable.task_user_top);
			else
				view.setBackgroundResource(R.drawable.task_user_bottom);

			List<TextView> btns = new ArrayList<TextView>();
			// Widest label in pixels; every button is later given this same text width so the row
			// is even.
			int maxLength = 0;
			for (int i = 0; i < mMenuItemId.length; i++) {
				TextView btn = getButton(mMenuItemId[i]);
				btns.add(btn);
				TextPaint tp = btn.getPaint();
				maxLength = Math.max((int) tp.measureText(btn.getText().toString()), maxLength);
			}
			// Rough row width used to choose a layout; for 5 items with widest label 80 px it is
			// 5*80 + 5*30 = 550, compared against sw[0].
			int maxwidth = mMenuItemId.length * maxLength + mMenuItemId.length * 30;
			int[] sw = Util.getWindowSize(mContext);
			for (int i = 0; i < btns.size(); i++) {
				TextView btn = btns.get(i);

				if (mMenuItemId.length == 2) {
					if (arrowDirection == ARROW_TOP) {
						if (i == 0) {
							btn.setBackgroundResource(R.drawable.selector_arrow_two_left_top_btn);
						} else if (i == 1) {
							btn.setBackgroundResource(R.drawable.selector_arrow_two_right_top_btn);
						}
						btn.setPadding(15, Util.dp2Pixel(mContext, 16), 15, 0);
					} else {
						if (i == 0) {
							btn.setBackgroundResource(R.drawable.selector_arrow_two_left_bottom_btn);
						} else if (i == 1) {
							btn.setBackgroundResource(R.drawable.selector_arrow_two_right_bottom_btn);
						}
						btn.setPadding(15, 10, 15, 0);
					}
				} else if (mMenuItemId.length == 3) {
					if (arrowDirection == ARROW_TOP) {
						if (i == 0) {
							btn.setBackgroundResource(R.drawable.selector_arrow_corner_left_top_btn);
						} else if (i == 1) {
							btn.setBackgroundResource(R.drawable.selector_arrow_three_middle_top_btn);
						} else if (i == 2) {
							btn.setBackgroundResource(R.drawable.selector_arrow_corner_right_top_btn);
						}
						btn.setPadding(15, Util.dp2Pixel(mContext, 16), 15, 0);
					} else {
						if (i == 0) {
							btn.setBackgroundResource(R.drawable.selector_arrow_corner_left_bottom_btn);
						} else if (i == 1) {
							btn.setBackgroundResource(R.drawable.selector_arrow_three_middle_bottom_btn);
						} else if (i == 2) {
							btn.setBackgroundResource(R.drawable.selector_arrow_corner_right_bottom_btn);
						}
						btn.setPadding(15, 10, 15, 0);
					}
				} else {
					// One-based position, which the background helpers compare against 1, middle
					// and the item count.
					int n = i + 1;
					// When the estimate is wider than sw[0], buttons get plain end and middle
					// segments with no centered arrow piece.
					if (maxwidth > sw[0]) {
						btn = setCommonBtnBg(arrowDirection, btn, n);
					} else {
						if (mMenuItemId.length % 2 == 0) {
							// For 4 items middle is 2, so buttons 2 and 3 get the left and right
							// halves of the arrow.
							int middle = mMenuItemId.length / 2;
							btn = setEvenBtnBg(arrowDirection, btn, middle, n);
						} else {
							// For 5 items middle is 3, so button 3 gets the single center arrow
							// piece.
							int middle = mMenuItemId.length / 2 + 1;
							btn = setOddBtnBg(arrowDirection, btn, middle, n);
						}
					}
				}
				// Fixed width from padding plus widest label; with padding 15 and maxLength 80
				// each button is 110 px.
				int tvWidth = btn.getPaddingLeft() + maxLength + btn.getPaddingRight();
				btn.setOnClickListener(onClickListener);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tvWidth, LayoutParams.MATCH_PARENT);
				rl.addView(btn, lp);
				// A 1 px white separator goes between buttons, never after the last one.
				if (i != mMenuItemId.length - 1) {
					View vline = new View(mContext);
					vline.setBackgroundColor(mContext.getResources().getColor(R.color.white_bg_color));

					if (mMenuItemId.length % 2 == 0)
						vline.setLayoutParams(new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));
					else
						vline.setLayoutParams(new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));
					rl.addView(vline);
				}
			}
		}

		final View parent = container;
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Clearing the static field here lets the next show and the posted re-centering see that
		// this popup is gone.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mPopupWindow = null;
			}
		});
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Together with focusable and outside-touchable, a background drawable lets a touch
		// outside the popup dismiss it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);

		// The popup's own width is unknown before layout, so x starts at half the container width
		// and is corrected below.
		mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, container.getWidth() / 2, y);
		// Re-center horizontally once the content has been measured
		mPopupWindow.getContentView().post(new Runnable() {
			@Override
			public void run() {
				// The popup may have been dismissed before this runnable runs, leaving the field
				// null.
				if (mPopupWindow != null) {
					PopupWindow popup = mPopupWindow;
					View contentView = popup.getContentView();

					// Centers the measured content within the container's width; a 1080 px
					// container and 400 px content give X = 340.
					int X = (container.getWidth() - contentView.getWidth()) / 2;

					popup.update(X, y, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}
		});
	}

	/**
	 * Even-count segments, n one-based: corners at both ends, the two buttons at middle and
	 * middle+1 form the arrow, others are plain; for 4 items the order is corner-left, arrow-left,
	 * arrow-right, corner-right.
	 */
	private TextView setEvenBtnBg(int arrowDirection, TextView btn, int middle, int i) {
		if (arrowDirection == ARROW_TOP) {
			if (i == 1) {
				btn.setBackgroundResource(R.drawable.selector_arrow_corner_left_top_btn);
			} else if (i == middle) {
				btn.setBackgroundResource(R.drawable.selector_arrow_more_left_top_btn);
			} else if (i == middle + 1) {
				btn.setBackgroundResource(R.drawable.selector_arrow_more_right_top_btn);
			} else if (i == mMenuItemId.length) {
				btn.setBackgroundResource(R.drawable.selector_arrow_corner_right_top_btn);
			} else {
				btn.setBackgroundResource(R.drawable.selector_arrow_more_middle_top_btn);
			}
			// Top padding is a fixed 22 px here, unlike the dp-based padding in the two- and
			// three-item branches.
			btn.setPadding(15, 22, 15, 0);
		} else {
			if (i == 1) {
				btn.setBackgroundResource(R.drawable.selector_arrow_corner_left_bottom_btn);
			} else if (i == middle) {
				btn.setBackgroundResource(R.drawable.selector_arrow_more_left_bottom_btn);
			} else if (i == middle + 1) {
				btn.setBackgroundResource(R.drawable.selector_arrow_more_right_bottom_btn);
			} else if (i == mMenuItemId.length) {
				btn.setBackgroundResource(R.drawable.selector_arrow_corner_right_bottom_btn);
			} else {
				btn.setBackgroundResource(R.drawable.selector_arrow_more_middle_bottom_btn);
			}
			btn.setPadding(15, 10, 15, 0);
		}
		return btn;
	}

	/**
	 * Odd-count segments: corners at both ends, one center arrow at middle, plain segments
	 * elsewhere; for 5 items positions 2 and 4 are plain and 3 holds the arrow.
	 */
	private TextView setOddBtnBg(int arrowDirection, TextView btn, int middle, int i) {
		if (arrowDirection == ARROW_TOP) {
			if (i == 1) {
				btn.setBackgroundResource(R.drawable.selector_arrow_corner_left_top_btn);
			} else if (i == middle) {
				btn.setBackgroundResource(R.drawable.selector_arrow_three_middle_top_btn);
			} else if (i == mMenuItemId.length) {
				btn.setBackgroundResource(R.drawable.selector_arrow_corner_right_top_btn);
			} else {
				btn.setBackgroundResource(R.drawable.selector_arrow_more_middle_top_btn);
			}
			btn.setPadding(15, 22, 15, 0);

		} else {
			if (i == 1) {
				btn.setBackgroundResource(R.drawable.selector_arrow_corner_left_bottom_btn);
			} else if (i == middle) {
				btn.setBackgroundResource(R.drawable.selector_arrow_three_middle_bottom_btn);
			} else if (i == mMenuItemId.length) {
				btn.setBackgroundResource(R.drawable.selector_arrow_corner_right_bottom_btn);
			} else {
				btn.setBackgroundResource(R.drawable.selector_arrow_more_middle_bottom_btn);
			}
			btn.setPadding(15, 10, 15, 0);
		}
		return btn;
	}

	/**
	 * Used when the row is too wide for the window, so no segment carries an arrow piece, only
	 * corners and plain middles.
	 */
	private TextView setCommonBtnBg(int arrowDirection, TextView btn, int i) {
		if (arrowDirection == ARROW_TOP) {
			if (i == 1) {
				btn.setBackgroundResource(R.drawable.selector_arrow_corner_left_top_btn);
			} else if (i == mMenuItemId.length) {
				btn.setBackgroundResource(R.drawable.selector_arrow_corner_right_top_btn);
			} else {
				btn.setBackgroundResource(R.drawable.selector_arrow_more_middle_top_btn);
			}
			btn.setPadding(15, Util.dp2Pixel(mContext, 16), 15, 0);
		} else {
			if (i == 1) {
				btn.setBackgroundResource(R.drawable.selector_arrow_corner_left_bottom_btn);
			} else if (i == mMenuItemId.length) {
				btn.setBackgroundResource(R.drawable.selector_arrow_corner_right_bottom_btn);
			} else {
				btn.setBackgroundResource(R.drawable.selector_arrow_more_middle_bottom_btn);
			}
			// The bottom variant uses 8 dp top padding, against 16 dp for the top variant.
			btn.setPadding(15, Util.dp2Pixel(mContext, 8), 15, 0);
		}
		return btn;
	}

	/**
	 * The button's view id is the menu item id, so the click listener can tell items apart by
	 * v.getId().
	 */
	private TextView getButton(int id) {
		TextView btn = new TextView(mContext);

		btn.setId(id);
		// getButtonText returns null when no label in the all-menu layout has this id.
		btn.setText(getButtonText(id));
		btn.setTextSize(16F);
		btn.setTextColor(mContext.getResources().getColor(R.color.white));
		btn.setGravity(Gravity.CENTER_HORIZONTAL);
		return btn;
	}

	// Looks up the label of a menu item from the all-menu layout by view id
	private String getButtonText(int id) {
		// Rebuilt from the layout on each call; every child is cast to TextView, so the container
		// must hold only TextViews.
		SparseArray<String> names = new SparseArray<String>();
		ViewGroup vg = (ViewGroup) allMenuView.findViewById(R.id.view_context_all_menu_container);
		int count = vg.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				TextView v = (TextView) vg.getChildAt(i);
				names.put(v.getId(), v.getText().toString());
			}
		}
		return names.get(id);
	}

	private View getView() {
		// Inflates a fresh copy each call; show calls it once and fills the copy's menu_container.
		return View.inflate(mContext, mLayoutId, null);
	}

	@Override
	public View.OnClickListener getOnContentMenuItemClickListener() {
		return mOnContentMenuItemClickListener;
	}

	@Override
	public void setOnContentMenuItemClickListener(View.OnClickListener l) {
		mOnContentMenuItemClickListener = l;
	}
}
