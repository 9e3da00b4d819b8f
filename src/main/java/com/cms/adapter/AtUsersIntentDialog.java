/*
 * Shows a single-choice dialog for one mentioned user. One option appends "@name " to the reply
 * bar's edit box. The other opens that user's personal-detail screen, and it is offered only for a
 * positive user id outside the SEAGROUPCHAT module. setAtUser must be called before show, and the
 * context must be a FragmentActivity.
 */
package com.cms.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.cms.activity.AtActivity;
import com.cms.activity.PersonalDetailActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;

import java.util.ArrayList;
import java.util.List;

public class AtUsersIntentDialog {
	/**
	 * Read by show and by the click listener with no null check, so it must be set before show is
	 * called.
	 */
	private AtActivity.AtUser atUser;
	private Context context;
	private UIReplyBarView uiReplyBarView;

	public AtUsersIntentDialog(Context _context, UIReplyBarView _uiReplyBarView) {

		context = _context;
		uiReplyBarView = _uiReplyBarView;
	}

	public AtActivity.AtUser getAtUser() {
		return atUser;
	}

	public void setAtUser(AtActivity.AtUser _atUser) {
		atUser = _atUser;
	}

	public void show() {

		AtUsers.Modules allowAtModule = uiReplyBarView.getAllowAtModule();
		final List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();

		String name = "";

		// The label trims long names: a 12-character name shows its first 10 characters plus
		// "...". A null or empty name leaves the first entry as just "@".
		if (!TextUtils.isEmpty(atUser.userName)) {
			if (atUser.userName.length() > 10)
				name = atUser.userName.substring(0, 10) + "...";
			else
				name = atUser.userName;
		}
		menus.add(new DialogUtils.Menu(1, "@" + name));
		// Ids 1 and 2 are matched in the listener below. The all-members entry built by
		// AtUsersParase has userId -1, so it only ever gets option 1.
		if (atUser.userId > 0 && allowAtModule != AtUsers.Modules.SEAGROUPCHAT) {
			menus.add(new DialogUtils.Menu(2, name + "的个人中心"));
		}

		DialogSingleChoice dlg = DialogSingleChoice.getInstance("请选择", menus,
				-1, new DialogSingleChoice.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(DialogUtils.Menu item) {
						if (item.id == 1) {

							// Appends the full, untrimmed name plus a trailing space.
							// AtUsersParase needs "@name " with that space to highlight
							// positive-id users.
							if (uiReplyBarView.getEditText().isEnabled())
								uiReplyBarView.getEditText().append(
										"@" + atUser.userName + " ");
						} else if (item.id == 2) {
							Intent intent = new Intent();
							// The corporate-club build opens its own detail activity, and the
							// other build opens the standard one. Both read the same extra key.
							if (MainType.getObj().isCorporateClub())
								intent.setClass(context,
										CorpPersonalDetailActivity.class);
							else
								intent.setClass(context,
										PersonalDetailActivity.class);
							intent.putExtra(
									"MOS_PERSONAL_DETAIL_USER_ID",
									atUser.userId);
							context.startActivity(intent);
						}
					}
				});

		// A cast that fails if the context passed to the constructor is not a FragmentActivity.
		dlg.show(((FragmentActivity) context).getSupportFragmentManager(),
				"DialogSingleChoice");

	}

}
