/*
 * Shows invitation results, one row per department. The title shows the department name with its
 * member count, and the content line colours the success count green and any failed names
 * orange-red. ResultInfo carries these values as strings, and fillView computes the span offsets
 * from the fixed Chinese text around them.
 */
package com.cms.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;

/**
 * @description 邀请成员结果（显示邀请结果的部分）
 */
public class InviteResultAdapter extends BaseAdapter<InviteResultAdapter.ResultInfo, InviteResultAdapter.ResultHolder> {


	public InviteResultAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as its id.
		return position;
	}

	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.activity_invitemember_display_result_item, null);
		ResultHolder holder = new ResultHolder();
		holder.title = (TextView) view.findViewById(R.id.department_tv);
		holder.content = (TextView) view.findViewById(R.id.content_tv);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(ResultHolder holder, ResultInfo info, int position) {
		// Renders as name followed by the count, e.g. "Sales(5人)".
		holder.title.setText(String.format("%s(%s人)", info.departName, info.totalNum));
		SpannableString spanText;
		if(info.failNames != null){
			spanText = new SpannableString(String.format("邀请成功%s人,%s邀请失败", info.successNum,info.failNames));
			// "邀请成功" is four characters, so the success count starts at index 4. With successNum
			// "3", green covers [4,5).
			spanText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.green)), 4, 
					4+info.successNum.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// The fail names begin after the count plus "人,", two characters, and end before the
			// trailing four-character "邀请失败". For "邀请成功3人,A、B邀请失败", orange spans [7, length-4).
			spanText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange_red)), 4+info.successNum.length()+2,
					spanText.length()-4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}else {
			spanText = new SpannableString(String.format("邀请成功%s人", info.successNum));
			spanText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.green)), 4, 
					4+info.successNum.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		holder.content.setText(spanText);
	}

	class ResultHolder {
		public TextView title;
		public TextView content;
	}

	/**
	 * All values are strings, and fillView reads successNum's length directly to place the spans.
	 */
	public static class ResultInfo {
		public String departName;
		public String totalNum;
		public String successNum;
		public String failNames;
	}

}
