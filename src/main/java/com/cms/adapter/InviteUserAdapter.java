/*
 * Lists pending invited users, each with agree and refuse buttons. A click records the row
 * position and runs one shared InviteExamineTask with the decision and the user's id. The adapter
 * is the task's completion listener. The examining flag blocks a second request until
 * onInviteExamineComplete clears it, which shows a toast and, on success, removes the row at the
 * recorded position.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.utils.invitetask.InviteExamineTask;
import com.cms.db.model.InviteUserInfoImpl;

import java.util.ArrayList;

/**
 * @description 邀请成员列表
 */
public class InviteUserAdapter extends BaseAdapter<InviteUserInfoImpl, InviteUserAdapter.ViewHolder> implements InviteExamineTask.OnInviteExamineCompleteListener {

    /**
     * Created on the first agree or refuse click and reused for later ones.
     */
    private InviteExamineTask inviteExamineTask;
    /**
     * The row index captured at click time; the success callback removes this index.
     */
    private int examinePosition;
    /**
     * True while an agree or refuse request is waiting for its result.
     */
    private boolean examining;

    public InviteUserAdapter(Context context, ArrayList<InviteUserInfoImpl> moduleList) {
        super(context, moduleList);
    }

    @Override
    protected View getView(int position) {
        View view = View.inflate(mContext, R.layout.listview_invite_user_item, null);
        ViewHolder holder = new ViewHolder();
        holder.tvName = (TextView) view.findViewById(R.id.tvName);
        holder.tvDepartment = (TextView) view.findViewById(R.id.tvDepartment);
        holder.tvAgree = (TextView) view.findViewById(R.id.tvAgree);
        holder.tvRefuse = (TextView) view.findViewById(R.id.tvRefuse);
        holder.tvEmail = (TextView) view.findViewById(R.id.tvEmail);
        holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
        view.setTag(holder);
        return view;
    }

    /**
     * 填充界面数据，设置同意与拒绝的点击事件
     */
    @Override
    protected void fillView(ViewHolder holder, final InviteUserInfoImpl info, final int position) {
        holder.tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Further clicks are ignored until the pending result arrives.
                if (examining) {
                    return;
                }
                // The flag and position are set before the task starts so the completion callback
                // can rely on them.
                examining = true;
                examinePosition = position;
                if (inviteExamineTask == null) {
                    inviteExamineTask = new InviteExamineTask(mContext, InviteUserAdapter.this);
                }
                // true means agree; the refuse handler passes false with the same user id.
                inviteExamineTask.execute(true, info.getUserid());
            }
        });
        holder.tvRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (examining) {
                    return;
                }
                // Same guard as agree, so at most one decision is in flight across all rows.
                examining = true;
                examinePosition = position;
                if (inviteExamineTask == null) {
                    inviteExamineTask = new InviteExamineTask(mContext, InviteUserAdapter.this);
                }
                inviteExamineTask.execute(false, info.getUserid());
            }
        });
        //设置显示数据
        holder.tvDepartment.setText(info.getDepartname());
        if (info.getEmail() != null && !info.getEmail().equals("")) {
            holder.tvEmail.setText(info.getEmail());
        }
        if (info.getMobile() != null && !info.getMobile().equals("")) {
            // Mobile is written after email, so when both are present the row shows the mobile.
            holder.tvEmail.setText(info.getMobile());
        }
        holder.tvName.setText(info.getRealname());
        holder.tvTime.setText(info.getCreatedate());
    }

    @Override
    public void onInviteExamineComplete(boolean isSuccess) {
        // Cleared first so buttons work again whether or not the request succeeded.
        examining = false;
        //同意与拒绝共用一个结果提示
        String message = isSuccess ? "操作成功" : "操作失败";
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        //操作成功后移除目标位置的item
        if (isSuccess) {
            // The handled row leaves the list only on success; on failure it stays for another
            // try.
            mList.remove(examinePosition);
            notifyDataSetChanged();
        }
    }

    /**
     * Views for one invited-user row, found once in getView and reused by fillView.
     */
    class ViewHolder {
        public TextView tvName;
        public TextView tvDepartment;
        public TextView tvEmail;
        public TextView tvTime;
        public TextView tvAgree;
        public TextView tvRefuse;
    }
}
