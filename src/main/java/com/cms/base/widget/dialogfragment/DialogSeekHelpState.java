/*
 * Shows a dialog with a title, an editable content field and, when enabled, a tappable finish-date
 * row, then passes the content and the date text to a submit listener. getInstance stores the
 * title, the content, the row flag and a SeekHelpInfoImpl in the arguments and the listener in a
 * field, and onCreate reads them back. Tapping the date opens a picker whose earliest date is the
 * reply date when there is one. The picked Calendar is kept in the date view's tag and shown as
 * yyyy-MM-dd. Dates from the info object are parsed as yyyy-MM-dd HH:mm:ss and cut to their day
 * part.
 */
package com.cms.base.widget.dialogfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.DialogUtils;
import com.cms.common.Util;
import com.cms.db.model.SeekHelpInfoImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DialogSeekHelpState extends DialogFragment implements View.OnClickListener{

	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String LISTENER_OK = "listener_ok";
	public static final String LISTENER_CANCEL = "listener_cancel";
	
	private String title;
	private String defContent;
	private boolean isCanShowFinishTimeRl;//控制预计完成时间栏显示与否
	private SeekHelpInfoImpl helpInfoImpl;
	
	private OnSubmitClickListener onSubmitClickListener;
	private OnCancleClickListener onCancleClickListener;
	private EditText editview_content;
	private TextView lastovertime_tv;
	private RelativeLayout lastovertime_rl;
	
	public interface OnSubmitClickListener {
		void onSubmitClick(String content,String finishTime);
	}
	
	public interface OnCancleClickListener {
		void onCancleClick();
	}

	/**
	 * 获取实例
	 * */
	public static DialogSeekHelpState getInstance(String title,String content,boolean isCanShowFinishTimeRl,SeekHelpInfoImpl helpInfoImpl, 
			OnSubmitClickListener onSubmitClickListener) {
		DialogSeekHelpState dlog = new DialogSeekHelpState();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(CONTENT, content);
		// These two keys are plain literals rather than constants, so onCreate must read them with
		// exactly the same strings.
		args.putBoolean("isCanShowFinishTimeRl", isCanShowFinishTimeRl);
		// The info object is read only when the flag is true, in onCreateView and showDatePicker,
		// so with the flag false it may be null.
		args.putSerializable("helpInfoImpl", helpInfoImpl);
		dlog.onSubmitClickListener = onSubmitClickListener;
		dlog.setArguments(args);
		return dlog;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		Bundle bund = getArguments();
		title = bund.getString(TITLE);
		defContent = bund.getString(CONTENT);
		isCanShowFinishTimeRl = bund.getBoolean("isCanShowFinishTimeRl");
		helpInfoImpl = (SeekHelpInfoImpl) bund.getSerializable("helpInfoImpl");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View dialogView = inflater.inflate(R.layout.view_seekhelp_state_dialog,
				null);
		TextView textview_title = (TextView) dialogView
				.findViewById(R.id.title_dl);
		editview_content = (EditText) dialogView
				.findViewById(R.id.add_content_et);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
		Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
		lastovertime_rl = (RelativeLayout) dialogView.findViewById(R.id.lastovertime_rl);
		lastovertime_tv = (TextView) dialogView.findViewById(R.id.lastovertime_tv);
		
		// The row is hidden by default and shown only when the flag is set.
		lastovertime_rl.setVisibility(View.GONE);
		
		if(isCanShowFinishTimeRl){
			lastovertime_rl.setVisibility(View.VISIBLE);
			// A finish date that is null or fails to parse shows as an empty string, because
			// getFormatDate catches the error.
			lastovertime_tv.setText(getFormatDate(helpInfoImpl.getFinishdate()));
			lastovertime_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePicker(v);
				}
			});
		}
		
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		okBtn.setTag(editview_content);
		
		textview_title.setText(title);
		if (defContent != null) {
			editview_content.setText(defContent);
		}
		return dialogView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			if(onCancleClickListener != null){
				onCancleClickListener.onCancleClick();
			}
			// Hides the keyboard that the content field may have opened before the dialog closes.
			Util.hideSoftInputWindow(this.getActivity(), v);
			dismiss();
			break;
		case R.id.okBtn:
			// The finish time goes out as the text shown in the field, not as a Calendar. The
			// listener is null when the fragment has been recreated by the system.
			if (onSubmitClickListener != null) {
				onSubmitClickListener.onSubmitClick(editview_content.getText().toString(),lastovertime_tv.getText().toString());
			}
			dismiss();
			break;
		}
	}
	
	/**
     * 显示日期选择框
     *
     * @param v view
     */
    private void showDatePicker(final View v ) {
        final Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Without a reply date, the earliest selectable date is the current moment.
        Calendar minCal = Calendar.getInstance();

        //有回复日期时，以回复日期作为最早可选日期
        if (helpInfoImpl.getReplydate() != null) {
            try {
            	// The reply date is parsed back from its day-only text, so minCal lands at 00:00
            	// of that day. For example, a reply at 15:30 allows that same day.
            	Date date = sdf.parse(getFormatDate(helpInfoImpl.getReplydate()));
                minCal.setTime(date);
            } catch (ParseException e) {
            	e.printStackTrace();
            }
        }
       
        // The tag holds the Calendar picked last time. On the first opening the picker starts from
        // today with only the hour cleared, so minutes and seconds keep their current values.
        Calendar c =  (Calendar) lastovertime_tv.getTag();
        if (c == null) {
            c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
        }
        DialogUtils.showTaskRequestDatePickerDialog(getActivity(), "选择完成时间", c, null, minCal, new DialogUtils.DefaultOnDialogListener<Calendar>() {
            @Override
            public void onDialogSubmit(Calendar object) {
                // The Calendar stays in the tag so the next opening starts from it. The text shows
                // only the day, and that text is what submit sends.
                v.setTag(object);
                ((TextView) v).setText(sdf.format(object.getTime()));
            }
        });

    }
    
    private String  getFormatDate(String dateText){
    	// Parses the full timestamp, then switches the same formatter to the day-only pattern. For
    	// example, a value with time 08:05:00 returns just its date part. On null or unparseable
    	// input the exception is caught and "" is returned.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    	String datestr = "";
    	try {
            Date d = sdf.parse(dateText);
            sdf.applyLocalizedPattern("yyyy-MM-dd");
            datestr = sdf.format(d);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	return datestr;
    }

}
