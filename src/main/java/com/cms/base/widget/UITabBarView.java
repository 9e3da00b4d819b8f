/*
 * A frame layout that inflates a chosen tab layout, runs its radio group as a tab bar, and
 * animates an indicator image beneath the checked button. Checked changes go through moveImageLine
 * to scale and shift the indicator, then to the selection listener and the text colours of the
 * previous and new buttons. A separate text view, tv_button_2, is tied to the group's last button:
 * clicking it either checks that tab or, if it is already checked, flips an arrow and calls the
 * second-button listener. A broadcast receiver, created only when the layout has a red dot view,
 * toggles that dot and follows the attach and detach lifecycle.
 */
package com.cms.base.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cms.activity.R;

public class UITabBarView extends FrameLayout {
	/**
	 * Action filtered by the dot receiver; the boolean extra "showTabDotView" decides whether the
	 * dot is shown.
	 */
	public static final String ACTION_SHOW_DOT_VIEW = "ACTION_SHOW_DOT_VIEW";
	
	/**
	 * Last checked button: the slide starts from its x, and its text goes back to the normal
	 * colour on the next change.
	 */
	private RadioButton oldButtonReference;
	private ImageView imageLineReference;
	private RadioGroup radioGroupReference;
	
	private Context context;
	
	/**
	 * Scale the indicator ended at after the previous animation, so the next animation starts from
	 * it rather than from 1.
	 */
	private float tempImageLineScaleX = 1f;
	private boolean showText = true;
	private int layout;
	/**
	 * Colour values, not resource ids, once a constructor has run: this one for the selected tab's
	 * text, normal_color for the rest.
	 */
	private int force_color;
	private int normal_color;
	private ImageView dotiv;
	
	private BroadcastReceiver mShowDotReceiver;
	/**
	 * Guards against a double registration on attach and an unregister of an unregistered receiver
	 * on detach.
	 */
	private boolean mShowDotReceiverRegistered;
	private OnTabItemSelectedChangedListener onTabItemSelectedChangedListener;
	/**
	 * Child index checked last; written on each checked change and read in the indicator's
	 * animation-end callback.
	 */
	private int currentIndex;
	
	/**
	 * Gets the new tab index and true when the indicator moved from a smaller x to a larger one.
	 */
	public static interface OnTabItemSelectedChangedListener{
		public void onTabItemSelectedChanged(int index,boolean isLineScrollLeftToRight);
	}
	/**
	 * Called with the clicked tv_button_2 when it is pressed while the last tab is already
	 * checked.
	 */
	public static interface OnSecondRadioButtonClickListener{
		public void onClicked(View v);
	}
	private ViewGroup textGroupReference;
	private TextView tv_button_2;
	private OnSecondRadioButtonClickListener secondRadioButtonClickListener;
	/**
	 * Both colours default to white, and showText stays true.
	 */
	public UITabBarView(Context context, int layout) {
		super(context);
		this.layout  = layout;
		this.force_color = this.getResources().getColor(android.R.color.white);
		this.normal_color = this.getResources().getColor(android.R.color.white);
		this.initContext(context);
	}
	
	/**
	 * force_color and normal_color arrive as colour resource ids and are resolved to colour values
	 * here.
	 */
	public UITabBarView(Context context, int layout, int force_color, int normal_color, boolean show_text) {
		super(context);
		this.layout  = layout;
		this.force_color = this.getResources().getColor(force_color);
		this.normal_color = this.getResources().getColor(normal_color);
		this.showText = show_text;
		this.initContext(context);
	}
	
	/**
	 * The attributes are read first because initContext inflates the layout they name.
	 */
	public UITabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initAttributes(attrs);
		this.initContext(context);
	}

	public UITabBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initAttributes(attrs);
		this.initContext(context);
	}

	/**
	 * Resolves the colour attributes from resource ids, with white as the fallback for a missing
	 * id of 0. showText defaults to false here rather than true, and a missing layout attribute
	 * throws.
	 */
	private void initAttributes(AttributeSet attrs) {
		final TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.UITabBarView);
		// styleable indices: 0 force color, 1 layout, 2 normal color, 3 show text
		this.layout = a.getResourceId(1, 0);
		if (this.layout == 0) throw new RuntimeException("layout not special.");
		this.force_color = a.getResourceId(0, 0);
		if (this.force_color != 0) {
			this.force_color = this.getResources().getColor(this.force_color);
		} else {
			this.force_color = this.getResources().getColor(android.R.color.white);
		}
		this.normal_color = a.getResourceId(2, 0);
		if (this.normal_color != 0) {
			this.normal_color = this.getResources().getColor(this.normal_color);
		} else {
			this.normal_color = this.getResources().getColor(android.R.color.white);
		}
		this.showText = a.getBoolean(3, false);
		a.recycle();
	}
	/**
	 * Whenever the bounds change, jumps the indicator under the checked button with no animation.
	 * Example: button x 300 and width 100 with a 50-wide indicator gives scale 2 and a translation
	 * from 0 to 300.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (radioGroupReference != null && changed) {
			RadioButton rb = (RadioButton)this.findViewById(radioGroupReference.getCheckedRadioButtonId());
			if (rb != null) {
				final float from_x = 0;
				final float to_x = rb.getX();
				final int to_width = rb.getWidth();
				moveImageLine(from_x, to_x, to_width,false);
			}
		}
	}
	private void initContext(Context context) {
		this.context = context;
		// Inflating with this as root adds the layout's children to this frame and returns this
		// frame.
		View view = View.inflate(this.getContext(), this.layout, this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Since the returned view is this frame, it becomes full width and as tall as its content.
		view.setLayoutParams(params);
		this.initTextView(view);
		this.dotiv = (ImageView) view.findViewById(R.id.red_dot_iv);
		
		// Without a dot view in the layout, no receiver is made, and the dot methods and lifecycle
		// hooks do nothing. Otherwise it is registered straight away with the constructor's
		// context.
		if (dotiv != null) {
			dotiv.setVisibility(View.GONE);
			mShowDotReceiver = new BroadcastReceiver() {
	
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(ACTION_SHOW_DOT_VIEW)) {
						// A missing extra counts as false and hides the dot.
						boolean isShow = intent.getBooleanExtra("showTabDotView", false);
						if (isShow) {
							showRedDotView();
						} else {
							hideRedDotView();
						}
					}
				}
			};
			context.registerReceiver(mShowDotReceiver, new IntentFilter(ACTION_SHOW_DOT_VIEW));
			mShowDotReceiverRegistered = true;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Skips the first attach after construction, which is already registered, and re-registers
		// only after a detach.
		if (mShowDotReceiver != null && !mShowDotReceiverRegistered) {
			context.registerReceiver(mShowDotReceiver, new IntentFilter(ACTION_SHOW_DOT_VIEW));
			mShowDotReceiverRegistered = true;
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Runs after the superclass detach and clears the flag so a later attach registers again.
		if (mShowDotReceiver != null && mShowDotReceiverRegistered) {
			context.unregisterReceiver(mShowDotReceiver);
			mShowDotReceiverRegistered = false;
		}
	}
	
	public void showRedDotView() {
		if (dotiv != null) {
			dotiv.setVisibility(View.VISIBLE);
		}	
	}
	
	public void hideRedDotView() {
		if (dotiv != null) {
			dotiv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Text size the buttons had before being zeroed, read once from the last child; it stays 0
	 * when text is shown.
	 */
	private float defaultFontSize;
	
	/**
	 * Caches the radio group, indicator and text container found by id. The radio group is
	 * required, since its checked id is read immediately. The button checked at inflation time, or
	 * null if none, becomes the old button.
	 */
	private void initTextView(View view) {
		RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.rl_tab_item_container);
		ImageView imageLine = (ImageView)view.findViewById(R.id.iv_button_line);
		ViewGroup textGroup = (ViewGroup)view.findViewById(R.id.tv_tab_item_container);
		RadioButton checked = (RadioButton)view.findViewById(radioGroup.getCheckedRadioButtonId());
		this.oldButtonReference = checked;
		this.radioGroupReference = radioGroup;
		this.imageLineReference = imageLine;
		this.textGroupReference = textGroup;
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton newButton = (RadioButton)group.findViewById(checkedId);
				
				// The slide, listener call and recolouring only run when a previous button and the
				// indicator exist; oldButtonReference changes only here.
				if (oldButtonReference != null && imageLineReference != null) {
					final RadioButton old = oldButtonReference;
					if (old != null) {
						// This is a child index within the group, so non-button children count
						// toward it.
						int index = group.indexOfChild(newButton);
						currentIndex = index;
						final float from_x = old.getX();
						final float to_x = newButton.getX();
						final int to_width = newButton.getWidth();
						moveImageLine(from_x, to_x, to_width,true);
						
						if (onTabItemSelectedChangedListener != null) {
							// The navigation sound plays only when a listener is set and the new
							// button allows sound effects. Example: old x 300 and new x 0 plays
							// NAVIGATION_LEFT and reports false.
							if (newButton.isSoundEffectsEnabled()) {
								if (from_x < to_x) {
									group.playSoundEffect(android.view.SoundEffectConstants.NAVIGATION_RIGHT);
								} else {
									group.playSoundEffect(android.view.SoundEffectConstants.NAVIGATION_LEFT);
								}
							}
							onTabItemSelectedChangedListener.onTabItemSelectedChanged(index,from_x < to_x);
						}
						if (old != null) {
							old.setTextColor(normal_color);
						}
						newButton.setTextColor(force_color);
						// The new button becomes the origin for the next slide.
						oldButtonReference = newButton;
					}
				}
			}
		});
		
		tv_button_2 = (TextView) view.findViewById(R.id.tv_button_2);
		
		int n = radioGroup.getChildCount();
		// The group's last child is the tab that the tv_button_2 click handler checks or reports
		// on.
		final RadioButton rb1 = (RadioButton)radioGroup.getChildAt(n-1);
		
		// The arrow starts hidden until a second-button listener is set.
		final ImageView iv = (ImageView) this.findViewById(R.id.arraw_iv);
		if (iv != null) {
			iv.setVisibility(View.GONE);
		}
		if (tv_button_2 != null) {
			tv_button_2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A first click selects the last tab through the normal checked-change path. A
					// click while it is already checked flips the arrow up and notifies the
					// listener, if one is set; resetDropDownIv turns the arrow back down.
					if (rb1.isChecked()) {
						if (iv != null) {
							iv.setImageResource(R.drawable.reply_up_a);
						}
						if (secondRadioButtonClickListener != null) {
							secondRadioButtonClickListener.onClicked(v);
						}
					} else {
						rb1.setChecked(true);
					}
				}
			});
		}
		// Hidden text is done by setting each button's text size to 0. Selection colours then go
		// to the separate text group when the indicator animation ends.
		if (!this.showText) {
			int count = radioGroup.getChildCount();
			for (int i=count-1;i>=0;i--) {
				RadioButton rb = (RadioButton)radioGroup.getChildAt(i);
				if (defaultFontSize == 0) {
					defaultFontSize = rb.getTextSize();
				}
				rb.setTextSize(0f);
			}
		}
	}
	/**
	 * item must index an existing child. Sound effects are disabled during setChecked, so the
	 * checked-change listener sees them off and plays no navigation sound for a programmatic
	 * change.
	 */
	public void setSelectedItem(int item) {
		if (radioGroupReference != null) {
			RadioButton buttonToSelect = (RadioButton)radioGroupReference.getChildAt(item);
			boolean soundEffected = buttonToSelect.isSoundEffectsEnabled();
			if (soundEffected) {
				buttonToSelect.setSoundEffectsEnabled(false);
				buttonToSelect.setChecked(true);
				buttonToSelect.setSoundEffectsEnabled(true);
			} else {
				buttonToSelect.setChecked(true);
			}
			
		}
	}
	
	public int getSelectedItem() {
		// -1 without a group. With nothing checked, the lookup yields null and indexOfChild also
		// returns -1.
		return radioGroupReference != null ?  radioGroupReference.indexOfChild(radioGroupReference.findViewById(radioGroupReference.getCheckedRadioButtonId())) : -1;
	}
	
	public int getOneTabWidth() {
		// Relies on tv_button_2 being in the layout; it reads 0 until laid out.
		return tv_button_2.getWidth();
	}
	public TextView getOneTabView(){
		return tv_button_2;
	}
	/**
	 * Counterpart to the up arrow set by the tv_button_2 click handler.
	 */
	public void resetDropDownIv() {
		ImageView drop_down_iv = (ImageView) this.findViewById(R.id.arraw_iv);
		if (drop_down_iv != null) {
			drop_down_iv.setImageResource(R.drawable.reply_down_a);
		}
	}
	
	public OnTabItemSelectedChangedListener getOnTabItemSelectedChangedListener() {
		return onTabItemSelectedChangedListener;
	}

	public void setOnTabItemSelectedChangedListener(
			OnTabItemSelectedChangedListener onTabItemSelectedChangedListener) {
		this.onTabItemSelectedChangedListener = onTabItemSelectedChangedListener;
	}
	
	public OnSecondRadioButtonClickListener getOnSecondRadioButtonClickListener() {
		return secondRadioButtonClickListener;
	}

	public void setOnSecondRadioButtonClickListener(
			OnSecondRadioButtonClickListener secondRadioButtonClickListener) {
		this.secondRadioButtonClickListener = secondRadioButtonClickListener;
		// Registering the listener reveals the arrow hidden at initialisation.
		ImageView arrow = (ImageView) this.findViewById(R.id.arraw_iv);
		if (arrow != null) {
			arrow.setVisibility(View.VISIBLE);
		}
	}
	
	public void setOnSecondRadioButtonText(String title) {
		TextView iv = (TextView) this.findViewById(R.id.tv_button_2);
		iv.setText(title);
	}
	public CharSequence getCurrentItemText() {
		CharSequence charSequence = null;
		if (radioGroupReference != null) {
			RadioButton rb = (RadioButton)this.findViewById(radioGroupReference.getCheckedRadioButtonId());
			// Null when no button is checked, as well as when there is no group.
			charSequence = rb != null ? rb.getText() : null;
		}
		return charSequence;
	}
	
	/**
	 * Builds a scale-plus-translate animation. The scale is the target width over the indicator's
	 * measured width, and the whole call is skipped while that width is 0. Fill-after keeps the
	 * end transform in place, because view animations do not relocate the view. The move takes 300
	 * ms when animated and happens at once otherwise.
	 */
	private void moveImageLine(float from_x, float to_x, int to_width,boolean animated) {
		ImageView imageLine = this.imageLineReference;
		if (imageLine != null) {
			if (imageLine.getWidth() != 0) {
				final float to_scale_x = (float)to_width / (float)imageLine.getWidth();
				Animation scaleXAnimation = new ScaleAnimation(tempImageLineScaleX,to_scale_x,1f,1f);
				Animation transAnimation = new TranslateAnimation(from_x,to_x,0f,0f);
				AnimationSet anims = new AnimationSet(true);
				anims.addAnimation(scaleXAnimation);
				anims.addAnimation(transAnimation);
				anims.setFillEnabled(true);
				anims.setFillAfter(true);
				anims.setFillBefore(true);
				anims.setDuration(animated ? 300 : 0);
				// Saved immediately, so a follow-up call starts from this scale even if this
				// animation does not finish.
				tempImageLineScaleX = to_scale_x;
				anims.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Runs only when button text is hidden. Each text-group child is treated
						// as a TextView and coloured by whether its position equals currentIndex.
						// Example: currentIndex 2 with three children gives child 2 the selected
						// colour and children 0 and 1 the normal colour.
						if (!showText) {
							ViewGroup vg = textGroupReference;
							if (vg != null) {
								int count = vg.getChildCount();
								for (int i = 0;i<count;i++) {
									TextView tv = (TextView)vg.getChildAt(i);
									if (i == currentIndex) {
										tv.setTextColor(force_color);
									} else {
										tv.setTextColor(normal_color);
									}
								}
							}
						}
					}
				});
				imageLine.startAnimation(anims);
			}
		}
	}
}
