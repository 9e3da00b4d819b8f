/*
 * Chooses assembly buttons from the user role and request state. Only role 1 gets buttons: state 1
 * gives cancel and modify, state 2 gives cancel and conclusion report. Every other role or state
 * returns an empty map. Keys and ids come from AssemblyState values, which AssemblyButtonClick
 * dispatches on.
 */
package com.cms.activity.utils.detailtask;

import android.content.Context;

import com.cms.xmpp.packet.model.AssemblyState;
import com.cms.xmpp.packet.model.ProcedureInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class AssemblyButtonFactory extends ButtonFactory {

    /**
     * 请求的状态
     */
    private int requestState;
    /**
     * 当前用户的角色
     */
    private int userRole;

    /**
     * 事务工作流信息
     */
    private ProcedureInfo requestInfo ;
    public AssemblyButtonFactory(Context context, int requestState, int userRole, ProcedureInfo requestInfo) {
        super(context);
        this.requestState = requestState;
        this.userRole = userRole;
        this.requestInfo = requestInfo;
    }

    @Override
    protected HashMap<Integer, ButtonItem> createButtons() {
        // LinkedHashMap keeps put order, and BottomButtonView lays out buttons in iteration order,
        // so cancel is always above the second button.
        HashMap<Integer, ButtonItem> buttonItems = new LinkedHashMap<Integer, ButtonItem>();

        // A role of zero or less yields an empty map, which makes BottomButtonView show no buttons
        // and report a count of 0.
        if(userRole > 0){
            if(userRole == 1){
                if(requestState == 1){
                    buttonItems.put(AssemblyState.Cancel.getValue(), new ButtonItem(AssemblyState.Cancel.getValue(), "撤销"));
                    buttonItems.put(AssemblyState.NotAccept.getValue(), new ButtonItem(AssemblyState.NotAccept.getValue(), "修改"));
                }else if(requestState == 2) {
                    buttonItems.put(AssemblyState.Cancel.getValue(), new ButtonItem(AssemblyState.Cancel.getValue(), "撤销"));
                    buttonItems.put(AssemblyState.DutyCompleted.getValue(), new ButtonItem(AssemblyState.DutyCompleted.getValue(), "结论报告"));
                }else if(requestState == 3){

                }
            }else if(userRole == 2){
                if(requestState == 1){

                }else if(requestState == 2) {

                }else if(requestState == 3){

                }
            }else if(userRole == 3){
                if(requestState == 1){

                }else if(requestState == 2) {

                }else if(requestState == 3){

                }
            }
        }
        return buttonItems;
    }

}
