/*
 * Turns menu taps into navigation. getOnItemClickListener handles grid and list taps by reading
 * the tapped FuncInfo's funcId and switching on it. getMainMenuClickListener handles fixed buttons
 * by switching on the clicked view's id. Each branch takes one of three routes: it sets an
 * Activity class that a shared tail starts with a shared Intent, opens a page at once through
 * ShowWebViewActivity.getInstance, or passes a path to ToWx.getInstance(...).go. Branches that
 * launch directly leave the class null, so the tail starts nothing more.
 */
package com.cms.activity.corporate_club_versign.fragment.menus;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.cms.activity.EmptyActivity;
import com.cms.activity.EnshrineActivity;
import com.cms.activity.ForumActivity;
import com.cms.activity.R;
import com.cms.activity.SettingActivity2;
import com.cms.activity.activity_announcement.AnnouncementActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleActivity;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.community_versign.wlingpan.DiskActivity;
import com.cms.activity.corporate_club_versign.CorpModuleGengDuoActivity;
import com.cms.activity.corporate_club_versign.CorpShopActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.activity.corporate_club_versign.ZhiboJianTangActivity;
import com.cms.activity.corporate_club_versign.activity.CorpBaoXiuActivity;
import com.cms.activity.corporate_club_versign.activity.CorpNeedActivity;
import com.cms.activity.corporate_club_versign.activity.CorporateServiceActivity;
import com.cms.activity.corporate_club_versign.activity.FancyIdeasActivity;
import com.cms.activity.corporate_club_versign.activity.TogetherActivity;
import com.cms.activity.jiaoliuhui.JiaoLiuHuiListActivity;
import com.cms.activity.mingpian.MpMainActivity;
import com.cms.activity.zixun.ZiXunActivity;
import com.cms.adapter.ShouYeFuncLineSplitAdapter;
import com.cms.adapter.ShouYeModuleMoreAdapter;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.widget.BadgeView;
import com.cms.common.ToWx;
import com.cms.xmpp.NotifyManager;
import com.cms.xmpp.XmppManager;

/**
 * item,按钮事件处理
 */
public class MenuEvent implements MenusContant {

    /**
     * Used to build each Intent and to call startActivity. No intent here sets
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a non-Activity
     * context, so this should be an Activity.
     */
    private Context mContext;

    public MenuEvent(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 更多菜单
     * @return
     */
    public AdapterView.OnItemClickListener getOnItemClickListener(){
        // One listener serves both the line-split and the module-more adapters. Items in both must
        // be FuncInfo, or reading them below throws.
        OnItemClickListener onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stays 0 when the adapter is neither known type. No case matches 0, so the tap
                // falls to default and nothing opens.
                int funcid = 0;
                String funcName = "";
                if (parent.getAdapter() instanceof ShouYeFuncLineSplitAdapter) {
                    ShouYeFuncLineSplitAdapter funcAdapter = (ShouYeFuncLineSplitAdapter) parent.getAdapter();
                    funcid = funcAdapter.getItem(position).funcId;
                    funcName = funcAdapter.getItem(position).funcName;
                }else if (parent.getAdapter() instanceof ShouYeModuleMoreAdapter) {
                    ShouYeModuleMoreAdapter funcAdapter = (ShouYeModuleMoreAdapter) parent.getAdapter();
                    funcid = funcAdapter.getItem(position).funcId;
                    funcName = funcAdapter.getItem(position).funcName;
                }
                Class<?> cls = null;
                // Created before the switch so a case can add extras, as the member-news case
                // does, that survive to the launch at the end.
                Intent intent = new Intent();
                switch (funcid){
                    case MODULE_HYQ:
                        cls = ColleagueCircleActivity.class;//会员圈
                        break;

                    case MODULE_lingpan:
                        cls = DiskActivity.class;//令盘
                        break;
                    // Web-view cases open their page inside the switch and leave cls null, so the
                    // shared launch below does not fire for them.
                    case MODULE_kecheng:
                        ShowWebViewActivity.getInstance(mContext, MODULE_kecheng,0);//课程
                        break;
                    case MODULE_qiyetuijiehui:
                        ShowWebViewActivity.getInstance(mContext, MODULE_qiyetuijiehui ,0);//企业推介会
                        break;
                    case MODULE_zhibo:
                        ShowWebViewActivity.getInstance(mContext, MODULE_zhibo ,0);//直播
                        break;
                    case MODULE_qiangfuli:
                        ShowWebViewActivity.getInstance(mContext, MODULE_qiangfuli,0);//抢福利
                        break;
                    case MODULE_tongzhi:
                        ShowWebViewActivity.getInstance(mContext, MODULE_tongzhi,0);//通知
                        break;
                    case MODULE_baoxiu:
                        cls = CorpBaoXiuActivity.class;//报修
                        break;
                    case MODULE_SHOUCANG:
                        cls = EnshrineActivity.class;//收藏
                        break;
                    // Personal space builds and starts its own Intent, carrying the current user
                    // id and the tapped item's name as title. cls stays null, so the activity is
                    // not started a second time.
                    case MODULE_GRKJ:
                        int iUserId=XmppManager.getInstance().getUserId();
                        intent = new Intent();
                        intent.setClass(mContext, MySpaceActivity.class);
                        intent.putExtra("userid", iUserId);
                        intent.putExtra("title", funcName);
                        mContext.startActivity(intent);
                        break;
                    // The title extra goes on the shared Intent and reaches EmptyActivity when the
                    // tail starts it.
                    case MODULE_huiyuandongtai:
                        cls = EmptyActivity.class;//动态
                        intent.putExtra("title", "会员动态");
                        break;
                    case MODULE_PZSH:
                        ShowWebViewActivity.getInstance(mContext, MODULE_PZSH,0);//品牌商汇
                        break;
                    case MODULE_QSMX:
                        cls = FancyIdeasActivity.class;//奇思妙想
                        break;
                    case MODULE_FORUM:
                        cls = ForumActivity.class;//论坛
                        break;
                    case MODULE_FUWU:
                        cls = CorporateServiceActivity.class;//企业服务
                        break;
                    case MODULE_XUQIU:
                        cls = CorpNeedActivity.class;//需求
                        break;
                    case MODULE_SETTING:
                        cls = SettingActivity2.class;//设置
                        break;
                    case MODULE_SHANGCHENG:
                        cls = CorpShopActivity.class;//商城
                        break;

                    case MODULE_XMXX:
                        ShowWebViewActivity.getInstance(mContext, MODULE_XMXX,0);//行业资讯
                        break;
                    case MODULE_ZIXUN:
                        ShowWebViewActivity.getInstance(mContext, MODULE_ZIXUN,0);//微资讯
                        break;
                    // ToWx routes take no Activity class; cls stays null here and in the topic and
                    // training cases.
                    case MODULE_ZHUANJIA:
                        cls = null;//专家库
                        ToWx.getInstance(mContext).go("/pages/club/experts/experts");
                        break;
                    case MODULE_HUATI:
                        ToWx.getInstance(mContext).go("/pages/club/topic/topic-list");
                        break;
                    case MODULE_YIQIBA:
                        cls = TogetherActivity.class;//一起吧
                        break;
                    case MODULE_GONGGAO:   //公告
                        cls = AnnouncementActivity.class;
                        break;
                    case MODULE_WEILINGDAXUE:
                        ShowWebViewActivity.getInstance(mContext, MODULE_WEILINGDAXUE,0);//微领大学
                        break;
                    case MODULE_guagouka:
                        ShowWebViewActivity.getInstance(mContext, MODULE_guagouka,0);//卡券
                        break;

                    // The only case that passes a title to ShowWebViewActivity, using its
                    // four-argument form.
                    case MODULE_GONGYIJIANGUO:
                        ShowWebViewActivity.getInstance(mContext, MODULE_GONGYIJIANGUO,0, "公益讲座");//公益讲座
                        break;
                    case MODULE_QIANDAOYOUJIANG:
                        ShowWebViewActivity.getInstance(mContext, MODULE_QIANDAOYOUJIANG,0);//签到
                        break;
                    // The platform item (id 118) opens the page for MODULE_JLBGK (105), not the
                    // page for its own id.
                    case MODULE_JULEBUYUANDI:
                        ShowWebViewActivity.getInstance(mContext, MODULE_JLBGK,0);//平台
                        break;

                    // Makes the same call as the non-personal branch of the main-menu meeting
                    // button, so both routes open the same page.
                    case MODULE_JIAOLIUHUI://腾讯会议
                        cls = null;
                        ToWx.getInstance(mContext).go("clubmeeting", null, null);
                        break;

                    case MODULE_qianbao:
                        ShowWebViewActivity.getInstance(mContext,MODULE_qianbao,0);//钱包
                        break;

                    case MODULE_ZHANSHI://展示
                        ShowWebViewActivity.getInstance(mContext,MODULE_ZHANSHI,0);
                        break;


                    case MODULE_PEIXUN_wx:
                        ToWx.getInstance(mContext).go("/pages/modules/training/training-list?isExperts=false");

                        break;
                    case MODULE_MINGPIAN:
                        cls = MpMainActivity.class;//名片
                        break;

                    case MODULE_zhibojiangtang:
                        cls = ZhiboJianTangActivity.class;
                        break;
                    // 888 is the 更多 cell that CommonMenus.getGridMenu appends last.
                    case 888:
                        cls = CorpModuleGengDuoActivity.class;
                        break;
                    // Ids without a case, such as 35 from CommonMenus.getMainMenu, open nothing.
                    default:
                        cls = null;
                        break;
                }

                // Single launch point for every case that chose an Activity class.
                if (cls != null) {
                    intent.setClass(mContext, cls);
                    mContext.startActivity(intent);
                }
            }
        };
        return onItemClickListener;
    }

    /**
     * 主功能菜单点击事件
     * @param daily_num
     * @return
     */
    public View.OnClickListener getMainMenuClickListener(final BadgeView daily_num){
        // Matches on the clicked view's resource id rather than on a FuncInfo. Any view whose id
        // is not listed leaves cls null and returns at the check below.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                NotifyManager.getInstance(mContext);
                Class<?> cls = null;
                Intent intent = new Intent();
                // Discussion list; moduleid 23 is the same value as MODULE_YANTAO.
                if (id == R.id.worktask_tv) {  // 研讨
                    cls = SubjectListActivity.class;// 研讨列表
                    intent.putExtra("moduleid", 23);
                } else if (id == R.id.request_tv) {//会议
                    cls = ZhiboJianTangActivity.class;

                } else if (id == R.id.seekhelp_tv) {//咨询
                    // Consulting list titled for requests the user sent to others, with status and
                    // fast both passed as -1.
                    cls = ZiXunActivity.class;
                    intent.putExtra("title", "我咨询别人的");
                    intent.putExtra("status", -1);
                    intent.putExtra("fast", -1);
                } else if (id == R.id.worklog_tv) {//交流会
                    // Personal builds open the local JiaoLiuHuiListActivity. Other builds call
                    // ToWx with clubmeeting, leave cls null and return at the check below.
                    if(PersonalConfig.getInstance().isPersonalVersion()){ //交流会(个人版)
                        cls = JiaoLiuHuiListActivity.class;
                    }else { //腾讯会议
                        ToWx.getInstance(mContext).go("clubmeeting", null, null);
                    }

                } else if (id == R.id.huati_tv) {//话题
                    ToWx.getInstance(mContext).go("/pages/club/topic/topic-list");
                } else if (id == R.id.peixun_tv) {//我的培训
                    ToWx.getInstance(mContext).go("/pages/modules/training/my-training-list?isExperts=true");
                }else if(id == R.id.guagoulianxika_tv) {
                    // Opens the notice page (MODULE_tongzhi, 130) and returns at once, skipping
                    // the shared launch.
                    ShowWebViewActivity.getInstance(mContext, MODULE_tongzhi, 0);
                    return;
                }

                // The ToWx branches and unknown ids reach this point with cls null and end here
                // without starting anything.
                if (cls == null) return;
                intent.setClass(mContext, cls);
                mContext.startActivity(intent);
            }
        };
        return onClickListener;
    }

}
