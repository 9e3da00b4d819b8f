/*
 * Binds reward records to list rows: each row shows the giver's avatar and name, a line naming the
 * conversation and message the reward was for, and the amount. getView inflates a row and tags it
 * with its holder; fillView then writes one Gratuity into that holder.
 */
package com.cms.adapter.newPersonalFragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.bean.Gratuity;
import com.cms.base.UserIvSet;

import java.text.DecimalFormat;
import java.util.List;

public class GratuityAdapter extends BaseAdapter<Gratuity, GratuityAdapter.GratuityHold> {

    public GratuityAdapter(Context context, List<Gratuity> mList) {
        super(context, mList);
    }

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.gratuity_item, null);
        GratuityHold gratuityHold = new GratuityHold();
        gratuityHold.photo_iv = (ImageView) view.findViewById(R.id.iv_personal_avator);
        gratuityHold.tv_title = (TextView) view.findViewById(R.id.tv_title);
        gratuityHold.tv_content = (TextView) view.findViewById(R.id.tv_content);
        gratuityHold.tv_money = (TextView) view.findViewById(R.id.tv_money);
        view.setTag(gratuityHold);
        return view;
    }

    @Override
    protected void fillView(GratuityHold holder, Gratuity info, int position) {
        UserIvSet userIvSet = new UserIvSet(mContext);
        userIvSet.setUserAvatarIv(holder.photo_iv, info.getSex(), info.getAvatar());
        String title = info.getRealName() + "打赏我";
        String msgTypeStr = "";


        // Only source IDs 4, 9 and 14 get a prefix, and 9 and 14 share the same one; any other ID
        // leaves it empty, so the line starts at the bracket.
        if (info.getFromId() == 4) {
            msgTypeStr += "讨论";
        } else if (info.getFromId() == 9) {
            msgTypeStr += "会议";
        } else if (info.getFromId() == 14) {
            msgTypeStr += "会议";
        }


        // Example: fromId 9, replyId 7 and globalNo 3 give "会议(7)的第3条消息".
        String content = msgTypeStr + "(" + info.getReplyId() + ")的第" + info.getGlobalNo() + "条消息";
        holder.tv_title.setText(title);
        holder.tv_content.setText(content);
        DecimalFormat df = new DecimalFormat("0.00");
        // The amount is held in hundredths: 1250 becomes 12.50, and the "0.00" pattern always
        // keeps two decimals, so 5 shows as 0.05.
        String money = df.format(Double.valueOf(info.getMoney()) / 100);
        holder.tv_money.setText(money);

    }

    class GratuityHold {
        ImageView photo_iv;
        TextView tv_title , tv_content , tv_money;
    }
}
