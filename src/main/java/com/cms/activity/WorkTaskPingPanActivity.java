/*
 * Lets one executor's self-reported completion rate be judged and submitted together with a reply
 * text and attachments. onCreate reads the title, the content and the TaskUserInfoImpl from the
 * intent; initView then builds the content fragment, the numeric input and the seek bar, and
 * initEvent wires the header buttons. The judged percent lives in currentPercent. Both
 * changeEtInput (typed value) and the seek bar listener (dragged value) write it, converting
 * between a percent of 0–300 and the bar's scale, where 0–100% spans positions 0–400 and 100–300%
 * spans 400–600. submitTask first applies any typed value, then posts JSON through
 * WorkTaskPingPanTask, broadcasts the updated user on success and closes the screen.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.fragment.ContentFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.bubbleseekbar.BubbleSeekBar;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkTaskPingPanActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
	private FragmentManager fmanger;
	private UIHeaderBarView mHeader;

	/**
	 * Kept for the anonymous listeners, which use it to look up system services and colors.
	 */
	Context context = this;
	
	private String title;
	private String content;
	private ContentFragment contentFrg;
	LinearLayout content_container;
	
	ProgressBar progressbar;
	
	private TaskUserInfoImpl taskUserInfo;
	private TaskStatus taskStatus;
	
	private LinearLayout complete_container_ll;
	
	private BubbleSeekBar complite_seek_bar;
	
	/**
	 * The percent that submit sends. It starts at the stored schedulepercent and is rewritten on
	 * each typed or dragged change, so it always holds the last applied value on the 0–300 percent
	 * scale.
	 */
	private int currentPercent;
	EditText et_input;
	
	TextView tip_wanchenglv_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask_pingpan_operate);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		// Must not be null: initView reads schedulepercent from it immediately, and submit reads
		// its task and user ids.
		taskUserInfo = (TaskUserInfoImpl) intent.getSerializableExtra("taskUserInfo");
		taskStatus = intent.getParcelableExtra("taskStatus");
		fmanger = getSupportFragmentManager();
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(title);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		
		Bundle bundle = new Bundle();
		bundle.putString("content", content);
		// 内容框
		contentFrg = new ContentFragment();
		// The incoming content is handed to the fragment as its "content" argument; submitTask
		// later reads the edited text and attachment ids back from this same fragment.
		contentFrg.setArguments(bundle);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
		
		et_input = this.findViewById(R.id.et_input);
		// The input starts at the stored percent, the same value showCompliteSeekbar places on the
		// bar, so the two agree before any edit.
		et_input.setText(""+taskUserInfo.schedulepercent);
		// Must run before the listeners below are set, because changeEtInput uses
		// complite_seek_bar, which is assigned inside this call.
		showCompliteSeekbar();
		
		content_container = this.findViewById(R.id.content_container);
		// 让容器view获意获取到焦点
		content_container.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Moving focus onto the container takes it from et_input, which fires the focus
				// listener below and applies the typed value. Returning false lets the touch
				// continue to other handlers.
				content_container.setFocusable(true);
				content_container.setFocusableInTouchMode(true);
				content_container.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
				return false;
			}
		});
		et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        {    
           @Override    
           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
           {      
              // Covers a hardware Enter key press; the next check covers the soft keyboard's done
              // action, so either way of confirming applies the value.
              if( event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN )
              {        
            	  changeEtInput();
                  return true;    
              }    
              if (actionId == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE 
            		  ) 
              {
            	  changeEtInput();
                  return true;
              }       
              return false;   
           }    
       });

        et_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Leaving the field also applies the typed value, so a number typed without
                // pressing done is not lost.
                if(!hasFocus)
                {
                    changeEtInput();
                }
            }
        });
	}
	
	/**
	 * Parses the typed text into a percent, clamps it to at most 300, recolors the bar and moves
	 * it to the matching position. An empty field counts as 0. Non-numeric text makes parseInt
	 * throw; the catch only logs it, so currentPercent and the bar keep their previous values.
	 */
	private void changeEtInput()
	{
		try {
			String str_progress = et_input.getText().toString();
			if(TextUtils.isEmpty(str_progress))
			{
				str_progress = "0";
			}
  		  int progress = Integer.parseInt(str_progress);
  		if(progress>300)
        {
            progress = 300;
        }

        currentPercent = progress;
        int color ;
        // Color bands are up to 60%, 61–100% and above 100%, the same limits the drag listener
        // uses at bar positions 240 and 400.
        if (progress <= 60)
        {
            color = ContextCompat.getColor(context, R.color.worktask_seekbar_wei_color);
        }
        else if (progress > 60 && progress <= 100) {
            color = ContextCompat.getColor(context, R.color.worktask_seekbar_common_color);
        }
        else
        {
            color = ContextCompat.getColor(context, R.color.worktask_seekbar_chaoe_color);
        }
        complite_seek_bar.setSecondTrackColor(color);

        // Percent to bar position: 75% becomes 75 * 4 = 300; 150% becomes 150 - 100 + 400 = 450;
        // 300% becomes 600, the last labelled position.
        if(progress<=100)
        {
            progress *= 4;
        }
        else
        {
            progress -= 100;
            progress += 400;
        }
        complite_seek_bar.setBubbleProgressText(progress);
  		  complite_seek_bar.setProgress(progress);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
	}
	
	// 滑动view
	private void showCompliteSeekbar() {
		// The tip line shows the stored self-reported percent, which stays fixed while the judged
		// value changes.
		tip_wanchenglv_tv = this.findViewById(R.id.tip_wanchenglv_tv);
		tip_wanchenglv_tv.setText("自认完成率"+taskUserInfo.schedulepercent+"%");
		complete_container_ll = this.findViewById(R.id.complete_container_ll);
		complete_container_ll.setVisibility(View.VISIBLE);
		complite_seek_bar = (BubbleSeekBar) findViewById(R.id.complite_seek_bar);
		// Labels sit at bar positions 0, 240, 400 and 600, which under the mapping above read 0%,
		// 60%, 100% and 300%. The color entries use the same positions as the band limits.
		complite_seek_bar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {

            @Override
            @NonNull
            public SparseArray<String> onCustomize(int sectionCount, @NonNull SparseArray<String> array) {

                array.clear();
                array.put(0, "0%");
                array.put(240, "60%");
                array.put(400, "100%");
                array.put(600, "300%");
                return array;
            }
            
            @Override
			@NonNull
			public SparseArray<String> onCustomizeColor(int sectionCount,
					@NonNull SparseArray<String> array) {
				array.clear();
                array.put(0, "#E4DB8D");
                array.put(240, "#BFBFBF");
                array.put(400, "#A7E6F9");
				return array;
			}
        });

        complite_seek_bar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Same three color bands as changeEtInput, expressed in bar positions: 60% is 240
                // and 100% is 400.
                int color ;
                if (progress <= 240)
                {
                    color = ContextCompat.getColor(WorkTaskPingPanActivity.this, R.color.worktask_seekbar_wei_color);
                }
                else if (progress > 240 && progress <= 400) {
                    color = ContextCompat.getColor(WorkTaskPingPanActivity.this, R.color.worktask_seekbar_common_color);
                }
                else
                {
                    color = ContextCompat.getColor(WorkTaskPingPanActivity.this, R.color.worktask_seekbar_chaoe_color);
                }
                bubbleSeekBar.setSecondTrackColor(color);
                Log.i("DemoFragment4", "progress： " + progress + ",progressFloat: " + progressFloat);//边滑动边回调   progress是间断的，只能是整数
                // A drag updates the value to submit and echoes it into the input. Setting the
                // text does not call changeEtInput, which runs only on an editor action or on
                // focus loss.
                currentPercent = getCustomBubbleIntProgress(progress);
                if(et_input!=null)
                {
                	et_input.setText(""+getCustomBubbleIntProgress(progress));
                }
                bubbleSeekBar.setBubbleProgressText(currentPercent);
            }

            @Override
            public int getCustomBubbleIntProgress(int progress) {
                int percent ;
                if(progress<=400)
                {
                    percent =(int)(progress * 0.25);
                }
                else
                {
                    percent = (progress - 400 + 100);
                }

                return percent;
            }
        });
		// The stored percent becomes both the starting value and a marked point on the bar,
		// labelled with the percent and placed at the position the widget's converProgress
		// returns.
		int currentProgress = taskUserInfo.schedulepercent;
		currentPercent = currentProgress;
		SparseArray<String> mSinglePointArray = new SparseArray<>();
		mSinglePointArray.put((int) complite_seek_bar.converProgress(currentProgress), ""+currentProgress);
		complite_seek_bar.setMarkPointArray(mSinglePointArray);
		complite_seek_bar.setConverProgress(currentProgress);
		
		// 凸起图标
		ImageView img = new ImageView(this);
		img.setImageDrawable(getResources().getDrawable(R.drawable.pingpan_press));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);  
		// The icon is pushed right by three fifths of the screen width minus 50 pixels; on a
		// 1080-pixel-wide screen that is 648 - 50 = 598. A width of 0 leaves the margin at 0.
		int screen_width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();

		int margin = 0;
		if (screen_width > 0) {
			margin = screen_width * 3 / 5 - 50;
		}
		params.setMargins(margin, 0, 0, 0);
		img.setLayoutParams(params);
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Tapping the icon jumps the bar to position 400, which reads as 100%.
				complite_seek_bar.setProgress(400);
			}
		});
		complete_container_ll.addView(img);
	}

	private void initEvent() {
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard, if a view has focus, before the screen closes.
				View focusView = WorkTaskPingPanActivity.this.getCurrentFocus();
				if (focusView != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(WorkTaskPingPanActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(WorkTaskPingPanActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});

		mHeader.getButtonNext().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitTask();
			}
		});
		
	}
	
	private void submitTask()
	{
		// Applies any typed value that was never confirmed or unfocused, so currentPercent matches
		// what the field shows before it is sent.
		changeEtInput();
		content = contentFrg.getTextContent();
		String attIds = contentFrg.getAllSuccessAttachmentIds();
		submit(content, attIds);
	}
	
	private void submit(String content, String attids) {
		// The progress bar stays visible until the send callback hides it.
		progressbar.setVisibility(View.VISIBLE);
		JSONObject jo=new JSONObject();
		try
		{
			jo.put("DataId",taskUserInfo.getTaskId());
			jo.put("ReplyHtml", content);
			jo.put("Attachments", attids);
			jo.put("UserId",0);
			JSONArray ujs = new JSONArray();
			JSONObject ujo = new JSONObject();
			ujo.put("UserId", taskUserInfo.getUserId());
			// The percent is sent as the text of the applied value. UserId 0 at the top level and IsAll
			// false because only this one user is judged.
			ujo.put("NewPercent", String.valueOf(currentPercent));
			ujs.put(ujo);
			jo.put("userPercents", ujs);
			jo.put("IsAll", false);
			WorkTaskPingPanTask task=new WorkTaskPingPanTask(this, new WorkTaskPingPanTask.OnSendFinishListener() {
				
				@Override
				public void onSendFinish(int result) {
					progressbar.setVisibility(View.GONE);
					// A result of 0 or more counts as success. On failure the screen stays open
					// with the same values, so the user can submit again.
					if(result>=0)
					{
						Toast.makeText(WorkTaskPingPanActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						// The local copy takes the submitted percent before being broadcast, so
						// receivers of this action get the judged value rather than the old one.
						taskUserInfo.schedulepercent = currentPercent;
						Intent intent = new Intent("MOS_REFRESH_WORKTASK_TASKINFO");
						intent.putExtra("taskUserInfo", taskUserInfo);
				        sendBroadcast(intent);
						WorkTaskPingPanActivity.this.finish();
					}
					else
					{
						Toast.makeText(WorkTaskPingPanActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
			task.send(jo.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	public void onContentChange() {

	}
}
