/*
 * Scans message text for @-mentions and web addresses and turns each match into a coloured,
 * clickable span shown in the given TextView. parses calls paraseAtUser once for each user in the
 * reply bar's list, then once more for a synthetic all-members entry with id -1. Every
 * paraseAtUser call also runs parseWebUrl. Clicks come back to MyMultiActionClickListener, which
 * uses each span's operation type to open AtUsersIntentDialog or an ACTION_VIEW intent. It also
 * reads the isCurrent flag that parsing wrote on the user object.
 */
package com.cms.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.AtActivity;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.multiactiontextview.InputObject;
import com.cms.base.widget.multiactiontextview.MultiActionTextView;
import com.cms.base.widget.multiactiontextview.MultiActionTextviewClickListener;
import com.cms.common.MatchUtil;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtUsersParase {
	/**
	 * Operation types stored on each InputObject and switched on in onTextClick.
	 */
	private final int NAME_CLICKED = 1;
	private final int WEB_CLICKED = 2;
	private Context context;
	private TextView textView;
	/**
	 * Zero means unset. paraseAtUser replaces it with a default colour at the first match it does
	 * not highlight, and that value then stays.
	 */
	public int textColor;
	private MyMultiActionClickListener myMultiActionClickListener=new MyMultiActionClickListener();
	private UIReplyBarView uiReplyBarView;
	/**
	 * When true, a user whose name equals the current user's name gets the highlight colour
	 * instead of textColor.
	 */
	private boolean isUsedSelfRedColor = true;
	private AtUsersIntentDialog atUsersIntentDialog;
	
	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}


	public void setIsUsedSelfRedColor(boolean isUsedSelfRedColor) {
		this.isUsedSelfRedColor = isUsedSelfRedColor;
	}
	public AtUsersParase(Context c,UIReplyBarView _uiReplyBarView,TextView tv){
		context=c;
		textView=tv;
		uiReplyBarView=_uiReplyBarView;
		atUsersIntentDialog=new AtUsersIntentDialog(context, uiReplyBarView);
	}
	public void parses(String text){
		// On null or empty text the TextView is left untouched, so it keeps its previous content.
		if(Util.isNullOrEmpty(text))
			return;
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
		// With no reply bar, the text is set without any spans.
		if (uiReplyBarView != null && text != null) {
		     ArrayList<AtActivity.AtUser> atusers=uiReplyBarView.getAtUsers();
		     AtActivity.AtUser currentUser=uiReplyBarView.getCurrentAtUser();
		     if(atusers!=null){
		    	//  存在@信息
		    	for(AtActivity.AtUser user:atusers){
		    		paraseAtUser(stringBuilder,user,currentUser);
		    	}
		     }
		     // A synthetic "all members" entry. Its id of -1 means the pattern has no trailing
		     // space and the match is always highlighted and marked current.
		     AtActivity.AtUser user=new AtActivity.AtUser();
		     user.userName="全体成员";
		     user.userId=-1;
		     paraseAtUser(stringBuilder,user,currentUser);
		}
		MultiActionTextView.setSpannableText(textView, stringBuilder);
	}

	class MyMultiActionClickListener implements MultiActionTextviewClickListener {

		@Override
		public void onTextClick(InputObject obejct) {

			switch (obejct.getOperationType()) {
			case NAME_CLICKED:
				AtActivity.AtUser atUser=(AtActivity.AtUser)obejct.getInputObject();
				// A current user with a positive id only gets a toast, and only when it is the
				// logged-in user; a different id does nothing. The all-members entry (-1) falls
				// through to the dialog.
				if(atUser.isCurrent&&atUser.userId>0){
			    	int userId=XmppManager.getInstance().getUserId();
			    	    if(userId==atUser.userId){
			    	    	// 提示
			    	    	Toast.makeText(context, "不能@自己", Toast.LENGTH_SHORT).show();
			    	    }
				}else{
					// isCurrent is written on the shared AtUser object during parsing, so the most
					// recent parse decides this branch.
					atUsersIntentDialog.setAtUser((AtActivity.AtUser)obejct.getInputObject());
					atUsersIntentDialog.show();
				}
				break;
			case WEB_CLICKED:
				try {
					// The payload is the matched URL text set in parseWebUrl. Any failure, such as
					// no activity to handle it, is caught and printed.
					String url =(String) obejct.getInputObject();
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}

		}
	}
	private void paraseAtUser(SpannableStringBuilder stringBuilder,AtActivity.AtUser atUser,AtActivity.AtUser currentUser){
		try {
			// Escaping makes names containing regex metacharacters match literally.
			String pattenString=escapeExprSpecialWord(atUser.userName);
			StringBuilder stringBuilder2=new StringBuilder();
			stringBuilder2.append("@");
			// For a positive id, user "Tom" matches "@Tom " but not "@Tommy". The -1 entry matches
			// "@全体成员" with no space needed.
			if(atUser.userId>0){
				stringBuilder2.append(pattenString).append(" ");
			}else{
				stringBuilder2.append(pattenString);
			}
			Pattern mPattern=Pattern.compile(stringBuilder2.toString());
			// Spans do not change the characters, so offsets found on this string snapshot stay
			// valid for the builder.
			Matcher mMatcher=mPattern.matcher(stringBuilder.toString());
			while(mMatcher.find()){
				InputObject inputObject=new InputObject();
				inputObject.setStartSpan(mMatcher.start());
				inputObject.setEndSpan(mMatcher.end());
				inputObject.setStringBuilder(stringBuilder);
				inputObject.setInputObject(atUser);
				inputObject.setMultiActionTextviewClickListener(myMultiActionClickListener);
				inputObject.setOperationType(NAME_CLICKED);
				// Highlight when self-colouring is on and the name equals the current user's name,
				// or always for the all-members entry.
				if((isUsedSelfRedColor&&atUser.userName!=null&&atUser.userName.equals(currentUser.userName))||atUser.userId==-1){
					atUser.isCurrent=true;
					MultiActionTextView.addActionOnTextViewWithoutLink(inputObject, Color.parseColor("#e11a1b"));
				}else{
					atUser.isCurrent=false;
					if(textColor==0)
						textColor=Color.parseColor("#0062ae");
					MultiActionTextView.addActionOnTextViewWithoutLink(inputObject, textColor);
				}
			
			}
			// Runs after every user's pass, so URLs are scanned again each time.
			parseWebUrl(stringBuilder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseWebUrl(
			SpannableStringBuilder stringBuilder) {
		try {

			Matcher mMatcher=MatchUtil.WEB_URL.matcher(stringBuilder
					.toString());
			while (mMatcher.find()) {

				InputObject inputObject = new InputObject();
				inputObject.setStartSpan(mMatcher.start());
				inputObject.setEndSpan(mMatcher.end());
				inputObject.setStringBuilder(stringBuilder);
				inputObject
						.setMultiActionTextviewClickListener(myMultiActionClickListener);
				inputObject.setOperationType(WEB_CLICKED);
				// The matched URL string is the payload the click handler opens.
				inputObject.setInputObject(mMatcher.group());
				MultiActionTextView.addActionOnTextViewWithLink(inputObject,
						Color.parseColor("#33b5e5"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 转义正则表达式特殊字符
	public static String escapeExprSpecialWord(String keyword) {
		if (!Util.isNullOrEmpty(keyword)) {
			// The backslash comes first so backslashes added for later characters are not doubled,
			// e.g. "a.b" becomes "a\.b". Null or empty input is returned unchanged.
			String[] fbsArr = { "\\", "$", "(", ")", "*", "+", ".", "[", "]",
					"?", "^", "{", "}", "|" };
			for (String key : fbsArr) {
				if (keyword.contains(key)) {
					keyword = keyword.replace(key, "\\" + key);
				}
			}
		}
		return keyword;
	}
}
