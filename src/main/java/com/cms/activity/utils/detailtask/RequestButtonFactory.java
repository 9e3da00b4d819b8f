/*
 * Builds the ordered set of action buttons for a request's detail screen, keyed by action code,
 * from the viewer's role, the current request state and the request's participant lists. The
 * constructor captures the state, the role, the request and the logged-in user id. createButtons
 * first resolves the viewer's effective role from membership in the request's user lists. It then
 * adds buttons for that role and state, runs an archive and restart pass for the requester, and
 * finally adds the edit and conversion buttons. Codes 102, 103 and 104 are fixed literals used
 * next to RequestState values.
 */
package com.cms.activity.utils.detailtask;

import android.content.Context;

import com.cms.activity.fragment.AskCommon;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.RequestState;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 请示操作按钮工厂
 */
public class RequestButtonFactory extends ButtonFactory {
	private RequestInfoImpl requestInfo;
	/**
	 * Starts as the role passed in, but createButtons overwrites it with the resolved role, so a
	 * second call starts from the resolved value.
	 */
	private int userRole;
	private int requestState;

	/**
	 * The logged-in user's id, read once at construction; every membership check in createButtons
	 * compares against it.
	 */
	private int iUserId;
	private AskCommon.RequestIntentParam paramIntent = null;

	public RequestButtonFactory(Context context, int requestState,
			int userRole, RequestInfoImpl item,
			AskCommon.RequestIntentParam paramIntent) {
		super(context);
		this.requestState = requestState;
		this.userRole = userRole;
		this.requestInfo = item;
		this.paramIntent = paramIntent;
		iUserId = XmppManager.getInstance().getUserId();
	}

	/**
	 * Linear scan that returns false for a null or empty list and stops at the first matching user
	 * id.
	 */
	private boolean isInUserList(List<RequestUserInfoImpl> list, int userId) {
		boolean f = false;
		if (list != null) {
			for (RequestUserInfoImpl user : list) {
				if (user.getUserId() == userId) {
					f = true;
					break;
				}
			}
		}
		return f;
	}

	@Override
	protected HashMap<Integer, ButtonItem> createButtons() {
		// LinkedHashMap keeps insertion order, so the order of put calls is the display order;
		// putting an existing key replaces the item but keeps its original position.
		HashMap<Integer, ButtonItem> buttonItems = new LinkedHashMap<Integer, ButtonItem>();

		// A non-positive role means the viewer holds no participant role. Only a viewer listed
		// among the alert users gets the two conversion buttons; anyone else gets an empty map. A
		// repeated alert entry just re-puts the same two keys.
		if (userRole <= 0) {
			List<RequestAlertUserInfoImpl> alerts = requestInfo.getAlertUsers();
			if (alerts != null && alerts.size() > 0) {
				for (RequestAlertUserInfoImpl userInfo : alerts) {
					if (userInfo.getUserId() == iUserId) {
						buttonItems.put(103, new ButtonItem(103, "请示转任务"));
						buttonItems.put(104, new ButtonItem(104, "请示转求助"));
					}
				}
			}
		} else {

			// getUsers() maps a role value to its user list; a list may be null when the role has
			// no members, which isInUserList tolerates.
			List<RequestUserInfoImpl> beiRequestUsers = requestInfo.getUsers()
					.get(RequestUserRole.BEIREQUESTUSER.getValue());
			List<RequestUserInfoImpl> gtBeiRequestUsers = requestInfo.getUsers()
					.get(RequestUserRole.JOINEQUESTUSER.getValue());
			boolean isBeiQingshiRen = isInUserList(beiRequestUsers, iUserId);
			boolean isGtBeiQingshiRen = isInUserList(gtBeiRequestUsers, iUserId);
			// Membership in the assignee list wins over the passed role. Otherwise report and
			// info-copy roles are kept, and any other value, Leader_USER included, becomes
			// REQUESTUSER.
			if (isBeiQingshiRen) {
				userRole = RequestUserRole.BEIREQUESTUSER.getValue();
			} else {
				// 判断我是否是报告人
				if (userRole == RequestUserRole.REPORTEQUESTUSER.getValue()) {
					userRole = RequestUserRole.REPORTEQUESTUSER.getValue();
					// 判断我是否是知会人
				} else if (userRole == RequestUserRole.INFOCOPYEQUESTUSER
						.getValue()) {
					userRole = RequestUserRole.INFOCOPYEQUESTUSER.getValue();
				}
				// 其余视为请示人
				else {
					userRole = RequestUserRole.REQUESTUSER.getValue();
				}
			}
			// Co-assignee membership is checked last and overrides everything, so a user in both
			// lists resolves to JOINEQUESTUSER and gets only the conversion buttons.
			if (isGtBeiQingshiRen) {
				userRole = RequestUserRole.JOINEQUESTUSER.getValue();
			}

			// New or restart gives accept and decline, and Accept gives mark done, mark not done
			// and pause. NotAccept offers accept again, Pause gives done and not done, and Timeout
			// gives done only. DutyCompleted and NotCompleted add nothing.
			if (userRole == RequestUserRole.BEIREQUESTUSER.getValue()) {// 被请示人
				if (requestState == RequestState.New.getValue()
						|| requestState == RequestState.restart.getValue()) {
					buttonItems.put(RequestState.Accept.getValue(),
							new ButtonItem(RequestState.Accept.getValue(),
									"接受请示"));
					buttonItems.put(RequestState.NotAccept.getValue(),
							new ButtonItem(RequestState.NotAccept.getValue(),
									"不接受请示"));
				} else if (requestState == RequestState.Accept.getValue()) {

					buttonItems.put(RequestState.DutyCompleted.getValue(),
							new ButtonItem(RequestState.DutyCompleted
									.getValue(), "标记我已完成"));
					buttonItems.put(RequestState.DutyNotCompleted.getValue(),
							new ButtonItem(RequestState.DutyNotCompleted
									.getValue(), "标记我未完成"));
					buttonItems.put(RequestState.Pause.getValue(),
							new ButtonItem(RequestState.Pause.getValue(),
									"暂停请示"));
				} else if (requestState == RequestState.NotAccept.getValue()) {
					buttonItems.put(RequestState.Accept.getValue(),
							new ButtonItem(RequestState.Accept.getValue(),
									"接受请示"));
				} else if (requestState == RequestState.DutyCompleted.getValue()
						|| requestState == RequestState.NotCompleted.getValue()) {

				} else if (requestState == RequestState.Pause.getValue()) {

					buttonItems
							.put(RequestState.DutyCompleted.getValue(),
									new ButtonItem(RequestState.DutyCompleted
											.getValue(), "标记我已完成"));
					buttonItems.put(RequestState.DutyNotCompleted.getValue(),
							new ButtonItem(RequestState.DutyNotCompleted
									.getValue(), "我未完成"));
				} else if (requestState == RequestState.Timeout.getValue()) {
					buttonItems
							.put(RequestState.DutyCompleted.getValue(),
									new ButtonItem(RequestState.DutyCompleted
											.getValue(), "标记我已完成"));
				}

			} else if (userRole == RequestUserRole.REQUESTUSER.getValue()
					|| userRole == RequestUserRole.REPORTEQUESTUSER.getValue() || userRole == RequestUserRole.Leader_USER
                    .getValue()) {// 请示人
				// Restart is offered to requester and report users in any of these finished or
				// rejected states, and it comes first in the map.
				if (requestState == RequestState.NotAccept.getValue()
						|| requestState == RequestState.NotAccept.getValue()
						|| requestState == RequestState.Cancel.getValue()
						|| requestState == RequestState.DutyNotCompleted
								.getValue()
						|| requestState == RequestState.DutyCompleted
								.getValue()
						|| requestState == RequestState.Completed.getValue()
						|| requestState == RequestState.NotCompleted.getValue()
						|| requestState == RequestState.Timeout.getValue()
						|| requestState == RequestState.noAcceptTimeout
						.getValue()) {
					buttonItems.put(RequestState.restart.getValue(),
							new ButtonItem(RequestState.restart.getValue(),
									"重启"));
				}
				// Cancel is only ever added for REQUESTUSER; report users skip the cancel branches
				// but still reach the completion branches below. Example: a requester in
				// DutyCompleted gets restart, then confirm complete, then confirm incomplete, in
				// that order.
				if (requestState == RequestState.New.getValue()
						&& userRole == RequestUserRole.REQUESTUSER.getValue()) {
					buttonItems.put(RequestState.Cancel.getValue(),
							new ButtonItem(RequestState.Cancel.getValue(),
									"撤销请示"));
				} else if (requestState == RequestState.restart.getValue()
						&& userRole == RequestUserRole.REQUESTUSER.getValue()) {
					buttonItems.put(RequestState.Cancel.getValue(),
							new ButtonItem(RequestState.Cancel.getValue(),
									"撤销请示"));
				} else if (requestState == RequestState.Accept.getValue()
						&& userRole == RequestUserRole.REQUESTUSER.getValue()) {
					buttonItems.put(RequestState.Completed.getValue(),
							new ButtonItem(RequestState.Completed.getValue(),
									"认定完成"));

					buttonItems.put(RequestState.Cancel.getValue(),
							new ButtonItem(RequestState.Cancel.getValue(),
									"撤销请示"));
				} else if (requestState == RequestState.NotAccept.getValue()
						&& userRole == RequestUserRole.REQUESTUSER.getValue()) {
					buttonItems.put(RequestState.Cancel.getValue(),
							new ButtonItem(RequestState.Cancel.getValue(),
									"撤销请示"));
				} else if (requestState == RequestState.DutyCompleted.getValue()) {
					buttonItems.put(RequestState.Completed.getValue(),
							new ButtonItem(RequestState.Completed.getValue(),
									"认定完成"));
					buttonItems.put(RequestState.NotCompleted.getValue(),
							new ButtonItem(RequestState.NotCompleted.getValue(),
									"认定未完成"));
				} else if (requestState == RequestState.DutyNotCompleted
						.getValue()) {
					buttonItems.put(RequestState.Completed.getValue(),
							new ButtonItem(RequestState.Completed.getValue(),
									"认定完成"));
					buttonItems.put(RequestState.NotCompleted.getValue(),
							new ButtonItem(RequestState.NotCompleted.getValue(),
									"认定未完成"));
				} else if (requestState == RequestState.NotCompleted.getValue()) {
					buttonItems.put(RequestState.Completed.getValue(),
							new ButtonItem(RequestState.Completed.getValue(),
									"认定完成"));
				} else if (requestState == RequestState.Completed.getValue()) {
					buttonItems.put(RequestState.NotCompleted.getValue(),
							new ButtonItem(RequestState.NotCompleted.getValue(),
									"认定未完成"));
				} else if (requestState == RequestState.Pause.getValue()
						&& userRole == RequestUserRole.REQUESTUSER.getValue()) {
					buttonItems.put(RequestState.Cancel.getValue(),
							new ButtonItem(RequestState.Cancel.getValue(),
									"撤销请示"));
				} else if (requestState == RequestState.Timeout.getValue()) {
					buttonItems.put(RequestState.Completed.getValue(),
							new ButtonItem(RequestState.Completed.getValue(),
									"认定完成"));
					buttonItems.put(RequestState.NotCompleted.getValue(),
							new ButtonItem(RequestState.NotCompleted.getValue(),
									"认定未完成"));
				}
			} else if (userRole == RequestUserRole.JOINEQUESTUSER.getValue()) {// 共同被请示人

			}

			// Requester-only pass over participant statuses. count tallies assignees and
			// co-assignees with a status from 2 to 8, and restart_count tallies those with status
			// 4. Both are compared against the total number of assignees plus co-assignees.
			if (userRole == RequestUserRole.REQUESTUSER.getValue()) {
				int count = 0;
				int restart_count = 0;
				boolean flag = false;
				for (RequestUserInfoImpl user : beiRequestUsers) {
					if (user.getUserStatus() == 2 || user.getUserStatus() == 3
							|| user.getUserStatus() == 4
							|| user.getUserStatus() == 5
							|| user.getUserStatus() == 6
							|| user.getUserStatus() == 7
							|| user.getUserStatus() == 8) {
						++count;
					}
					if (user.getUserStatus() == 4) {
						++restart_count;
					}
				}
				// Unlike the assignee list, the co-assignee list is null-checked before iterating.
				if (gtBeiRequestUsers != null && gtBeiRequestUsers.size() > 0) {
					for (RequestUserInfoImpl user : gtBeiRequestUsers) {
						if (user.getUserStatus() == 2
								|| user.getUserStatus() == 3
								|| user.getUserStatus() == 4
								|| user.getUserStatus() == 5
								|| user.getUserStatus() == 6
								|| user.getUserStatus() == 7
								|| user.getUserStatus() == 8) {
							++count;
						}
						if (user.getUserStatus() == 4) {
							++restart_count;
						}
					}
				}
				// This block compares the constructor's requestState with the stored
				// requestInfo.getState(); the two are separate values.
				if (requestState != RequestState.New.getValue()) {
					int gtlen = 0;
					if (gtBeiRequestUsers != null) {
						gtlen = gtBeiRequestUsers.size();
					}
					// Example: two assignees with statuses 2 and 5 and one co-assignee with status
					// 3 give count 3 ≥ 2 + 1, so flag is set unless the stored state is Accept.
					if (count >= (beiRequestUsers.size() + gtlen)
							&& requestInfo.getState() != RequestState.Accept.getValue()) {
						flag = true;
					}
					if (flag) {
						// When the request is not archived, archive is added unless the state is
						// restart. When it is archived, all earlier buttons are dropped and the
						// early return leaves only unarchive and the conversions, so edit is never
						// offered.
						if (requestInfo.isclose == 0
								&& requestState != RequestState.restart
										.getValue()) {
							buttonItems.put(RequestState.Close.getValue(),
									new ButtonItem(RequestState.Close
											.getValue(), "归档"));
						} else if (requestInfo.isclose == 1) {
							buttonItems.clear();
							if (userRole != RequestUserRole.REPORTEQUESTUSER
									.getValue()) {
								buttonItems
										.put(RequestState.unClose.getValue(),
												new ButtonItem(RequestState.unClose
														.getValue(),
														"取消归档"));
							}
							buttonItems.put(103, new ButtonItem(103, "请示转任务"));
							buttonItems.put(104, new ButtonItem(104, "请示转求助"));
							return buttonItems;
						}
					}
					// Restart needs every assignee and co-assignee at status 4; for example two
					// assignees, no co-assignees and both at status 4 give 2 ≥ 2. An earlier
					// restart button under the same key is replaced.
					if (restart_count >= (beiRequestUsers.size() + gtlen)) {
						buttonItems.put(RequestState.restart.getValue(),
								new ButtonItem(RequestState.restart.getValue(),
										"重启"));
					}
				}
			}

			// Edit is offered to requester and report users unless the stored state is Timeout.
			// The two conversion buttons are then appended for every resolved role, info-copy
			// users included.
			if ((userRole == RequestUserRole.REQUESTUSER.getValue()
					|| userRole == RequestUserRole.REPORTEQUESTUSER.getValue() || userRole == RequestUserRole.Leader_USER
					.getValue())
					&& RequestState.Timeout.getValue() != requestInfo
							.getState()) {
				buttonItems.put(102, new ButtonItem(102, "修改请示"));
			}
			buttonItems.put(103, new ButtonItem(103, "请示转任务"));
			buttonItems.put(104, new ButtonItem(104, "请示转求助"));
		}
		return buttonItems;
	}
}
