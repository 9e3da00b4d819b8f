/*
 * Binds organisation members (PersonInfo) to list rows and handles the actions on each row. The
 * full member set is kept in sourceList. Department filtering and keyword search replace the list
 * shown by the base adapter, and the child-department load appends to it. For each row the base
 * adapter calls getView to build it and fillView to fill its PersonHolder. All rows share one call
 * listener and one chat listener, which find their person from the position fillView stores in
 * each button's tag. Share selections are stored as positions in the shown list, so they resolve
 * against whatever list is shown when they are read.
 */
package com.cms.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.tasks.LoadChildOrgUsersTask;
import com.cms.activity.tasks.LoadZhuanJiaTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.dialogfragment.DialogAlertDialog;
import com.cms.common.LogUtil;
import com.cms.common.PinYinHeader;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class PersonAdapter extends BaseAdapter<PersonInfo, PersonAdapter.PersonHolder>
{
    private static final String TAG = LogUtil.makeLogTag(PersonAdapter.class);
    private boolean isSetPhoneViewGone = false;
    /**
     * Positions in the shown list, not user ids, so a selection points at a different person once
     * the shown list is replaced or reordered.
     */
    private ArrayList<Integer> selectShareItems = new ArrayList<Integer>();
    /**
     * Zero means no department filter; setPersonList re-applies the filter only when this is above
     * zero.
     */
    private int filterDepartId = 0;
    /**
     * The unfiltered member set; every filter and search in this adapter reads from here, and the
     * shown list is derived from it.
     */
    private final List<PersonInfo> sourceList = new ArrayList<PersonInfo>();
    public boolean isOpenChildPerson;//是否打开全部人员
    public int currentDepartId;//加载下级人员的部门Id
    /**
     * One instance serves every row's telephone button, so its isCalling flag is shared across the
     * whole list.
     */
    private final OnCallPhoneListener onCallPhoneListener = new OnCallPhoneListener();
    private final OnChatClickListener onChatClickListener = new OnChatClickListener();
    private ImageFetcher imageFetcher = null;
    private Drawable defaultAvatorMan = null;
    private Drawable defaultAvatorManGrey = null;
    private Drawable defaultAvatorWoman = null;
    private Drawable defaultAvatorWomanGrey = null;
    // 当前用户ID
    private final int iSelfId = XmppManager.getInstance().getUserId();
    private Drawable defaultNull;
    private Drawable defaultNullGrey;
    private int nameColor;
    /**
     * Overwritten at the start of every fillView and again for the current user's row, so this
     * constructor value does not survive the first bind.
     */
    private int dutyColor;
    /**
     * People appended by the child-department load, kept apart so the toggle row can remove
     * exactly them again.
     */
    public List<PersonInfo> childPersons = new ArrayList<PersonInfo>();
    MainType mainType;
    private boolean isCorporateClub;//是否是公会版

    private LoadChildOrgUsersTask loadChildOrgUsersTask;

    public PersonAdapter(final FragmentActivity context, int imageWidth, int imageHeight)
    {
        super(context);
        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
        defaultAvatorWoman = context.getResources().getDrawable(R.drawable.sex_woman_default);
        defaultNull = context.getResources().getDrawable(R.drawable.sex_null);
        // Grey copies are used for members who are not online (getOnline() != 1).
        defaultAvatorManGrey = Util.convertoGrayImage(defaultAvatorMan);
        defaultAvatorWomanGrey = Util.convertoGrayImage(defaultAvatorWoman);
        defaultNullGrey = Util.convertoGrayImage(defaultNull);

        nameColor = mContext.getResources().getColor(R.color.abc_text_black_color2);
        dutyColor = mContext.getResources().getColor(R.color.abc_text_gray_color);
        mainType = MainType.getObj();
        isCorporateClub = mainType.isCorporateClub();
        // Results go both into childPersons and into the shown list, so the toggle row can later
        // take them out as one batch.
        loadChildOrgUsersTask = new LoadChildOrgUsersTask(context, new LoadChildOrgUsersTask.OnLoadFinishListener() {
            @Override
            public void onLoadFinish(List<PersonInfo> infos) {
                childPersons.addAll(infos);
                PersonAdapter.this.addAll(infos);
                notifyDataSetChanged();
            }
        });
    }

    public PersonAdapter(final FragmentActivity context, final int imageSize)
    {
        this(context, imageSize, imageSize);
    }

    public List<PersonInfo> getSourceList()
    {
        return this.sourceList;
    }

    /**
     * Replaces the source set; with no department filter the shown list is left as it was, so
     * callers must set it themselves.
     */
    public void setPersonList(List<PersonInfo> list)
    {
        this.sourceList.clear();
        if (list != null)
        {
            this.sourceList.addAll(list);
        }
        if (filterDepartId > 0)
        {
            this.setList(getPersonList(filterDepartId));
        }
    }

    // 筛选一个部门的成员
    public void setFilterDepart(int departId)
    {
        this.filterDepartId = departId;
        this.setList(getPersonList(departId));
    }

    // 设置搜索人员
    public void setFilterKeyword(String keyword)
    {
        // Replaces the shown list outright; the department filter is not combined with the keyword
        // here.
        super.setList(getPersonList(keyword));
    }

    /**
     * Keeps a person whose name, pinyin, role name or role pinyin contains the keyword
     * (case-sensitive). Otherwise it compares the pinyin initials of name and role, ignoring case.
     * If both sets of initials match, the person is added once. An empty keyword keeps everyone
     * with any of the four fields set. The keyword must be non-null, since String.indexOf(null)
     * throws.
     */
    public List<PersonInfo> getPersonList(String keyword)
    {
        List<PersonInfo> list = new ArrayList<PersonInfo>();
        for (PersonInfo person : sourceList)
        {
            if ((person.getUserName() != null && person.getUserName().indexOf(keyword) != -1) || (person.getPinYin() != null && person.getPinYin().indexOf(keyword) != -1) || (person.getRoleName() != null && person.getRoleName().indexOf(keyword) != -1) || (person.getRoleNamePinYin() != null && person.getRoleNamePinYin().indexOf(keyword) != -1))
            {
                list.add(person);
            }
            else {
                if (keyword != null) {
                    String userName = person.getUserName();
                    String roleName = person.getRoleName();
                    // Size before the initials checks lets the role check be skipped once the name
                    // initials have already matched.
                    int sizeBefore = list.size();

                    if (userName != null) {
                        String uheader = PinYinHeader.getPinYinHeadChar(userName);
                        if (uheader != null && uheader.toLowerCase().indexOf(keyword.toLowerCase()) != -1)
                            list.add(person);
                    }
                    if (roleName != null && list.size() == sizeBefore) {
                        String uheader = PinYinHeader.getPinYinHeadChar(roleName);
                        if (uheader != null && uheader.toLowerCase().indexOf(keyword.toLowerCase()) != -1)
                            list.add(person);
                    }
                }
            }
        }
        return list;
    }

    // 按部门筛选人员并排序
    public List<PersonInfo> getPersonList(int departId)
    {
        List<PersonInfo> list = new ArrayList<PersonInfo>();
        for (PersonInfo person : sourceList)
        {
            if (person.getDepartId() == departId)
            {
                list.add(person);
            }
        }
        Collections.sort(list, new PersonListLevelComparator());
        return list;
    }


    /**
     * Collects online members of the node's department first, then those of its descendant
     * departments depth-first. Each child's own members come before the members of that child's
     * subtree. A member listed under several of these departments appears once per matching entry.
     */
    public List<PersonInfo> getOnlinePersonList(TreeViewNode<DepartmentTreeAdapter.DepartInfo> node){

        // Pre-filtering the online members once keeps the recursive walk from re-checking the
        // online flag on every level.
        List<PersonInfo> onlinePersons = new ArrayList<>();
        for (PersonInfo person : sourceList)
        {
            if (person.getOnline() == 1)
            {
                onlinePersons.add(person);
            }
        }
        List<PersonInfo> retList = new ArrayList<PersonInfo>();
        for (PersonInfo person : onlinePersons)
        {
            if (person.getDepartId() == node.getData().departId && person.getOnline() == 1)
            {
                retList.add(person);
            }
        }
        getTotalOnlinePersons(retList, onlinePersons, node.getChildren() );

        return retList;
    }


    /**
     * Appends to retList in place. For each child node, it adds that department's entries from
     * onlinePersons and then recurses into the child's own children.
     */
    public void getTotalOnlinePersons(List<PersonInfo> retList, List<PersonInfo> onlinePersons,
                                      Vector<TreeViewNode<DepartmentTreeAdapter.DepartInfo>> childNodes){

        for( TreeViewNode<DepartmentTreeAdapter.DepartInfo> tnode : childNodes ){
            for (PersonInfo person : onlinePersons)
            {
                if (person.getDepartId() == tnode.getData().departId  )
                {
                    retList.add(person);
                }
            }

            if( tnode.getChildren() != null && tnode.getChildren().size() > 0 ){
                getTotalOnlinePersons(retList, onlinePersons, tnode.getChildren());
            }
        }


    }

    /**
     * Asynchronous; results arrive through the listener set up in the constructor, which appends
     * them and refreshes the list.
     */
    public void loadChildUsers(){
        loadChildOrgUsersTask.loadUsers(0, currentDepartId, 2, 0, false);
    }


    @Override
    public long getItemId(int position)
    {
        // Row ids are user ids, so two rows for the same person share an id.
        return super.getItem(position).getUserId();
    }

    @SuppressLint("InflateParams")
    @Override
    protected View getView(int position)
    {
        // Inflated without a parent, so layout params from the root of the row layout are not
        // applied against a container.
        View view = mInflater.inflate(R.layout.organization_listview_personal, null);
        PersonHolder holder = new PersonHolder();
        holder.iv_person_avator = (JumpImageView) view.findViewById(R.id.iv_person_avator);
        holder.tv_person_name = (TextView) view.findViewById(R.id.tv_person_name);
        holder.tv_person_role = (TextView) view.findViewById(R.id.tv_person_role);
        holder.btn_telephone = (Button) view.findViewById(R.id.btn_telephone);
        holder.btn_message = (Button) view.findViewById(R.id.btn_message);
        // Listeners are attached once per created row; fillView only updates the position tag that
        // they read.
        holder.btn_telephone.setOnClickListener(onCallPhoneListener);
        holder.btn_message.setOnClickListener(onChatClickListener);
        holder.iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        holder.open_moreoperate_btn = (ImageView) view.findViewById(R.id.open_moreoperate_btn);
        holder.child_person_open_btn = (TextView) view.findViewById(R.id.child_person_open_btn);
        holder.person_container_rl = (RelativeLayout) view.findViewById(R.id.person_container_rl);
        holder.child_person_container_rl = (RelativeLayout) view.findViewById(R.id.child_person_container_rl);
        holder.org_operate_btn_rl = (RelativeLayout) view.findViewById(R.id.org_operate_btn_rl);
        holder.org_worktask_btn = (TextView) view.findViewById(R.id.org_worktask_btn);
        holder.org_request_btn = (TextView) view.findViewById(R.id.org_request_btn);
        holder.org_dailyplan_btn = (TextView) view.findViewById(R.id.org_dailyplan_btn);
        holder.no_operater_btn_tv = (TextView) view.findViewById(R.id.no_operater_btn_tv);
        holder.ivShareSelect = (ImageView) view.findViewById(R.id.ivShareSelect);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(final PersonHolder holder, final PersonInfo info, final int position)
    {
        // Every view that fillView may change is reset first, so a recycled row carries nothing
        // over from the person it showed before.
        holder.person_container_rl.setVisibility(View.VISIBLE);
        holder.person_container_rl.setBackgroundResource(R.drawable.selector_common_item_clicked_bg);
        holder.child_person_container_rl.setVisibility(View.GONE);
        holder.org_operate_btn_rl.setVisibility(View.GONE);
        holder.open_moreoperate_btn.setVisibility(View.GONE);
        holder.no_operater_btn_tv.setVisibility(View.GONE);
        holder.org_worktask_btn.setVisibility(View.GONE);
        holder.org_request_btn.setVisibility(View.GONE);
        holder.org_dailyplan_btn.setVisibility(View.GONE);
        // The field is reset here because the current user's row sets it to orange-red; without
        // this every row bound after that one would keep the orange role text.
        dutyColor = mContext.getResources().getColor(R.color.abc_text_black_color6);

        //查看全部人员
        if (info.getUserId() == -99) {

            holder.person_container_rl.setVisibility(View.GONE);
            holder.child_person_container_rl.setVisibility(View.VISIBLE);
            holder.child_person_open_btn.setText(isOpenChildPerson ? "关闭全部人员" : "查看全部人员");
            holder.child_person_container_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closing removes exactly the appended childPersons from the shown list.
                    // Opening sets the flag before the asynchronous load finishes, so the label
                    // reads as open at the next redraw.
                    if (isOpenChildPerson && childPersons != null) {
                        isOpenChildPerson = false;
                        PersonAdapter.this.removeAll(childPersons);
                        childPersons.clear();
                        PersonAdapter.this.notifyDataSetChanged();
                    } else {
                        isOpenChildPerson = true;
                        loadChildUsers();
                    }
                }
            });
        }


        if (!info.isMain()) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.jianzhi);
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set
            // before it is attached, or nothing visible is drawn.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_person_name.setCompoundDrawables(null, null, drawable, null); //设置drawableright
            holder.tv_person_name.setCompoundDrawablePadding(8);
        } else {
            holder.tv_person_name.setCompoundDrawables(null, null, null, null);
        }

        holder.tv_person_name.setText(info.getUserName());
        // Max width is in pixels, leaving room for the part-time marker drawn to the right of the
        // name.
        holder.tv_person_name.setMaxWidth(320);
        holder.tv_person_role.setText(info.getRoleName());
        // In the corporate-club mode, role names starting with "成员" and the literal text "null"
        // are shown as an empty role.
        if( isCorporateClub && ( info.getRoleName()!= null && info.getRoleName().startsWith("成员") || "null".equals(info.getRoleName())) ){
            holder.tv_person_role.setText(null);
        }
        // With a department name, the role line becomes role plus department, e.g. "经理" in "财务部"
        // gives "经理(财务部)". In corporate-club mode a generic member role shows only "财务部".
        if(info.isShowDepartName && !Util.isNullOrEmpty(info.getDepartName()))
        {
            holder.tv_person_role.setText(info.getRoleName() + "(" + info.getDepartName() + ")");
            if( isCorporateClub && (info.getRoleName()!= null && info.getRoleName().startsWith("成员") || "null".equals(info.getRoleName()) ) ){
                holder.tv_person_role.setText(info.getDepartName());
            }
        }
        // The shared button listeners turn this tag back into an adapter position to find the
        // person.
        holder.btn_telephone.setTag(position);
        holder.btn_message.setTag(position);
        int nameColor = this.nameColor;
        if (info.getUserId() == iSelfId)
        {
            nameColor = mContext.getResources().getColor(R.color.orange_red);
            dutyColor = nameColor;
            // INVISIBLE rather than GONE keeps the row layout the same width as other rows.
            holder.btn_message.setVisibility(View.INVISIBLE);
            holder.btn_telephone.setVisibility(View.INVISIBLE);//自己无需拨打
        }
        else
        {
            holder.btn_message.setVisibility(View.VISIBLE);
            holder.btn_telephone.setVisibility(View.VISIBLE);
            // Disabled by default; only the public-phone flag below enables it, so a null flag
            // leaves calling off.
            holder.btn_telephone.setEnabled(false);
            MainType mainType = MainType.getObj();
            // In WeiLing mode any flag value other than "1" enables calling; in other modes only
            // "2" does.
            if(mainType.isWeiLing()){
               if (info.mobilePhoneIsPublic!=null&&!info.mobilePhoneIsPublic.equals("1")){
                   holder.btn_telephone.setEnabled(true);
               }
            }else {
                if (info.mobilePhoneIsPublic!=null&&info.mobilePhoneIsPublic.equals("2"))
                    holder.btn_telephone.setEnabled(true);
            }
        }

        holder.tv_person_name.setTextColor(nameColor);
        holder.tv_person_role.setTextColor(dutyColor);

        holder.iv_person_avator.setUserId(info.getUserId());
        holder.iv_person_avator.setRoleName(info.getRoleName());
        if (info.getAvator() != null && !info.getAvator().trim().equals(""))
        {
            // A non-blank avatar is loaded from the avatar path with ".90.png" appended. Sex and
            // online state are passed along for the fallback and grey handling.
            loadUserImageHeader(info.getAvator() + ".90.png", holder.iv_person_avator, info.getSex(), info.getOnline() == 1);
        }
        else
        {
            // Without an avatar, sex 2 gets the woman image, sex 1 the man image and anything else
            // the neutral image. Each uses its grey copy when the member is not online.
            if (info.getSex() == 2)
            {
                if ( info.getOnline() != 1)
                {
                    holder.iv_person_avator.setImageDrawable(defaultAvatorWomanGrey);
                }
                else
                {
                    holder.iv_person_avator.setImageDrawable(defaultAvatorWoman);
                }
            }
            else if (info.getSex() == 1)
            {
                if ( info.getOnline() != 1)
                {
                    holder.iv_person_avator.setImageDrawable(defaultAvatorManGrey);
                }
                else
                {
                    holder.iv_person_avator.setImageDrawable(defaultAvatorMan);
                }
            }
            else
            {
                if ( info.getOnline() != 1)
                {
                    holder.iv_person_avator.setImageDrawable(defaultNullGrey);
                }
                else
                {
                    holder.iv_person_avator.setImageDrawable(defaultNull);
                }
            }
        }
        if (info.getSex() == 1)
        {
            holder.iv_sex.setVisibility(View.VISIBLE);
            holder.iv_sex.setImageResource(R.drawable.nan);
        }
        else if (info.getSex() == 2)
        {
            holder.iv_sex.setVisibility(View.VISIBLE);
            holder.iv_sex.setImageResource(R.drawable.nv);
        }
        else
        {
            holder.iv_sex.setVisibility(View.GONE);
        }
        // Share selection is matched by position, so the check mark follows the row slot, not the
        // person.
        if (selectShareItems.contains(position))
        {
            holder.ivShareSelect.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.ivShareSelect.setVisibility(View.GONE);
        }
    }

    private class OnCallPhoneListener implements View.OnClickListener
    {
        /**
         * Set while a number picker is pending so repeated taps do not stack several dialogs.
         * Every path that ends the dialog clears it.
         */
        private boolean isCalling = false;

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onClick(final View v)
        {
            if (isCalling || v.getTag() == null)
            {
                return;
            }
            isCalling = true;
            // The tag holds the Integer position set in fillView; buttons without a tag return
            // early above.
            int position = Integer.valueOf(v.getTag().toString());
            PersonInfo info = getItem(position);
            String mobile = info.getMobile();
            String telephone = info.getTelephone();
            final List<String> list = new ArrayList<String>();
            // Mobile numbers come first, then landline numbers. Both are comma-separated, trimmed,
            // with blank parts dropped; for example "a, ,b" yields "a" and "b".
            if (mobile != null && !mobile.trim().isEmpty())
            {
                String[] mobileArray = mobile.split(",");
                for (String item : mobileArray)
                {
                    if (!item.trim().isEmpty())
                    {
                        list.add(item.trim());
                    }
                }
            }
            if (telephone != null && !telephone.trim().isEmpty())
            {
                String[] telephoneArray = telephone.split(",");
                for (String item : telephoneArray)
                {
                    if (!item.trim().isEmpty())
                    {
                        list.add(item.trim());
                    }
                }
            }
            if (list.size() > 0)
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setIcon(R.drawable.button_telephone);
                dialog.setTitle(String.format("%s", info.getUserName()));
                dialog.setItems(list.toArray(new String[] {}), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        isCalling = false;
                        // ACTION_CALL dials at once rather than opening the dialer, which requires
                        // the CALL_PHONE permission on the app.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + list.get(which)));
                        v.getContext().startActivity(intent);
                    }
                });;

                // On API 17 the flag is cleared on any dismissal; on other levels only on cancel
                // (back or outside tap), while picking a number clears it in the item handler.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {

                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            isCalling = false;
                        }
                    });
                }
                else
                {
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {

                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            isCalling = false;
                        }
                    });
                }
                dialog.show();
            }
            else
            {
                // 没有可拨打的号码，不显示对话框
                isCalling = false;
            }
        }
    }

    /**
     * Caches the row's child views so fillView avoids repeated findViewById lookups; one instance
     * per inflated row, stored as the view's tag.
     */
    class PersonHolder
    {
        JumpImageView iv_person_avator;//头像
        TextView tv_person_name;//名字
        TextView tv_person_role;//职务
        Button btn_telephone;//打电话
        Button btn_message;//聊天
        ImageView iv_sex;//性别
        ImageView open_moreoperate_btn;//打开更多操作按钮
        RelativeLayout org_operate_btn_rl;//操作按钮RelativeLayout
        TextView org_worktask_btn;//工作安排
        TextView org_request_btn;
        TextView org_dailyplan_btn;//工作计划
        TextView no_operater_btn_tv;//无权限操作按钮显示
        RelativeLayout person_container_rl;//人员信息RelativeLayout
        RelativeLayout child_person_container_rl;//查看全部人员RelativeLayout
        TextView child_person_open_btn;//查看全部人员
        ImageView ivShareSelect;
    }

    /**
     * 聊天
     */
    private void toChat(PersonInfo p)
    {
        // Tapping one's own entry does nothing; the chat screen receives the receiver id, the own
        // id and the display name in its extras.
        int myId = XmppManager.getInstance().getUserId();

        if (myId != p.getUserId())
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("RECEIVER_USERID", p.getUserId());
            bundle.putInt("USERID", myId);
            bundle.putString("name", p.getRealName());
            intent.putExtras(bundle);

            intent.setClass(mContext, ChatActivity.class);
            mContext.startActivity(intent);
            // The slide transition is applied only when the context is an Activity, since
            // overridePendingTransition exists only there.
            if (mContext instanceof Activity)
            {
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        }
    }

    private class OnChatClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            int position = Integer.valueOf(v.getTag().toString());
            final PersonInfo info = getItem(position);
            // Outside the Zhuan_jia mode, the target is first checked asynchronously. If they
            // accept consultations, a notice is shown instead of opening chat; in Zhuan_jia mode
            // chat opens directly.
            if(!mainType.isZhuan_jia()) {
                LoadZhuanJiaTask task = new LoadZhuanJiaTask(mContext ,new LoadZhuanJiaTask.OnCheckUserIsZhuanJiaListener() {
                    @Override
                    public void onLoadFinish(boolean canAcceptConsultation) {
                        if(canAcceptConsultation){
                            DialogAlertDialog.getInstance("提示信息", info.getUserName() + "是智库专家，您不能直接向他发起聊天，如需联系请使用咨询功能。", new DialogAlertDialog.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {

                                }
                            }).show(((BaseFragmentActivity)mContext).getSupportFragmentManager(), "dialog");
                        }else{
                            toChat(info);
                        }
                    }
                });
                task.loadData(info.getUserId());
            }else{
                toChat(info);
            }
        }

    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    public static class PersonListLevelComparator implements Comparator<PersonInfo>
    {

        @Override
        public int compare(PersonInfo l, PersonInfo r)
        {
            // Ascending by role level, then by sort, then by user id. For example, level 1 sorts
            // before level 2; at the same level, sort 3 sorts before sort 5. Fully equal entries
            // compare as 1, never 0.
            return l.getRoleLevel() >= r.getRoleLevel() ? (l.getRoleLevel() > r.getRoleLevel() ? 1 : (l.getSort() >= r.getSort() ? (l.getSort() > r.getSort() ? 1 : (l.getUserId() >= r.getUserId() ? 1 : -1)) : -1)) : -1;
        }

    }

    public static class PersonListNameComparator implements Comparator<PersonInfo>
    {

        @Override
        public int compare(PersonInfo l, PersonInfo r)
        {
            // Orders by pinyin with String.compareTo, so comparison is case-sensitive. A null
            // pinyin sorts before any non-null one, and two null pinyins or a null person compare
            // equal.
            if (l != null && r != null)
            {
                String lpy = l.getPinYin();
                String rpy = r.getPinYin();
                if (lpy != null && rpy != null)
                {
                    return lpy.compareTo(rpy);
                }
                else if (lpy == null && rpy != null)
                {
                    return -1;
                }
                else if (lpy != null && rpy == null)
                {
                    return 1;
                }
            }

            return 0;
        }

    }

    public void setPhoneViewGone()
    {
        isSetPhoneViewGone = true;
        notifyDataSetChanged();
    }

    public void selectShareItem(int selectShareItem)
    {
        // Removing by index avoids the remove(int) versus remove(Object) ambiguity that passing
        // the int value directly would hit.
        if (selectShareItems.contains(selectShareItem))
        {
            int index = selectShareItems.indexOf(selectShareItem);
            selectShareItems.remove(index);
        }
        else
        {
            selectShareItems.add(selectShareItem);
        }
        // Refreshes so the check mark of the toggled position appears or disappears.
        notifyDataSetChanged();
    }

    public ArrayList<PersonInfo> getSelectShareItems()
    {
        ArrayList<PersonInfo> personInfos = new ArrayList<PersonInfo>();
        if (mList != null && selectShareItems != null)
        {
            // Positions are resolved against the list shown now, in the order they were selected,
            // so a position past its end throws.
            for (Integer selectItem : selectShareItems)
            {
                PersonInfo personInfo = mList.get(selectItem.intValue());
                personInfos.add(personInfo);
            }
        }
        return personInfos;
    }
}
