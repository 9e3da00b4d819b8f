/*
 * Handles taps on the assembly detail buttons by the ButtonItem id, not the view id. Id 3 only
 * shows a toast, 2 opens the edit screen, and 4 opens the result screen; both screens get
 * requestInfo as JSON under "json".
 */
package com.cms.activity.utils.detailtask;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cms.activity.community_versign.AssemblyResultActivity;
import com.cms.activity.community_versign.CmtAssemblyEditActivity;
import com.cms.xmpp.packet.model.ProcedureInfo;

public class AssemblyButtonClick extends ButtonClick {
    /**
     * 事务工作流信息
     */
    private ProcedureInfo requestInfo;
    private RequestInfoWarpper taskInfoWarpper;
    Context mContext;

    public AssemblyButtonClick(Context context, ProcedureInfo requestInfo) {
        super(context);
        this.requestInfo = requestInfo;
        mContext = context;
    }

    @Override
    protected void onClicked(View v, ButtonItem buttonItem) {
        int id = v.getId();
        int key = buttonItem.id;
        if (key == 3){
            Toast.makeText(mContext,"撤销",Toast.LENGTH_LONG).show();
        }else if (key == 2){
            Intent it = new Intent(mContext, CmtAssemblyEditActivity.class);
            it.putExtra("json", JSON.toJSONString(requestInfo));
            mContext.startActivity(it);
        }else if (key == 4){
            Intent it = new Intent(mContext, AssemblyResultActivity.class);
            it.putExtra("json", JSON.toJSONString(requestInfo));
            // getProcedureid must hold a decimal long; otherwise parseLong throws
            // NumberFormatException during the click.
            it.putExtra("proceduretid", Long.parseLong(requestInfo.getProcedureid()));

            mContext.startActivity(it);
        }
    }
}
