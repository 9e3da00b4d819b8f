package com.cms.activity.corporate_club_versign.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.bean.ShouYeXiaoXiBean;
import com.cms.common.TaskTimeUtil;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.WorkGroupInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CorpOtherYuWoXiangguanXiaoxiAdapter extends BaseAdapter<ShouYeXiaoXiBean, CorpOtherYuWoXiangguanXiaoxiAdapter.ViewHolder> {


    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private TextForTextToImage textForTextToImage;
    private Context context;
    private int iUserId;
    private SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();
    private List<WorkGroupInfo> groups;
    MainType mainType;

    public CorpOtherYuWoXiangguanXiaoxiAdapter(Context context) {
        super(context);
        this.context = context;
        iUserId = XmppManager.getInstance().getUserId();
        textForTextToImage = new TextForTextToImage(context);
        mainType = MainType.getObj();
    }

    public List<WorkGroupInfo> getGroups() {
        return groups;
    }

    public void setGroups(List<WorkGroupInfo> groups) {
        this.groups = groups;
    }

    /**
     * This refreshes the list right after appending, so callers need not notify.
     */
    @Override
    public void addAll(Collection<? extends ShouYeXiaoXiBean> collection) {
        super.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public void setList(List<ShouYeXiaoXiBean> list) {
        super.setList(list);
        notifyDataSetChanged();
    }

    @Override
    protected View getView(int position) {
        ViewHolder holder = new ViewHolder();
        View view = mInflater.inflate(R.layout.fragment_corp_otheryuwoxiangguanxiaoxi_list_item, null);
        holder.avatar_iv = (JumpImageView) view.findViewById(R.id.avatar_iv);
        holder.msgcount_tv = (TextView) view.findViewById(R.id.msgcount_tv);
        holder.title_tv = (TextView) view.findViewById(R.id.title_tv);
        holder.modulename_tv = (TextView) view.findViewById(R.id.modulename_tv);
        holder.content_tv = (TextView) view.findViewById(R.id.content_tv);
        holder.riqi_tv = (TextView) view.findViewById(R.id.riqi_tv);
        holder.code_tv = (TextView) view.findViewById(R.id.code_tv);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(CorpOtherYuWoXiangguanXiaoxiAdapter.ViewHolder holder, ShouYeXiaoXiBean bean, int position) {
        // getThemeInfo must not be null, because its user id, avatar and sex drive the avatar
        // view.
        holder.avatar_iv.setUserId(bean.getThemeInfo().getUserId());
        this.loadUserImageHeader(bean.getThemeInfo().getAvatar(), holder.avatar_iv, bean.getThemeInfo().getSex());
        holder.msgcount_tv.setVisibility(View.GONE);

        // The badge stays hidden unless the count is positive. Counts above 99 read "99+".
        if (bean.getNewMsg() > 0) {
            holder.msgcount_tv.setVisibility(View.VISIBLE);
            holder.msgcount_tv.setText(bean.getNewMsg() > 99 ? "99+" : "" + bean.getNewMsg());
        }
        String title = bean.getThemeInfo().getTitle();
        String modulename = "";
        String bgcolor = "#71B61B";

        // Module ids 23, 29, 47 and 48/69 each get their own label and badge color. Any other id
        // shows an empty label on the default green.
        if (bean.getModuleId() == 23) {//研讨
            modulename = "研讨";
            bgcolor = "#FDBD63";
        } else if (bean.getModuleId() == 29) {//商谈
            modulename = "商谈";
            bgcolor = "#AD8EDE";
        } else if (bean.getModuleId() == 47) {//咨询
            modulename = "咨询";
            bgcolor = "#7EAA4B";
        } else if (bean.getModuleId() == 48 || bean.getModuleId() == 69) {//会议
            modulename = "会议";
            bgcolor = "#57B0DC";
        }
        // The label's background must be a GradientDrawable, or this cast throws. Its fill color
        // is set again for every row.
        GradientDrawable drawable = (GradientDrawable) holder.modulename_tv.getBackground();
        drawable.setColor(Color.parseColor(bgcolor));

        holder.title_tv.setText(title);
        holder.modulename_tv.setText(modulename);

        String message = bean.getMessage();
        // Type 1 prefixes the replying user's name followed by ": ", while type 3 prefixes the
        // name with no separator. Without a reply user, or for any other type, the message is
        // shown as it is.
        if (bean.getMessageTpye() == 1) {
            if (bean.getReplyUser() != null)
                message = bean.getReplyUser().getRealName() + ": " + message;
            holder.content_tv.setText(textForTextToImage.replace(message));
        } else if (bean.getMessageTpye() == 3) {
            if (bean.getReplyUser() != null)
                message = bean.getReplyUser().getRealName() + message;
            holder.content_tv.setText(textForTextToImage.replace(message));
        } else {
            holder.content_tv.setText(textForTextToImage.replace(message));
        }
        holder.code_tv.setVisibility(View.GONE);
        // sendTimeStr must match "yyyy-MM-dd HH:mm:ss". If parsing fails, the time view keeps its
        // earlier text. Util.showTime receives both the parsed calendar and the raw string.
        try {
            Date date = sdf.parse(bean.getSendTimeStr());
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            holder.riqi_tv.setText(Util.showTime(c, bean.getSendTimeStr()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ViewHolder {
        JumpImageView avatar_iv;
        TextView msgcount_tv;
        TextView title_tv;
        TextView modulename_tv;
        TextView content_tv;
        TextView riqi_tv;
        TextView code_tv;
    }

}
