/*
 * A custom title bar that inflates widget_header_bar into itself and sets up a row of buttons
 * (prev, prev-next, next, last, last-last), a title with an optional second line, and a loading
 * spinner. Each constructor stores the context and resources and reads XML attributes into fields
 * when an attribute set is given. It then applies those fields to the inflated views and finally
 * wires one shared click handler to the buttons; the order matters because each step reads what
 * the previous one wrote. A click goes first to that button's own OnClickListener and otherwise to
 * a navigation listener. The title can work as a toggle whose state lives in the tag of down_up_iv
 * and shows as a down or up arrow drawable on the title text.
 */
package com.cms.base.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;

/**
 * Extends RelativeLayout so that View.inflate can attach the layout's views directly as children
 * of this header.
 */
public class UIHeaderBarView extends RelativeLayout {

	/**
	 * Kept for inflating the layout and for drawable lookups inside the click handlers that are
	 * created later.
	 */
	private final Context context;

	/**
	 * 网络状态广播接受对象
	 */
	private BroadcastReceiver netStateBroadcastReceiver;

	/**
	 * Navigation callbacks for three of the buttons only; the prev-next and last-last buttons have
	 * no method here.
	 */
	public interface OnNavigationButtonClickListener {
		public void onButtonPrevClick(View button);

		public void onButtonNextClick(View button);

		public void onButtonLastClick(View button);
	}

	/**
	 * No-op implementation of the navigation callbacks, to be subclassed so that only the needed
	 * methods are overridden. It adds onButtonLastLastClick and onButtonPrevNext, which the shared
	 * click handler calls only when the registered navigation listener is an instance of this
	 * class.
	 */
	public static class OnNavigationButtonClick implements
			OnNavigationButtonClickListener {
		@Override
		public void onButtonPrevClick(View button) {
		}

		@Override
		public void onButtonNextClick(View button) {
		}

		@Override
		public void onButtonLastClick(View button) {
		}

		public void onButtonLastLastClick(View button) {
		}

		public void onButtonPrevNext(View button) {

		}
	}

	/**
	 * Building from code skips initAttributes, so every flag, color and drawable field keeps its
	 * Java default. All buttons start GONE and disabled, texts stay null, and the header
	 * background is set to color 0, which is fully transparent unless MainType overrides it.
	 */
	public UIHeaderBarView(Context context) {
		super(context);
		this.context = context;
		// Must be assigned before initAttributes, which resolves every color through it.
		mResources = getResources();
		initContent();
		initEvents();
	}

	public UIHeaderBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mResources = getResources();
		// Attributes go into fields first, initContent then copies them onto the inflated views,
		// and initEvents needs the button references that initContent looked up.
		initAttributes(attrs);
		initContent();
		initEvents();
	}

	/**
	 * Same sequence as the two-argument constructor. defStyle only reaches the superclass, because
	 * initAttributes calls obtainStyledAttributes without it.
	 */
	public UIHeaderBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		mResources = getResources();
		initAttributes(attrs);
		initContent();
		initEvents();
	}

	/**
	 * Returns the id of the next button's right-hand compound drawable, not its background id
	 * (mButtonNextDrawable).
	 */
	public int getNextDrawable() {
		return mButtonNextDrawableRight;
	}

	/**
	 * @return the mButtonNextText
	 */
	public CharSequence getNextText() {
		return mButtonNextText;
	}

	/**
	 * @return the mButtonNextTextColor
	 */
	public int getNextTextColor() {
		return mButtonNextTextColor;
	}

	/**
	 * @return the mButtonPrevDrawableLeft
	 */
	public int getPrevDrawable() {
		return mButtonPrevDrawableLeft;
	}

	/**
	 * @return the mButtonPrevText
	 */
	public CharSequence getPrevText() {
		return mButtonPrevText;
	}

	/**
	 * @return the mButtonPrevTextColor
	 */
	public int getPrevTextColor() {
		return mButtonPrevTextColor;
	}

	/**
	 * @return the mTitleText
	 */
	public CharSequence getTitle() {
		return mTitleText;
	}

	/**
	 * @return the mTitleTextColor
	 */
	public int getTitleColor() {
		return mTitleTextColor;
	}

	/**
	 * Reads the styled attributes by raw position numbers, which must match the positions of the
	 * entries in R.styleable.UIHeaderBarView. Nothing happens when attrs is null. Absent drawables
	 * read as 0, absent texts become empty strings, and absent colors fall back to white for
	 * normal text and darker_gray for disabled text.
	 */
	private void initAttributes(AttributeSet attrs) {
		if (attrs != null) {
			Context context = getContext();

			TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.UIHeaderBarView);

			mButtonNextDrawable = array.getResourceId(19, 0);
			mButtonNextDrawableLeft = array.getResourceId(20, 0);
			mButtonNextDrawableRight = array.getResourceId(21, 0);
			mButtonNextVisible = array.getBoolean(26, true);
			mButtonNextEnabled = array.getBoolean(22, true);
			// Only stored here; initTextViewTitle applies it later through
			// setTitleClickEventEnable, after the title views exist.
			titleClickEventEnable = array.getBoolean(37, false);

			CharSequence set = array.getText(23);
			if (set != null) {
				mButtonNextText = set;
			} else {
				mButtonNextText = "";
			}

			// Colors are read as resource ids, not values. A nonzero id is resolved to an ARGB int
			// through mResources. 0 falls back to white, and 0 is what comes back both when the
			// attribute is absent and when it holds a literal such as a hex color, because
			// getResourceId returns the default for non-resource values.
			mButtonNextTextColor = array.getResourceId(24, 0);
			if (mButtonNextTextColor != 0) {
				mButtonNextTextColor = mResources.getColor(mButtonNextTextColor);
			} else {
				mButtonNextTextColor = mResources
						.getColor(android.R.color.white);
			}

			mButtonNextTextDisabledColor = array.getResourceId(25, 0);
			if (mButtonNextTextDisabledColor != 0) {
				mButtonNextTextDisabledColor = mResources
						.getColor(mButtonNextTextDisabledColor);
			} else {
				mButtonNextTextDisabledColor = mResources
						.getColor(android.R.color.darker_gray);
			}

			// Same lookup with the fallback in the first branch: no id gives
			// R.color.main_center_bg_color. initContent may still replace this color depending on
			// MainType.
			backgroundColor = array.getResourceId(0, 0);
			if (backgroundColor == 0) {
				backgroundColor = mResources
						.getColor(R.color.main_center_bg_color);
			} else {
				backgroundColor = mResources.getColor(backgroundColor);
			}

			mButtonPrevDrawable = array.getResourceId(27, 0);
			mButtonPrevDrawableLeft = array.getResourceId(28, 0);
			mButtonPrevDrawableRight = array.getResourceId(30, 0);
			mButtonPrevVisible = array.getBoolean(36, true);
			mButtonPrevEnabled = array.getBoolean(31, true);

			set = array.getText(33);
			if (set != null) {
				mButtonPrevText = set;
			} else {
				mButtonPrevText = "";
			}

			mButtonPrevTextColor = array.getResourceId(34, 0);
			if (mButtonPrevTextColor != 0) {
				mButtonPrevTextColor = mResources.getColor(mButtonPrevTextColor);
			} else {
				mButtonPrevTextColor = mResources
						.getColor(android.R.color.white);
			}

			mButtonPrevTextDisabledColor = array.getResourceId(35, 0);
			if (mButtonPrevTextDisabledColor != 0) {
				mButtonPrevTextDisabledColor = mResources
						.getColor(mButtonPrevTextDisabledColor);
			} else {
				mButtonPrevTextDisabledColor = mResources
						.getColor(android.R.color.darker_gray);
			}

			// The prev-next button takes only a background and a visibility flag from attributes.
			// Its side drawables reuse the prev button's left and right ids in initButtonPrevNext.
			mButtonPrevNextDrawable = array.getResourceId(29, 0);
			mButtonPrevNextVisible = array.getBoolean(32, false);

			mButtonLastDrawable = array.getResourceId(1, 0);
			mButtonLastLastDrawable = array.getResourceId(5, 0);
			mButtonLastDrawableLeft = array.getResourceId(2, 0);
			mButtonLastLastDrawableLeft = array.getResourceId(6, 0);
			mButtonLastDrawableRight = array.getResourceId(3, 0);
			mButtonLastLastDrawableRight = array.getResourceId(7, 0);
			// Unlike prev and next, which default to visible, the last and last-last buttons stay
			// hidden unless their attributes turn them on.
			mButtonLastVisible = array.getBoolean(16, false);
			mButtonLastLastVisible = array.getBoolean(12, false);
			mButtonLastEnabled = array.getBoolean(4, true);
			mButtonLastLastEnabled = array.getBoolean(8, true);

			CharSequence laststt = array.getText(13);
			if (laststt != null) {
				mButtonLastText = laststt;
			} else {
				mButtonLastText = "";
			}

			CharSequence lastlaststt = array.getText(9);
			if (lastlaststt != null) {
				mButtonLastLastText = lastlaststt;
			} else {
				mButtonLastLastText = "";
			}

			mButtonLastTextColor = array.getResourceId(14, 0);
			if (mButtonLastTextColor != 0) {
				mButtonLastTextColor = mResources.getColor(mButtonLastTextColor);
			} else {
				mButtonLastTextColor = mResources
						.getColor(android.R.color.white);
			}

			mButtonLastLastTextColor = array.getResourceId(10, 0);
			if (mButtonLastLastTextColor != 0) {
				mButtonLastLastTextColor = mResources
						.getColor(mButtonLastLastTextColor);
			} else {
				mButtonLastLastTextColor = mResources
						.getColor(android.R.color.white);
			}

			mButtonLastTextDisabledColor = array.getResourceId(15, 0);
			if (mButtonLastTextDisabledColor != 0) {
				mButtonLastTextDisabledColor = mResources
						.getColor(mButtonLastTextDisabledColor);
			} else {
				mButtonLastTextDisabledColor = mResources
						.getColor(android.R.color.darker_gray);
			}

			mButtonLastLastTextDisabledColor = array.getResourceId(11, 0);
			if (mButtonLastLastTextDisabledColor != 0) {
				mButtonLastLastTextDisabledColor = mResources
						.getColor(mButtonLastLastTextDisabledColor);
			} else {
				mButtonLastLastTextDisabledColor = mResources
						.getColor(android.R.color.darker_gray);
			}

			// Stored only when the attribute is given; otherwise mTitleText stays null and
			// initTextViewTitle leaves the layout's own title text in place.
			CharSequence title = array.getText(39);
			if (title != null) {
				mTitleText = title.toString();
			}

			mTitleTextColor = array.getResourceId(38, 0);
			if (mTitleTextColor != 0) {
				mTitleTextColor = mResources.getColor(mTitleTextColor);
			} else {
				mTitleTextColor = mResources.getColor(android.R.color.white);
			}

			// bottom line
			mBottomLineShow = array.getBoolean(18, false);
			mBottomLineDrawable = array.getResourceId(17, 0);
			// Returns the TypedArray for reuse, so it must not be read after this call.
			array.recycle();
		}
	}

	private void initContent() {
		// With this view as the root, View.inflate attaches the layout and returns the root, so
		// the findViewById calls below search this header's children.
		View view = View.inflate(context, R.layout.widget_header_bar, this);

		netText = (TextView) view.findViewById(R.id.tv_network_status);
		loading_progressbar = (ProgressBar) view
				.findViewById(R.id.headerbar_loading_progressbar);
		// The spinner starts hidden; setProgressbarVisiable is the only method here that changes
		// it.
		loading_progressbar.setVisibility(View.GONE);

		header_rl = (RelativeLayout) view.findViewById(R.id.header_rl);
		header_rl.setBackgroundColor(backgroundColor);

		// The attribute background set just above is replaced by a fixed color when isCommunity or
		// isClub returns true, and by another fixed color when isCorporateClub does, so the XML
		// background has no effect in those modes.
		MainType type = MainType.getObj();
		if (type.isCommunity() || type.isClub()) {
			header_rl.setBackgroundColor(Color.parseColor("#0A5EB7"));
		} else if (type.isCorporateClub()) {
			header_rl.setBackgroundColor(Color.parseColor("#067ED8"));
		}

		initButtonPrev(view);
		initButtonPrevNext(view);

		initTextViewTitle(view);

		initButtonLast(view);
		initButtonLastLast(view);
		initButtonNext(view);
	}

	/**
	 * Applies the stored prev fields and does nothing if the layout lacks button_prev. With no
	 * background id the background becomes transparent. The text color is chosen by the enabled
	 * flag (normal color when enabled, disabled color otherwise), and a 0 in the chosen field
	 * leaves the layout's color untouched.
	 */
	private void initButtonPrev(View view) {
		mButtonPrev = (Button) view.findViewById(R.id.button_prev);
		if (mButtonPrev != null) {
			mButtonPrev.setVisibility(mButtonPrevVisible ? View.VISIBLE
					: View.GONE);
			mButtonPrev.setEnabled(mButtonPrevEnabled);

			setButtonCompoundDrawables(mButtonPrev, mButtonPrevDrawableLeft,
					mButtonPrevDrawableRight);
			if (mButtonPrevDrawable != 0) {
				mButtonPrev.setBackgroundResource(mButtonPrevDrawable);
			} else {
				mButtonPrev
						.setBackgroundResource(android.R.color.transparent);
			}

			if (mButtonPrevEnabled && mButtonPrevTextColor != 0) {
				mButtonPrev.setTextColor(mButtonPrevTextColor);
			} else if (!mButtonPrevEnabled && mButtonPrevTextDisabledColor != 0) {
				mButtonPrev.setTextColor(mButtonPrevTextDisabledColor);
			}

			if (mButtonPrevText != null) {
				mButtonPrev.setText(mButtonPrevText);
			}

		}
	}

	/**
	 * Expects button_prev_next to exist in the layout. It sets no enabled state or text from
	 * attributes, and it keeps the layout's background when no drawable id is set.
	 */
	private void initButtonPrevNext(View view) {
		mButtonPrevNext = (Button) view.findViewById(R.id.button_prev_next);
		mButtonPrevNext.setVisibility(mButtonPrevNextVisible ? View.VISIBLE
				: View.GONE);
		setButtonCompoundDrawables(mButtonPrevNext, mButtonPrevDrawableLeft,
				mButtonPrevDrawableRight);
		if (mButtonPrevNextDrawable != 0) {
			mButtonPrevNext.setBackgroundResource(mButtonPrevNextDrawable);
		}
	}

	/**
	 * Same steps as initButtonPrev, using the next button's fields.
	 */
	private void initButtonNext(View view) {
		mButtonNext = (Button) view.findViewById(R.id.button_next);
		if (mButtonNext != null) {
			mButtonNext.setVisibility(mButtonNextVisible ? View.VISIBLE
					: View.GONE);
			mButtonNext.setEnabled(mButtonNextEnabled);

			setButtonCompoundDrawables(mButtonNext, mButtonNextDrawableLeft,
					mButtonNextDrawableRight);
			if (mButtonNextDrawable != 0) {
				mButtonNext.setBackgroundResource(mButtonNextDrawable);
			} else {
				mButtonNext
						.setBackgroundResource(android.R.color.transparent);
			}

			if (mButtonNextEnabled && mButtonNextTextColor != 0) {
				mButtonNext.setTextColor(mButtonNextTextColor);
			} else if (!mButtonNextEnabled && mButtonNextTextDisabledColor != 0) {
				mButtonNext.setTextColor(mButtonNextTextDisabledColor);
			}

			if (mButtonNextText != null) {
				mButtonNext.setText(mButtonNextText);
			}
		}
	}

	/**
	 * Same steps as initButtonPrev for the last button. It also looks up right_rl, but only when
	 * button_last exists.
	 */
	private void initButtonLast(View view) {
		mButtonLast = (Button) view.findViewById(R.id.button_last);
		if (mButtonLast != null) {
			right_btn_rl = (LinearLayout) view.findViewById(R.id.right_rl);
			mButtonLast.setVisibility(mButtonLastVisible ? View.VISIBLE
					: View.GONE);
			mButtonLast.setEnabled(mButtonLastEnabled);

			setButtonCompoundDrawables(mButtonLast, mButtonLastDrawableLeft,
					mButtonLastDrawableRight);
			if (mButtonLastDrawable != 0) {
				mButtonLast.setBackgroundResource(mButtonLastDrawable);
			} else {
				mButtonLast
						.setBackgroundResource(android.R.color.transparent);
			}

			if (mButtonLastEnabled && mButtonLastTextColor != 0) {
				mButtonLast.setTextColor(mButtonLastTextColor);
			} else if (!mButtonLastEnabled && mButtonLastTextDisabledColor != 0) {
				mButtonLast.setTextColor(mButtonLastTextDisabledColor);
			}

			if (mButtonLastText != null) {
				mButtonLast.setText(mButtonLastText);
			}
		}
	}

	/**
	 * Same steps as initButtonPrev, using the last-last button's fields.
	 */
	private void initButtonLastLast(View view) {
		mButtonLastLast = (Button) view.findViewById(R.id.button_last_last);
		if (mButtonLastLast != null) {
			mButtonLastLast.setVisibility(mButtonLastLastVisible ? View.VISIBLE
					: View.GONE);
			mButtonLastLast.setEnabled(mButtonLastLastEnabled);

			setButtonCompoundDrawables(mButtonLastLast,
					mButtonLastLastDrawableLeft, mButtonLastLastDrawableRight);
			if (mButtonLastLastDrawable != 0) {
				mButtonLastLast.setBackgroundResource(mButtonLastLastDrawable);
			} else {
				mButtonLastLast
						.setBackgroundResource(android.R.color.transparent);
			}

			if (mButtonLastLastEnabled && mButtonLastLastTextColor != 0) {
				mButtonLastLast.setTextColor(mButtonLastLastTextColor);
			} else if (!mButtonLastLastEnabled
					&& mButtonLastLastTextDisabledColor != 0) {
				mButtonLastLast.setTextColor(mButtonLastLastTextDisabledColor);
			}

			if (mButtonLastLastText != null) {
				mButtonLastLast.setText(mButtonLastLastText);
			}
		}
	}

	/**
	 * down_up_iv is set GONE here and every other call in this class also sets it GONE. Its tag,
	 * starting at 0, is the arrow state for the title toggle, where 0 means the down arrow. The
	 * final setTitleClickEventEnable call installs or clears title_rl's click listener during
	 * construction.
	 */
	private void initTextViewTitle(View view) {
		mTitle = (TextView) view.findViewById(R.id.textview_title);
		down_up_iv = (ImageView) view.findViewById(R.id.down_up_iv);
		down_up_iv.setVisibility(View.GONE);
		down_up_iv.setTag(0);
		title_rl = (RelativeLayout) view.findViewById(R.id.title_rl);
		textviewTitle2 = (TextView) view.findViewById(R.id.textview_title_2);

		if (mTitle != null) {
			if (mTitleTextColor != 0) {
				mTitle.setTextColor(mTitleTextColor);
			}
			if (mTitleText != null) {
				mTitle.setText(mTitleText);
			}

			setTitleClickEventEnable(titleClickEventEnable);

		}
	}

	/**
	 * Shows the second title line on every call; to hide it again, use the view returned by
	 * getSecondTitle.
	 */
	public void setSecondTitle(String text) {
		if (textviewTitle2 != null) {
			textviewTitle2.setVisibility(View.VISIBLE);
			textviewTitle2.setText(text);
		}
	}

	public TextView getSecondTitle() {
		return textviewTitle2;
	}

	public boolean isTitleClickEventEnable() {
		return titleClickEventEnable;
	}

	/**
	 * Enabling puts the down arrow to the right of the title and installs a click listener on
	 * title_rl. That listener flips the arrow and forwards the click, but only while
	 * titleClickListener is set; the field is read at click time, so a listener set later is
	 * picked up. Disabling removes the arrow and clears title_rl's click listener, which also
	 * drops a listener installed by setOnTitleClickListener, since a view keeps only one.
	 */
	public void setTitleClickEventEnable(boolean titleClickEventEnable) {
		this.titleClickEventEnable = titleClickEventEnable;

		if (titleClickEventEnable) {
			down_up_iv.setVisibility(View.GONE);
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.abc_button_down_white);
			// setCompoundDrawables draws nothing unless bounds are set, so the intrinsic size is
			// applied first.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			mTitle.setCompoundDrawables(null, null, drawable, null);

			title_rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (titleClickListener != null) {
						// Tag 0 means the down arrow: a click shows the up arrow and stores 1, and
						// the next click goes back to 0. The same value is copied onto the clicked
						// view's tag.
						int down_up_iv_tag = (Integer) down_up_iv.getTag();
						if (down_up_iv_tag == 0) {
							v.setTag(1);
							down_up_iv.setTag(1);
							Drawable drawable = context.getResources()
									.getDrawable(R.drawable.abc_button_top_white);
							drawable.setBounds(0, 0,
									drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							mTitle.setCompoundDrawables(null, null, drawable,
									null);
						} else {
							v.setTag(0);
							down_up_iv.setTag(0);
							Drawable drawable = context.getResources()
									.getDrawable(R.drawable.abc_button_down_white);
							drawable.setBounds(0, 0,
									drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							mTitle.setCompoundDrawables(null, null, drawable,
									null);
						}

						titleClickListener.onClick(v);

					}
				}
			});

		} else {
			down_up_iv.setVisibility(View.GONE);
			mTitle.setCompoundDrawables(null, null, null, null);
			title_rl.setOnClickListener(null);
		}
	}

	/**
	 * Puts the toggle back to its closed state (tag 0, down arrow) without calling any listener.
	 * It draws the down arrow even when the title click event is disabled.
	 */
	public void resetTitleImageView() {
		down_up_iv.setTag(0);
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.abc_button_down_white);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		mTitle.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * Builds one listener shared by all five buttons and dispatches by comparing the clicked view
	 * with the stored references. For each button a dedicated OnClickListener wins; otherwise the
	 * navigation listener is used. For last-last and prev-next the navigation listener is used
	 * only if it is an OnNavigationButtonClick, because the interface has no method for them.
	 * Listener fields are read at click time, so setters called after construction take effect.
	 */
	private void initEvents() {
		if (mButtonPrev != null || mButtonNext != null || mButtonLast != null
				|| mButtonPrevNext != null) {
			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View button) {
					if (button == mButtonPrev) {
						if (onButtonPrevClicklistener != null) {
							onButtonPrevClicklistener.onClick(button);
						} else if (onNavigationButtonClickListener != null) {
							onNavigationButtonClickListener
									.onButtonPrevClick(button);
						}
					} else if (button == mButtonNext) {
						if (onButtonNextClicklistener != null) {
							onButtonNextClicklistener.onClick(button);
						} else if (onNavigationButtonClickListener != null) {
							onNavigationButtonClickListener
									.onButtonNextClick(button);
						}
					} else if (button == mButtonLast) {
						if (onButtonLastClicklistener != null) {
							onButtonLastClicklistener.onClick(button);
						} else if (onNavigationButtonClickListener != null) {
							onNavigationButtonClickListener
									.onButtonLastClick(button);
						}
					} else if (button == mButtonLastLast) {
						if (onButtonLastLastClicklistener != null) {
							onButtonLastLastClicklistener.onClick(button);
						} else if (onNavigationButtonClickListener != null
								&& onNavigationButtonClickListener instanceof OnNavigationButtonClick) {
							((OnNavigationButtonClick) onNavigationButtonClickListener)
									.onButtonLastLastClick(button);
						}
					} else if (button == mButtonPrevNext) {
						if (onButtonPrevNextClicklistener != null) {
							onButtonPrevNextClicklistener.onClick(button);
						} else if (onNavigationButtonClickListener != null
								&& onNavigationButtonClickListener instanceof OnNavigationButtonClick) {
							((OnNavigationButtonClick) onNavigationButtonClickListener)
									.onButtonPrevNext(button);
						}
					}
				}
			};
			mButtonPrev.setOnClickListener(onClickListener);
			mButtonNext.setOnClickListener(onClickListener);
			mButtonLast.setOnClickListener(onClickListener);
			mButtonLastLast.setOnClickListener(onClickListener);
			mButtonPrevNext.setOnClickListener(onClickListener);

			// Returning true when no listener is set marks the long press as consumed, so no click
			// is delivered when the finger lifts.
			mButtonNext
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							if (onButtonNextLongClickListener != null) {
								return onButtonNextLongClickListener
										.onLongClick(v);
							}
							return true;
						}
					});

		}
	}

	public OnLongClickListener getOnButtonNextLongClickListener() {
		return onButtonNextLongClickListener;
	}

	public void setOnButtonNextLongClickListener(
			OnLongClickListener onButtonNextLongClickListener) {
		this.onButtonNextLongClickListener = onButtonNextLongClickListener;
	}

	/**
	 * Returns null for ids of 0 or below, which setCompoundDrawables takes as no drawable on that
	 * side. Bounds use the minimum width and height, because setCompoundDrawables, unlike its
	 * WithIntrinsicBounds variant, does not size the drawable.
	 */
	private Drawable getDrawable(final int drawable) {
		Drawable resDrawable = null;
		if (drawable > 0) {
			resDrawable = mResources.getDrawable(drawable);
			resDrawable.setBounds(0, 0, resDrawable.getMinimumWidth(),
					resDrawable.getMinimumHeight());
		}

		return resDrawable;
	}

	/**
	 * Top and bottom drawables are always cleared; only left and right are set. For example,
	 * passing 0 and a valid id gives only a right icon.
	 */
	private void setButtonCompoundDrawables(Button button, final int left,
			final int right) {
		button.setCompoundDrawables(getDrawable(left), null, getDrawable(right),
				null);
	}

	/**
	 * 右边按键是否可用
	 */
	public boolean isNextEnabled() {
		return mButtonNextEnabled;
	}

	/**
	 * 右边按键是否可见
	 */
	public boolean isNextVisible() {
		return mButtonNextVisible;
	}

	/**
	 * 左边按键是否可用
	 */
	public boolean isPrevEnabled() {
		return mButtonPrevEnabled;
	}

	/**
	 * 左边按键是否可见
	 */
	public boolean isPrevVisible() {
		return mButtonPrevVisible;
	}

	public boolean isLastEnable() {
		return mButtonLastEnabled;
	}

	public boolean isLastLastEnable() {
		return mButtonLastLastEnabled;
	}

	public boolean isLastVisible() {
		return mButtonLastVisible;
	}

	public boolean isLastLastVisible() {
		return mButtonLastLastVisible;
	}

	public void removeOnNavigationButtonClickListener() {
		onNavigationButtonClickListener = null;
	}

	/**
	 * Unlike initButtonNext, a 0 id goes straight to setBackgroundResource, which removes the
	 * background instead of making it transparent.
	 */
	public void setButtonNextDrawable(int res) {
		mButtonNextDrawable = res;
		mButtonNext.setBackgroundResource(mButtonNextDrawable);
	}

	public void setButtonNextDrawableLeft(int res) {
		mButtonNextDrawableLeft = res;
		setButtonCompoundDrawables(mButtonNext, mButtonNextDrawableLeft,
				mButtonNextDrawableRight);
	}

	public void setButtonNextDrawableRight(int res) {
		mButtonNextDrawableRight = res;
		setButtonCompoundDrawables(mButtonNext, mButtonNextDrawableLeft,
				mButtonNextDrawableRight);
	}

	/**
	 * Also forces the next button visible, even when disabling it; the prev and last enable
	 * setters leave visibility alone. The text color follows the same enabled or disabled choice
	 * as initButtonNext.
	 */
	public void setButtonNextEnabled(boolean enabled) {
		mButtonNextEnabled = enabled;
		mButtonNext.setEnabled(mButtonNextEnabled);
		mButtonNext.setVisibility(View.VISIBLE);
		if (mButtonNextEnabled && mButtonNextTextColor != 0) {
			mButtonNext.setTextColor(mButtonNextTextColor);
		} else if (!mButtonNextEnabled && mButtonNextTextDisabledColor != 0) {
			mButtonNext.setTextColor(mButtonNextTextDisabledColor);
		}
	}

	/**
	 * Updates the stored text together with the button so that getNextText matches what is shown.
	 */
	public void setButtonNextText(String string) {
		mButtonNextText = string;
		mButtonNext.setText(mButtonNextText);
	}

	/**
	 * Takes a color resource id, not a color value. The resolved color is stored in the field and
	 * goes to the button.
	 */
	public void setButtonNextTextColor(int res) {
		mButtonNextTextColor = mResources.getColor(res);
		int color = mButtonNextTextColor;
		mButtonNext.setTextColor(color);
	}

	public void setButtonNextVisible(boolean visible) {
		mButtonNextVisible = visible;
		mButtonNext.setVisibility(mButtonNextVisible ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Replaces the fallback listener; a per-button OnClickListener, when set, still takes
	 * precedence.
	 */
	public void setOnButtonClickListener(OnNavigationButtonClickListener l) {
		onNavigationButtonClickListener = l;
	}

	public void setButtonPrevDrawable(int res) {
		mButtonPrevDrawable = res;
		mButtonPrev.setBackgroundResource(mButtonPrevDrawable);
	}

	public void setButtonPrevDrawableLeft(int res) {
		mButtonPrevDrawableLeft = res;
		setButtonCompoundDrawables(mButtonPrev, mButtonPrevDrawableLeft,
				mButtonPrevDrawableRight);
	}

	public void setButtonPrevDrawableRight(int res) {
		mButtonPrevDrawableRight = res;
		setButtonCompoundDrawables(mButtonPrev, mButtonPrevDrawableLeft,
				mButtonPrevDrawableRight);
	}

	/**
	 * Changes the enabled state and switches the text between the stored normal and disabled
	 * colors. Visibility is left unchanged, and a 0 in the chosen color field skips the color
	 * change.
	 */
	public void setButtonPrevEnabled(boolean enabled) {
		mButtonPrevEnabled = enabled;
		mButtonPrev.setEnabled(mButtonPrevEnabled);
		if (mButtonPrevEnabled && mButtonPrevTextColor != 0) {
			mButtonPrev.setTextColor(mButtonPrevTextColor);
		} else if (!mButtonPrevEnabled && mButtonPrevTextDisabledColor != 0) {
			mButtonPrev.setTextColor(mButtonPrevTextDisabledColor);
		}
	}

	public void setButtonPrevText(String string) {
		mButtonPrevText = string;
		mButtonPrev.setText(mButtonPrevText);
	}

	/**
	 * The argument is a color resource id and is resolved through mResources before it is applied.
	 */
	public void setButtonPrevTextColor(int res) {
		mButtonPrevTextColor = res;
		int color = mResources.getColor(mButtonPrevTextColor);
		mButtonPrev.setTextColor(color);
	}

	public void setButtonPrevVisible(boolean visible) {
		mButtonPrevVisible = visible;
		mButtonPrev.setVisibility(mButtonPrevVisible ? View.VISIBLE
				: View.GONE);
	}

	public void setButtonPrevNextVisible(boolean visible) {
		mButtonPrevNextVisible = visible;
		mButtonPrevNext.setVisibility(mButtonPrevNextVisible ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Makes the prev-next button visible before setting its text, so a caller does not need a
	 * separate visibility call.
	 */
	public void setButtonPrevNextText(String value) {
		setButtonPrevNextVisible(true);
		mButtonPrevNext.setText(value);
	}

	public void setButtonLastDrawable(int res) {
		mButtonLastDrawable = res;
		mButtonLast.setBackgroundResource(mButtonLastDrawable);
	}

	public void setButtonLastLastDrawable(int res) {
		mButtonLastLastDrawable = res;
		mButtonLastLast.setBackgroundResource(mButtonLastLastDrawable);
	}

	public void setButtonLastDrawableLeft(int res) {
		mButtonLastDrawableLeft = res;
		setButtonCompoundDrawables(mButtonLast, mButtonLastDrawableLeft,
				mButtonLastDrawableRight);
	}

	public void setButtonLastLastDrawableLeft(int res) {
		mButtonLastLastDrawableLeft = res;
		setButtonCompoundDrawables(mButtonLastLast,
				mButtonLastLastDrawableLeft, mButtonLastLastDrawableRight);
	}

	public void setButtonLastDrawableRight(int res) {
		mButtonLastDrawableRight = res;
		setButtonCompoundDrawables(mButtonLast, mButtonLastDrawableLeft,
				mButtonLastDrawableRight);
	}

	public void setButtonLastLastDrawableRight(int res) {
		mButtonLastLastDrawableRight = res;
		setButtonCompoundDrawables(mButtonLastLast,
				mButtonLastLastDrawableLeft, mButtonLastLastDrawableRight);
	}

	/**
	 * Works like setButtonPrevEnabled for the last button; visibility is not touched.
	 */
	public void setButtonLastEnabled(boolean enabled) {
		mButtonLastEnabled = enabled;
		mButtonLast.setEnabled(mButtonLastEnabled);
		if (mButtonLastEnabled && mButtonLastTextColor != 0) {
			mButtonLast.setTextColor(mButtonLastTextColor);
		} else if (!mButtonLastEnabled && mButtonLastTextDisabledColor != 0) {
			mButtonLast.setTextColor(mButtonLastTextDisabledColor);
		}
	}

	public void setButtonLastLastEnable(boolean enaled) {
		mButtonLastLastEnabled = enaled;
		mButtonLastLast.setEnabled(mButtonLastLastEnabled);

		if (mButtonLastLastEnabled && mButtonLastLastTextColor != 0) {
			mButtonLastLast.setTextColor(mButtonLastLastTextColor);
		} else if (!mButtonLastLastEnabled
				&& mButtonLastLastTextDisabledColor != 0) {
			mButtonLastLast.setTextColor(mButtonLastLastTextDisabledColor);
		}
	}

	public void setButtonLastText(String string) {
		mButtonLastText = string;
		mButtonLast.setText(mButtonLastText);
	}

	/**
	 * Overloads View.setBackgroundColor(int) but colors header_rl, not this view, replacing any
	 * MainType color. Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
	 * IllegalArgumentException on strings it cannot parse.
	 */
	public void setBackgroundColor(String value) {
		header_rl.setBackgroundColor(Color.parseColor(value));
	}

	public void setButtonLastLastText(String string) {
		mButtonLastLastText = string;
		mButtonLastLast.setText(mButtonLastLastText);
	}

	public void setButtonLastTextColor(int res) {
		mButtonLastTextColor = res;
		int color = mResources.getColor(mButtonLastTextColor);
		mButtonLast.setTextColor(color);
	}

	public void setButtonLastLastTextColor(int res) {
		mButtonLastLastTextColor = res;
		int color = mResources.getColor(mButtonLastLastTextColor);
		mButtonLastLast.setTextColor(color);
	}

	public void setButtonLastVisible(boolean visible) {
		mButtonLastVisible = visible;
		mButtonLast.setVisibility(mButtonLastVisible ? View.VISIBLE
				: View.GONE);
	}

	public void setButtonLastLastVisible(boolean visible) {
		mButtonLastLastVisible = visible;
		mButtonLastLast.setVisibility(mButtonLastLastVisible ? View.VISIBLE
				: View.GONE);
	}

	public void setTitle(CharSequence res) {
		mTitleText = res;
		mTitle.setText(res);
	}

	/**
	 * Takes a color resource id and resolves it before applying it to the title.
	 */
	public void setTitleColor(int res) {
		mTitleTextColor = res;
		int color = mResources.getColor(mTitleTextColor);
		mTitle.setTextColor(color);
	}

	public Button getButtonPrev() {
		return mButtonPrev;
	}

	public Button getButtonNext() {
		return mButtonNext;
	}

	public Button getButtonLast() {
		return mButtonLast;
	}

	public Button getButtonLastLast() {
		return mButtonLastLast;
	}

	public Button getButtonPrevNext() {
		return mButtonPrevNext;
	}

	public TextView getTitleTextView() {
		return mTitle;
	}

	public OnClickListener getOnButtonPrevClicklistener() {
		return onButtonPrevClicklistener;
	}

	public void setOnButtonPrevClicklistener(
			OnClickListener onButtonPrevClicklistener) {
		this.onButtonPrevClicklistener = onButtonPrevClicklistener;
	}

	public OnClickListener getOnButtonNextClicklistener() {
		return onButtonNextClicklistener;
	}

	public void setOnButtonNextClicklistener(
			OnClickListener onButtonNextClicklistener) {
		this.onButtonNextClicklistener = onButtonNextClicklistener;
	}

	public OnClickListener getOnButtonLastClicklistener() {
		return onButtonLastClicklistener;
	}

	public void setOnButtonLastClicklistener(
			OnClickListener onButtonLastClicklistener) {
		this.onButtonLastClicklistener = onButtonLastClicklistener;
	}

	public OnClickListener getOnButtonLastLastClicklistener() {
		return onButtonLastLastClicklistener;
	}

	public void setOnButtonLastLastClicklistener(
			OnClickListener onButtonLastLastClicklistener) {
		this.onButtonLastLastClicklistener = onButtonLastLastClicklistener;
	}

	public OnClickListener getOnButtonPrevNextClicklistener() {
		return onButtonPrevNextClicklistener;
	}

	public void setOnButtonPrevNextClicklistener(
			OnClickListener onButtonPrevNextClicklistener) {
		this.onButtonPrevNextClicklistener = onButtonPrevNextClicklistener;
	}

	/**
	 * Replaces title_rl's click listener, including the one set by setTitleClickEventEnable. With
	 * isShowArrow the down arrow appears at once and each click flips it before forwarding.
	 * Without it, clicks only forward and the toggle tag is untouched. Unlike the
	 * setTitleClickEventEnable handler, the arrow flips even when the listener passed in is null.
	 */
	public void setOnTitleClickListener(
			final OnClickListener titleClickListener, final boolean isShowArrow) {
		this.titleClickListener = titleClickListener;

		if (isShowArrow) {
			down_up_iv.setVisibility(View.GONE);
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.abc_button_down_white);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			mTitle.setCompoundDrawables(null, null, drawable, null);
		}

		title_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isShowArrow) {
					int down_up_iv_tag = (Integer) down_up_iv.getTag();
					if (down_up_iv_tag == 0) {
						v.setTag(1);
						down_up_iv.setTag(1);
						Drawable drawable = context.getResources().getDrawable(
								R.drawable.abc_button_top_white);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
						mTitle.setCompoundDrawables(null, null, drawable, null);
					} else {
						v.setTag(0);
						down_up_iv.setTag(0);
						Drawable drawable = context.getResources().getDrawable(
								R.drawable.abc_button_down_white);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
						mTitle.setCompoundDrawables(null, null, drawable, null);
					}
				}

				if (titleClickListener != null) {
					titleClickListener.onClick(v);
				}
			}
		});

	}

	/**
	 * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) for the loading spinner.
	 */
	public void setProgressbarVisiable(int visiable) {
		loading_progressbar.setVisibility(visiable);
	}

	/**
	 * Flips the toggle tag and arrow on every click, but does not draw the down arrow first.
	 * Traced from tag 0 with no arrow yet, the first click shows the up arrow and stores 1, unless
	 * setTitleClickEventEnable(true) or resetTitleImageView had already drawn the down arrow.
	 */
	public void setOnTitleClickListener(
			final OnClickListener titleClickListener) {
		this.titleClickListener = titleClickListener;
		title_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int down_up_iv_tag = (Integer) down_up_iv.getTag();
				if (down_up_iv_tag == 0) {
					v.setTag(1);
					down_up_iv.setTag(1);
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.abc_button_top_white);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					mTitle.setCompoundDrawables(null, null, drawable, null);
				} else {
					v.setTag(0);
					down_up_iv.setTag(0);
					Drawable drawable = context.getResources().getDrawable(
							R.drawable.abc_button_down_white);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					mTitle.setCompoundDrawables(null, null, drawable, null);
				}

				if (titleClickListener != null) {
					titleClickListener.onClick(v);

				}

			}
		});
	}

	public OnClickListener getOnTitleClickListener() {
		return titleClickListener;
	}

	/**
	 * Assigned first in every constructor so that initAttributes and the color setters can resolve
	 * resource ids.
	 */
	private final Resources mResources;

	private CharSequence mTitleText;
	private int mTitleTextColor;

	private RelativeLayout header_rl;
	private TextView netText;
	private ProgressBar loading_progressbar;

	/**
	 * Stored prev-button state; the getters and is methods return these fields, not values read
	 * back from the button.
	 */
	private boolean mButtonPrevVisible;
	private boolean mButtonPrevEnabled;
	private CharSequence mButtonPrevText;
	/**
	 * Drawable fields hold resource ids, and 0 means none: getDrawable returns null for it, and
	 * the init methods substitute a transparent background.
	 */
	private int mButtonPrevDrawable;
	private int mButtonPrevDrawableLeft;
	private int mButtonPrevDrawableRight;
	/**
	 * Text color fields hold resolved ARGB ints after initAttributes; the init and enable methods
	 * treat 0 as no color to apply.
	 */
	private int mButtonPrevTextColor;
	private int mButtonPrevTextDisabledColor;

	private boolean mButtonPrevNextVisible;
	private int mButtonPrevNextDrawable;

	private boolean mButtonNextVisible;
	private boolean mButtonNextEnabled;
	private CharSequence mButtonNextText;
	private int mButtonNextDrawable;
	private int mButtonNextDrawableLeft;
	private int mButtonNextDrawableRight;
	private int mButtonNextTextColor;
	private int mButtonNextTextDisabledColor;

	private boolean mButtonLastVisible;
	private boolean mButtonLastLastVisible;
	private boolean mButtonLastEnabled;
	private boolean mButtonLastLastEnabled;
	private CharSequence mButtonLastText;
	private CharSequence mButtonLastLastText;
	private int mButtonLastDrawable;
	private int mButtonLastLastDrawable;
	private int mButtonLastDrawableLeft;
	private int mButtonLastLastDrawableLeft;
	private int mButtonLastDrawableRight;
	private int mButtonLastLastDrawableRight;
	private int mButtonLastTextColor;
	private int mButtonLastLastTextColor;
	private int mButtonLastTextDisabledColor;
	private int mButtonLastLastTextDisabledColor;

	/**
	 * Resolved ARGB background for header_rl; 0 when the view is built without attributes.
	 */
	private int backgroundColor;

	private boolean mBottomLineShow;
	private int mBottomLineDrawable;

	/**
	 * Protected so subclasses can reach the buttons directly; the click dispatch identifies each
	 * button by comparing the clicked view against these references.
	 */
	protected Button mButtonPrev;
	protected Button mButtonPrevNext;
	private TextView mTitle;
	protected Button mButtonNext;
	protected Button mButtonLast;
	protected Button mButtonLastLast;

	private RelativeLayout title_rl;
	/**
	 * Never made visible by this class; its tag (0 or 1) is the title toggle state that the click
	 * handlers and resetTitleImageView share.
	 */
	private ImageView down_up_iv;
	private TextView textviewTitle2;

	/**
	 * Fallback for button clicks, used only when the matching per-button OnClickListener is null.
	 */
	private OnNavigationButtonClickListener onNavigationButtonClickListener;

	/**
	 * Per-button listeners, checked before the navigation listener on each click.
	 */
	private OnClickListener onButtonPrevClicklistener;
	private OnClickListener onButtonNextClicklistener;
	private OnClickListener onButtonLastClicklistener;
	private OnClickListener onButtonLastLastClicklistener;
	private OnClickListener onButtonPrevNextClicklistener;
	private OnClickListener titleClickListener;

	// title的点击事件默认不开启
	private boolean titleClickEventEnable = false;

	private LinearLayout right_btn_rl;
	/**
	 * Consulted by the next button's long-click handler; when null, long presses are still
	 * consumed.
	 */
	private OnLongClickListener onButtonNextLongClickListener;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

}
