/*
 * Turns a list of task-detail rows into Android views for a task detail screen, with one layout
 * per row kind. Each TaskDetailItem carries a TaskDetailLayoutType. getView inflates the layout
 * for that kind and caches its child views in a TaskDetailHolder stored as the view's tag, and
 * fillView then binds the item's fields and the shared TaskInfoImpl into those views. Role checks
 * compare the logged-in user id, read once at construction, against the task's author, reporters
 * and leaders to decide which rows get arrows and open editing screens. Project, restart and
 * report rows add one child view per entry to a container, and restart and report children take
 * their ids from a shared counter.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.MultitreeActivity;
import com.cms.activity.R;
import com.cms.activity.WorkTaskAutoRestartActivity;
import com.cms.activity.WorkTaskAutoRestartEditActivity;
import com.cms.activity.WorkTaskDetailPeoplesReportActivity;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.apppersonal.PersonalConfig;
import com.cms.attachment.Attachment;
import com.cms.base.widget.FlowLayout;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.ClipBoardUtil;
import com.cms.common.DepartHeadUsers;
import com.cms.common.MatchUtil;
import com.cms.common.ToWx;
import com.cms.common.Util;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.TaskProjectInfo;
import com.cms.xmpp.packet.model.TaskUserInfo;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseAdapter with TaskDetailItem as the item type and TaskDetailHolder as the holder
 * type, splitting view creation (getView) from data binding (fillView).
 */
public class WorkTaskDetailAdapter extends BaseAdapter<WorkTaskDetailAdapter.TaskDetailItem, WorkTaskDetailAdapter.TaskDetailHolder> {
    private final Context context;
    /**
     * The order of this list defines the view type numbers. getItemViewType returns a kind's index
     * here, so TITLE_AUTHOR is 0, TITLE_CONTENT is 1 and TITLE_TAST_yaoqiu is 9, and
     * getViewTypeCount reports the size, 10. Reordering or adding entries changes those numbers.
     */
    private final List<TaskDetailLayoutType> mViewTypeList = new ArrayList<TaskDetailLayoutType>();
    private TaskInfoImpl taskInfoImpl;
    /**
     * Id of the logged-in user, read once in the constructor. Every role check in fillView,
     * addRestartView and addReportView compares against this stored value.
     */
    private int iUserId;
    /**
     * Pixel height of the xing_grade drawable, used to size the grade RatingBar. It stays 0 unless
     * the constructor decodes the bitmap, and fillView skips the resize when it is 0.
     */
    int scroeHeight = 0;
    private TextForTextToImage textContentParser;
    /**
     * Running counter shared by addRestartView and addReportView. Each added child takes the
     * current value as its view id and then increments it, and the restart click handler sends
     * that id as the "position" extra. Nothing in this class resets it.
     */
    private int position;
    /**
     * Public switch read when binding project rows: true shows the change-project entry with its
     * click handler, false hides it.
     */
    public boolean workprojectCanEdit = true;

    public WorkTaskDetailAdapter(Context context, TaskInfoImpl taskInfoImpl) {
        super(context);
        this.context = context;
        this.taskInfoImpl = taskInfoImpl;

        // Fetched before any row is bound, so every role comparison in this adapter uses the same
        // id.
        iUserId = XmppManager.getInstance().getUserId();
        mViewTypeList.add(TaskDetailLayoutType.TITLE_AUTHOR);
        mViewTypeList.add(TaskDetailLayoutType.TITLE_CONTENT);
        mViewTypeList.add(TaskDetailLayoutType.TITLE_USERS);
        mViewTypeList.add(TaskDetailLayoutType.TITLE_TOP_CONTENT_TAG);
        mViewTypeList.add(TaskDetailLayoutType.TITLE_WORK_TITLE);
        mViewTypeList.add(TaskDetailLayoutType.TIME_REQUEST);
        mViewTypeList.add(TaskDetailLayoutType.TOP_TIP);
        mViewTypeList.add(TaskDetailLayoutType.TITLE_RESTART);
        mViewTypeList.add(TaskDetailLayoutType.TITLE_TAST_STATE);
        mViewTypeList.add(TaskDetailLayoutType.TITLE_TAST_yaoqiu);
        // Applied through replace to general row content in fillView before the text is set on the
        // content TextView.
        textContentParser = new TextForTextToImage(context);
        // Decoded only to read its height; the bitmap is not kept in a field.
        final Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.xing_grade);
        scroeHeight = bmp.getHeight();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the item's kind to its index in mViewTypeList; for example, an item of kind TOP_TIP
        // gets 6.
        return mViewTypeList.indexOf(super.getItem(position).LayoutType);
    }

    @Override
    public int getViewTypeCount() {
        return mViewTypeList.size();
    }

    @Override
    protected View getView(int position) {
        // Builds a fresh view for one row. It inflates the layout for the item's kind, looks up
        // that layout's kind-specific children, then looks up the children shared by all layouts.
        final TaskDetailLayoutType itemViewType = getItem(position).LayoutType;
        final TaskDetailHolder holder = new TaskDetailHolder();
        View view = null;

        switch (itemViewType) {
            case TITLE_AUTHOR:
                // Layouts are inflated with a null parent, so no parent is used to resolve the
                // root's XML layout params.
                view = mInflater.inflate(R.layout.fragment_worktask_show_baseinfo_item_1, null);
                holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
                break;
            case TITLE_CONTENT:
                view = mInflater.inflate(R.layout.fragment_worktask_show_baseinfo_item_2, null);
                break;
            case TITLE_USERS:
                view = mInflater.inflate(R.layout.fragment_worktask_show_baseinfo_item_3, null);
                holder.tvPeopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
                break;
            case TITLE_TOP_CONTENT_TAG:
                view = mInflater.inflate(R.layout.fragment_worktask_show_baseinfo_item_4, null);
                break;
            case TITLE_WORK_TITLE:
                view = mInflater.inflate(R.layout.fragment_worktask_show_baseinfo_item_6, null);
                break;
            case TIME_REQUEST:
                view = mInflater.inflate(R.layout.fragment_worktask_show_baseinfo_item_7, null);
                holder.tvTimeComplete = (TextView) view.findViewById(R.id.tvTimeComplete);
                holder.tvTimeDelay = (TextView) view.findViewById(R.id.tvTimeDelay);
                holder.timeDelay_rl = (RelativeLayout) view.findViewById(R.id.timeDelay_rl);
                holder.delay_line_v = view.findViewById(R.id.delay_line_v);
                break;
            case TOP_TIP:
                view = mInflater.inflate(R.layout.fragment_baseinfo_item_0, null);
                holder.tip_iv = (ImageView) view.findViewById(R.id.tip_iv);
                holder.textview_content = (TextView) view.findViewById(R.id.textview_content);
                break;
            case TITLE_TAST_GRADE:
                view = mInflater.inflate(R.layout.fragment_baseinfo_grade, null);
                holder.textview_grade = (TextView) view.findViewById(R.id.textview_grade);
                holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
                holder.textview_jifen = (TextView) view.findViewById(R.id.textview_jifen);
                holder.textview_arrow = (TextView) view.findViewById(R.id.textview_arrow);
                break;
            case TITLE_WORKPROJECT:
                view = mInflater.inflate(R.layout.fragment_baseinfo_workproject, null);
                holder.project_container_ll = (LinearLayout) view.findViewById(R.id.project_container_ll);
                holder.rl_change_project = (RelativeLayout) view.findViewById(R.id.rl_change_project);
                break;
            case TITLE_REPORT:
                view = mInflater.inflate(R.layout.fragment_baseinfo_report_item, null);
                holder.report_container_ll = (LinearLayout) view.findViewById(R.id.report_container_ll);
                break;
            case TITLE_RESTART:
                view = mInflater.inflate(R.layout.fragment_baseinfo_restart_item, null);
                holder.restart_container_ll = (LinearLayout) view.findViewById(R.id.restart_container_ll);
                break;
            case TITLE_TAST_STATE:
                view = mInflater.inflate(R.layout.fragment_worktask_show_baseinfo_state_item, null);
                holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
                break;
            case TITLE_TAST_JINDU:
                view = mInflater.inflate(R.layout.fragment_baseinfo_worktask_jindu, null);
                holder.textview_jindu = (TextView) view.findViewById(R.id.textview_jindu);
                holder.jindu_item_rl = (RelativeLayout) view.findViewById(R.id.jindu_item_rl);
                holder.textview_arrow = (TextView) view.findViewById(R.id.textview_arrow);
                break;
            case Title_jindu_2:
                view = mInflater.inflate(R.layout.fragment_baseinfo_worktask_jindu2, null);
                break;
            case TITLE_TAST_yaoqiu:
                view = mInflater.inflate(R.layout.fragment_baseinfo_yaoqiu, null);
                break;
	         // Any kind without a case above leaves view null and fails just below, with the kind
	         // named in the message.
	         default:
	        	 break;
        }

        if (view == null) {
            throw new UnsupportedOperationException(
                    "Unsupported ItemViewType: " + itemViewType);
        }

        // These lookups run for every kind. A layout without one of these ids leaves that holder
        // field null, and the null checks in fillView depend on this.
        holder.titlt_fl = view.findViewById(R.id.titlt_fl);
        holder.textview_title = (TextView) view.findViewById(R.id.textview_title);
        holder.textview_content = (TextView) view.findViewById(R.id.textview_content);
        // The cast requires each layout's root to be a ViewGroup; fillView uses this field to
        // clear the row-level click listener.
        holder.view_container = (ViewGroup) view;
        if (itemViewType == TaskDetailLayoutType.TITLE_TOP_CONTENT_TAG) {
            holder.tagLayout = (FlowLayout) view.findViewById(R.id.tag_fl);
        }
        if (itemViewType == TaskDetailLayoutType.TITLE_CONTENT) {
            holder.attListView = (UIGroupViews) view.findViewById(R.id.attListView);
        }
        // The holder is attached as the view's tag so it can be read back from the view when the
        // row is bound.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(TaskDetailHolder holder, final TaskDetailItem info, final int position) {
        final TaskDetailLayoutType itemViewType = getItem(position).LayoutType;
        if (!Util.isNullOrEmpty(info.alertText) && itemViewType == TaskDetailLayoutType.TOP_TIP) {
            // alertFlag values 1, 2 and 3 select the three icons. Any other value leaves whatever
            // image the view already shows.
            if (info.alertFlag == 1) {
                holder.tip_iv.setImageResource(R.drawable.no);
            } else if (info.alertFlag == 2) {
                holder.tip_iv.setImageResource(R.drawable.yes_small);
            } else if (info.alertFlag == 3) {
                holder.tip_iv.setImageResource(R.drawable.task_3);
            }
            holder.textview_content.setText(info.alertText);
        } else {
            if (itemViewType == TaskDetailLayoutType.TITLE_AUTHOR) {
                // Clicks forward to the item's own content listener, which is called without a
                // null check, so author items are expected to carry one.
                holder.textview_content.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        info.onItemContentClickListener.onItemContentClick(position, v, info);
                    }
                });

            }
            if (itemViewType == TaskDetailLayoutType.TITLE_CONTENT) {
                // A new display helper is built on each bind to show the item's attachments in the
                // row's attachment group.
                UIAttDisplayNewView displayView = new UIAttDisplayNewView(context, holder.attListView);
                displayView.setAtts(info.atts);
            }
            if (itemViewType == TaskDetailLayoutType.TITLE_WORKPROJECT) {
                /**项目**/
                holder.project_container_ll.removeAllViews();
                // The container is cleared just above, so binding the same view again does not
                // append a second set of project rows.
                if (info.projectInfos != null) {
                    for (int i = 0; i < info.projectInfos.size(); i++) {
                        TaskProjectInfo p = info.projectInfos.get(i);
                        // The index passed is 1-based, so the first project passes 1.
                        addProjectView(p, holder.project_container_ll, i + 1);
                    }
                }
                if (workprojectCanEdit) {
                    //可编辑时显示修改项目入口
                    holder.rl_change_project.setVisibility(View.VISIBLE);
                    holder.rl_change_project.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setClass(context, MultitreeActivity.class);
                            // The current project list goes to MultitreeActivity, and request code
                            // 6000 identifies the result in the host's onActivityResult. The cast
                            // requires the context to be an Activity.
                            intent.putParcelableArrayListExtra("projects", info.projectInfos);
                            ((Activity) context).startActivityForResult(intent, 6000);
                        }
                    });
                } else {
                    holder.rl_change_project.setVisibility(View.GONE);
                }

            }
            if (itemViewType == TaskDetailLayoutType.TITLE_TAST_GRADE) {
                holder.textview_arrow.setVisibility(View.GONE);
                // Sets the RatingBar height to the star drawable height measured in the
                // constructor, with the width wrapping its content.
                if (scroeHeight != 0) {
                    final ViewGroup.LayoutParams llp = holder.ratingBar.getLayoutParams();
                    llp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    llp.height = scroeHeight;
                    holder.ratingBar.setLayoutParams(llp);
                }
                int important = info.important;

                // A value of 0 shows "普通任务" and hides the stars and bonus text. Any other value
                // shows "重点任务" with that many stars and a multiplier of important + 1. For
                // example, important 2 gives 2 stars and "(3倍积分)".
                if (important == 0) {
                    holder.textview_grade.setText("普通任务");
                    holder.ratingBar.setVisibility(View.GONE);
                    holder.textview_jifen.setVisibility(View.GONE);
                } else {
                    holder.textview_grade.setText("重点任务");
                    holder.ratingBar.setRating(important);
                    String jifen = "(" + (important + 1) + "倍积分)";
                    holder.textview_jifen.setText(jifen);
                }
            }
            // For every row except users and restart rows, the row-level click listener is cleared
            // and the content TextView, when present, is registered with ClipBoardUtil's clipboard
            // event.
            if (itemViewType != TaskDetailLayoutType.TITLE_USERS && itemViewType != TaskDetailLayoutType.TITLE_RESTART) {
                holder.view_container.setOnClickListener(null);
                if (holder.textview_content != null) {
                    if (holder.textview_content instanceof EmojiconTextView) {
                    }

                    ClipBoardUtil.registClipBoardEvent(context, holder.textview_content);
                }

            }
            if (itemViewType == TaskDetailLayoutType.TITLE_TOP_CONTENT_TAG) {
                holder.titlt_fl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        info.onItemContentClickListener.onItemContentClick(position, v, info);
                    }
                });

                // A new TaskTagAdapter is built on each bind and fills the row's flow layout with
                // the item's tags; then the item's tag click listener is set on it.
                TaskTagAdapter adapter = new TaskTagAdapter(context);
                adapter.fill(holder.tagLayout, info.tags);
                adapter.setOnTagClickListener(info.onTagClickListener);
            } else if (itemViewType == TaskDetailLayoutType.TITLE_RESTART) {
                // Requires the task to have at least one author; the first one in the list is
                // treated as the author.
                final TaskUserInfoImpl author = taskInfoImpl.getUsers(TaskUserRole.Author).get(0);

                boolean isReportor = false;
                List<TaskUserInfoImpl> reportors = taskInfoImpl.getUsers(TaskUserRole.Reportor);
                // Only task leaders whose user id also appears in the DepartHeadUsers leader list
                // are kept. For example, if the task has leaders 5 and 8 and the department list
                // holds 8 and 9, only leader 8 is kept.
                List<TaskUserInfoImpl> leaders = new ArrayList<TaskUserInfoImpl>();
                List<TaskUserInfoImpl> leaderTemps = taskInfoImpl.getUsers(TaskUserRole.Leader);
                ArrayList<PersonInfo> leaderPersons = DepartHeadUsers.getInstance().getLeadersUsers();

                if (leaderPersons != null && leaderTemps != null) {
                    for (PersonInfo person : leaderPersons) {
                        for (TaskUserInfoImpl leader : leaderTemps) {
                            if (leader.getUserId() == person.getUserId()) {
                                leaders.add(leader);
                                break;
                            }
                        }
                    }
                }

                // The current user counts as a reporter for this row if they are one of those
                // filtered leaders or one of the task's reporters.
                if (leaders != null) {
                    for (TaskUserInfoImpl leader : leaders) {
                        if (leader.getUserId() == iUserId) {
                            isReportor = true;
                        }
                    }
                }
                if (reportors != null) {
                    for (TaskUserInfoImpl i : reportors) {
                        if (i.getUserId() == iUserId) {
                            isReportor = true;
                        }
                    }
                }

                // The listener is cleared first, so a rebound view does not keep a handler from an
                // earlier bind.
                holder.textview_title.setOnClickListener(null);
                // Only the author or such a reporter gets the arrow and a click into the editor,
                // and only while getIsClose() is 0. Everyone else gets a plain title with no
                // listener.
                if (author.getUserId() != iUserId && !isReportor) {

                    holder.textview_title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    Drawable d = mContext.getResources().getDrawable(R.drawable.arrow_new);
                    if (taskInfoImpl.getIsClose() == 0) {
                        holder.textview_title.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                        holder.textview_title.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(context, WorkTaskAutoRestartEditActivity.class);
                                i.putExtra("taskId", taskInfoImpl.getTaskId());
                                // Opens the editor with operate_type "new" and only the task id.
                                // The per-rule clicks in addRestartView also pass the model and
                                // position.
                                i.putExtra("operate_type", "new");
                                ((Activity) context).startActivityForResult(i, intent_auotRestart_requestCode);
                            }
                        });
                    } else {
                        holder.textview_title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
                /**重新开始**/
                holder.restart_container_ll.removeAllViews();
                // The container was cleared just above, so each bind rebuilds exactly one child
                // per restart model.
                if (info.restartModels != null) {
                    for (WorkTaskAutoRestartActivity.RestartModel r : info.restartModels) {
                        addRestartView(r, holder.restart_container_ll);
                    }
                }
            } else if (itemViewType == TaskDetailLayoutType.TITLE_REPORT) {
                /**汇报**/
                holder.report_container_ll.removeAllViews();
                // Rebuilt from the item's report models after clearing. addReportView skips any
                // report with no reporter left to show, so the container can hold fewer children
                // than there are models.
                if (info.reportModels != null) {
                    for (int i = 0; i < info.reportModels.size(); i++) {
                        ReportModel r = info.reportModels.get(i);
                        addReportView(r, holder.report_container_ll, i + 1);
                    }
                }
            } else if (itemViewType == TaskDetailLayoutType.TITLE_TAST_JINDU) {
                // When disp is false the progress text is blanked, but the row itself stays
                // visible.
                if (!info.disp) {
                    holder.textview_jindu.setText("");
                } else {
                    holder.textview_jindu.setText(info.Content);
                }

                holder.jindu_item_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (info.onItemContentClickListener != null) {
                            info.onItemContentClickListener.onItemContentClick(position, v, info);
                        }
                    }
                });
                // The arrow is set to visible on every bind and then hidden only for the
                // completion-rate title, so an earlier hide does not carry over to another row.
                holder.textview_arrow.setVisibility(View.VISIBLE);

                if (info.TitleResId == R.string.str_worktask_taskdetail_task_wanchenglv) {
                    holder.textview_arrow.setVisibility(View.GONE);
                }

            } else if (itemViewType == TaskDetailLayoutType.Title_jindu_2) {

            } else if (itemViewType == TaskDetailLayoutType.TITLE_TAST_yaoqiu) {
                // Joins the two completion requirements. For example, a word minimum of 50 plus
                // required attachments gives "至少回复50字才能完成任务,必须上传附件才能完成任务". With neither rule the
                // text is empty, and with only the attachment rule it starts with the comma.
                StringBuffer sb = new StringBuffer();
                if (taskInfoImpl.taskfinishwordnumber > 0) {
                    sb.append("至少回复" + taskInfoImpl.taskfinishwordnumber + "字才能完成任务");
                }
                if (taskInfoImpl.taskfinishhaveatt != 0) {
                    sb.append(",必须上传附件才能完成任务");
                }
                holder.textview_content.setText(sb.toString());
            } else {
                // General branch for rows with plain content, times and people counts. Empty
                // content leaves the content view's previous text and visibility unchanged.
                if (info.Content != null && !info.Content.equals("")) {
                    holder.textview_content.setVisibility(View.VISIBLE);
                    // Web links become clickable only when MatchUtil reports a URL. Otherwise the
                    // mask is reset to 0 so a mask from an earlier bind does not remain.
                    if (MatchUtil.checkURL(info.Content.toString())) {
                        holder.textview_content.setAutoLinkMask(Linkify.WEB_URLS);
                    } else {
                        holder.textview_content.setAutoLinkMask(0);
                    }
                    holder.textview_content.setText(textContentParser.replace(info.Content));
                }
                // Only TIME_REQUEST rows have these views. They start from the non-delayed look,
                // with strikethrough removed and delay views hidden, before the delay check below
                // may turn them on.
                if(holder.tvTimeDelay != null){
                    holder.tvTimeComplete.setPaintFlags(holder.tvTimeComplete.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.tvTimeDelay.setVisibility(View.GONE);
                    holder.timeDelay_rl.setVisibility(View.GONE);
                    holder.delay_line_v.setVisibility(View.GONE);
                }


                if (holder.tvTime != null && info.time != null) {
                    holder.tvTime.setVisibility(View.VISIBLE);
                    holder.tvTime.setText(info.time);
                } else if (holder.tvTime != null) {
                    holder.tvTime.setVisibility(View.GONE);
                }
                if (holder.tvTimeComplete != null && info.timeComplete != null) {
                    holder.tvTimeComplete.setVisibility(View.VISIBLE);
                    // An empty completion time shows the "未填写" placeholder instead.
                    holder.tvTimeComplete.setText(Util.isNullOrEmpty(info.timeComplete) ? "未填写" : info.timeComplete);

                    // A delay is shown only when the status is RequestDelay and a delay time is
                    // present. In that case the original due time is struck through and the delay
                    // time is shown in its own row.
                    boolean isDelaying = (info.taskStatus != null) ?
                            info.taskStatus.equals(TaskStatus.RequestDelay) : false;
                    if (!Util.isNullOrEmpty(info.delaytime) && isDelaying) {
                        holder.tvTimeComplete.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.tvTimeDelay.setVisibility(View.VISIBLE);
                        holder.timeDelay_rl.setVisibility(View.VISIBLE);
                        holder.delay_line_v.setVisibility(View.VISIBLE);
                        holder.tvTimeDelay.setText(info.delaytime);
                    }
                } else if (holder.tvTimeComplete != null) {
                    // A null completion time shows the same placeholder, here also in the gray
                    // text color.
                    holder.tvTimeComplete.setVisibility(View.VISIBLE);
                    holder.tvTimeComplete.setText("未填写");
                    holder.tvTimeComplete.setTextColor(mContext.getResources().getColor(R.color.abc_text_gray_color_13));
                }
                // textColor holds a color resource id; 0 or below keeps the layout's own color.
                if (info.textColor > 0) {
                    holder.textview_content.setTextColor(context.getResources().getColor(info.textColor));
                }

                if (holder.tvPeopleNum != null && info.peopleNum != null) {
                    holder.tvPeopleNum.setVisibility(View.VISIBLE);
                    holder.tvPeopleNum.setText(info.peopleNum);
                } else if (holder.tvPeopleNum != null) {
                    holder.tvPeopleNum.setVisibility(View.GONE);
                }
                // The status row colors the content by completion. Completed and ConsiderCompleted
                // use text_finish, every other status uses text_unfinish, and a null status leaves
                // the color unchanged.
                if (info.TitleResId == R.string.str_worktask_taskdetail_task_status) {
                    /*任务执行人的状态*/
                    if(info.taskStatus != null){
                        if (!info.taskStatus.equals(TaskStatus.Completed) && !info.taskStatus.equals(TaskStatus.ConsiderCompleted)) {
                            holder.textview_content.setTextColor(context.getResources().getColor(R.color.text_unfinish));
                        } else {//已完成或领导认定已完成
                            holder.textview_content.setTextColor(context.getResources().getColor(R.color.text_finish));
                        }

                    }
                }
                if (itemViewType == TaskDetailLayoutType.TITLE_USERS) {
                    // A single-task executor row gets no arrow. Other users rows get the arrow
                    // with explicit bounds, which setCompoundDrawables needs, unlike the
                    // WithIntrinsicBounds variant.
                    if (info.TitleResId == R.string.str_worktask_taskdetail_task_executor && info.isSingleTask) {
                        holder.tvPeopleNum.setCompoundDrawables(null, null, null, null);
                    } else {
                        Drawable d = context.getResources().getDrawable(R.drawable.arrow_new);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

                        holder.tvPeopleNum.setCompoundDrawables(null, null, d, null);
                    }
                }
            }
            // Every row reaching here gets its title from the resource id. The work-title row then
            // replaces it with getFormatidstr() appended in parentheses; for example, title "A"
            // with "12" gives "A(12)".
            holder.textview_title.setText(info.TitleResId);

            if (itemViewType == TaskDetailLayoutType.TITLE_WORK_TITLE) {
                String str = mContext.getResources().getString(info.TitleResId);
                holder.textview_title.setText(str + "(" + taskInfoImpl.getFormatidstr() + ")");
            }
            // Left padding comes from the item; top, right and bottom padding are set to 0.
            holder.textview_title.setPadding(info.PaddingLeft, 0, 0, 0);
        }
    }

    /**
     * Request code used both by the restart-title click in fillView and by the per-rule clicks in
     * addRestartView, so the host gets one code for both paths.
     */
    public static final int intent_auotRestart_requestCode = 100;

    /**
     * Adds one restart rule row that shows the model's text, stores the model as its tag and takes
     * the next counter value as its id. The author, task reporters and task leaders get a
     * single-line clickable row; here leaders are not filtered by DepartHeadUsers, unlike the
     * restart title in fillView. Other users get a multi-line row with no drawables and no
     * listener.
     */
    private void addRestartView(final WorkTaskAutoRestartActivity.RestartModel restartModel, LinearLayout restart_container_ll) {
        TextView auto_start_work_tv = (TextView) View.inflate(context, R.layout.activity_worktask_detail_restart_item, null);
        auto_start_work_tv.setId(position++);
        auto_start_work_tv.setTag(restartModel);
        // A null model leaves the row with no text.
        auto_start_work_tv.setText(restartModel != null ? restartModel.toString() : null);
        List<TaskUserInfoImpl> reportors = taskInfoImpl.getUsers(TaskUserRole.Reportor);
        TaskUserInfoImpl reportor = null;
        int i;
        if(reportors != null && reportors.size()>0){
            for(i=0;i<reportors.size();i++){
                if(reportors.get(i).getUserId() == iUserId){
                    reportor = reportors.get(i);
                    break;
                }
            }
        }
        List<TaskUserInfoImpl> leaders = taskInfoImpl.getUsers(TaskUserRole.Leader);
        TaskUserInfoImpl leader = null;
        if(leaders != null && leaders.size()>0){
            for(i=0;i<leaders.size();i++){
                if(leaders.get(i).getUserId() == iUserId){
                    leader = leaders.get(i);
                    break;
                }
            }
        }

        // Requires at least one author, as in fillView.
        final TaskUserInfoImpl author = taskInfoImpl.getUsers(TaskUserRole.Author).get(0);
        if (author.getUserId() != iUserId && reportor == null && leader == null) {
            auto_start_work_tv.setSingleLine(false);
            auto_start_work_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            auto_start_work_tv.setSingleLine(true);
            auto_start_work_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, WorkTaskAutoRestartEditActivity.class);
                    // v.getId() is the counter value given to this row when it was added.
                    i.putExtra("position", v.getId());
                    i.putExtra("taskInfoImpl", taskInfoImpl);
                    i.putExtra("taskId", taskInfoImpl.getTaskId());
                    i.putExtra("restartModel", (WorkTaskAutoRestartActivity.RestartModel) v.getTag());
                    ((Activity) context).startActivityForResult(i, intent_auotRestart_requestCode);
                }
            });
        }
        restart_container_ll.addView(auto_start_work_tv);
    }

    /**
     * Adds one project row showing the project title. Unless PersonalConfig reports the personal
     * version, a tap passes a path built from the category and project ids to ToWx's go under the
     * key "taskMatterDetail". For example, category 3 and project 7 give
     * "/pages/cms/taskmatters/matters-detail?isAppJump=1&categoryId=3&projectId=7".
     */
    private void addProjectView(final TaskProjectInfo projectInfo, LinearLayout project_container_ll, final int index) {
        RelativeLayout project_rl = (RelativeLayout) View.inflate(context, R.layout.activity_worktask_detail_project_item, null);
        TextView tvProjectTitle = (TextView) project_rl.findViewById(R.id.tv_project_title);
        tvProjectTitle.setText(projectInfo.getProjecttitle());
        project_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PersonalConfig.getInstance().isPersonalVersion()) {
                    String path = "/pages/cms/taskmatters/matters-detail?isAppJump=1&categoryId=" + projectInfo.getCategoryid() + "&projectId=" + projectInfo.getProjectid();
                    ToWx.getInstance(mContext).go("taskMatterDetail", path, null);
                }
            }
        });
        project_container_ll.addView(project_rl);

    }

    public static final int LAUNCH_MINIPROGRAM_SUPPORTED_SDK_667 = 620823808;

    /**
     * Adds one report row unless it has no reporters to show. An executor of a task whose
     * getIsDirect() is 1 sees only their own entry among the report's reporters; everyone else
     * sees all of them. The first reporter shown gives the row name, and a count suffix appears
     * only when more than one is shown.
     */
    private void addReportView(final ReportModel reportModel, LinearLayout report_container_ll, int index) {
        RelativeLayout report_work_tv = (RelativeLayout) View.inflate(context, R.layout.activity_worktask_detail_report_item, null);
        // Takes the next value of the shared counter as its id, as restart rows do.
        report_work_tv.setId(position++);
        report_work_tv.setTag(reportModel);
        final TaskUserInfoImpl impl = taskInfoImpl.getUsers(TaskUserRole.Author).get(0);
        report_work_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WorkTaskDetailPeoplesReportActivity.class);
                // A click opens the people-report screen with the current user id, the task and
                // this report model, then applies the slide-in-from-right transition.
                intent.putExtra("MOS_PARAMS_SELF_USERID", iUserId);
                intent.putExtra("MOS_PARAMS_WORKTASK_TASKINFO", taskInfoImpl);
                intent.putExtra("MOS_PARAMS_WORKTASK_ReportModel", reportModel);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });

        TextView reportView = (TextView) report_work_tv.findViewById(R.id.reply_time_tip);
        TextView worktask_report_time = (TextView) report_work_tv.findViewById(R.id.worktask_report_time);
        TextView worktask_report_name = (TextView) report_work_tv.findViewById(R.id.worktask_report_name);
        TextView tvPeopleNum = (TextView) report_work_tv.findViewById(R.id.tvPeopleNum);
        reportView.setText("");

        Adapter00HourTo24Hour hourAdapter = Adapter00HourTo24Hour.getInstance();

        // The start date is formatted through Adapter00HourTo24Hour and followed by "的汇报".
        worktask_report_time.setText(hourAdapter.getDateTime(reportModel.getStartDate()) + "的汇报");

        List<TaskUserInfo> reporter = reportModel.getReporter();
        boolean isexecutor = false;
        List<TaskUserInfoImpl> executors = taskInfoImpl.getUsers(TaskUserRole.Executor);
        for (TaskUserInfoImpl u : executors) {
            // isexecutor becomes true at the first executor whose id matches the current user.
            if (u.getUserId() == iUserId) {
                isexecutor = true;
                break;
            }

        }

        List<TaskUserInfo> newr = new ArrayList<TaskUserInfo>();

        // In the direct case at most one entry is kept: the current user's own entry, if the
        // reporters include them.
        if (isexecutor && taskInfoImpl.getIsDirect() == 1) {
            for (TaskUserInfo userInfo : reporter) {

                if (userInfo.getUserId() == iUserId) {
                    newr.add(userInfo);
                    break;
                }
            }
        } else {
            newr.addAll(reporter);
        }

        if (newr.size() > 0) {
            String name = newr.get(0).userrealname;
            worktask_report_name.setText(name);
        }

        if (newr.size() > 0) {
            // One reporter shows no suffix; for example, three reporters show "等3人" after the
            // first name.
            String peopleNum = newr.size() == 1 ? "" : "等" + newr.size() + "人";
            tvPeopleNum.setText(peopleNum);
            tvPeopleNum.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE keeps the count's space in the layout, although a row with no reporters is
            // not added below.
            tvPeopleNum.setVisibility(View.INVISIBLE);
        }

        // A report whose filtered list is empty, such as a direct task where this executor is not
        // among its reporters, is built but never added to the container.
        if (newr.size() > 0) {
            report_container_ll.addView(report_work_tv);
        }
    }

    /**
     * Caches a row's child views. Each getView case fills only the fields its layout provides and
     * leaves the rest null, and fillView uses those nulls to tell which optional views a row has.
     */
    class TaskDetailHolder {
        TextView textview_title, textview_content, textview_grade, textview_jifen, tvTimeComplete, tvTimeDelay,textview_arrow,tvTime;
        ImageView tip_iv;
        UIGroupViews attListView;
        ViewGroup view_container;
        RatingBar ratingBar;
        TextView tvPeopleNum;
        TextView tv_workproject;
        LinearLayout project_container_ll, report_container_ll, restart_container_ll;
        TextView worktask_report_time;
        TextView worktask_report_name;
        FlowLayout tagLayout;
        RelativeLayout jindu_item_rl;
        TextView textview_jindu;
        RelativeLayout timeDelay_rl;
        View delay_line_v;
        RelativeLayout rl_change_project;
        View titlt_fl;
    }

    /**
     * Row kinds: getView chooses a layout for each kind, and fillView branches on the kind to bind
     * it.
     */
    public enum TaskDetailLayoutType {
        TITLE_USERS, TITLE_AUTHOR, TITLE_CONTENT,
        TITLE_TOP_CONTENT_TAG, TITLE_WORK_TITLE, TIME_REQUEST, TOP_TIP,
        TITLE_REPORT, TITLE_RESTART,
        TITLE_TAST_STATE, TITLE_TAST_GRADE, TITLE_TAST_JINDU,
        Title_jindu_2,
        TITLE_TAST_yaoqiu,TITLE_WORKPROJECT
    }

    /**
     * One row's data. Which fields are read depends on LayoutType: for example, alertFlag and
     * alertText only for TOP_TIP, important for grade rows, and reportModels for report rows.
     */
    public static class TaskDetailItem {
        public TaskDetailLayoutType LayoutType;
        public int TitleResId;
        public CharSequence Content;
        public String time, timeComplete, delaytime, peopleNum;
        public int alertFlag;
        public String alertText;
        public List<Attachment> atts;
        public AdapterView.OnItemClickListener onItemClickListener;
        public OnItemContentClickListener onItemContentClickListener;
        public AdapterView.OnItemLongClickListener onItemLongClickListener;
        public List<TaskTagAdapter.TagInfo> tags;
        public TaskTagAdapter.OnTagClickListener onTagClickListener;
        public int PaddingLeft, textColor, PaddingBottom;
        public int UserId;
        public ArrayList<ReportModel> reportModels;
        public ArrayList<WorkTaskAutoRestartActivity.RestartModel> restartModels;
        public int important, rank;
        public int categoryid;
        /**
         * Defaults to true; only progress rows read it, and they blank their text when it is
         * false.
         */
        public boolean disp = true;
        public boolean isSingleTask;
        public TaskUserRole userRole;
        public TaskStatus taskStatus;
        public String categoryname, projectid, projecttitle;/**项目id，项目名称**/
        /**
         * Starts as an empty list, so a project row lists nothing until projects are added.
         */
        public ArrayList<TaskProjectInfo> projectInfos = new ArrayList<TaskProjectInfo>();

        /**
         * Sets only the kind and the paddings; titles, content and listeners are set through the
         * public fields.
         */
        public TaskDetailItem(TaskDetailLayoutType type, int left, int bottom) {
            LayoutType = type;
            PaddingLeft = left;
            PaddingBottom = bottom;
        }
    }

    /**
     * Callback for taps on a row's author content, tag title frame or progress area. It receives
     * the row position, the tapped view and the row's item.
     */
    public interface OnItemContentClickListener {
        void onItemContentClick(int position, View v, TaskDetailItem info);
    }

}
