/*
 * Feeds an expandable list with organisation groups as parent rows and their members as child
 * rows. The data comes from two index-aligned lists that updateListView replaces together, where
 * entry i of mPersonList holds the members of group i. Group rows show the group name with online
 * and total counts, and pass add, edit and delete clicks to an optional OnGroupEditClickListener.
 * Child rows show the avatar, name, role, sex, a call button and a chat button, and the shared
 * listeners find the person again from position tags. A click on a row's more button records it as
 * the single open row, runs GetUserLevelTask to cache a level in mLevels and refreshes, and the
 * next bind picks which operation buttons to show from the sign of that level.
 */
package com.cms.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.activity.RequestActivity;
import com.cms.activity.WorkTaskActivity;
import com.cms.activity.activity_daily.DailyAndPlanOtherActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.base.UserUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.GroupInfoImpl;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 组织机构的适配类
 * 
 */
public class GroupAdapter extends BaseExpandableListAdapter {

    /**
     * Group rows, index-aligned with mPersonList; updateListView replaces both lists in one call
     * so they stay aligned.
     */
    private final List<GroupInfoImpl> mGroupList = new ArrayList<GroupInfoImpl>();
    /**
     * One member list per group. getChildrenCount, fillGroupView and getChild index it by group
     * position, so it needs at least as many entries as mGroupList, or those calls throw
     * IndexOutOfBoundsException.
     */
    private final List<List<PersonInfo>> mPersonList = new ArrayList<List<PersonInfo>>();
    private final Context mContext;
    /**
     * Width and height passed in each ImageFetcherParam when an avatar is loaded.
     */
    private final int imageWidth;
    private final int imageHeight;
    /**
     * One instance serves every child row's call button; it reads the row's positions from tags on
     * the clicked view, so no per-row listener is created.
     */
    private final OnCallPhoneListener onCallPhoneListener = new OnCallPhoneListener();
    /**
     * Shared by every chat button in the same way as onCallPhoneListener, using the same position
     * tags.
     */
    private final OnChatClickListener onChatClickListener = new OnChatClickListener();
    private ImageFetcher imageFetcher = null;
    private Drawable defaultAvator = null;
    /**
     * Logged-in user id, read once at construction; fillChildView compares each person with it to
     * decide whether the operations area is set up.
     */
    private final int iSelfId;
    /**
     * Child position of the single open row, or -1 when none is open; it only identifies a row
     * together with gPosition, because child positions repeat across groups.
     */
    private int openPosition = -1;
    /**
     * Group position of the open row, or -1 when none is open.
     */
    private int gPosition = -1;
    private NotifyManager notifyManager;
    private OnGroupEditClickListener onGroupEditClickListener;
    /**
     * Taken from MainType.getObj(); fillChildView checks isCorporateClub and isCorporateClubYiSuo
     * to decide whether the call button depends on mobilePhoneIsPublic.
     */
    MainType mainType;
    /**
     * @param context
     * @param imageWidth
     * @param imageHeight
     */
    public GroupAdapter(FragmentActivity context, int imageWidth,
            int imageHeight) {
        super();
        this.iSelfId = XmppManager.getInstance().getUserId();
        this.mContext = context;
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        // Shown directly when a person has no avatar URL, and passed to loadImage as the
        // placeholder when there is one.
        defaultAvator = context.getResources().getDrawable(
                R.drawable.sex_man_default);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.notifyManager = NotifyManager.getInstance(context);
        this.mainType = MainType.getObj();
    }

    /**
     * Square avatars: for example, imageSize 80 gives an imageWidth of 80 and an imageHeight of
     * 80.
     */
    public GroupAdapter(FragmentActivity context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    public OnGroupEditClickListener getOnGroupEditClickListener() {
        return onGroupEditClickListener;
    }

    public void setOnGroupEditClickListener(
            OnGroupEditClickListener onGroupEditClickListener) {
        this.onGroupEditClickListener = onGroupEditClickListener;
    }

    /**
     * addAll copies the element references into the adapter's own lists, so later changes to the
     * passed lists do not reach the adapter. The list is not notified here, so the caller has to
     * call notifyDataSetChanged for the view to redraw.
     */
    public void updateListView(List<GroupInfoImpl> groups,
            List<List<PersonInfo>> persons) {
        this.mGroupList.clear();
        this.mPersonList.clear();
        this.mGroupList.addAll(groups);
        this.mPersonList.addAll(persons);
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mPersonList.get(groupPosition).size();
    }

    @Override
    public GroupInfoImpl getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public PersonInfo getChild(int groupPosition, int childPosition) {
        return mPersonList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from the data rather than from positions, which is what hasStableIds returning
        // true declares.
        return mGroupList.get(groupPosition).getGroupId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the person's user id, so the same person listed in two groups has the
        // same child id in both.
        return mPersonList.get(groupPosition).get(childPosition).getUserId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is offered; a reused view is refilled in place, so
        // fillGroupView must set everything it shows on each call.
        if (convertView == null) {
            convertView = getGroupView(groupPosition);
        }
        fillGroupView(convertView, groupPosition, isExpanded);
        return convertView;
    }

    /**
     * 创建分组条目
     *
     * @param groupPosition
     * @return
     */
    private View getGroupView(int groupPosition) {
        // Inflated with no parent, so the list supplies the layout params when it adds the row.
        View view = View.inflate(mContext, R.layout.organization_group, null);
        return view;
    }

    /**
     * 填充组条目的内容并绑定监听事件
     *
     * @param view
     * @param groupPosition
     * @param isExpanded
     */
    private void fillGroupView(final View view, final int groupPosition,
            boolean isExpanded) {
        TextView textView = (TextView) view.findViewById(R.id.groupTitle);
        ImageView ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
        // Listeners are rebound on every fill because a recycled view may have shown another
        // group, and the closures capture the current position.
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGroupEditClickListener != null) {
                    onGroupEditClickListener.onDeleteClick(view, groupPosition);
                }
            }
        });
        ImageView ivEditGroup = (ImageView) view.findViewById(R.id.ivEditGroup);
        ivEditGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGroupEditClickListener != null) {
                    onGroupEditClickListener.onEditClick(view, groupPosition);
                }
            }
        });
        ImageView ivAdd = (ImageView) view.findViewById(R.id.ivAdd);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGroupEditClickListener != null) {
                    onGroupEditClickListener.onAddClick(view, groupPosition);
                }
            }
        });
        // For example, a group "Sales" with 5 members, 2 of them with online equal to 1, shows
        // "Sales(2/5)".
        String groupName = getGroup(groupPosition).getGroupName();
        int persons = mPersonList.get(groupPosition).size();
        int onlines = getOnlineCount(groupPosition);
        textView.setText(String.format("%s(%s/%s)", groupName, onlines,
                persons));
        Drawable expendIcon;
        // The arrow points down when the group is expanded and right when it is collapsed.
        if (isExpanded) {
            expendIcon = mContext.getResources().getDrawable(
                    R.drawable.abc_list_item_arrow_down);
        }else{
            expendIcon = mContext.getResources().getDrawable(
                   R.drawable.abc_list_item_arrow_right);
        }
        // setCompoundDrawables draws nothing sensible without bounds, so the bounds are set to the
        // drawable's intrinsic size first.
        expendIcon.setBounds(0, 0, expendIcon.getIntrinsicWidth(),
                expendIcon.getIntrinsicHeight());
        textView.setCompoundDrawables(expendIcon, null, null, null);
    }

    /**
     * 获取某组在线的人数
     *
     * @param groupPosition
     *            组位置
     * @return
     */
    private int getOnlineCount(int groupPosition) {
        int count = 0;
        List<PersonInfo> persons = mPersonList.get(groupPosition);
        for (PersonInfo person : persons) {
            // Only the value 1 counts as online; 0 or any other value counts as offline.
            if (person.getOnline() == 1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A PersonHolder exists only on views inflated here; recycled views still carry theirs
            // as the tag, and fillChildView relies on that tag.
            convertView = getChildView(groupPosition, childPosition);
        }
        fillChildView(convertView, groupPosition, childPosition);

        return convertView;
    }

    /**
     * 创建子条目
     *
     * @param groupPosition
     * @param childPosition
     * @return
     */
    private View getChildView(int groupPosition, int childPosition) {

        // Looks up each subview once and keeps it in a holder attached as the view's tag, so
        // fillChildView avoids repeated findViewById calls.
        View view = View.inflate(mContext,
                R.layout.organization_listview_personal, null);
        PersonHolder holder = new PersonHolder();
        holder.iv_person_avator = (ImageView) view
                .findViewById(R.id.iv_person_avator);
        holder.tv_person_name = (TextView) view
                .findViewById(R.id.tv_person_name);
        holder.tv_person_role = (TextView) view
                .findViewById(R.id.tv_person_role);
        holder.btn_telephone = (Button) view.findViewById(R.id.btn_telephone);
        holder.btn_message = (Button) view.findViewById(R.id.btn_message);
        // The shared listeners are attached once, at creation; the per-bind data reaches them
        // through the position tags set in fillChildView.
        holder.btn_telephone.setOnClickListener(onCallPhoneListener);
        holder.btn_message.setOnClickListener(onChatClickListener);
        holder.iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        holder.open_moreoperate_btn = (ImageView) view
                .findViewById(R.id.open_moreoperate_btn);
        holder.child_person_open_btn = (TextView) view
                .findViewById(R.id.child_person_open_btn);
        holder.person_container_rl = (RelativeLayout) view
                .findViewById(R.id.person_container_rl);
        holder.child_person_container_rl = (RelativeLayout) view
                .findViewById(R.id.child_person_container_rl);
        holder.org_operate_btn_rl = (RelativeLayout) view
                .findViewById(R.id.org_operate_btn_rl);
        holder.org_worktask_btn = (TextView) view
                .findViewById(R.id.org_worktask_btn);
        holder.org_request_btn = (TextView) view
                .findViewById(R.id.org_request_btn);
        holder.org_dailyplan_btn = (TextView) view
                .findViewById(R.id.org_dailyplan_btn);
        holder.no_operater_btn_tv = (TextView) view
                .findViewById(R.id.no_operater_btn_tv);
        holder.ivShareSelect = (ImageView) view
                .findViewById(R.id.ivShareSelect);
        view.setTag(holder);
        return view;
    }

    /**
     * 填充条目的内容并绑定事件
     *
     * @param view
     * @param groupPosition
     * @param childPosition
     */
    private void fillChildView(View view, final int groupPosition,
            final int childPosition) {
        PersonHolder holder = (PersonHolder) view.getTag();
        // Resets every area and button to a base state first, because a recycled view may still
        // show another person's open buttons.
        holder.person_container_rl.setVisibility(View.VISIBLE);
        holder.person_container_rl
                .setBackgroundResource(R.drawable.selector_common_item_clicked_bg);
        holder.child_person_container_rl.setVisibility(View.GONE);
        holder.org_operate_btn_rl.setVisibility(View.GONE);
        holder.open_moreoperate_btn.setVisibility(View.GONE);
        holder.no_operater_btn_tv.setVisibility(View.GONE);
        holder.org_worktask_btn.setVisibility(View.GONE);
        holder.org_request_btn.setVisibility(View.GONE);
        holder.org_dailyplan_btn.setVisibility(View.GONE);
        holder.ivShareSelect.setVisibility(View.GONE);
        final PersonInfo info = getChild(groupPosition, childPosition);
        holder.tv_person_name.setText(info.getUserName());
        holder.tv_person_role.setText(info.getRoleName());
        // Tags keyed by string resource ids hold the row's group and child positions;
        // OnCallPhoneListener and OnChatClickListener read them back to fetch the PersonInfo.
        holder.btn_telephone.setTag(R.string.GROUP_POSITION, groupPosition);
        holder.btn_telephone.setTag(R.string.CHILD_POSITION, childPosition);
        holder.btn_message.setTag(R.string.GROUP_POSITION, groupPosition);
        holder.btn_message.setTag(R.string.CHILD_POSITION, childPosition);
        holder.child_person_container_rl.setVisibility(View.GONE);
        // The call button is enabled when either the mobile or the telephone field is non-empty;
        // one of the two is enough.
        holder.btn_telephone.setEnabled(false);
        if (info.getMobile() != null && !info.getMobile().isEmpty()) {
            holder.btn_telephone.setEnabled(true);
        }
        if (info.getTelephone() != null
                && !info.getTelephone().isEmpty()) {
            holder.btn_telephone.setEnabled(true);
        }
        holder.btn_telephone.setVisibility(View.VISIBLE);
        holder.btn_message.setVisibility(View.VISIBLE);
        // On the user's own row, call and chat are hidden. For the two corporate club types, the
        // call button appears only when mobilePhoneIsPublic equals "1". Other rows keep both
        // buttons visible.
        int myId = XmppManager.getInstance().getUserId();
        if (myId == info.getUserId()) {
            holder.btn_telephone.setVisibility(View.GONE);
            holder.btn_message.setVisibility(View.GONE);
        } else if (this.mainType.isCorporateClub()||this.mainType.isCorporateClubYiSuo()) {
            holder.btn_telephone.setVisibility(View.GONE);
            if (info.mobilePhoneIsPublic != null && info.mobilePhoneIsPublic.equals("1")) {
                holder.btn_telephone.setVisibility(View.VISIBLE);
            }
        }
        String imageUrl = info.getAvator();
        // A blank or whitespace-only URL gets the default avatar at once instead of a fetch.
        if (imageUrl != null && !imageUrl.trim().equals("")) {
            ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(imageWidth,
                    imageHeight, info.getAvator(),
                    ImageFetcherFectory.HTTP_BASE, (info.getOnline() == 0));
            imageFetcher.loadImage(data, holder.iv_person_avator, defaultAvator);
        } else {
            holder.iv_person_avator.setImageDrawable(defaultAvator);
        }
        // Cleared first so that a recycled view loses the previous person's icon; sex values other
        // than 1 and 2 leave the icon empty.
        holder.iv_sex.setImageResource(0);
        if (info.getSex() == 1) {
            holder.iv_sex.setImageResource(R.drawable.nan);
        } else if (info.getSex() == 2) {
            holder.iv_sex.setImageResource(R.drawable.nv);
        }
        // The operations area is set up only for other users; the user's own row keeps everything
        // the reset above hid.
        if (info.getUserId() != iSelfId) {
            holder.open_moreoperate_btn.setVisibility(View.GONE);
            // Both positions must match. For example, openPosition 3 with gPosition 0 opens child
            // 3 of group 0 and not child 3 of group 1.
            boolean positionOpened = (openPosition == childPosition && gPosition == groupPosition) ? true:false;
            holder.org_operate_btn_rl
                    .setVisibility(positionOpened ? View.VISIBLE
                            : View.GONE);
            holder.open_moreoperate_btn
                    .setImageResource(positionOpened ? R.drawable.org_more_up_btn
                            : R.drawable.org_more_down_btn);
            holder.open_moreoperate_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Recomputed at click time, because the fields may have changed since the
                    // bind. Opening moves the single open row here, which closes any other row,
                    // and the refresh comes from the task's onPostExecute. Closing resets both
                    // fields to -1 and refreshes at once.
                    boolean positionOpened = (openPosition == childPosition && gPosition == groupPosition);
                    if (positionOpened == false) {
                        openPosition = childPosition;
                        gPosition = groupPosition;
                        new GetUserLevelTask(info, childPosition).executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
                    } else {
                        openPosition = -1;
                        gPosition = -1;
                        notifyDataSetChanged();
                    }

                }
            });
            // The buttons appear only once this user's level is cached in mLevels. A positive
            // level shows work task and request, a negative level shows all three, and zero shows
            // only the no-operations text. Cached levels stay, so a row that is opened again shows
            // its buttons from the old value while the task runs.
            if (mLevels.get(info.getUserId()) != null) {
                int level = mLevels.get(info.getUserId()).intValue();
                if (level > 0) {
                    holder.org_dailyplan_btn.setVisibility(View.GONE);
                    holder.org_worktask_btn.setVisibility(View.VISIBLE);
                    holder.org_request_btn.setVisibility(View.VISIBLE);
                } else if (level < 0) {
                    holder.org_dailyplan_btn.setVisibility(View.VISIBLE);
                    holder.org_worktask_btn.setVisibility(View.VISIBLE);
                    holder.org_request_btn.setVisibility(View.VISIBLE);
                } else {
                    holder.no_operater_btn_tv.setVisibility(View.VISIBLE);
                }
            }
            // Rebound on every fill, because the captured info changes when a view is recycled.
            initEvent(holder, info);
        }
    }

    // 工作任务、请假单、日志计划添加点击事件
    private void initEvent(PersonHolder holder, final PersonInfo info) {
        holder.org_worktask_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the user id, name and sex, then casts mContext to Activity for the slide
                // transition; the constructor only accepts a FragmentActivity, so the cast holds.
                // NotifyManager.cancelModule is then called with 2.
                Intent intent = new Intent();
                intent.putExtra("MOS_PARAMS_USER_ID",
                        info.getUserId());
                intent.putExtra("MOS_PARAMS_USER_NAME",
                        info.getUserName());
                intent.putExtra("MOS_PARAMS_USER_SEX",
                        info.getSex());
                intent.setClass(mContext, WorkTaskActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_of_left_half);
                notifyManager.cancelModule(2);
            }
        });
        holder.org_request_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The request screen receives the user id under "userId", with name and sex under
                // the same keys as the work task screen, followed by cancelModule with 4.
                intent.putExtra("userId", info.getUserId());
                intent.putExtra("MOS_PARAMS_USER_NAME",
                        info.getUserName());
                intent.putExtra("MOS_PARAMS_USER_SEX",
                        info.getSex());
                intent.setClass(mContext, RequestActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_of_left_half);
                notifyManager.cancelModule(4);
            }
        });
        holder.org_dailyplan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The daily and plan screen receives only the user id, and no notification module
                // is cancelled for it.
                Intent intent = new Intent();
                intent.putExtra("MOS_INTENT_OTHER_DAILY_USER_ID",
                        info.getUserId());
                intent.setClass(mContext, DailyAndPlanOtherActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_of_left_half);
            }
        });

    }

    /**
     * One holder per inflated child view, stored as its tag, so fillChildView reaches subviews
     * without lookups.
     */
    class PersonHolder {
        public ImageView ivShareSelect;
        ImageView iv_person_avator;
        TextView tv_person_name;
        TextView tv_person_role;
        Button btn_telephone;
        Button btn_message;
        ImageView iv_sex;
        RelativeLayout person_container_rl;
        RelativeLayout child_person_container_rl;
        TextView child_person_open_btn;
        ImageView open_moreoperate_btn;
        RelativeLayout org_operate_btn_rl;
        TextView org_worktask_btn;
        TextView org_request_btn;
        TextView org_dailyplan_btn;
        TextView no_operater_btn_tv;

    }

    private class OnCallPhoneListener implements View.OnClickListener {
        /**
         * Blocks a second dialog while one is showing. It is set when a dialog is shown and
         * cleared when a number is picked, and also on dismiss on API 17 or on cancel on other API
         * levels.
         */
        private boolean isCalling = false;
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onClick(final View v) {
            if (isCalling) return;
            // Both position tags are needed to find the person; without them the click does
            // nothing.
            if (v.getTag(R.string.GROUP_POSITION) == null || v.getTag(R.string.CHILD_POSITION) == null) {
                return;
            }
            // The tags hold Integer values from fillChildView; toString and valueOf turn them back
            // into ints.
            int groupPosition = Integer.valueOf(v.getTag(R.string.GROUP_POSITION).toString());
            int childPosition = Integer.valueOf(v.getTag(R.string.CHILD_POSITION).toString());
            PersonInfo info = GroupAdapter.this.getChild(groupPosition, childPosition);
            final String mobile = info.getMobile();
            final String telephone = info.getTelephone();
            final List<String> list = new ArrayList<String>();
            // Numbers are split on commas, trimmed, and blank pieces are dropped, with mobile
            // numbers listed before telephone numbers. For example, mobile " 123, ,456" and
            // telephone "789" give the list [123, 456, 789].
            if (mobile != null && !mobile.trim().isEmpty()) {
                String[] array = mobile.split(",");
                for (String str : array) {
                    if (!str.trim().isEmpty()) {
                        list.add(str.trim());
                    }
                }
            }
            if (telephone != null && !telephone.trim().isEmpty()) {
                String[] array = telephone.split(",");
                for (String str : array) {
                    if (!str.trim().isEmpty()) {
                        list.add(str.trim());
                    }
                }

            }

            // With no numbers, no dialog is shown and isCalling stays false.
            if (list.size() > 0) {
                isCalling = true;
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setIcon(R.drawable.button_telephone);
                dialog.setTitle(String.format("%s", info.getUserName()));
                // The picked entry is dialled at once through an ACTION_CALL tel: URI, which needs
                // the CALL_PHONE permission.
                dialog.setItems(list.toArray(new String[]{}),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isCalling = false;
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                        .parse("tel:" + list.get(which)));
                                v.getContext().startActivity(intent);
                            }

                        });
                // On API 17 exactly, any dismiss clears the flag. On other levels, only a cancel,
                // such as back or an outside touch, clears it, and picking a number clears it in
                // the item handler.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isCalling = false;
                        }
                    });

                } else {
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            isCalling = false;
                        }
                    });
                }

                dialog.show();
            }
        }

    }

    private class OnChatClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Positions come from the tags that fillChildView sets on btn_message on every bind.
            int groupPosition = Integer.valueOf(v.getTag(R.string.GROUP_POSITION).toString());
            int childPosition = Integer.valueOf(v.getTag(R.string.CHILD_POSITION).toString());
            PersonInfo info = GroupAdapter.this.getChild(groupPosition, childPosition);
            int myId = XmppManager.getInstance().getUserId();

            // The user's own row never opens a chat; the receiver id and the user's own id travel
            // in a Bundle.
            if (myId != info.getUserId()) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("RECEIVER_USERID", info.getUserId());
                bundle.putInt("USERID", myId);
                intent.putExtras(bundle);
                intent.setClass(mContext, ChatActivity.class);
                mContext.startActivity(intent);
                // The slide transition is applied only when the context is an Activity.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).overridePendingTransition(
                            R.anim.in_from_right, R.anim.out_of_left_half);
                }
            }
        }
    }

    /**
     * Callbacks for the three icons on a group row; each gets the group row view and its position,
     * and none are called while no listener is set.
     */
    public interface OnGroupEditClickListener {
        void onAddClick(View view, int groupPosition);

        void onDeleteClick(View view, int groupPosition);

        void onEditClick(View view, int groupPosition);
    }

    /**
     * Compares the logged-in user's level with a person's level off the UI thread, and caches the
     * result in mLevels for fillChildView.
     */
    private class GetUserLevelTask extends AsyncTask<Void, Void, Integer> {
        private int position;
        private int iUserId;
        private PersonInfo info;

        public GetUserLevelTask(PersonInfo info, int position) {
            this.info = info;
            this.position = position;
            // If there is no XmppManager instance, iUserId stays 0 and the comparison runs with 0.
            if (XmppManager.getInstance() != null) {
                iUserId = XmppManager.getInstance().getUserId();
            }

        }

        @Override
        protected void onPostExecute(Integer result) {
            // The result is stored under the user id of the person the task was created for. The
            // data set is then refreshed so the open row shows its buttons.
            mLevels.put(info.getUserId(),result);
            notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on a background thread; fillChildView only uses the sign of this value,
            // positive, negative or zero, to choose the buttons.
            int mLevel = UserUtils.CompareUserLevel(iUserId, info.getUserId());
            return mLevel;
        }
    }

    /**
     * Filled by GetUserLevelTask with the result of UserUtils.CompareUserLevel, keyed by user
     * id.
     */
    private SparseArray<Integer> mLevels = new SparseArray<Integer>();
}
