/*
 * Binds a mixed list of log entries and calendar plans into result rows, and handles editing and
 * deleting them. Each row is inflated once and its views are cached in a PlanDailyHolder. fillView
 * then styles the row by dailyPlanType (0 for a log, 1 for a plan) and wires a coordinate-aware
 * click that opens a popup menu. The menu either opens a modify screen or, after a confirmation
 * dialog, starts a background task. That task sends a delete IQ over XMPP, waits for the reply,
 * deletes local rows on success and broadcasts a refresh action. The shared isDeleting flag stops
 * the menu from opening another delete dialog while a delete runs.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.activity_daily.DailyAndPlanForDailyModifyActivity;
import com.cms.activity.activity_daily.DailyAndPlanForPlanModifyActivity;
import com.cms.activity.activity_daily.DailyAndPlanSelfDailyCommentActivity;
import com.cms.activity.fragment.TaskUserContextMenu;
import com.cms.attachment.Attachment;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.UIReplyItemContentView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IDailyCommentProvider;
import com.cms.db.IDailyProvider;
import com.cms.db.provider.CalendarPlanProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CalendarPlanPacket;
import com.cms.xmpp.packet.DailyPacket;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 日志和日程的适配器
 */
public class DailyPlanResultAdapter extends BaseAdapter<DailyPlanAdapter.DailyPlanItemInfo, DailyPlanResultAdapter.PlanDailyHolder> implements UIReplyItemContentView.UpdateView {

    /**
     * Later cast to Activity for transitions and to FragmentActivity for the dialog, so the
     * adapter must be built with a FragmentActivity.
     */
    private Context context;
    private int marginPx;
    /**
     * The same flag is also handed to each row's setEnableTouchXY in fillView.
     */
    private boolean isCanModify;    //是否可以对查询出来的结果项进行修改或者删除

    public DailyPlanResultAdapter(Context context, boolean canModify) {
        super(context);
        this.context = context;
        this.isCanModify = canModify;

        // Converts 7 dp into pixels for this device's density.
        marginPx = Util.dp2Pixel(context, 7.0f);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, so ids shift whenever rows are added or removed.
        return position;
    }

    @Override
    protected View getView(int position) {
        // Inflated without a parent, so the root view is created without the list's layout params.
        View view = mInflater.inflate(R.layout.activity_daily_and_plan_result_item, null);
        PlanDailyHolder holder = new PlanDailyHolder();

        holder.textview_date_time = (TextView) view.findViewById(R.id.textview_date_time);
        holder.textview_daily_comment_count = (TextView) view.findViewById(R.id.textview_daily_comment_count);
        holder.textview_daily_title = (TextView) view.findViewById(R.id.textview_daily_title);
        holder.textview_content = (TextView) view.findViewById(R.id.textview_content);
        holder.top_rl = (RelativeLayout) view.findViewById(R.id.top_rl);
        holder.container_ll = (LinearLayout) view.findViewById(R.id.container_ll);
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.attListViews = (UIGroupViews) view.findViewById(R.id.attListViews);
        // Casts the inflated root itself, which requires the item layout's root element to be a
        // TouchXYRelativeLayout.
        holder.rootView = (TouchXYRelativeLayout)view;
        view.setTag(holder);

        return view;
    }

    /**
     * A single parser shared across rows and replaced with a fresh instance on every log row bind.
     */
    private TextForTextToImage textContentParser;

    /**
     * The holder may carry state from an earlier bind, so every view whose state depends on the
     * type is set again here. A dailyPlanType other than 0 or 1 only gets the attachment hiding
     * and the click wiring at the end.
     */
    @Override
    protected void fillView(final PlanDailyHolder holder, final DailyPlanAdapter.DailyPlanItemInfo info , final int position) {
        // Hidden first so a row without attachments never shows a previous item's attachment list;
        // the log branch shows it again only when attachments exist.
        holder.attListViews.setVisibility(View.GONE);
        if (info.dailyPlanType == 0) {
            holder.top_rl.setBackgroundColor(context.getResources().getColor(R.color.daily_plan_orange_bg));
            holder.container_ll.setBackgroundColor(context.getResources().getColor(R.color.daily_plan_orange_bg2));
            holder.tvTitle.setText("日志"+":"+info.daily_type);
            holder.textview_date_time.setText(info.createTime);
            // INVISIBLE rather than GONE keeps the count's space in the header when there are no
            // comments.
            holder.textview_daily_comment_count.setVisibility(View.INVISIBLE);
            holder.textview_daily_title.setVisibility(View.VISIBLE);
            if (!Util.isNullOrEmpty(info.daily_comment_count)) {
                // parseInt throws NumberFormatException if the count string is not numeric. For
                // example, "3" shows the badge with "3", while "0" leaves it invisible.
                int count = Integer.parseInt(info.daily_comment_count);
                if( count > 0 ){
                    holder.textview_daily_comment_count.setVisibility(View.VISIBLE);
                    holder.textview_daily_comment_count.setText(info.daily_comment_count);
                    if (isCanModify) {
                        // The comment screen opens from the badge only when the adapter allows
                        // modification and the count is above zero.
                        holder.textview_daily_comment_count.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent= new  Intent();
                                intent.setClass(context, DailyAndPlanSelfDailyCommentActivity.class);
                                // The log id and its creation time are passed under the keys the
                                // comment activity reads.
                                intent.putExtra("MOS_DAILY_AND_PLAN_SELF_INTENT_DAILY_ID", info.daily_id);
                                intent.putExtra("MOS_DAILY_AND_PLAN_SELF_INTENT_DAILY_DATE", info.createTime);
                                context.startActivity(intent);
                                ((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                            }
                        });
                    }
                }
            }
            // The title shows the parser's replace output rather than the raw log content.
            textContentParser = new TextForTextToImage(context);
            holder.textview_daily_title.setText(textContentParser.replace(info.daily_content));
            holder.textview_content.setVisibility(View.GONE);
            if(info.attachments != null && info.attachments .size() > 0 ){
                holder.attListViews.setVisibility(View.VISIBLE);
                // A new attachment view is built on the holder's group on every bind and given
                // this item's attachment list.
                UIAttDisplayNewView attView = new UIAttDisplayNewView(mContext, holder.attListViews);
                attView.setAtts(info.attachments);
            }
        } else if (info.dailyPlanType == 1) {
            holder.tvTitle.setText("日程");
            holder.top_rl.setBackgroundColor(context.getResources().getColor(R.color.themeColor2));
            holder.container_ll.setBackgroundColor(context.getResources().getColor(R.color.themeColor2alph));

            // Shows the plan's span as start and end joined by "~".
            holder.textview_date_time.setText(info.starttime + "~" +info.endtime);
            holder.textview_daily_comment_count.setVisibility(View.INVISIBLE);
            holder.textview_daily_title.setVisibility(View.VISIBLE);
            holder.textview_daily_title.setText(info.subject);
            holder.textview_content.setVisibility(View.VISIBLE);
            // info_local must be non-null; only its location and the description are null-checked,
            // and each null becomes an empty string.
            holder.textview_content.setText("地点:"+(info.info_local.getLocation()==null?"":info.info_local.getLocation()) +"\n备注:"+(info.description == null?"":info.description));

        }
        holder.rootView.setEnableTouchXY(isCanModify);
        // Each bind replaces the listener so the menu acts on this row's info and position, not a
        // recycled row's.
        holder.rootView.setOnViewClickListener(new TouchXYRelativeLayout.OnViewClickListener() {
            @Override
            public void onViewClicked(ViewGroup rootView, int touchX, int touchY) {
                showContentMenu(holder,info,position,rootView,touchX,touchY);
            }
        });
    }

    /**
     * Set in onPreExecute and cleared in onPostExecute of either delete task.
     */
    private boolean isDeleting;
    /**
     * Builds a two-item popup (delete, edit) anchored to the touched row. It places the popup
     * vertically from the touch point plus the offsets of the enclosing views.
     */
    private void showContentMenu(final PlanDailyHolder holder, final DailyPlanAdapter.DailyPlanItemInfo info, final int position, ViewGroup rootView, int touchX, int touchY){
        List<Integer> menuIds = new ArrayList<Integer>();
        menuIds.add(R.id.textview_content_menu_delete);
        menuIds.add(R.id.textview_content_menu_edit);

        TaskUserContextMenu menu = new TaskUserContextMenu(mContext, R.layout.view_context_task_popuser_menu, menuIds.toArray(new Integer[menuIds.size()]));
        menu.setOnContentMenuItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View menuView) {
                int itemId = menuView.getId();
                onContentMenuItemClick(itemId,holder,info,position);
            }
        });
        // Walks a fixed parent chain: three levels up from the row must be the
        // PullToRefreshListView, and three more must be a ViewGroup. Any other nesting throws
        // ClassCastException.
        PullToRefreshListView listView = (PullToRefreshListView)rootView.getParent().getParent().getParent();
        ViewGroup groupTitleView = (ViewGroup)listView.getParent().getParent().getParent();
        // Example: groupTitleView.getTop()=100, rootView.getTop()=250 and touchY=30 give a show
        // offset of 30 + 350 - 20 = 360.
        int offestY = groupTitleView.getTop() + rootView.getTop();
        // arrow direction of the popup menu
        int arrowDirection = 2;
        menu.show(rootView, touchY + offestY - 20, arrowDirection);
    }

    /**
     * Delete goes through a confirmation dialog. Edit opens the modify screen that matches the
     * item type and passes that type's id in a Bundle.
     */
    private void onContentMenuItemClick(int itemId, PlanDailyHolder holder, DailyPlanAdapter.DailyPlanItemInfo info , int position){
        if (itemId == R.id.textview_content_menu_delete) {     //删除
            // While a delete task is running, a second delete request from the menu is ignored.
            if (!isDeleting) {
                showDeleteDialog(info, position);
            }
        }else if(itemId == R.id.textview_content_menu_edit){    //修改
            // Only type 0 is treated as a log; every other value opens the plan editor with
            // planid.
            if (info.dailyPlanType == 0) {//修改日志
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putLong("iDailyId", info.daily_id);
                intent.putExtras(bundle);
                intent.setClass(context, DailyAndPlanForDailyModifyActivity.class);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }else  {//修改日程
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putLong("planId", info.planid);
                intent.putExtras(bundle);
                intent.setClass(context, DailyAndPlanForPlanModifyActivity.class);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        }
    }

    /**
     * The prompt text depends on the type. Confirming starts the delete task for that type with
     * the matching id: daily_id for logs, planid otherwise.
     */
    private void showDeleteDialog(final DailyPlanAdapter.DailyPlanItemInfo info, final int position) {
        String content = null;
        if (info.dailyPlanType == 0) {
            content = "是否要删除该条日志信息！";
        } else {
            content = "是否要删除该条日程信息！";
        }
        DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("提示", content ,
                new DialogTitleWithContent.OnSubmitClickListener() {

                    @Override
                    public void onSubmitClick() {
                        if (info.dailyPlanType == 0) {
                            DeleteDailyTask task = new DeleteDailyTask(position);
                            // Runs on ThreadUtils.DUAL_THREAD_EXECUTOR instead of AsyncTask's
                            // default executor.
                            task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, info.daily_id);
                        } else {
                            DeleteProgrammerTask task = new DeleteProgrammerTask(position);
                            task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, info.planid);
                        }
                    }
                });
        // Shown through the support fragment manager, which requires context to be a
        // FragmentActivity.
        dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "DialogFragmentChat");
    }

    /**
     * Sends a log delete to the server, then removes the local log and its comments once the
     * server replies without an error.
     */
    private class DeleteDailyTask extends AsyncTask<Long, Void, Boolean> {
        private int position;
        /**
         * Created in onPreExecute and dismissed in onPostExecute on both outcomes.
         */
        private CProgressDialog mProgressView;
        public DeleteDailyTask(int posotion) {
            this.position = posotion;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Raised on the UI thread before the background work starts, so the menu stops
            // offering another delete dialog.
            isDeleting = true;
            mProgressView = new CProgressDialog(context);
            mProgressView.setMsg("正在删除...");
            mProgressView.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            isDeleting = false;
            // A successful delete does not touch the adapter's list. It broadcasts
            // MOS_ACTION_DAILY_AND_PLAN_REFLASH so a receiver elsewhere can reload the data.
            if(result){
                mProgressView.setMsg("删除成功！");
                mProgressView.dismiss();
                Intent intent = new Intent();
                intent.setAction("MOS_ACTION_DAILY_AND_PLAN_REFLASH");
                context.sendBroadcast(intent);
            } else {
                mProgressView.setMsg("删除失败！");
                mProgressView.dismiss();
            }

        }

        @Override
        protected Boolean doInBackground(Long... params) {
            Boolean result = false;
            XmppManager xmppManager = XmppManager.getInstance();
            XmppManager.XmppParams pm = new XmppManager.XmppParams();
            // Runs the manager's pre-execute step before the connection and authentication check;
            // if either fails, nothing is sent and the task reports failure.
            xmppManager.xmppPreExecute(pm);
            if(!xmppManager.isConnected() || !xmppManager.isAuthenticated()){
                result = false;
            } else {
                DailyPacket dailyPacket = new DailyPacket();
                dailyPacket.setType(IQ.IqType.SET);
                dailyPacket.setDailyId(params[0]);
                // Marks the SET request as a deletion of the given log id.
                dailyPacket.setIsDel((short)1);

                XMPPConnection xmppConnection = xmppManager.getConnection();
                PacketFilter filter = new PacketIDFilter(dailyPacket.getPacketID());
                // The collector is created before sending and filtered on this packet's ID, so the
                // matching reply cannot arrive before anyone is listening.
                PacketCollector collector = xmppConnection.createPacketCollector(filter);
                xmppConnection.sendPacket(dailyPacket);
                // Waits at most Smack's configured reply timeout; nextResult returns null when no
                // reply arrives in time.
                IQ packet = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                // Cancelling removes the collector from the connection on both outcomes.
                collector.cancel();
                if (packet == null || packet.getType() == IQ.IqType.ERROR) {
                    // With no reply or an error reply, the local database is left unchanged.
                    result = false;
                } else {
                    //更新本地的日志数据库
                    IDailyProvider dailyProvider = DBHelper.getInstance().getProvider(IDailyProvider.class);
                    // The log row and all its comment rows are deleted locally, both keyed by the
                    // same log id.
                    dailyProvider.deleteDaily(params[0]);

                    //更新本地的日志回复数据库
                    IDailyCommentProvider dailyCommentProvider = DBHelper.getInstance().getProvider(IDailyCommentProvider.class);
                    dailyCommentProvider.deleteDailyComment(params[0]);
                    result = true;
                }
            }
            return result;
        }

    }
    /**
     * Mirrors DeleteDailyTask for calendar plans: it sends a CalendarPlanPacket marked for
     * deletion and, on a non-error reply, deletes the plan locally before broadcasting the same
     * refresh action.
     */
    private class DeleteProgrammerTask extends AsyncTask<Long, Void, Boolean> {
        private int position;
        private CProgressDialog mProgressView;
        public DeleteProgrammerTask(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shares the adapter's isDeleting flag with DeleteDailyTask, so a running plan delete
            // also blocks log delete requests from the menu.
            isDeleting = true;
            mProgressView = new CProgressDialog(context);
            mProgressView.setMsg("正在删除...");
            mProgressView.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            isDeleting = false;
            if(result){
                mProgressView.setMsg("删除成功！");
                mProgressView.dismiss();
                Intent intent = new Intent();
                intent.setAction("MOS_ACTION_DAILY_AND_PLAN_REFLASH");
                context.sendBroadcast(intent);
            } else {
                mProgressView.setMsg("删除失败！");
                mProgressView.dismiss();
            }

        }

        @Override
        protected Boolean doInBackground(Long... params) {
            Boolean result = false;
            XmppManager xmppManager = XmppManager.getInstance();
            XmppManager.XmppParams pm = new XmppManager.XmppParams();
            xmppManager.xmppPreExecute(pm);
            if(!xmppManager.isConnected() || !xmppManager.isAuthenticated()){
                result = false;
            } else {
                CalendarPlanPacket calendarPlanPacket = new CalendarPlanPacket();
                calendarPlanPacket.setType(IQ.IqType.SET);
                calendarPlanPacket.setPlanId(params[0]);
                calendarPlanPacket.setIsDel((short)1);

                XMPPConnection xmppConnection = xmppManager.getConnection();
                PacketFilter filter = new PacketIDFilter(calendarPlanPacket.getPacketID());
                PacketCollector collector = xmppConnection.createPacketCollector(filter);
                xmppConnection.sendPacket(calendarPlanPacket);
                // Same timeout rule as the log task: a null or ERROR reply leaves local data
                // unchanged.
                IQ packet = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                collector.cancel();
                if(packet == null || packet.getType() == IQ.IqType.ERROR) {
                    result = false;
                }else {
                    CalendarPlanProviderImpl PlanProvider = new CalendarPlanProviderImpl();
                    // The local provider takes the plan id as an int, so the long parameter is
                    // converted with intValue.
                    PlanProvider.deletePlan(params[0].intValue());
                    result = true;
                }
            }
            return result;
        }

    }

    private void removeCurrentList(int position) {
        List<DailyPlanAdapter.DailyPlanItemInfo> list = getList();
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void updatePercentView(int msgid, int attId,
                                  final int percent, String path, UIReplyItemContentView.ViewType viewType) {

    }

    @Override
    public void updateFailView(int msgId, int attId, int failState,
                               List<Attachment> atts, UIReplyItemContentView.ViewType viewType) {

    }

    @Override
    public void playVoice(int msgid, int attid, int state, Attachment att, UIReplyItemContentView.ViewType viewType) {

    }

    /**
     * Caches one row's views so fillView can rebind without repeated findViewById calls; rootView
     * is the row itself.
     */
    class PlanDailyHolder {
        public TextView textview_date_time;
        public TextView textview_daily_comment_count; // -------------------回复数
        public TextView textview_daily_time;
        public TextView textview_daily_title;          // -------------日志标题或内容
        public TextView textview_content;             // --------------日程内容
        public RelativeLayout top_rl;                // --------------头部日志或日程标示
        public LinearLayout container_ll;            // --------------内容区域
        public TextView tvTitle;                     // --------------区分日志还是日程
        public TouchXYRelativeLayout rootView;
        UIGroupViews attListViews;    // -------------附件
    }
}
