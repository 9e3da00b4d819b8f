/*
 * Binds NewRemindBean reminder items into list rows and opens a detail screen when a row is
 * tapped. getView inflates a row and keeps its child views in a ViewHolder tag, and fillView fills
 * it in: a countdown line, an item code, a coloured module tag, the sender avatar and the title.
 * The countdown comes from getRTime and its highlight style from getRTimeHour. Both pick the reply
 * date or, failing that, the finish date, parse it with String2Calendar and split the time left
 * until then with timeDiff or timeDiffHour. The type field can replace the countdown with an
 * overdue label, and jumpDetailActivity maps the item's module id to a background jump task or to
 * the schedule screen.
 */
package com.cms.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.activity_daily.DailyAndPlanSelfActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.activity.utils.jumptask.JumpFlowWorkTask;
import com.cms.activity.utils.jumptask.JumpWorkRequestDailyHelpTask;
import com.cms.base.widget.JumpImageView;
import com.cms.bean.NewRemindBean;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.WorkGroupInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 首页 代办事项的 listview adapter
 */
@Deprecated
public class ShouYeDaiBanShiXiangAdapter extends BaseAdapter<NewRemindBean, ShouYeDaiBanShiXiangAdapter.ViewHolder>
{

    /**
     * Used to start activities and to resolve the avatar image host in loadUserImageHeader.
     */
    private Context context;
    private List<WorkGroupInfo> groups;

    private int iUserId;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();
    /**
     * In fillView only the value 1 has an effect: it replaces the countdown with an orange overdue
     * label. Any other value keeps the computed countdown.
     */
    private int type = 0;
    /**
     * Rebuilt on every loadUserImageHeader call, so the avatar placeholder always matches the sex
     * of the row being drawn.
     */
    DisplayImageOptions options;

    protected ImageLoader imageLoader;
    MainType mainType;

    /**
     * Caches the user id, the shared ImageLoader and the MainType object, and initialises the
     * image-loader wrapper with this context.
     */
    public ShouYeDaiBanShiXiangAdapter(Context context)
    {
        super(context);
        this.context = context;
        iUserId = XmppManager.getInstance().getUserId();
        imageLoader = ImageLoader.getInstance();
        mainType = MainType.getObj();
        UniversalImageLoader.init(context);

    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public List<WorkGroupInfo> getGroups()
    {
        return groups;
    }

    public void setGroups(List<WorkGroupInfo> groups)
    {
        this.groups = groups;
    }


    /**
     * Delegates to the base list, then notifies so the rows redraw at once.
     */
    @Override
    public void addAll(Collection<? extends NewRemindBean> collection)
    {
        super.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Replaces the base list and notifies, so a new list shows without a separate refresh call.
     */
    @Override
    public void setList(List<NewRemindBean> newList)
    {
        super.setList(newList);
        notifyDataSetChanged();
    }

    /**
     * Inflates a fresh row on each call without a parent, so layout params declared on the row's
     * root element are not applied. The ViewHolder is stored as the view's tag.
     */
    @Override
    protected View getView(int position)
    {
        ViewHolder holder = new ViewHolder();
        View view = mInflater.inflate(R.layout.fragment_shouyedaibanshixiang_list_item, null);

        holder.timeTv = (TextView) view.findViewById(R.id.tvTime);
        holder.time_start_tv = (TextView) view.findViewById(R.id.time_start_tv);
        holder.code_tv = (TextView) view.findViewById(R.id.code_tv);
        holder.modulename_tv = (TextView) view.findViewById(R.id.modulename_tv);
        holder.content_text_tv = (TextView) view.findViewById(R.id.content_text_tv);
        holder.avatar_iv = (JumpImageView) view.findViewById(R.id.avatar_iv);
        holder.content_rl = (RelativeLayout) view.findViewById(R.id.content_rl);
        holder.rootView = view;
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(ViewHolder holder, final NewRemindBean info, int position)
    {
        // t is either a countdown such as "还有3天到期" or the raw date string when the deadline has
        // passed. It can also be null or empty when both dates are missing.
        String t = getRTime(info);
        holder.timeTv.setText(t);
        int hourType = getRTimeHour(info);

        info.getHour();
        if (!Util.isNullOrEmpty(t))
        {
            //时间不是日程时
            if (info.getModuleId() != 4)
            {
                // Items that are not schedules colour the part between "有" and "到". For "还有3天到期",
                // start is 1 + 1 = 2 and end is 3, so "3天" turns red. Rows under three hours
                // (hourType 1 or 2) colour the whole string and make it bold.
                SpannableStringBuilder spanBuilder = new SpannableStringBuilder(t);// 创建一个SpannableStringBuilder变量并赋值
                int start = t.indexOf("有");// 定义字符串开始位置
                int end = t.lastIndexOf("到");// 定义字符串结束位置
                holder.timeTv.setTextColor(Color.parseColor("#000000"));
                // 定义前景色并赋值
                ColorStateList bColors = ColorStateList.valueOf(Color.parseColor("#FF0000"));

                if (hourType == 0)
                {
                    bColors = ColorStateList.valueOf(Color.parseColor("#FF0000"));
                    start = t.indexOf("有") + 1;
                    end = t.lastIndexOf("到");
                    holder.timeTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                else if (hourType == 1)
                {
                    bColors = ColorStateList.valueOf(Color.parseColor("#FF0000"));
                    start = 0;
                    end = t.length();
                    holder.timeTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                else if (hourType == 2)
                {
                    bColors = ColorStateList.valueOf(Color.parseColor("#FF0000"));
                    start = 0;
                    end = t.length();
                    holder.timeTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                else if (hourType == 3)
                {
                    bColors = ColorStateList.valueOf(Color.parseColor("#FF0000"));
                    start = t.indexOf("有") + 1;
                    end = t.lastIndexOf("到");
                    holder.timeTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                // For hourType 0 or 3, start can never be -1 because of the +1, so only end
                // decides. A raw date string has no "到", so its end is -1 and it stays plain
                // black.
                if (start != -1 && end != -1)
                {
                    // The null family, zero style and zero size leave the font as it is, so the
                    // span only recolours the text.
                    spanBuilder.setSpan(new TextAppearanceSpan(null, 0, 0, bColors, null), start, end,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);// 设置指定位置textview的前景色为红色
                    holder.timeTv.setText(spanBuilder);
                }
            }
            else
            {
                // Schedule rows (module 4) end with "开始" rather than "到期". For "还有2小时开始", start is
                // 2 and end is 5, so "2小时" is coloured. The hour-based bold styling is not applied
                // here.
                SpannableStringBuilder spanBuilder = new SpannableStringBuilder(t);// 创建一个SpannableStringBuilder变量并赋值
                int start = t.indexOf("有");// 定义字符串开始位置
                int end = t.lastIndexOf("开");// 定义字符串结束位置
                holder.timeTv.setTextColor(Color.parseColor("#000000"));
                // 定义前景色并赋值
                ColorStateList bColors = ColorStateList.valueOf(Color.parseColor("#FF0000"));
                start = t.indexOf("有") + 1;
                end = t.lastIndexOf("开");
                holder.timeTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                if (start != -1 && end != -1)
                {
                    spanBuilder.setSpan(new TextAppearanceSpan(null, 0, 0, bColors, null), start, end,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);// 设置指定位置textview的前景色为红色
                    holder.timeTv.setText(spanBuilder);
                }
            }
        }

        // 已超时
        if (type == 1)
        {
            // Runs after the span logic, so setting a plain string here drops any red span applied
            // above.
            holder.timeTv.setText("已超时");
            holder.timeTv.setTextColor(Color.parseColor("#FF7F00"));
        }

        holder.avatar_iv.setUserId(info.getSendUserId());

        // Schedule rows get a blank code and a fixed icon. Other rows load an avatar only when an
        // avatar path is present.
        String dataidStr = info.getDataIdStr();
        holder.code_tv.setText("编号:" + dataidStr);
        if (info.getModuleId() == 4)
        {
            holder.code_tv.setText("");
        }
        if (info.getModuleId() == 4)
        {
            holder.avatar_iv.setImageResource(R.drawable.remind_logs_icon);
        }
        else if (!Util.isNullOrEmpty(info.getSendUserAvatar()))
        {
            // The ".90.png" suffix is appended to the stored avatar path before it is joined to
            // the image host.
            loadUserImageHeader(info.getSendUserAvatar() + ".90.png", holder.avatar_iv, info.getSendSex());
        }

        String title = info.getTitle();
        // An empty or null title shows as "无".
        holder.content_text_tv.setText("标题:" + (Util.isNullOrEmpty(title) ? "无" : title));
        //跳转点击事件
        holder.rootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // info is final and captured per row, so each row opens its own item even though
                // rows are bound separately.
                jumpDetailActivity(info);
            }
        });


        // Module ids with no branch below keep an empty tag on the default green background.
        String tip = "";
        String color = "#71B61B";
        if (info.getModuleId() == 1)
        {
            tip = "任务";
            color = "#00BBF9";
        }
        else if (info.getModuleId() == 2)
        {
            tip = "请示";
            color = "#71B61B";
        }
        else if (info.getModuleId() == 5)
        {
            color = "#A48AD3";
            tip = "审批";
        }
        else if (info.getModuleId() == 3)
        {
            color = "#FFC163";
            tip = "求助";
        }
        else if (info.getModuleId() == 48)
        {
            color = "#57B0DC";
            tip = "会议";
        }
        else if (info.getModuleId() == 4)
        {
            color = "#2DBCB4";
            tip = "日程";
        }
        // The tag's background must be a GradientDrawable, or this cast throws ClassCastException.
        GradientDrawable drawable = (GradientDrawable) holder.modulename_tv.getBackground();
        drawable.setColor(Color.parseColor(color));
        holder.modulename_tv.setText(tip);
    }

    /**
     * 跳转到详细界面 任务（2），请示（4），日程（9），审批（21），求助（15）
     */
    private void jumpDetailActivity(NewRemindBean info)
    {
        // Maps item module ids 1–5 to the target ids listed above. Any other id, such as the
        // meeting module 48, leaves 0 and falls through to the schedule branch.
        int moduleid = 0;
        if (info.getModuleId() == 1)
        {
            moduleid = 2;
        }
        else if (info.getModuleId() == 2)
        {
            moduleid = 4;
        }
        else if (info.getModuleId() == 3)
        {
            moduleid = 15;
        }
        else if (info.getModuleId() == 4)
        {
            moduleid = 9;
        }
        else if (info.getModuleId() == 5)
        {
            moduleid = 21;
        }

        // Task, request and help items open through JumpWorkRequestDailyHelpTask on its first
        // detail tab. Approvals open through JumpFlowWorkTask. Both run on the shared thread pool.
        if (moduleid == 2 || moduleid == 4 || moduleid == 15)
        {
            JumpWorkRequestDailyHelpTask jtask = new JumpWorkRequestDailyHelpTask(context, moduleid, info.getDataId());
            jtask.setDefaultSelectDetailTab(0);
            jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        }
        else if (moduleid == 21)
        {
            JumpFlowWorkTask jtask = new JumpFlowWorkTask(context, moduleid, info.getDataId());
            jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
        }
        else
        {
            // Uses only the text before the first "|". A null date becomes "", whose split still
            // gives one element, so the branch always runs. The parse then fails, and calst stays
            // at the current time.
            String date = Util.isNullOrEmpty(info.getReplyDate()) ? info.getFinishDate() : info.getReplyDate();
            String[] s = (date == null ? "" : date).split("\\|");
            if (s.length > 0)
            {
                String t = s[0];
                Calendar calst = Calendar.getInstance();
                try
                {
                    Date d = Util.DATE_FORMAT_DATE_TIME.parse(t);
                    calst.setTime(d);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.setClass(context, DailyAndPlanSelfActivity.class);
                // Calendar is Serializable, so it travels in the intent as a serializable extra.
                intent.putExtra("INTENT_EXTRA_CALENDAR", calst);
                context.startActivity(intent);
            }
        }
    }

    @Override
    protected int getHeadResId(int sex)
    {
        // Sex 2 gets the female placeholder, 1 the male one, and any other value the neutral one.
        return sex == 2 ? R.drawable.sex_woman_default : sex == 1 ? R.drawable.sex_man_default : R.drawable.sex_null;
    }

    /*
    图片加载
     */
    @Override
    protected void loadUserImageHeader(String uri, final ImageView imageView, int sex)
    {
        // Tags the view with the requested path before the asynchronous load.
        imageView.setTag(uri);
        int resid = getHeadResId(sex);
        options = new DisplayImageOptions
                .Builder()
                .showImageForEmptyUri(resid)
                .showImageOnFail(resid)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false).build();
        String httpBase = ImageFetcherFectory.getImageHttpBase(context);
        // The final URL is the image host, then the avatar path, then a fixed version query
        // string. Empty or failed loads show the sex placeholder.
        imageLoader.displayImage(httpBase + uri + "?v=0012003", imageView, options);
    }

    /*
    获取时间
     */
    public String getRTime(NewRemindBean info)
    {
        // Prefers the reply date and falls back to the finish date. A countdown is built only when
        // that time is still in the future. If parsing fails, String2Calendar returns null and
        // end.after throws; the outer catch logs it and the raw string is returned.
        String time = info.getReplyDate();
        if (Util.isNullOrEmpty(time))
        {
            time = info.getFinishDate();
        }
        try
        {
            Calendar c = Calendar.getInstance();
            if (!TextUtils.isEmpty(time))
            {
                Calendar end = String2Calendar(time);
                if (end.after(c))
                {
                    try
                    {
                        String st = timeDiff(c, end);

                        // The wording decides which end marker fillView searches for: "开" for
                        // schedules, "到" for everything else.
                        if (info.getModuleId() == 4)
                        {
                            time = "还有" + st + "开始";
                        }
                        else
                        {
                            time = "还有" + st + "到期";
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return time;
    }

    public int getRTimeHour(NewRemindBean info)
    {
        // 剩余时间的显示类型，见 timeDiffHour
        int type = 0;
        // Uses the same date choice and future check as getRTime, so the style matches the text.
        // When the time has passed or can't be parsed, the result stays 0.
        String time = info.getReplyDate();
        if (Util.isNullOrEmpty(time))
        {
            time = info.getFinishDate();
        }
        try
        {
            Calendar c = Calendar.getInstance();
            if (!TextUtils.isEmpty(time))
            {
                Calendar end = String2Calendar(time);
                if (end.after(c))
                {
                    try
                    {
                        type = timeDiffHour(c, end);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return type;
    }

    /**
     * Splits the remaining milliseconds into whole days, leftover hours and leftover minutes. For
     * 26h30m left, day is 1, so the result is "1天". For 400 days it is "1年", since years are day /
     * 365 rounded down. For 2h15m it is "2小时15分钟", and for 40 minutes it is "不到1小时". Under one
     * minute, hour and min are both 0, which gives "0小时".
     */
    public String timeDiff(Calendar pBeginTime, Calendar pEndTime) throws Exception
    {
        Long beginL = pBeginTime.getTimeInMillis();
        Long endL = pEndTime.getTimeInMillis();
        //天差
        Long day = (endL - beginL) / (24 * 60 * 60 * 1000);
        //小时差
        Long hour = ((endL - beginL) % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        //分钟差
        Long min = (((endL - beginL) % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);
        String s;
        if (day > 0)
        {
            if (day >= 365)
            {
                int year = (int) (day / 365);
                s = (year) + "年";
            }
            else
            {
                s = day + "天";
            }
        }
        else
        {
            if (hour <= 0 && min > 0)
                s = "不到1小时";
            else
                if (min == 0)
                {
                    s = hour + "小时";
                }
                else
                {
                    s = hour + "小时" + min + "分钟";
                }
        }
        return s;
    }

    /**
     * Uses the same split as timeDiff. Results: 1 means under an hour with at least one minute; 2
     * means 0 to 2 whole hours, including under a minute; 3 means 3 whole hours; 0 means 4 hours
     * or more, or any whole day. So 2h59m gives 2, 3h10m gives 3, and 4h gives 0.
     */
    public int timeDiffHour(Calendar pBeginTime, Calendar pEndTime) throws Exception
    {
        Long beginL = pBeginTime.getTimeInMillis();
        Long endL = pEndTime.getTimeInMillis();
        //天差
        Long day = (endL - beginL) / (24 * 60 * 60 * 1000);
        //小时差
        Long hour = ((endL - beginL) % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        //分钟差
        Long min = (((endL - beginL) % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);
        int s = 0;
        if (day > 0)
        {
            if (day >= 365)
            {
                s = 0;
            }
            else
            {
                s = 0;
            }
        }
        else
        {
            if (hour <= 0 && min > 0)
                s = 1;//不到一个小时
            else
            {
                if (hour > 2)
                {
                    if (hour > 3)
                    {
                        s = 0;//正常显示时间
                    }
                    else
                    {
                        s = 3;//剩余三个多小时
                    }
                }
                else if (hour > 1)
                    s = 2;//剩余不到三个小时
                else
                    s = 2;
            }
        }
        return s;
    }

    public Calendar String2Calendar(String time)
    {
        // Parses with minute precision in the default locale. DateFormat.parse reads only the
        // leading part, so a value that also carries seconds still parses. The method returns null
        // when parsing fails.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date;
        Calendar calendar = null;
        try
        {
            date = format.parse(time);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        return calendar;
    }

    /**
     * Holds one row's child views; getView stores it as the row's tag and fillView writes into it.
     */
    class ViewHolder
    {

        View rootView;
        TextView timeTv;
        TextView time_start_tv;
        TextView code_tv;
        TextView modulename_tv;
        TextView content_text_tv;
        RelativeLayout content_rl;
        JumpImageView avatar_iv;
    }
}
