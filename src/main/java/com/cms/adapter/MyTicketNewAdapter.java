/*
 * Binds a list of penalty ticket records to rows and lets the user appeal a ticket over XMPP.
 * getView builds a row and its holder, and fillView draws either a loading row (itemType 1, which
 * isEnabled makes unclickable) or a ticket row with number, deducted score, creation time, state
 * label and coloured reason text. Tapping the appeal button opens a two-field dialog, and valid
 * input starts ApplealContentTask. The task sends an IQ SET with the reason and percentage and
 * waits for the matching reply. On success it prepends a local reply to the ticket and refreshes
 * the list, which hides the button and shows the appealing state.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.jumptask.JumpFlowWorkTask;
import com.cms.activity.utils.jumptask.JumpWorkRequestDailyHelpTask;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogEditTow;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.TicketInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.TicketnewInfo;
import com.cms.xmpp.packet.model.TicketnewReplyInfo;
import com.cms.xmpp.packet.model.TicketsNewInfo;
import com.cms.xmpp.packet.model.TicketsNewRepliesInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class MyTicketNewAdapter extends
        BaseAdapter<TicketnewInfo, MyTicketNewAdapter.TicketItemHolder>
{

    public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener(){
        return loadingBtnClickListener;
    }

    public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener){
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    /**
     * Called when the text of a loading row is tapped; while it is null such taps do nothing.
     */
    private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;

    /**
     * Shared by every fillView call, which sets its pattern with applyLocalizedPattern before
     * formatting, so the pattern given here is not the one used for output.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private final SimpleDateFormat datesf = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.getDefault());

    /**
     * Clears the held items in place and appends the new ones through addAll rather than replacing
     * the mList reference.
     */
    @Override
    public void setList(List<TicketnewInfo> mList)
    {
        this.mList.clear();
        this.addAll(mList);
    }

    /**
     * Id of the logged-in XMPP user, read once in the constructor; compared with userId to enable
     * the appeal button and stamped on locally added replies.
     */
    private int iSelfUserId;

    /**
     * Sorts records newest first by turning createDate into a number. Stripping '-', ':' and
     * whitespace turns a yyyy-MM-dd HH:mm:ss value into the 14-digit yyyyMMddHHmmss, so a larger
     * number is later. Any other character left in the string, such as a dot, makes Long.parseLong
     * throw NumberFormatException out of the sort.
     */
    public static class SticketListDateComparator implements
            Comparator<TicketInfoImpl>
    {

        @Override
        public int compare(TicketInfoImpl lhs, TicketInfoImpl rhs)
        {
            long l = Long.parseLong(lhs.getCreateDate().replaceAll("[-:\\s]",
                    ""));
            long r = Long.parseLong(rhs.getCreateDate().replaceAll("[-:\\s]",
                    ""));
            if (l == r)
            {
                return 0;
            }
            else
            {
                // Reversed order: the larger, later value returns -1 and so comes first.
                return l > r ? -1 : 1;
            }
        }

    }

    /**
     * Sends one appeal for a ticket on a background thread and reports the outcome on the UI
     * thread. It is started through submit with the reason and the percentage text, in that order,
     * and its result is non-null only when the server answered without an error.
     */
    class ApplealContentTask extends AsyncTask<String, Void, String>
    {
        private final TicketnewInfo ticketInfoImpl;

        private final Context context;
        private CProgressDialog progressDialog;
        /**
         * Assigned in doInBackground and kept so that onCancelled can stop the wait for the reply.
         */
        private PacketCollector collector;

        public ApplealContentTask(Context context,
                                  TicketnewInfo ticket) {
            ticketInfoImpl = ticket;
            this.context = context;
        }

        /**
         * Passes the reason as params[0] and the percentage text as params[1]. An AsyncTask runs
         * only once, so each appeal needs a new instance.
         */
        public void submit(String appealContent,String percents) {
            this.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, appealContent,percents);
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog = new CProgressDialog(context, collector);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result)
        {
            // The dialog is dismissed in both outcomes. The tips are drawn on the window's decor
            // view, so context must be an Activity or the cast throws ClassCastException.
            progressDialog.dismiss();
            if (result != null)
            {
                DialogUtils
                        .showTips(
                                ((Activity) context).getWindow().getDecorView(),
                                R.drawable.abc_popupwindow_icon_success, "操作成功");
                // Rebinding lets fillView see the new reply, which hides the appeal button and
                // shows 申诉中 unless an execution result is present.
                notifyDataSetChanged();
            } else
            {
                DialogUtils.showTips(
                        ((Activity) context).getWindow().getDecorView(),
                        R.drawable.abc_popupwindow_icon_error, "操作失败");
            }
            super.onPostExecute(result);
        }

        @Override
        public void onCancelled() {
            // Stops the reply wait if the packet was already sent; before that, collector is still
            // null.
            if (collector != null) collector.cancel();
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String content = params[0];
            XmppManager xm = XmppManager.getInstance();
            // Lets XmppManager prepare the connection. If it is not then both connected and
            // authenticated, nothing is sent and the null result shows the failure tip.
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (xm.isConnected() && xm.isAuthenticated())
            {
                XMPPConnection conn = xm.getConnection();
                TicketNewPacket packet = new TicketNewPacket();
                packet.isaddrecordreplies = 1;
                packet.setType(IQ.IqType.SET);

                TicketsNewInfo ticksInfo = new TicketsNewInfo();
                ticksInfo.recordid= ticketInfoImpl.recordid;
                // An empty percentage leaves percents unset; a non-empty value has already passed
                // the 0 to 100 check in the dialog.
                if (!Util.isNullOrEmpty(params[1]))
                {
                    ticksInfo.percents=Integer.parseInt(params[1]);
                }
                ticksInfo.reason=content;
                packet.ticketsNewInfo=ticksInfo;
                // Created before sendPacket and filtered on this packet's id, so the reply cannot
                // arrive before something is listening for it.
                collector = conn
                        .createPacketCollector(new PacketIDFilter(packet
                                .getPacketID()));
                IQ response = null;
                try
                {
                    conn.sendPacket(packet);
                    // Blocks for at most the Smack reply timeout. A timeout makes nextResult
                    // return null, and a caught exception also leaves response null.
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                }catch (Exception e)
                {
                    e.printStackTrace();
                } finally
                {
                    if (collector != null)
                        collector.cancel();
                }
                // Only a reply that arrived and is not of type ERROR counts as success.
                if (response != null
                        && response.getType() != IQ.IqType.ERROR)
                {
                    // The local reply copies what was sent and is stamped with the current time
                    // and the logged-in user, so the row updates without a reload from the server.
                    String appealTime = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss.SSS",
                            Locale.getDefault()).format(Calendar
                            .getInstance().getTime());
                    TicketnewReplyInfo rinfo=new TicketnewReplyInfo();
                    rinfo.createtime=appealTime;
                    rinfo.userid=iSelfUserId;
                    rinfo.percents=ticksInfo.percents;
                    rinfo.reason=ticksInfo.reason;
                    if(ticketInfoImpl.ticketsNewRepliesInfo==null)
                        ticketInfoImpl.ticketsNewRepliesInfo=new TicketsNewRepliesInfo();
                    // Inserted at index 0 so the newest reply comes first; the holder is created
                    // first for tickets that had no replies yet.
                    ticketInfoImpl.ticketsNewRepliesInfo.replies.add(0,rinfo);
                    return "success";
                }
            }
            return null;
        }
    }


    /**
     * Set by the adapter's owner and 0 until then; fillView disables the appeal button whenever it
     * differs from iSelfUserId.
     */
    private int userId;

    public int getUserId(){
        return userId;
    }

    public void setUserId(int userId){
        this.userId = userId;
    }

    private final int imageSize = 60;
    private ImageFetcher imageFetcher = null;
    private Drawable defaultAvator = null;
    /**
     * Colour for the part of the reason after the <!-- marker, resolved once in the constructor.
     */
    private int resonTipColor;

    /**
     * 构造函数
     */
    public MyTicketNewAdapter(FragmentActivity context) {
        super(context);

        resonTipColor = mContext.getResources().getColor(
                R.color.common_deep_blue_color);

        imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        defaultAvator = context.getResources().getDrawable(
                R.drawable.msg_item_image_to);
        // Read only here, so a login change after construction is not seen by this adapter.
        iSelfUserId = XmppManager.getInstance().getUserId();
    }

    /**
     * Returns false because loading rows are disabled, which tells the list to ask isEnabled for
     * each position.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Rows with itemType 1 are loading rows and cannot be selected or clicked; every other type is
     * enabled.
     */
    public boolean isEnabled(int position) {

        TicketnewInfo info = getItem(position);
        return info.itemType != 1;
    }

    /**
     * Holds the views of one row, found once in getView so that fillView can bind without
     * searching the view tree again.
     */
    class TicketItemHolder {
        public TextView content_tv;// 内容
        public TextView request_notifies_count_tv;
        public TextView mybill_state;//状态
        public TextView mybill_listview_time;// 时间
        public TextView mybill_listview_no;// 编号
        public TextView money_tv;// 金额
        public Button appealBtn;
        public LinearLayout all_description_rl;
        public TextView all_description;
        public ImageView exchange_iv;
        public RelativeLayout content_ll;
        ViewGroup loading_container;
        ProgressBar loading_progressbar;
        TextView loading_text;
    }

    /**
     * Builds a fresh row and holder on each call and stores the holder as the view's tag.
     * Inflating with a null parent leaves the layout params of the row's root unapplied.
     */
    protected View getView(int position) {

        TicketItemHolder itemHoolder = new TicketItemHolder();
        View view = mInflater.inflate(R.layout.listview_mybill_new_item, null);
        itemHoolder.content_tv = (TextView) view
                .findViewById(R.id.mybill_listview_content);
        itemHoolder.mybill_listview_time = (TextView) view
                .findViewById(R.id.mybill_listview_time);
        itemHoolder.money_tv = (TextView) view
                .findViewById(R.id.mybill_listview_money);
        itemHoolder.request_notifies_count_tv = (TextView) view
                .findViewById(R.id.request_notifies_count_tv);

        itemHoolder.appealBtn = (Button)  view
                .findViewById(R.id.appeal_btn);

        itemHoolder.mybill_listview_no = (TextView) view
                .findViewById(R.id.mybill_listview_no);

        itemHoolder.mybill_state = (TextView) view
                .findViewById(R.id.mybill_state);

        itemHoolder.all_description_rl = (LinearLayout) view
                .findViewById(R.id.all_description_rl);
        itemHoolder.all_description = (TextView) view
                .findViewById(R.id.all_description);
        itemHoolder.exchange_iv = (ImageView) view
                .findViewById(R.id.exchange_iv);

        itemHoolder.content_ll = (RelativeLayout) view.findViewById(R.id.content_ll);
        itemHoolder.loading_container = (ViewGroup) view.findViewById(R.id.loading_container);
        itemHoolder.loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        itemHoolder.loading_text = (TextView) view.findViewById(R.id.loading_text);

        itemHoolder.loading_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loadingBtnClickListener != null) {
                    loadingBtnClickListener.onLoadingBtnClick();
                }
            }
        });
        view.setTag(itemHoolder);
        return view;
    }


    protected void fillView(TicketItemHolder holder, final TicketnewInfo info, int position) {

        // For a loading row, loadingState 1 hides the whole loading container, -1 shows only the
        // text, and any other value shows the progress bar together with the text.
        if(info.itemType == 1){
            holder.all_description_rl.setVisibility(View.GONE);
            holder.content_ll.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);
            if(info.loadingState == 1) {
                holder.loading_container.setVisibility(View.GONE);
            }else if(info.loadingState == -1){
                holder.loading_progressbar.setVisibility(View.GONE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(info.loadingText);
            }else{
                holder.loading_progressbar.setVisibility(View.VISIBLE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(info.loadingText);
            }
        }else {
            // A ticket row first resets visibility, listeners, texts and button state, so nothing
            // set for an earlier item stays on a view that is bound again. content_ll ends
            // visible; the loading container, description and exchange icon stay hidden.
            holder.loading_container.setVisibility(View.GONE);
            holder.all_description_rl.setVisibility(View.GONE);
            holder.content_ll.setVisibility(View.GONE);
            holder.exchange_iv.setVisibility(View.GONE);
            holder.content_ll.setVisibility(View.VISIBLE);
            holder.content_tv.setOnClickListener(null);
            //编号
            holder.mybill_listview_no.setText("编号:" + info.recordid);
            //金额
            holder.money_tv.setTextColor(mContext.getResources().getColor(R.color.btnnormal));
            holder.money_tv.setText(null);
            // Two decimals with at least one integer digit: calcscore 5 shows as -5.00分 and 0.5 as
            // -0.50分.
            DecimalFormat df = new DecimalFormat("####0.00");
            holder.money_tv.setText("-" + df.format(info.calcscore) + "分");
            //生成时间
            try {
                sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm:ss");
                String time = "";
                // The milliseconds are taken between the first '(' and the last two characters, so
                // '/Date(1500000000000)/' yields 1500000000000. Without '(' the string stays
                // empty, parseLong throws, the catch below prints it, and the time text is not
                // updated.
                if (info.createtime.contains("(")) {
                    time = info.createtime.substring(info.createtime.indexOf("(") + 1,
                            info.createtime.length() - 2);
                }
                Date d = new Date();
                d.setTime(Long.parseLong(time));
                // The shown time drops seconds and uses the default time zone.
                sdf.applyLocalizedPattern("yyyy-MM-dd HH:mm");
                String t = sdf.format(d);
                holder.mybill_listview_time.setText("生成时间:" + t);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //申诉按钮
            holder.appealBtn.setEnabled(true);
            holder.appealBtn.setVisibility(View.VISIBLE);
            holder.mybill_state.setText(null);
            // An execution result decides the label: state 1 gives 已处罚, and state 2 gives 不处罚 with
            // the amount greyed. Failing that, non-empty replies give 申诉中. With only a nonzero
            // replyCount the label stays empty, and with none of these the label is 新罚单.
            if (info.ticketnewExecsInfo != null || (info.ticketsNewRepliesInfo != null && info.ticketsNewRepliesInfo.replies.size() > 0) || info.replyCount!=0) {
                holder.appealBtn.setVisibility(View.GONE);
                if (info.ticketnewExecsInfo != null) {
                    if (info.ticketnewExecsInfo.state == 1) {
                        holder.mybill_state.setText("已处罚");
                    } else if (info.ticketnewExecsInfo.state == 2) {
                        holder.mybill_state.setText("不处罚");
                        holder.money_tv.setTextColor(mContext.getResources().getColor(R.color.subtitle));
                    }
                } else if (info.ticketsNewRepliesInfo != null && info.ticketsNewRepliesInfo.replies.size() > 0) {
                    holder.mybill_state.setText("申诉中");
                }
            } else {
                holder.mybill_state.setText("新罚单");
            }

            holder.content_tv.setText(null);
            String reson = info.recordmsg;
            if (!Util.isNullOrEmpty(reson)) {
                // For example, 'abc<!--def-->' loses '-->' and becomes 'abc<!--def'. n is 3, so
                // the marker and 'def' get the colour. Cutting the marker shrinks the span with
                // it, leaving 'abcdef' with 'def' coloured.
                reson = reson.replace("-->", "");
                SpannableStringBuilder style1 = new SpannableStringBuilder(
                        reson);

                // text after "<!--" is shown in the tip color, the marker itself removed
                int n = reson.indexOf("<!--");
                if (n != -1) {
                    style1.setSpan(new ForegroundColorSpan(resonTipColor), n,
                            reson.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style1.replace(n, n + "<!--".length(), "");
                }
                holder.content_tv.setText(style1);

                // Only rows with a non-empty recordmsg get this listener; the others keep the null
                // set earlier. modelid 1, 2, 3 and 4 run JumpWorkRequestDailyHelpTask with 2, 4,
                // 15 and 9, modelid 7 runs JumpFlowWorkTask with 21, and any other modelid does
                // nothing.
                holder.content_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpWorkRequestDailyHelpTask jumpTask = null;
                        if (info.modelid == 1) {
                            jumpTask = new JumpWorkRequestDailyHelpTask(
                                    mContext, 2,
                                    info.fromid);
                        } else if (info.modelid == 2) {

                            jumpTask = new JumpWorkRequestDailyHelpTask(
                                    mContext, 4,
                                    info.fromid);

                        }else if (info.modelid == 3) {
                            jumpTask = new JumpWorkRequestDailyHelpTask(
                                    mContext, 15,
                                    info.fromid);

                        }else if (info.modelid == 4) {
                            jumpTask = new JumpWorkRequestDailyHelpTask(
                                    mContext, 9, info.fromid);
                        }
                        else if (info.modelid == 7) {
                            JumpFlowWorkTask jtask = new JumpFlowWorkTask(mContext,
                                    21, info.fromid);
                            jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                        }
                        if (jumpTask != null) {
                            jumpTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
                        }
                    }
                });

            }

            // The appeal button stays enabled only when the adapter's userId equals the logged-in
            // user.
            if (iSelfUserId != userId) {
                holder.appealBtn.setEnabled(false);
            }
            holder.request_notifies_count_tv.setVisibility(View.GONE);
            // The badge is shown only when newTipCount is positive.
            if (info.newTipCount > 0) {
                holder.request_notifies_count_tv.setVisibility(View.VISIBLE);
            }

            // The dialog's first field, content1, is the reason; the second, content2, is the
            // percentage and starts at 0. The checks run in order, and only the first failure
            // shows a tip.
            holder.appealBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogEditTow.getInstance(
                            "罚单申诉",
                            null,"0",new DialogEditTow.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick(String content1,String content2) {
                                    if(content1== null || content1.toString().trim().equals("")){
                                        DialogUtils.showTips(((Activity)mContext).getWindow().getDecorView(),
                                                R.drawable.abc_popupwindow_icon_error, "内容不能为空");
                                    }
                                    else if (content2 == null || content2.toString().trim().equals("")) {
                                        DialogUtils.showTips(((Activity)mContext).getWindow().getDecorView(),
                                                R.drawable.abc_popupwindow_icon_error, "执行百分比不能为空");
                                    }
                                    else if (!content2.matches("[-+]?0*\\d{1,3}") || Integer.valueOf(content2.toString()) >100 || Integer.valueOf(content2.toString())<0){
                                        DialogUtils.showTips(((Activity)mContext).getWindow().getDecorView(),
                                                R.drawable.abc_popupwindow_icon_error, "申诉百分比填写不正确！");
                                    }
                                    else {
                                        // Each valid submit makes a new task bound to this row's
                                        // info, which the task updates in place on success.
                                        ApplealContentTask applealTask = new ApplealContentTask(mContext, info);
                                        applealTask.submit(content1.toString(),content2.toString());
                                    }
                                }
                            }).show(
                            ((FragmentActivity) mContext).getSupportFragmentManager(),
                            "dialogedittow");
                }
            });
        }
    }
}
