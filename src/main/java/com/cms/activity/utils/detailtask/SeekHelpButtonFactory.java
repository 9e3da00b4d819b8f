/*
 * Builds the action buttons for a help-request detail screen, keyed by action code, from the
 * request's state and the current user's place in it. createButtons first works out the user's
 * role by checking which participant lists of helpInfoImpl hold the current XMPP user id. For a
 * helper, it also swaps the request-wide state for that helper's own state. Helpers then get
 * accept, completion, delay and cancel-request actions, while requesters, leaders and reporters
 * get archive, restart, judging, delay-approval and cancel actions derived from all helpers'
 * states. Edit and the two conversion actions are added last.
 */
package com.cms.activity.utils.detailtask;

import android.content.Context;
import android.text.TextUtils;

import com.cms.activity.community_versign.MainType;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.enums.SeekHelpState;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.XmppManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The role passed in is only a starting value; createButtons replaces it with the role found from
 * list membership at build time.
 */
public class SeekHelpButtonFactory extends ButtonFactory {

    private SeekHelpInfoImpl helpInfoImpl;

    /**
     * Starting role from the caller; createButtons overwrites this field, so a second call starts
     * from the role the first call found.
     */
    private int userRole;

    /**
     * Filled in the constructor, but createButtons reads the user id again into a local of the
     * same name and uses that instead.
     */
    private int iUserId;

    public SeekHelpButtonFactory(Context context, int userRole, SeekHelpInfoImpl helpInfoImpl) {
        super(context);
        this.userRole = userRole;
        this.helpInfoImpl = helpInfoImpl;
        iUserId = XmppManager.getInstance().getUserId();
    }

    @Override
    protected HashMap<Integer, ButtonItem> createButtons() {
        // A LinkedHashMap iterates in first-insertion order; putting an existing key again
        // replaces the item but keeps its original position, which is how later steps relabel or
        // repeat a button without moving it.
        HashMap<Integer, ButtonItem> buttonItems = new LinkedHashMap<Integer, ButtonItem>();

        // A negative starting role yields an empty map before any list is consulted.
        if (userRole < 0) {
            return buttonItems;
        }

        int seekHelpState = helpInfoImpl.getState();
        int iUserId = XmppManager.getInstance().getUserId();

        // Helpers of the request; this list feeds the timeout check, the helper role and state,
        // and every requester-side decision below.
        List<SeekHelpUserInfoImpl> users = helpInfoImpl.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());

        // Set only when the counted finish dates cover the whole helper list; it later hides the
        // requester's cancel button.
        boolean timeout_flag = false;
        //判断根据委付状态以及完成时间是否已经超时
        if (users != null) {
            int timeout_count = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");       //设置日期格式
            Date date;
            Date currentDate = Calendar.getInstance().getTime();

            // Each helper whose finish date parses and lies before now adds one to timeout_count;
            // an empty or unparsable date adds nothing. The loop stops at the current user's own
            // entry, so helpers after it are never counted. Example: three overdue helpers with
            // the current user second gives a count of 2, not 3, so timeout_flag stays false.
            for (SeekHelpUserInfoImpl u : users) {
                try {
                    if (!TextUtils.isEmpty(u.finishdate)) {
                        // A parse failure lands in the catch below and only skips this entry.
                        date = sdf.parse(u.finishdate);
                        if (currentDate.getTime() > date.getTime()) {
                            timeout_count++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // When the current user is a helper, the role becomes helper and the state used
                // for buttons becomes that helper's own askhelpstate instead of the request-wide
                // state.
                if (iUserId == u.getUserid()) {
                    userRole = SeekHelpUserRole.FOR_REQUEST.getValue();
                    seekHelpState = u.askhelpstate;
                    break;
                }

            }

            // With an empty helper list both sides are zero, so timeout_flag becomes true.
            if (timeout_count == users.size()) {
                timeout_flag = true;
            }

        }

        // Role checks run in a fixed order, and a later match overwrites an earlier one: helper,
        // requester, leader, then copier and reporter. A user in both the helper and requester
        // lists ends as requester but keeps the helper state read above.
        List<SeekHelpUserInfoImpl> rusers = helpInfoImpl.getHelpUser(SeekHelpUserRole.REQUEST.getValue());
        if (rusers != null) {
            for (SeekHelpUserInfoImpl u : rusers) {
                if (iUserId == u.getUserid()) {
                    userRole = SeekHelpUserRole.REQUEST.getValue();
                    break;
                }
            }
        }

        List<SeekHelpUserInfoImpl> leaderUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.Leader.getValue());
        if (leaderUsers != null) {
            for (SeekHelpUserInfoImpl u : leaderUsers) {
                if (iUserId == u.getUserid()) {
                    userRole = SeekHelpUserRole.Leader.getValue();
                    break;
                }
            }
        }

        // The copier and reporter checks are skipped while the role is still helper, so a helper
        // who is also copied or reported keeps the helper buttons.
        if (userRole != SeekHelpUserRole.FOR_REQUEST.getValue()) {
            List<SeekHelpUserInfoImpl> leaders = helpInfoImpl.getHelpUser(SeekHelpUserRole.COPIER.getValue());
            if (leaders != null) {
                for (SeekHelpUserInfoImpl u : leaders) {
                    if (u.getUserid() == iUserId) {
                        userRole = SeekHelpUserRole.COPIER.getValue();
                        break;
                    }
                }
            }
        }

        if (userRole != SeekHelpUserRole.FOR_REQUEST.getValue()) {
            List<SeekHelpUserInfoImpl> reports = helpInfoImpl.getHelpUser(SeekHelpUserRole.REPORTOR.getValue());
            if (reports != null) {
                for (SeekHelpUserInfoImpl u : reports) {
                    if (u.getUserid() == iUserId) {
                        userRole = SeekHelpUserRole.REPORTOR.getValue();
                        break;
                    }
                }
            }
        }
        // Helper branch: buttons follow the helper's own state, and a state not listed here adds
        // no state-specific button.
        if (userRole == SeekHelpUserRole.FOR_REQUEST.getValue()) {
            // 受委托人
            if (seekHelpState == SeekHelpState.New.getValue()
                    || seekHelpState == SeekHelpState.Restart.getValue()) {
                buttonItems.put(SeekHelpState.Accept.getValue(), new ButtonItem(SeekHelpState.Accept.getValue(), "接受求助"));
                buttonItems.put(SeekHelpState.NotAccept.getValue(), new ButtonItem(SeekHelpState.NotAccept.getValue(), "不接受求助"));
            } else if (seekHelpState == SeekHelpState.Accept.getValue()) {
                buttonItems.put(SeekHelpState.DutyCompleted.getValue(), new ButtonItem(SeekHelpState.DutyCompleted.getValue(), "标记我已完成"));
                buttonItems.put(SeekHelpState.DutyNotCompleted.getValue(), new ButtonItem(SeekHelpState.DutyNotCompleted.getValue(), "标记我未完成"));
                buttonItems.put(SeekHelpState.Delay.getValue(), new ButtonItem(SeekHelpState.Delay.getValue(), "延期完成"));
            } else if (seekHelpState == SeekHelpState.NotAccept.getValue()) {
                buttonItems.put(SeekHelpState.Accept.getValue(), new ButtonItem(SeekHelpState.Accept.getValue(), "接受求助"));
            } else if (seekHelpState == SeekHelpState.Timeout.getValue()) {
                buttonItems.put(SeekHelpState.DutyCompleted.getValue(), new ButtonItem(SeekHelpState.DutyCompleted.getValue(), "标记我已完成"));
            } else if (seekHelpState == SeekHelpState.Delay.getValue() || seekHelpState == SeekHelpState.notAcceptDelay.getValue()) {
                buttonItems.put(SeekHelpState.DutyCompleted.getValue(), new ButtonItem(SeekHelpState.DutyCompleted.getValue(), "标记我已完成"));
                buttonItems.put(SeekHelpState.DutyNotCompleted.getValue(), new ButtonItem(SeekHelpState.DutyNotCompleted.getValue(), "标记我未完成"));
                buttonItems.put(SeekHelpState.Delay.getValue(), new ButtonItem(SeekHelpState.Delay.getValue(), "延期完成"));
            } else if (seekHelpState == SeekHelpState.acceptDelay.getValue()) {//同意延期
                buttonItems.put(SeekHelpState.DutyNotCompleted.getValue(), new ButtonItem(SeekHelpState.DutyNotCompleted.getValue(), "标记我未完成"));
                buttonItems.put(SeekHelpState.Delay.getValue(), new ButtonItem(SeekHelpState.Delay.getValue(), "延期完成"));
            } else if (seekHelpState == SeekHelpState.AskForCancel.getValue()) { //申请撤销
                buttonItems.put(SeekHelpState.DutyCompleted.getValue(), new ButtonItem(SeekHelpState.DutyCompleted.getValue(), "标记我已完成"));
                buttonItems.put(SeekHelpState.DutyNotCompleted.getValue(), new ButtonItem(SeekHelpState.DutyNotCompleted.getValue(), "标记我未完成"));
                buttonItems.put(SeekHelpState.Delay.getValue(), new ButtonItem(SeekHelpState.Delay.getValue(), "延期完成"));
            }
            //添加申请撤销
            if (seekHelpState == 1
                    || seekHelpState == 10
                    || seekHelpState == 12
                    || seekHelpState == 10
                    || seekHelpState == 11
                    || seekHelpState == 12
                    || seekHelpState == 14
                    || seekHelpState == 15) {
                // This button is stored under Cancel's key, while its item carries AskForCancel's
                // value as the action code.
                buttonItems.put(SeekHelpState.Cancel.getValue(), new ButtonItem(SeekHelpState.AskForCancel.getValue(), "申请撤销"));
            }
        } else if (userRole == SeekHelpUserRole.REQUEST.getValue()
                || userRole == SeekHelpUserRole.REPORTOR.getValue()
                || userRole == SeekHelpUserRole.Leader.getValue()) {
            // 提出求助人
            if (users != null) {
                // 提出求助
                if (userRole == SeekHelpUserRole.REQUEST.getValue() || userRole == SeekHelpUserRole.Leader.getValue() || userRole == SeekHelpUserRole.REPORTOR.getValue()) {
                    // Counts helpers in one of the eight listed end states; isAllDo needs every
                    // helper counted and at least one helper present.
                    int stateCount = 0;
                    boolean isAllDo = false;
                    for (SeekHelpUserInfoImpl seekHelpUserInfoImpl : users) {
                        if (seekHelpUserInfoImpl.askhelpstate == SeekHelpState.NotAccept.getValue()
                                || seekHelpUserInfoImpl.askhelpstate == SeekHelpState.DutyCompleted.getValue()
                                || seekHelpUserInfoImpl.askhelpstate == SeekHelpState.DutyNotCompleted.getValue()
                                || seekHelpUserInfoImpl.askhelpstate == SeekHelpState.Completed.getValue()
                                || seekHelpUserInfoImpl.askhelpstate == SeekHelpState.NotCompleted.getValue()
                                || seekHelpUserInfoImpl.askhelpstate == SeekHelpState.Timeout.getValue()
                                || seekHelpUserInfoImpl.askhelpstate == SeekHelpState.Cancel.getValue()
                                || seekHelpUserInfoImpl.askhelpstate == SeekHelpState.unAcceptTimeOut.getValue()) {
                            stateCount++;
                        }
                    }
                    if (stateCount >= users.size() && users.size() > 0) {
                        isAllDo = true;
                    }

                    if (isAllDo) {
                        // When all helpers are settled and isClose is 0, requesters and leaders
                        // get the archive button and building continues; reporters get nothing
                        // here.
                        if (helpInfoImpl.getIsClose() == 0) {
                            if (userRole == SeekHelpUserRole.REQUEST.getValue() || userRole == SeekHelpUserRole.Leader.getValue()) {
                                buttonItems.put(SeekHelpState.Close.getValue(), new ButtonItem(SeekHelpState.Close.getValue(), "归档"));
                            }
                        } else if (helpInfoImpl.getIsClose() == 1) {
                            // With isClose 1, a requester gets unarchive plus the two conversion
                            // actions.
                            if (userRole == SeekHelpUserRole.REQUEST.getValue()) {
                                buttonItems.put(SeekHelpState.unClose.getValue(), new ButtonItem(SeekHelpState.unClose.getValue(), "取消归档"));
                                buttonItems.put(103, new ButtonItem(103, "求助转任务"));
                                buttonItems.put(104, new ButtonItem(104, "求助转请示"));
                            }
                            if (userRole == SeekHelpUserRole.Leader.getValue()) {
                                buttonItems.put(103, new ButtonItem(103, "求助转任务"));
                                buttonItems.put(104, new ButtonItem(104, "求助转请示"));
                            }
                            // Returning here skips the edit button and the trailing puts; a
                            // reporter reaches this point with an empty map.
                            return buttonItems;
                        }
                    }
                }

                boolean showResetButton = false;
                boolean userIsOperate = false;
                boolean isCanAdminFinish = false;
                boolean isCanAdminNotFinish = false;
                boolean isCanDelay = false;
                boolean isduty = false;
                // One pass over the helpers sets the flags. userIsOperate is set if any helper has
                // left New/Restart, showResetButton if such a helper is also not NotAccept, and
                // each other flag when a helper-role entry is in the matching state.
                for (SeekHelpUserInfoImpl seekHelpUserInfoImpl : users) {
                    if (seekHelpUserInfoImpl.askhelpstate != SeekHelpState.New.getValue() && seekHelpUserInfoImpl.askhelpstate != SeekHelpState.Restart.getValue()) {
                        userIsOperate = true;
                        if (seekHelpUserInfoImpl.askhelpstate != SeekHelpState.NotAccept.getValue()
                                && seekHelpUserInfoImpl.askhelpstate != SeekHelpState.Restart.getValue()) {
                            showResetButton = true;
                        }
                    }
                    // The per-entry getUserrole test means an entry whose own role field is not
                    // helper never sets these flags.
                    if (seekHelpUserInfoImpl.getUserrole() == SeekHelpUserRole.FOR_REQUEST.getValue()
                            && (seekHelpUserInfoImpl.askhelpstate == SeekHelpState.DutyCompleted.getValue() || seekHelpUserInfoImpl.askhelpstate == SeekHelpState.DutyNotCompleted
                            .getValue())) {
                        isduty = true;
                    }
                    if (seekHelpUserInfoImpl.getUserrole() == SeekHelpUserRole.FOR_REQUEST.getValue() && seekHelpUserInfoImpl.askhelpstate == SeekHelpState.Completed.getValue()) {
                        isCanAdminFinish = true;
                    }
                    if (seekHelpUserInfoImpl.getUserrole() == SeekHelpUserRole.FOR_REQUEST.getValue() && seekHelpUserInfoImpl.askhelpstate == SeekHelpState.NotCompleted.getValue()) {
                        isCanAdminNotFinish = true;
                    }
                    if (seekHelpUserInfoImpl.getUserrole() == SeekHelpUserRole.FOR_REQUEST.getValue() && seekHelpUserInfoImpl.askhelpstate == SeekHelpState.Delay.getValue()) {
                        isCanDelay = true;
                    }
                }

                if (userIsOperate) {
                    buttonItems.put(SeekHelpState.Restart.getValue(), new ButtonItem(SeekHelpState.Restart.getValue(), "重 启"));
                }

                //判断该否能延期
                if (isCanDelay && rusers != null) {
                    // Delay approval is offered only with exactly one helper and a non-null
                    // requester list; with two helpers, one asking for a delay, no approve/reject
                    // pair appears.
                    if (users.size() == 1) {
                        buttonItems.put(SeekHelpState.acceptDelay.getValue(), new ButtonItem(SeekHelpState.acceptDelay.getValue(), "同意延期"));
                        buttonItems.put(SeekHelpState.notAcceptDelay.getValue(), new ButtonItem(SeekHelpState.notAcceptDelay.getValue(), "不同意延期"));
                    }
                }

                // Judging buttons need a helper past New, Restart and NotAccept. The Completed and
                // NotCompleted keys are shared, so when isduty and a single-judged flag both hold,
                // the later put replaces the same item instead of adding a second button.
                if (showResetButton) {
                    if (isduty) {
                        buttonItems.put(SeekHelpState.Completed.getValue(), new ButtonItem(SeekHelpState.Completed.getValue(), "认定完成"));
                        buttonItems.put(SeekHelpState.NotCompleted.getValue(), new ButtonItem(SeekHelpState.NotCompleted.getValue(), "认定未完成"));
                    }
                    if (isCanAdminFinish) {
                        buttonItems.put(SeekHelpState.NotCompleted.getValue(), new ButtonItem(SeekHelpState.NotCompleted.getValue(), "认定未完成"));
                    }
                    if (isCanAdminNotFinish) {
                        buttonItems.put(SeekHelpState.Completed.getValue(), new ButtonItem(SeekHelpState.Completed.getValue(), "认定完成"));
                    }
                }

                //添加撤销
                if (seekHelpState == 0
                        || seekHelpState == 1
                        || seekHelpState == 9
                        || seekHelpState == 10
                        || seekHelpState == 11
                        || seekHelpState == 12
                        || seekHelpState == 13
                        || seekHelpState == 14
                        || seekHelpState == 15) {
                    // Cancel also needs a non-empty state text other than the cancelled label, and
                    // not every helper overdue; an empty helper list sets timeout_flag and so
                    // hides it.
                    if (!TextUtils.isEmpty(helpInfoImpl.getStatetext()) && !helpInfoImpl.getStatetext().equals("已撤销") && timeout_flag == false) {
                        buttonItems.put(SeekHelpState.Cancel.getValue(), new ButtonItem(SeekHelpState.Cancel.getValue(), "撤销"));
                    }

                }
            }
        }

        if (userRole == SeekHelpUserRole.REQUEST.getValue()
                || userRole == SeekHelpUserRole.REPORTOR.getValue()
                || userRole == SeekHelpUserRole.Leader.getValue()) {
            // Edit button for requester, reporter and leader; under a personal community the next
            // put relabels key 102 in place.
            buttonItems.put(102, new ButtonItem(102, "修改求助"));
            if (MainType.getObj().isPersonalCommmunity())
                buttonItems.put(102, new ButtonItem(102, "修改交流"));
        }
        // Added for every role that reaches here, including helpers and copiers; a copier, or any
        // unmatched non-negative role, ends with just these two.
        buttonItems.put(103, new ButtonItem(103, "求助转任务"));
        buttonItems.put(104, new ButtonItem(104, "求助转请示"));

        return buttonItems;
    }
}
