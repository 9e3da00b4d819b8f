/*
 * Drives a task list in which each TaskItem in mList is drawn either as an indicator row, when
 * spanTextTop is set, or as a task row whose content depends on isLoading: a full task summary, a
 * progress row or a failed-load row. getView inflates a layout and stores a TaskHolder as the
 * view's tag, and fillView writes one item's data into that holder, resetting the optional widgets
 * first so a reused row carries nothing over from its previous item. Long-pressing a task row
 * opens a menu to pin or unpin it. After confirmation, SubmitToTop sends an XMPP IQ and broadcasts
 * the outcome rather than editing the list itself. State kept across rows includes the
 * share-marked position and task, the multi-select map sels keyed by task_id, and per-task unread
 * counts changed by the notification methods, which then call notifyDataSetChanged so the list
 * redraws.
 */
package com.cms.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.fragment.TaskUserContextMenu;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskPacket;
import com.cms.xmpp.packet.model.TaskInfo;
import com.cms.xmpp.packet.model.TasksInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * The type parameters bind items to TaskItem and holders to TaskHolder, so fillView receives both
 * already typed.
 */
public class WorkTaskAdapter2 extends BaseAdapter<WorkTaskAdapter2.TaskItem, WorkTaskAdapter2.TaskHolder> {
    private static final int iAvatorSize = 75;
    private final int mUserId;
    private final ImageFetcher mImageFetcher;
    /**
     * Both view-type values must stay between 0 and getViewTypeCount() minus one, because ListView
     * uses them as indices into its recycled-view pools; a new row kind needs both a new constant
     * and a larger count.
     */
    private final int ITEM_TYPE_INDICATE = 0;
    private final int ITEM_TYPE_NORMAL = 1;
    private Drawable mDefaultAvator;
    private View.OnClickListener mOnProgressBarClickListener;

    private Context context;
    private CProgressDialog dialog;
    /**
     * Row position of the share mark, with -1 meaning no row is marked; addIndicator shifts it
     * because it inserts rows at position 0.
     */
    private int selectShareItem = -1;
    /**
     * Task of the row marked for sharing, taken when it is marked; null means none.
     */
    private TaskItem selectShareTask;
    private boolean isShowContextMenu = true;
    /**
     * When true, fillView shows a checkbox on every task row and takes its checked state from
     * sels.
     */
    private boolean isMutilSelect;

    private OnMutilSelButtonClickListener onMutilSelButtonClickListener;
    private OnItemClickedListener onItemClickedListener;

    /**
     * Checked rows in multi-select mode, keyed by task_id so a check follows the task and not its
     * row position; sel adds and removes entries.
     */
    private HashMap<Long,TaskItem> sels=new HashMap<>();
    /**
     * Read from an integer resource and used as both width and height of the alert icon bounds set
     * on the title.
     */
    private int work_state_icon_size;

    public void setOnMutilSelButtonClickListener(OnMutilSelButtonClickListener onMutilSelButtonClickListener) {
        this.onMutilSelButtonClickListener = onMutilSelButtonClickListener;
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    private Drawable defaultAvatorMan = null;
    private Drawable defaultAvatorWoman = null;

    /**
     * The three default avatars and the icon size are resolved once here, so fillView does not
     * look these resources up for every row. showDoTopConfirmDialog casts mContext to
     * FragmentActivity to reach its support fragment manager, which is why this constructor takes
     * that type.
     */
    public WorkTaskAdapter2(FragmentActivity context, int userId, View.OnClickListener onProgressBarClickListener) {
        super(context);

        mUserId = userId;
        mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);

        mDefaultAvator = context.getResources().getDrawable(R.drawable.sex_null);
        defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
        defaultAvatorWoman = context.getResources().getDrawable(R.drawable.sex_woman_default);
        mOnProgressBarClickListener = onProgressBarClickListener;
        this.context = context;
        work_state_icon_size = context.getResources().getInteger(R.integer.work_state_icon_size);
    }

    public View.OnClickListener getProgressBarClickListener() {
        // Loading rows forward clicks on their container to this listener; the setter below swaps
        // it.
        return mOnProgressBarClickListener;
    }

    public void setProgressBarClickListener(View.OnClickListener onProgressBarClickListener) {
        mOnProgressBarClickListener = onProgressBarClickListener;
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the task id, so an item keeps the same id when its position changes.
        return super.getItem(position).task_id;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item with spanTextTop set is drawn as an indicator, whatever its other fields hold.
        return mList.get(position).spanTextTop != null ? ITEM_TYPE_INDICATE : ITEM_TYPE_NORMAL;
    }

    public void setShowContextMenu(boolean isShowContextMenu) {
        this.isShowContextMenu = isShowContextMenu;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows with spanTextBottom set cannot be clicked; this test is separate from the view
        // type, which looks only at spanTextTop.
        return mList.get(position).spanTextBottom != null ? false : super.isEnabled(position);
    }

    @Override
    protected View getView(int position) {
        View view = null;
        if (getItemViewType(position) == ITEM_TYPE_INDICATE) {
            // Indicator rows get their own layout and a holder with only tvTop and tvBottom
            // filled, so code for indicator rows must not touch the task-row fields.
            view = getIndicatorView();
        } else {
            // Every widget of a task row is looked up once here and kept in the holder, so
            // fillView does not call findViewById on each bind.
            view = mInflater.inflate(R.layout.fragment_worktask_list_pager_container_item_task, null);

            TaskHolder holder = new TaskHolder();
            holder.loading_container = view.findViewById(R.id.loading_container);
            // The listener reads mOnProgressBarClickListener when the click happens, so a later
            // setProgressBarClickListener also reaches rows that were created earlier.
            holder.loading_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnProgressBarClickListener != null) {
                        mOnProgressBarClickListener.onClick(v);
                    }
                }
            });
            holder.loading_progressbar = view.findViewById(R.id.loading_progressbar);
            holder.loading_text = (TextView) view.findViewById(R.id.loading_text);

            holder.worktask_container = (TouchXYRelativeLayout) view.findViewById(R.id.worktask_container);
            //头像和任务标题
            holder.worktask_icon_image = (JumpImageView) view.findViewById(R.id.worktask_icon_image);
            holder.worktask_task_id = (TextView) view.findViewById(R.id.worktask_task_id);
            holder.worktask_task_author = (TextView) view.findViewById(R.id.worktask_task_author);
            //承担者
            holder.worktask_task_executor = (TextView) view.findViewById(R.id.worktask_task_executor);

            //工作事项
            holder.tv_workproject = (TextView) view.findViewById(R.id.tv_workproject);
            holder.rl_workproject = (RelativeLayout) view.findViewById(R.id.rl_workproject);
            //状态

            holder.worktask_task_tips = (TextView) view.findViewById(R.id.worktask_task_tips);
            //任务标题
            holder.worktask_task_title = (TextView) view.findViewById(R.id.worktask_task_title);
            holder.worktask_task_update_date = (TextView) view.findViewById(R.id.worktask_task_update_date);
            //未读提醒数量
            holder.worktask_task_notifies = (TextView) view.findViewById(R.id.worktask_task_notifies);
            holder.taskdirect_iv = (ImageView) view.findViewById(R.id.taskdirect_iv);
            holder.ivShareSelect = (ImageView) view.findViewById(R.id.ivShareSelect);
            holder.top_icon_iv= (ImageView) view.findViewById(R.id.top_icon_iv);
            holder.sel_cb= (CheckBox) view.findViewById(R.id.sel_cb);
            holder.tags_ll= (LinearLayout) view.findViewById(R.id.tags_ll);
            holder.tag1_name_tv= (TextView) view.findViewById(R.id.tag1_name_tv);
            holder.tag2_name_tv= (TextView) view.findViewById(R.id.tag2_name_tv);
            holder.tag3_name_tv= (TextView) view.findViewById(R.id.tag3_name_tv);
            holder.more_tag_iv= (ImageView) view.findViewById(R.id.more_tag_iv);
            // The holder travels as the view's tag; fillView gets it back through that tag.
            view.setTag(holder);
        }
        return view;
    }

    private View getIndicatorView() {
        View view = mInflater.inflate(R.layout.listview_indicator, null);

        WorkTaskAdapter2.TaskHolder holder = new WorkTaskAdapter2.TaskHolder();
        holder.tvTop = (TextView) view.findViewById(R.id.tvTop);
        holder.tvBottom = (TextView) view.findViewById(R.id.tvBottom);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(final WorkTaskAdapter2.TaskHolder holder, final TaskItem item, final int position) {
        if (getItemViewType(position) == ITEM_TYPE_INDICATE) {
            fillIndicatorView(holder, item);
        } else {
            boolean isexecutor = false;
            // An isLoading of 0 marks a loaded task: the summary container is shown and the
            // loading container hidden.
            if (item.isLoading == 0) {
                // 头像和待办任务标题
                holder.loading_container.setVisibility(View.GONE);
                holder.worktask_container.setVisibility(View.VISIBLE);
                holder.taskdirect_iv.setVisibility(View.GONE);
                Drawable head=null;

                // Avatar choice uses only the first Author: sex 2 selects the female default, sex
                // 1 the male default, and any other value or no author keeps the neutral one.
                head = mDefaultAvator;
                TaskUserInfoImpl authoruser = null;
                List<TaskUserInfoImpl> taskAuthors = item.task_data.getUsers(TaskUserRole.Author);
                if (taskAuthors != null && taskAuthors.size() > 0) {
                    authoruser = taskAuthors.get(0);
                    if (authoruser.getSex() == 2) {
                        head = defaultAvatorWoman;
                    } else if (authoruser.getSex() == 1) {
                        head = defaultAvatorMan;
                    }
                }

                // Image, author text and user id are reset before filling because rows are reused;
                // without this, a task with no author would keep the previous row's name and user
                // id.
                holder.worktask_icon_image.setImageDrawable(head);
                holder.worktask_task_author.setText("");
                holder.worktask_icon_image.setUserId(0);
                if(authoruser!=null){
                    holder.worktask_task_author.setText("下达者:" + authoruser.getUserName());
                    holder.worktask_icon_image.setUserId(authoruser.getUserId());
                    if (!Util.isNullOrEmpty(authoruser.getAvator())) {
                        // The avatar name gets ".90.png" appended, so an avatar value "abc"
                        // requests "abc.90.png"; the author's sex is passed along with it.
                        loadUserImageHeader(authoruser.getAvator() + ".90" + ".png", holder.worktask_icon_image, authoruser.getSex());
                    }
                }
                //工作事项
                if (!TextUtils.isEmpty(item.projecttitle)) {
                    holder.rl_workproject.setVisibility(View.VISIBLE);
                    String projecttitle = "工作事项:  " + item.projecttitle;
                    // Example: projecttitle "A" with projectcount 3 shows "工作事项:  A 等3个"; a count
                    // of 0 or 1 shows only the title. An empty title hides the whole project line.
                    if (item.projectcount > 1) {
                        projecttitle = "工作事项:  " + item.projecttitle + " 等" + item.projectcount + "个";
                    }
                    holder.tv_workproject.setText(projecttitle);
                } else {
                    holder.rl_workproject.setVisibility(View.GONE);
                }


                //置顶标识
                holder.top_icon_iv.setVisibility(View.GONE);
                if(item.task_data.istop==1){
                    holder.top_icon_iv.setVisibility(View.VISIBLE);
                }

                holder.worktask_task_executor.setText(null);
                if (taskAuthors != null && taskAuthors.size() > 0) {
                    int aUid = taskAuthors.get(0).getUserId();
                    if (aUid == mUserId) {}
                }

                List<TaskUserInfoImpl> copiors = item.task_data.getUsers(TaskUserRole.Copior);
                if (copiors != null && copiors.size() > 0) {
                    int aUid = copiors.get(0).getUserId();
                    if (aUid == mUserId) {}
                }

                List<TaskUserInfoImpl> supervisions = item.task_data.getUsers(TaskUserRole.Supervision);
                if (supervisions != null && supervisions.size() > 0) {
                    int aUid = supervisions.get(0).getUserId();
                    if (aUid == mUserId) {}
                }
                //执行者标题
                TaskUserInfoImpl executor = null;
                List<TaskUserInfoImpl> executors = item.task_data.getUsers(TaskUserRole.Executor);
                if (executors != null) {
                    //承担者只有一个 就直接显示 否则显示多个人

                    int cc = 0;
                    for (TaskUserInfoImpl u : executors) {
                        if (u.getUserId() == mUserId) {
                            executor = u;
                            isexecutor = true;
                            break;
                        }
                        if (cc == 0) {
                            executor = u;
                            cc++;
                        }
                    }
                    String exeuser = executor != null ? executor.getUserName() : null;
                    // Both isDirect branches produce the same text. With several executors it is
                    // the chosen name plus the total, e.g. name X among 3 gives "X等3人"; with one
                    // executor it is just the name. An empty list leaves executor null and the
                    // line blank.
                    if (item.task_data.getIsDirect() == 1) {
                        if (executors.size() > 1) {
                            exeuser = executor.getUserName() + "等" + executors.size() + "人";
                        }else {
                            exeuser = executor != null ? executor.getUserName() : null;
                        }
                    }else {
                        if (executors.size() > 1) {
                            exeuser = executor.getUserName() + "等" + executors.size() + "人";
                        }
                    }

                    holder.worktask_task_executor.setText(executor != null ? "承担者:" + exeuser : "");
                }

                // Status text is written in a neutral colour first; the status block below
                // replaces the colour once a status is resolved.
                holder.worktask_task_tips.setText(null);
                holder.worktask_task_tips.setTextColor(context.getResources().getColor(R.color.abc_text_black_color4));
                holder.worktask_task_tips.setText("(" + item.task_data.getStatetext() + ")");

                //标识是否有提醒
                holder.worktask_task_title.setCompoundDrawables(null, null, null, null);
                if (item.task_data.getAlertflag() == 1) {
                    Drawable d = context.getResources().getDrawable(R.drawable.no);
                    d.setBounds(0, 0, work_state_icon_size, work_state_icon_size);
                    holder.worktask_task_title.setCompoundDrawables(d, null, null, null);
                } else if (item.task_data.getAlertflag() == 2) {
                    Drawable d = context.getResources().getDrawable(R.drawable.yes_small);
                    d.setBounds(0, 0, work_state_icon_size, work_state_icon_size);
                    holder.worktask_task_title.setCompoundDrawables(d, null, null, null);
                } else if (item.task_data.getAlertflag() == 3) {
                    Drawable d = context.getResources().getDrawable(R.drawable.task_3);
                    d.setBounds(0, 0, work_state_icon_size, work_state_icon_size);
                    holder.worktask_task_title.setCompoundDrawables(d, null, null, null);
                }

                //获取工作状态
                TaskStatus itaskStatus = getWorkTaskState(executors, item.task_data);
                int taskState = itaskStatus.toInteger();
                TaskStatus taskStatus = TaskStatus.valueOf(taskState);
                if (taskStatus != null) {
                    if (taskState == TaskStatus.Completed.toInteger() || taskState == TaskStatus.ConsiderCompleted.toInteger()) {
                        //已完成
                        holder.worktask_task_tips.setTextColor(context.getResources().getColor(R.color.text_finish));
                    } else {
                        //未完成
                        holder.worktask_task_tips.setTextColor(context.getResources().getColor(R.color.text_unfinish));
                    }
                }


                // The id line is "编号:" followed by task_id_char; the icon placed before it comes
                // from the task's client value.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("编号:");
                builder.append(item.task_id_char);
                holder.worktask_task_id.setText(builder);//编号
                holder.worktask_task_title.setText(item.task_title);//工单标题

                //添加客户端标识
                holder.worktask_task_id.setCompoundDrawables(getClientIcon(item.task_data.getClient()),null,null,null);

                String updatetime = Util.showTime(item.task_update_date, "");
                holder.worktask_task_update_date.setText(updatetime);//日期

                //提醒数字个数
                if (item.task_data.getNewTipCount() > 0) {
                    holder.worktask_task_notifies.setVisibility(View.VISIBLE);
                    holder.worktask_task_notifies.setText(item.task_data.getNewTipCount() + "");
                } else {
                    holder.worktask_task_notifies.setVisibility(View.GONE);
                }
                //幕后代办任务
                if (item.task_data.getIsDirect() == 1) {
                    holder.taskdirect_iv.setVisibility(View.VISIBLE);
                }

                //如果是执行者就不要幕后代办任务的标识了
                if (isexecutor) {
                    holder.taskdirect_iv.setVisibility(View.GONE);
                }
                //长按 下拉菜单
                holder.worktask_container.setOnViewLongClickListener(new TouchXYRelativeLayout.OnViewLongClickListener() {
                    @Override
                    public void onViewLongClick(ViewGroup v, int x, int y) {
                        //下拉菜单
                        if (isShowContextMenu) {
                            showDoTopMenu(v, y, item, position);
                        }
                    }
                });
                //点击
                holder.worktask_container.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {
                    @Override
                    public void onViewClicked(ViewGroup v, int x, int y) {
                        if(onItemClickedListener!=null){
                            onItemClickedListener.onItemClick(item,position,item.task_id);
                        }
                    }
                });
                // Tags show only when tagInfos is non-null and ishavetag is 1, and at most three
                // names are shown. A name longer than 6 characters is cut to its first 6 plus
                // "...", so an 8-character name keeps 6 characters. More than three tags also
                // shows the more icon.
                holder.tags_ll.setVisibility(View.GONE);
                if(item.task_data.tagInfos!=null&&item.task_data.ishavetag==1){
                    holder.tags_ll.setVisibility(View.VISIBLE);
                    int cc=item.task_data.tagInfos.size();
                    holder.tag1_name_tv.setVisibility(View.GONE);
                    holder.tag2_name_tv.setVisibility(View.GONE);
                    holder.tag3_name_tv.setVisibility(View.GONE);
                    holder.more_tag_iv.setVisibility(View.GONE);
                    if(cc>=1){
                        holder.tag1_name_tv.setVisibility(View.VISIBLE);
                        String t=item.task_data.tagInfos.get(0).name;
                        if(!TextUtils.isEmpty(t)&&t.length()>6){
                            t=t.substring(0,6)+"...";
                        }
                        holder.tag1_name_tv.setText(t);
                    }
                    if(cc>=2){
                        holder.tag2_name_tv.setVisibility(View.VISIBLE);
                        String t=item.task_data.tagInfos.get(1).name;
                        if(!TextUtils.isEmpty(t)&&t.length()>6){
                            t=t.substring(0,6)+"...";
                        }
                        holder.tag2_name_tv.setText(t);
                    }
                    if(cc>=3){
                        holder.tag3_name_tv.setVisibility(View.VISIBLE);
                        String t=item.task_data.tagInfos.get(2).name;
                        if(!TextUtils.isEmpty(t)&&t.length()>6){
                            t=t.substring(0,6)+"...";
                        }
                        holder.tag3_name_tv.setText(t);
                    }
                    if(cc>3){
                        holder.more_tag_iv.setVisibility(View.VISIBLE);
                    }
                }
            } else if (item.isLoading > 0) {//显示加载
                holder.loading_container.setVisibility(View.VISIBLE);
                holder.worktask_container.setVisibility(View.GONE);

                holder.loading_progressbar.setVisibility(View.VISIBLE);
                holder.loading_text.setText(item.loading_text);
            } else if (item.isLoading < 0) {//显示加载失败
                holder.loading_container.setVisibility(View.VISIBLE);
                holder.worktask_container.setVisibility(View.GONE);

                holder.loading_progressbar.setVisibility(View.GONE);
                holder.loading_text.setText(item.loading_text);
            }
            // The share mark is matched by position and not by task, so it stays correct only
            // while selectShareItem follows the list order; addIndicator keeps the two in step.
            if(selectShareItem==position){
                holder.ivShareSelect.setVisibility(View.VISIBLE);
            }else{
                holder.ivShareSelect.setVisibility(View.GONE);
            }
            // The checkbox is hidden and unchecked on every bind. It becomes visible only in
            // multi-select mode and is checked when sels holds this task_id. A click goes through
            // sel, which redraws the whole list.
            holder.sel_cb.setVisibility(View.GONE);
            holder.sel_cb.setChecked(false);
            if(isMutilSelect){
                holder.sel_cb.setVisibility(View.VISIBLE);
                if(sels.containsKey(item.task_id)){
                    holder.sel_cb.setChecked(true);
                }
                holder.sel_cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sel(item);
                    }
                });
            }
        }
    }

    /**
     * Toggles by task_id: an absent id is added with this item, and a present id is removed
     * whichever TaskItem instance is passed. The list is then redrawn so every checkbox reflects
     * sels.
     */
    public void sel(TaskItem sel){
        TaskItem info=sels.get(sel.task_id);
        if(info==null){
            sels.put(sel.task_id,sel);
        }else{
            sels.remove(sel.task_id);
        }
        notifyDataSetChanged();
    }
    /**
     * The menu holds one entry: pin when istop is not 1, unpin when it is. It is placed relative
     * to the row's window position, 10 pixels above its top, with direction value 2 passed as
     * given.
     */
    private void showDoTopMenu(View v, int y, final TaskItem item, final int position) {
        int resid = R.id.textview_noicon_menu_toTop;

        if(item.task_data.istop==1){
            resid = R.id.textview_noicon_menu_unToTop;
        }
        TaskUserContextMenu contextMenu = new TaskUserContextMenu(mContext, R.layout.view_context_task_popuser_menu
                , new Integer[]{resid });

        contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出提示框
                showDoTopConfirmDialog(item,position);
            }

        });

        int[] location = new int[2];
        v.getLocationInWindow(location);
        int arrowDirection = 2;
        contextMenu.show(v, location[1] - 10, arrowDirection);
    }


    /**
     * Both the prompt and the value sent follow istop: a pinned task (1) sends 2 to unpin, and any
     * other value sends 1 to pin. The request runs on ThreadUtils.THREAD_POOL_EXECUTOR.
     */
    private void showDoTopConfirmDialog(final TaskItem item, final int position) {
        String title="确认要置顶吗？";
        if(item.task_data.istop==1){
            title="要取消置顶吗？";
        }
        DialogTitleWithContent.getInstance("提示", title, new DialogTitleWithContent.OnSubmitClickListener() {
            @Override
            public void onSubmitClick() {
                new SubmitToTop(item,item.task_data.istop==1?2:1,position).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

            }
        }).show(((FragmentActivity) mContext).getSupportFragmentManager(), "DialogFragmentChat");

    }
    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground sends the request, and
     * onPostExecute dismisses the dialog and reports. It never changes item.task_data.istop;
     * receivers of the "actionTaskToTopOperate" broadcast have to update the list from its extras.
     */
    private class SubmitToTop extends AsyncTask<Void, Void, Boolean> {
        TaskItem item;
        private TaskInfoImpl task_data;
        private int isTop;
        int position;
        public SubmitToTop(TaskItem item,int isTop,int position) {
            this.item = item;
            this.task_data = item.task_data;
            this.isTop=isTop;
            this.position=position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the adapter's field so onPostExecute can dismiss it.
            dialog=new CProgressDialog(context);
            dialog.setMsg("正在提交...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(dialog!=null){
                dialog.dismiss();
            }
            if(aBoolean){
                Toast.makeText(context,"操作成功",Toast.LENGTH_SHORT).show();
                // Sent only on success. It carries the row position captured at long-press time
                // and the value that was sent, 1 to pin or 2 to unpin.
                Intent i=new Intent("actionTaskToTopOperate");
                i.putExtra("position",position);
                i.putExtra("istop",isTop);
                context.sendBroadcast(i);
            }else {
                Toast.makeText(context,"操作失败",Toast.LENGTH_SHORT).show();
            }
        }

        private PacketCollector collector;

        @Override
        protected Boolean doInBackground(Void... voids) {
            XmppManager xmpp = XmppManager.getInstance();
            XmppManager.XmppParams params = new XmppManager.XmppParams();
            // The connection is prepared through XmppManager and then checked; if it is not both
            // connected and authenticated, nothing is sent and the result is false.
            xmpp.xmppPreExecute(params);
            if (xmpp.isConnected() && xmpp.isAuthenticated()) {
                XMPPConnection connection = xmpp.getConnection();
                // The request holds one TasksInfo carrying istop and a single TaskInfo with only
                // the task id, wrapped in a SET IQ.
                TasksInfo tasksInfo = new TasksInfo();
                tasksInfo.istop=isTop;
                TaskInfo item = new TaskInfo();
                item.setTaskId(task_data.getTaskId());
                tasksInfo.addTask(item);
                TaskPacket packet = new TaskPacket();
                packet.setType(IQ.IqType.SET);
                packet.addItem(tasksInfo);

                IQ response = null;
                try {
                    // The collector is registered before sendPacket so that a fast reply with this
                    // packet ID is not missed; the finally block cancels it whether a reply
                    // arrived, time ran out or sending threw.
                    collector = connection.createPacketCollector(
                            new PacketIDFilter(packet.getPacketID()));
                    connection.sendPacket(packet);
                    // The wait is the reply timeout, which is already in ms. nextResult returns
                    // null when time runs out.
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } finally {
                    if(collector!=null) {
                        collector.cancel();
                        collector = null;
                    }
                }

                //更新成功
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }

        }
    }



    /**
     * Both lines are cleared, then spanTextTop is appended; append takes a CharSequence, so its
     * spans are kept. tvBottom is left empty.
     */
    private void fillIndicatorView(WorkTaskAdapter2.TaskHolder holder, TaskItem item) {
        holder.tvBottom.setText("");
        holder.tvTop.setText("");
        holder.tvTop.append(item.spanTextTop);
    }

    /**
     * Looks for the current user among the executors by user id. If found, the result is that
     * executor's own state from getTaskState; if not found, or the list is null, it is the task's
     * getState.
     */
    private TaskStatus getWorkTaskState(List<TaskUserInfoImpl> executors, TaskInfoImpl taskInfoImpl) {
        TaskUserInfoImpl executor = null;
        if (executors != null) {
            for (TaskUserInfoImpl u : executors) {
                if (u.getUserId() == mUserId) {
                    executor = u;
                    break;
                }
            }
        }
        TaskStatus taskStatus = executor == null ?
                TaskStatus.valueOf(taskInfoImpl.getState()) : TaskStatus.valueOf(executor.getTaskState());
        return taskStatus;
    }

    /**
     * Adds one to the unread count of the first item whose task id equals dataId, skipping items
     * without task_data such as indicators. The list is redrawn only when mList exists.
     */
    public synchronized void showBadgeNum(int dataId, int moduleId) {
        if (mList != null) {
            for (TaskItem i : mList) {
                if (i.task_data == null ||  i.task_data.getTaskId() != dataId) continue;
                int n = i.task_data.getNewTipCount();
                i.task_data.setNewTipCount(++n);
                break;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Plain data row. fillView reads task_data, task_id, task_id_char, task_title, projecttitle,
     * projectcount, task_update_date, spanTextTop, isLoading and loading_text, while isEnabled
     * reads spanTextBottom.
     */
    public static class TaskItem {
        public TaskInfoImpl task_data;//任务信息

        public long task_id;//任务ID
        public CharSequence task_id_char;//编码
        public CharSequence task_title;//标题
        public String projectid;//工作事项ID
        public String projecttitle;//工作事项title
        public int projectcount;//工作事项总数量
        public int categoryid;//类型ID
        public int rank;
        public Calendar task_create_date;//创建日期
        public Calendar task_update_date;//更新日期
        public Calendar task_finish_date;//完成日期
        public Calendar task_replay_date;
        public String task_author;//下达人
        public String task_executor;//承担人
        public String task_author_avator;//下达人头像
        public String task_executor_avator;//承担人头像

        public SpannableString spanTextTop;
        public SpannableString spanTextBottom;
        public int itemType;
        public String categoryname;

        public int task_state;

        @Override
        public boolean equals(Object o) {
            // Equality compares task_id only, so indexOf in getSelectShareItem finds a task even
            // when the list now holds a different TaskItem instance with the same id. Objects that
            // are not TaskItems fall back to identity.
            return o instanceof TaskItem ? task_id == ((TaskItem) o).task_id : super.equals(o);
        }

        public int sex;//性别
        //正在加载的数据没设置值的时候都是0，设置后为1，加载失败值会为-1
        public int isLoading=0;
        public String loading_text;
    }

    /**
     * Inserts at the top and moves the share mark down one row so it stays on the same task; a
     * mark at 4 becomes 5, and -1 stays -1. Nothing happens when mList is null.
     */
    public void addIndicator(TaskItem item) {
        if (mList != null) {
            mList.add(0,item);
            if(selectShareItem!=-1){
                selectShareItem++;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * One holder class serves both row kinds: indicator rows use only tvTop and tvBottom, and task
     * rows use the other fields.
     */
    class TaskHolder {
        public JumpImageView worktask_icon_image;
        public TextView worktask_task_id;
        public TextView worktask_task_author;
        public TextView worktask_task_executor;

        public TextView tv_workproject;
        public RelativeLayout rl_workproject;
        public TextView worktask_task_tips;
        public TextView worktask_task_title;
        public TextView worktask_task_update_date;
        public TextView worktask_task_notifies;
        public TextView tvTop;
        public TextView tvBottom;
        public View loading_container;
        public View loading_progressbar;
        public TextView loading_text;
        public ImageView taskdirect_iv;
        public TouchXYRelativeLayout worktask_container;
        ImageView ivShareSelect,more_tag_iv,top_icon_iv;
        CheckBox sel_cb;
        LinearLayout tags_ll;
        TextView tag1_name_tv,tag2_name_tv,tag3_name_tv;
    }

    /**
     * Adds one to the unread count of the first item whose task id equals taskId. Unlike
     * showBadgeNum, it redraws even when mList is null or no item matches.
     */
    public void addNewNotification(int taskId) {
        if (mList != null) {
            int n = mList.size();
            for(int i = 0; i < n; i++) {
                TaskInfoImpl info = mList.get(i).task_data;
                if (info != null && info.getTaskId() == taskId) {
                    info.setNewTipCount(info.getNewTipCount() + 1);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Same search as addNewNotification, but sets the count to num, which the badge shows only
     * when positive.
     */
    public void setNewNotification(int taskId, int num) {
        if (mList != null) {
            int n = mList.size();
            for(int i = 0; i < n; i++) {
                TaskInfoImpl info = mList.get(i).task_data;
                if (info != null && info.getTaskId() == taskId) {
                    info.setNewTipCount(num);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Same search again, setting the count to 0, which hides that task's badge.
     */
    public void clearUnreadNotification(int taskId) {
        if (mList != null) {
            int n = mList.size();
            for(int i = 0; i < n; i++) {
                TaskInfoImpl info = mList.get(i).task_data;
                if (info != null && info.getTaskId() == taskId) {
                    info.setNewTipCount(0);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }
    public void selectShareItem(int position){
        // Keeps both the position and the task found there. For -1 or an out-of-range position the
        // task becomes null while the position is stored as given. The task is taken again even
        // when the position has not changed, but the list redraws only on a change.
        selectShareTask = mList != null && position >= 0 && position < mList.size() ? mList.get(position) : null;
        if(selectShareItem!=position){
            selectShareItem=position;
            notifyDataSetChanged();
        }
    }
    /**
     * Looks up the marked task in the list at call time, and returns null when nothing is marked
     * or the task is no longer in the list.
     */
    public TaskItem getSelectShareItem(){
        if(mList!=null&&selectShareTask!=null){
            int i = mList.indexOf(selectShareTask);
            return i >= 0 ? mList.get(i) : null;
        }
        return null;
    }

    public interface OnMutilSelButtonClickListener {
        public void onMutilSelButtonClick();
    }
    /**
     * Called from a task-row click with the tapped item, its position and its task id.
     */
    public interface OnItemClickedListener {
        public void onItemClick(TaskItem item,int position,long task_id);
    }
}
