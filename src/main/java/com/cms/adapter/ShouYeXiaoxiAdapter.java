package com.cms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.JumpCircleImageView3;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.bean.ShouYeXiaoXiBean;
import com.cms.common.TaskTimeUtil;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.WorkGroupInfo;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShouYeXiaoxiAdapter extends BaseAdapter<ShouYeXiaoXiBean, ShouYeXiaoxiAdapter.ViewHolder> {
    private SimpleDateFormat   sdf        = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private int                iUserId;
    private SimpleDateFormat   format     = TaskTimeUtil.getYYYYMMDDHHMMFormat();
    private List<WorkGroupInfo> groups;
    private int                type;
    private Context            context;
    private TextForTextToImage textForTextToImage;

    public ShouYeXiaoxiAdapter(Context context) {
        super(context);
        this.context = context;
        this.iUserId = XmppManager.getInstance().getUserId();
        textForTextToImage = new TextForTextToImage(context);
    }


    public List<WorkGroupInfo> getGroups() {
        return groups;
    }

    public void setGroups(List<WorkGroupInfo> groups) {
        this.groups = groups;
    }

    public void setFilterType(int type) {
        this.type = type;
    }

    @Override
    public void addAll(Collection<? extends ShouYeXiaoXiBean> collection) {
        super.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public void setList(List<ShouYeXiaoXiBean> newList) {
        super.setList(newList);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        JumpCircleImageView3 avatar_iv; //头像
        TextView           msgcount_tv;//新消息数量
        TextView           title_tv;//标题
        TextView           modulename_tv;//标签名称
        EmojiconTextView   content_tv;//内容
        TextView           riqi_tv;//日期

        TextView code_tv;

        Subscription contentSub;
    }

    @Override
    protected View getView(int position) {
        ViewHolder holder = new ViewHolder();
        View view = mInflater.inflate(R.layout.fragment_shouyexiaoxi_list_item, null);
        holder.avatar_iv = (JumpCircleImageView3) view.findViewById(R.id.avatar_iv);
        holder.msgcount_tv = (TextView) view.findViewById(R.id.msgcount_tv);
        holder.title_tv = (TextView) view.findViewById(R.id.title_tv);
        holder.modulename_tv = (TextView) view.findViewById(R.id.modulename_tv);
        holder.content_tv = (EmojiconTextView) view.findViewById(R.id.content_tv);
        holder.riqi_tv = (TextView) view.findViewById(R.id.riqi_tv);
        holder.code_tv = (TextView) view.findViewById(R.id.code_tv);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(final ViewHolder holder, ShouYeXiaoXiBean info, int position) {
        holder.avatar_iv.setUserId(info.getReplyUser().getUserId());
        XmppManager.getInstance().getUserId();
        loadUserImageHeader(info.getReplyUser().getAvatar(), holder.avatar_iv, info.getThemeInfo().getSex());
        holder.msgcount_tv.setVisibility(View.GONE);
        if (info.getNewMsg() > 0) {
            holder.msgcount_tv.setVisibility(View.VISIBLE);
            holder.msgcount_tv.setText(info.getNewMsg() > 99 ? "99+" : "" + info.getNewMsg());
        }
        String title = "";
        if (info.getModuleId() == 10 || info.getModuleId() == 64) {
            // 当模块号是聊天时,这是显示的是发件人的真实名称
            if (info.getModuleId() == 10) {
                title = info.getReplyUser().getRealName();
            }
            if (info.getModuleId() == 64) {
                title = info.getThemeInfo().getTitle();
            }
        } else {
            title = info.getThemeInfo().getTitle();
        }
        String tip = "";
        String color = "#71B61B";
        String shenpicode="";
        if (info.getModuleId() == 2) {
            tip = "任务";
            color = "#00BBF9";
        } else if (info.getModuleId() == 4) {
            tip = "请示";
            color = "#71B61B";
        }else if(info.getModuleId() == 21){
            color = "#A48AD3";
            tip = "审批";
            // 获取审批编号
            shenpicode = info.getDataIdStr();

        } else if (info.getModuleId() == 15) {
            color = "#FFC163";
            tip = "求助";
        } else if (info.getModuleId() == 48) {
            color = "#66dd93";
            tip = "会议";
        } else if (info.getModuleId() == 10) {
            color = "#ff82ab";
            tip = "聊天";
        } else if (info.getModuleId() == 64) {
            color = "#ff82ab";
            tip = "聊天";
        }

        GradientDrawable drawable = (GradientDrawable) holder.modulename_tv.getBackground();
        drawable.setColor(Color.parseColor(color));


        holder.title_tv.setText(title);
        holder.modulename_tv.setText(tip);
        String msg = info.getMessage();

        //防止有些内容没有替换
        msg = Util.deleteAllHTMLTag(msg);
        if (info.getMessageTpye() == 1) {
            //文字消息
            if (info.getReplyUser() != null) {
                msg = info.getReplyUser().getRealName()
                        + ": " + msg;
            }
        } else if (info.getMessageTpye() == 3) {
            //图片消息
            if (info.getReplyUser() != null) {
                msg = info.getReplyUser().getRealName()
                        + msg;
            }
        }
        final String content = msg;

        int screenWidth = Util.getScreenSize(context.getApplicationContext(), 0);

        //获取有效的展示宽度
        final int final_tvWidth = Util.px2dip(context, screenWidth) - 70-60;
        //测量出内容所占的宽度
        holder.content_tv.setText(content);
        int width = Util.measureWidth(holder.content_tv);
        final int final_dpTvwidth = Util.px2dip(context, width);

        if (holder.contentSub != null) {
            holder.contentSub.unsubscribe();
        }
        holder.contentSub = Observable.create(new Observable.OnSubscribe<CharSequence>() {
            @Override
            public void call(Subscriber<? super CharSequence> subscriber) {

                if (!TextUtils.isEmpty(content)) {
                    CharSequence contents;
                    int startindex = 10;
                    if (content.length() > startindex) {
                        String strMsgContent = content.substring(0, startindex);
                        String x = strMsgContent;// 获取x所占TextView的宽度
                        float len = Util.measureTextWidth(holder.content_tv, x);
                        int dp_len = Util.px2dip(context, len);
                        boolean flag = true;
                        if (final_dpTvwidth >= final_tvWidth) {
                            // 逐字追加,直到占满有效宽度
                            while (dp_len < final_tvWidth) {
                                if (startindex + 1 <= content.length()) {
                                    String strTempX = content.substring(startindex,
                                            startindex + 1);
                                    strMsgContent = strMsgContent + strTempX;

                                    x = strMsgContent;
                                    len = Util.measureTextWidth(holder.content_tv, x);
                                    dp_len = Util.px2dip(context, len);
                                    startindex++;
                                } else {
                                    flag = false;
                                    break;
                                }
                            }

                            //修复在表情中间截取出错的情况
                            // 判断"["是否出现在文字的后两位,是则去掉
                            if (strMsgContent.lastIndexOf("[") > 0) {
                                int index = strMsgContent.lastIndexOf("[");
                                if (index >= strMsgContent.length() - 2) {
                                    if (strMsgContent.substring(strMsgContent.length() - 1).equals("[")) {
                                        strMsgContent = strMsgContent
                                                .substring(0, strMsgContent.length() - 1);
                                    } else {
                                        strMsgContent = strMsgContent
                                                .substring(0, strMsgContent.length() - 2);
                                    }
                                }
                            }

                            //在截取的文字后面加三个点  表示省略的意思
                            if(flag){
                                strMsgContent = strMsgContent + "...";

                            }
                        }
                        else{
                            strMsgContent=content;
                        }
                        contents=textForTextToImage.replace(strMsgContent);
                        subscriber.onNext(contents);
                    } else {
                        contents=textForTextToImage.replace(content);
                        subscriber.onNext(contents);
                    }
                } else
                    subscriber.onNext("");
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CharSequence>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(CharSequence s) {
                        holder.content_tv.setText(s);
                    }
                });

        // 如果有审批编号,在item底部显示
        holder.code_tv.setVisibility(View.GONE);
        if(!Util.isNullOrEmpty(shenpicode)){
            holder.code_tv.setVisibility(View.VISIBLE);
            holder.code_tv.setText("("+shenpicode+")");
        }

        try {
            Date d = sdf.parse(info.getSendTimeStr());
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            holder.riqi_tv.setText(Util.showTime6(cal, info.getSendTimeStr()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
