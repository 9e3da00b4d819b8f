/*
 * Builds the button set for a consultation detail screen from who owns the consultation and its
 * status. The owner, checked against XmppManager's current user ID, gets title and content edit
 * buttons. For statuses 2, 3 and 4 the owner also gets four buttons to add a follow-up
 * consultation. Anyone else gets an empty map.
 */
package com.cms.activity.utils.detailtask;

import android.content.Context;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.zixun.bean.ZiXunBean;
import com.cms.xmpp.XmppManager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ZiXunButtonFactory extends ButtonFactory {

    private ZiXunBean requestInfo;

    @Override
    protected HashMap<Integer, ButtonItem> createButtons() {
        // A LinkedHashMap keeps the buttons in insertion order, so they come out in key order 1 to
        // 6.
        HashMap<Integer, ButtonItem> buttonItems = new LinkedHashMap<Integer, ButtonItem>();
        int iUserid=XmppManager.getInstance().getUserId();
        if(requestInfo.getConsultInfo().getUserId()==iUserid){

            buttonItems.put(1, new ButtonItem(1, "修改标题"));
            buttonItems.put(2, new ButtonItem(2, "修改内容"));

        }

        if(requestInfo.getConsultInfo().getUserId()==iUserid&&(requestInfo.getConsultInfo().getStatus()==4||requestInfo.getConsultInfo().getStatus()==2||requestInfo.getConsultInfo().getStatus()==3)){
            buttonItems.put(3,new ButtonItem(3,"追加实时互动咨询"));
            buttonItems.put(4,new ButtonItem(4,"追加文字留言咨询"));
            buttonItems.put(5,new ButtonItem(5,"追加音频留言咨询"));
            buttonItems.put(6,new ButtonItem(6,"追加视频留言咨询"));

        }
        return buttonItems;
    }

    private MainType mainType;
    private int mUserId;

    public ZiXunButtonFactory(Context context, ZiXunBean requestInfo, int userId) {
        super(context);
        this.requestInfo = requestInfo;
        this.mUserId = userId;
    }
}
