/*
 * Shows a reminder dialog with a total count and two separate pending counts taken from a
 * serialized Remind, with each number drawn in its own colour. getInstance puts the title and the
 * Remind into the fragment arguments and keeps the listener in a field. onCreate reads the
 * arguments back, and onCreateView builds the coloured texts and wires the close and go buttons.
 * The go button opens WorkActivity2 and then dismisses the dialog.
 */
package com.cms.base.widget.dialogfragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.WorkActivity2;
import com.cms.base.widget.DialogUtils;

import java.io.Serializable;

public class DialogMainRemind extends DialogFragment{

	public static final String TITLE = "title";
	public static final String REMIND = "remind";

	private String title;
	
	private Remind remind;

	private OnSubmitClickListener onSubmitClickListener;

	public interface OnSubmitClickListener {
		void onSubmitClick(DialogUtils.Menu menu);
	}

	/**
	 * Counts carried inside the arguments Bundle, so the class must stay Serializable for
	 * putSerializable and getSerializable to work.
	 */
	public static class Remind implements Serializable{
		private static final long serialVersionUID = 1L;
		public int userId;
		public int taskCount;
		public int requestCount;
		public int helpCount;
	}

	/**
	 * 获取实例
	 * */
	public static DialogMainRemind getInstance(String title,Remind remind,
			OnSubmitClickListener onSubmitClickListener) {
		DialogMainRemind dlog = new DialogMainRemind();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putSerializable(REMIND, remind);
		// The listener is held in a field, not in the Bundle, so a fragment that the system
		// rebuilds from its arguments has no listener.
		dlog.onSubmitClickListener = onSubmitClickListener;
		dlog.setArguments(args);
		return dlog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialog);
		// getArguments() is non-null only when the fragment was built through getInstance, and the
		// values are read before super.onCreate.
		Bundle bund = getArguments();
		title = bund.getString(TITLE);
		remind = (Remind) bund.getSerializable(REMIND);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_dialog_main_remind, null);

		TextView worktask_tv = (TextView) view.findViewById(R.id.worktask_tv);
		TextView request_tv = (TextView) view.findViewById(R.id.request_tv);
		TextView seekhelp_tv = (TextView) view.findViewById(R.id.seekhelp_tv);
		ImageView close_iv = (ImageView) view.findViewById(R.id.close_iv);
		TextView go_btn = (TextView) view.findViewById(R.id.go_btn);
		
		// The header total adds all three counts. For example, 2 tasks, 1 request and 3 help items
		// give 6.
		int totalCount = remind.taskCount + remind.requestCount + remind.helpCount;
		
		String tasktip = "您有"+ totalCount +"个提醒事项需要查看";
		String requesttip = "当前有"+ remind.requestCount +"项工作请示未处理";
		String helptip = "当前有"+ remind.helpCount +"项工作求助未处理";
		
		int tcolor = Color.parseColor("#FFB01E");
		int rcolor = Color.parseColor("#11CB75");
		int hcolor = Color.parseColor("#E85682");
		
		SpannableStringBuilder tbuilder = new SpannableStringBuilder(tasktip);
	    ForegroundColorSpan tSpan = new ForegroundColorSpan(tcolor);  
	    // The span runs from just after the first 有 up to the first 个, which covers only the
	    // number. For a total of 6 the text starts 您有6个, so start is 1, the span covers 2 to 3,
	    // and only "6" is coloured.
	    int start = tasktip.indexOf("有");
	    int end = tasktip.indexOf("个");
	    tbuilder.setSpan(tSpan, start+1, end , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		worktask_tv.setText(tbuilder);
		
		SpannableStringBuilder rbuilder = new SpannableStringBuilder(requesttip);
	    ForegroundColorSpan rSpan = new ForegroundColorSpan(rcolor);  
	    // Same span rule, but it ends at the first 项, which comes straight after the number. For
	    // "当前有5项…", start is 2 and the span covers index 3 to 4.
	    start = requesttip.indexOf("有");
	    end = requesttip.indexOf("项");
	    rbuilder.setSpan(rSpan, start+1, end , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		request_tv.setText(rbuilder);
		
		SpannableStringBuilder hbuilder = new SpannableStringBuilder(helptip);
	    ForegroundColorSpan hSpan = new ForegroundColorSpan(hcolor);  
	    start = helptip.indexOf("有");
	    end = helptip.indexOf("项");
	    hbuilder.setSpan(hSpan, start+1, end , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		seekhelp_tv.setText(hbuilder);
		
		close_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dismissAllowingStateLoss does not throw if the click arrives after the activity
				// has saved its state, which plain dismiss() would.
				dismissAllowingStateLoss();
			}
		});
		
		go_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override	
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WorkActivity2.class);
				// SINGLE_TOP reuses WorkActivity2 when it is already on top instead of stacking a
				// second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				dismissAllowingStateLoss();
			}
		});
		
		return view;
	}

}
