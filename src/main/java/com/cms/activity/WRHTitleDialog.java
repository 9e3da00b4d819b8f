/*
 * Builds a drop-down filter menu and shows it under a header bar. The menu's entries depend on the
 * int menu type, on whether the viewed user is the current user, and on the level relation to that
 * user. The constructor reads the current user's id from XmppManager, loads the viewed user's
 * record from the user provider, builds the entry list through getMenus and hands it to a
 * MenuAdapter. show() inflates a popup around that adapter and passes the tapped DialogUtils.Menu
 * to the registered listener. resetMenus rebuilds the list from the current fields, which is how
 * later changes such as setCorpModuleId take effect.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.community_versign.MainType;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ListViewUtility;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题弹出菜单
 */
public class WRHTitleDialog {

    private View contentView;
    private Context context;
    private UIHeaderBarView headerBarView;
    private ListView popup_menu_lv;
    /**
     * Stored from the constructor, but menu selection uses menuType, not this value.
     */
    private DialogType type;
    private MenuAdapter menuAdapter;
    /**
     * Selects the builder in getMenus; expected values are the MENU_* constants 1 to 11, and any
     * other value gives an empty menu.
     */
    private int menuType;
    private int iSelfUserId;//自己的id
    private int mUserId;//查看的用户id
    /**
     * Only its sign matters to the builders: 0, negative and positive each pick a different set of
     * entries for another user.
     */
    private int mLevel = -1;//与该用户之间的层级关系
    private IUserProvider dbUserProvider;//获得用户信息
    /**
     * Can be null; getTa then uses the default pronoun.
     */
    private UserInfoImpl userInfoImpl;
    /**
     * Read only by getSubjectMenus2, where 29 and 35 select a different entry set. The constructor
     * already builds the list while this is still 0, so call resetMenus after setting it.
     */
    public int corpModuleId;
    /**
     * Singleton captured at construction; read by getSubjectMenus2 and getJiaoLiuHuiMenus, while
     * getHelpMenus fetches its own instance.
     */
    private MainType mainType;
    private OnDialogItemClickListener onDialogItemClickListener;

    public void setCorpModuleId(int corpModuleId) {
        this.corpModuleId = corpModuleId;
    }

    /**
     * Passed to the constructor and kept in type; the list contents come from the int menus
     * argument instead.
     */
    public enum DialogType {
        TYPE_TASK,//任务
        TYPE_REQUEST,//请示
        TYPE_SEEKHELP,//求助
        TYPE_SIGN,//签到
        TYPE_ASSEMBLY,//集会
        MENU_SUBJECT,  //主题
        MENU_SUBJECT2, //主题2
        MENU_MEETING, //会议
    }

    /**
     * @param context
     * @param headerBarView
     * @param mUserId       查看的用户id
     */
    public WRHTitleDialog(Context context, UIHeaderBarView headerBarView, DialogType type, int menus, int mUserId, int mLevel) {
        this.context = context;
        mainType = MainType.getObj();
        this.headerBarView = headerBarView;
        this.type = type;
        iSelfUserId = XmppManager.getInstance().getUserId();
        this.mUserId = mUserId;
        this.mLevel = mLevel;
        // The user lookup must run before getMenus, because the builders call getTa, which reads
        // userInfoImpl.
        this.dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
        userInfoImpl = dbUserProvider.getUserById(mUserId);
        this.menuType = menus;
        menuAdapter = new MenuAdapter(context);
        // Builds with the fields set above: mUserId, mLevel and menuType. corpModuleId is still at
        // its default here.
        List<DialogUtils.Menu> menuList = getMenus();
        menuAdapter.setList(menuList);
    }

    public OnDialogItemClickListener getOnDialogItemClickListener() {
        return onDialogItemClickListener;
    }


    public void setOnDialogItemClickListener(
            OnDialogItemClickListener onDialogItemClickListener) {
        this.onDialogItemClickListener = onDialogItemClickListener;
    }


    /**
     * Maps menuType to a builder. The case labels are the compile-time constants declared below,
     * so their position later in the class does not matter.
     */
    private List<DialogUtils.Menu> getMenus() {
        List<DialogUtils.Menu> menuList;
        switch (menuType) {
            case MENU_WORK:
                menuList = getWorkTaskMenus();
                break;
            case MENU_REQUEST:
                menuList = getRequestMenus();
                break;
            case MENU_HELP:
                menuList = getHelpMenus();
                break;
            case MENU_SIGN:
                menuList = getSignMenus();
                break;
            case MENU_SUBJECT:
                menuList = getSubjectMenus();
                break;
            case MENU_ASSEMBLY:
                menuList = getAssemblyMenus();
                break;
            case MENU_MEETING:
                menuList = getMeetingMenus();
                break;
            case MENU_SUBJECT2:
                menuList = getSubjectMenus2();
                break;
            case MENU_MYSEND_mingpian:
                menuList = getMySendCardMenus();
                break;
            case MENU_MYRECEIVE_mingpian:
                menuList = getReceivedCardMenus();
                break;
            case MENU_jiaoliuhui:
                menuList = getJiaoLiuHuiMenus();
                break;
            default:
                // An unknown menuType yields no entries, so show() would display an empty list.
                menuList = new ArrayList<>();
                break;
        }
        return menuList;
    }

    /**
     * Re-runs getMenus with the current field values and notifies the adapter so an already shown
     * list redraws.
     */
    public void resetMenus(){
        List<DialogUtils.Menu> menuList = getMenus();
        menuAdapter.setList(menuList);
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Values for the constructor's menus argument, dispatched in getMenus.
     */
    public static final int MENU_WORK = 1;//工作任务
    public static final int MENU_REQUEST = 2;//工作请示
    public static final int MENU_HELP = 3;//寻求帮助
    public static final int MENU_SIGN = 4;//签到
    public static final int MENU_SUBJECT = 5;//我的话题
    public static final int MENU_ASSEMBLY = 6;//集会
    public static final int MENU_MEETING = 7;//会议
    public static final int MENU_SUBJECT2 = 8;//我的话题2
    public static final int MENU_MYSEND_mingpian = 9;//我发送的名片的标题
    public static final int MENU_MYRECEIVE_mingpian = 10;//我接收的名片的标题
    public static final int MENU_jiaoliuhui = 11;// 交流会

    /**
     * Each call inflates a new content view and a new PopupWindow, but both use the same
     * menuAdapter, so a resetMenus call is reflected in later popups.
     */
    public void show() {

        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = mLayoutInflater.inflate(R.layout.activity_wrh_title_dialog, null);
        popup_menu_lv = (ListView) contentView.findViewById(R.id.popup_menu_lv);
        popup_menu_lv.setAdapter(menuAdapter);

        // Width comes from an integer resource in dp converted to pixels. Height is measured from
        // the adapter's rows, so the list is sized to fit every entry.
        int popWidth = Util.dp2Pixel(context, context.getResources().getInteger(R.integer.popup_width));
        int popHeitht = ListViewUtility.getListViewHeight(popup_menu_lv);
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(popWidth, popHeitht);
        l.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        popup_menu_lv.setLayoutParams(l);
        // The window fills the screen, so taps outside the list land on contentView, whose click
        // listener below dismisses the popup.
        final PopupWindow popup = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        popup_menu_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal comes before the callback, so the listener runs with the popup already
                // closed and the header image already reset.
                popup.dismiss();
                if (onDialogItemClickListener != null) {
                    onDialogItemClickListener.onItemClick(menuAdapter.getItem(position));
                }

            }
        });
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // A non-null background lets the PopupWindow handle outside touches and the back key for
        // dismissal on older platform versions.
        popup.setBackgroundDrawable(new ColorDrawable());
        int width = headerBarView.getWidth();
        // Anchors below the header bar with the x offset set to half its width; for example, a
        // 1080 px bar gives a 540 px offset.
        popup.showAsDropDown(headerBarView, width / 2, 0);
        // Runs on every dismissal path, whether by item tap, by a tap outside the list or by the
        // system, so the header image always returns to its normal state.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                headerBarView.resetTitleImageView();
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

    }

    /**
     * Context must be an Activity, or the cast throws ClassCastException. The alpha applies to the
     * whole activity window, not only to the popup.
     */
    public void setWindowBgAlpha(float bgAlpha) {
        WindowManager.LayoutParams l = ((Activity) context).getWindow().getAttributes();
        l.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(l);
    }


    /**
     * Picks the pronoun used in labels about the viewed user: sex 2 gives 她, and sex 1, any other
     * value or a missing record gives 他.
     */
    private String getTa() {
        String ta = "他";
        if (userInfoImpl != null) {
            int sex = userInfoImpl.getSex();
            if (sex == 2) {
                ta = "她";
            } else if (sex == 1) {
                ta = "他";
            }
        }
        return ta;
    }

    /**
     * 获取工作任务菜单
     */
    public List<DialogUtils.Menu> getWorkTaskMenus() {
        // The first Menu argument is the id returned to the listener. Ids are not unique across
        // branches; for example, 6 means 我未读的 for oneself but ta待办的 for another user. Callers must
        // read the id together with the branch that produced it.
        String ta = getTa();
        List<DialogUtils.Menu> menus = new ArrayList<>();
        // Viewing oneself gives a fixed list of eight entries whose display order differs from id
        // order (2 comes before 1).
        if (iSelfUserId == mUserId) {
            menus.add(new DialogUtils.Menu(0, "全部"));
            menus.add(new DialogUtils.Menu(2, "我下达的"));
            menus.add(new DialogUtils.Menu(1, "我承担的"));
            menus.add(new DialogUtils.Menu(3, "我待办的"));
            menus.add(new DialogUtils.Menu(5, "我超时的"));
            menus.add(new DialogUtils.Menu(4, "我完成的"));
            menus.add(new DialogUtils.Menu(6, "我未读的"));
            menus.add(new DialogUtils.Menu(14, "已归档的"));
        } else {
            menus.add(new DialogUtils.Menu(0, "全部"));
            // For another user, mLevel picks the set. For example, with mLevel -1 and a viewed
            // user of sex 2, the list gets 全部 followed by 我下达给她的 with id 8, plus four more
            // entries.
            if (mLevel == 0) {
                menus.add(new DialogUtils.Menu(12, ta + "下达给别人的"));
                menus.add(new DialogUtils.Menu(13, "别人下达给" + ta + "的"));
                menus.add(new DialogUtils.Menu(6, ta + "待办的"));
                menus.add(new DialogUtils.Menu(11, ta + "超时的"));
                menus.add(new DialogUtils.Menu(10, ta + "完成的"));
            } else if (mLevel < 0) {
                menus.add(new DialogUtils.Menu(8, "我下达给" + ta + "的"));
                menus.add(new DialogUtils.Menu(12, ta + "下达给别人的"));
                menus.add(new DialogUtils.Menu(13, "别人下达给" + ta + "的"));
                menus.add(new DialogUtils.Menu(6, ta + "待办的"));
                menus.add(new DialogUtils.Menu(11, ta + "超时的"));
            } else {
                menus.add(new DialogUtils.Menu(7, ta + "下达给我的"));
                menus.add(new DialogUtils.Menu(12, ta + "下达给别人的"));
                menus.add(new DialogUtils.Menu(13, "别人下达给" + ta + "的"));
                menus.add(new DialogUtils.Menu(6, ta + "待办的"));
                menus.add(new DialogUtils.Menu(10, ta + "完成的"));
            }
        }
        return menus;
    }

    /**
     * 获取工作请示的菜单
     */
    public List<DialogUtils.Menu> getRequestMenus() {
        // Uses the same self/other and level split as the task menu, with a different id mapping:
        // here 9 is ta待办的 and 13 is ta请示别人的.
        String ta = getTa();
        List<DialogUtils.Menu> menus = new ArrayList<>();
        if (iSelfUserId == mUserId) {
            menus.add(new DialogUtils.Menu(0, "全部"));
            menus.add(new DialogUtils.Menu(1, "我提出的"));
            menus.add(new DialogUtils.Menu(2, "请示我的"));
            menus.add(new DialogUtils.Menu(3, "我待办的"));
            menus.add(new DialogUtils.Menu(5, "我超时的"));
            menus.add(new DialogUtils.Menu(4, "我完成的"));
            menus.add(new DialogUtils.Menu(6, "我未读的"));
            menus.add(new DialogUtils.Menu(14, "已归档的"));
        } else {
            menus.add(new DialogUtils.Menu(0, "全部"));
            // All three level branches share ids 13, 12, 9 and 11. They differ only in the extra
            // entry: none for level 0, id 8 for negative and id 7 for positive.
            if (mLevel == 0) {
                menus.add(new DialogUtils.Menu(13, ta + "请示别人的"));
                menus.add(new DialogUtils.Menu(12, "别人请示" + ta + "的"));
                menus.add(new DialogUtils.Menu(9, ta + "待办的"));
                menus.add(new DialogUtils.Menu(11, ta + "超时的"));
            } else if (mLevel < 0) {
                menus.add(new DialogUtils.Menu(13, ta + "请示别人的"));
                menus.add(new DialogUtils.Menu(12, "别人请示" + ta + "的"));
                menus.add(new DialogUtils.Menu(8, ta + "请示我的"));
                menus.add(new DialogUtils.Menu(9, ta + "待办的"));
                menus.add(new DialogUtils.Menu(11, ta + "超时的"));
            } else {
                menus.add(new DialogUtils.Menu(13, ta + "请示别人的"));
                menus.add(new DialogUtils.Menu(12, "别人请示" + ta + "的"));
                menus.add(new DialogUtils.Menu(7, "我请示" + ta + "的"));
                menus.add(new DialogUtils.Menu(9, ta + "待办的"));
                menus.add(new DialogUtils.Menu(11, ta + "超时的"));
            }
        }
        return menus;
    }


    public List<DialogUtils.Menu> getHelpMenus() {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        String ta = getTa();
        // This local shadows the menuType field; it is the MainType singleton, not the int
        // selector.
        MainType menuType = MainType.getObj();
        // In a personal community, mLevel is ignored. 参与 uses id 14 for oneself and 15 for another
        // user, while 1 and 3 are shared.
        if (menuType.isPersonalCommmunity()) {
            if (iSelfUserId == mUserId) {
                menus.add(new DialogUtils.Menu(0, "全部"));
                menus.add(new DialogUtils.Menu(1, "我发起的"));
                menus.add(new DialogUtils.Menu(14, "我参与的"));
                menus.add(new DialogUtils.Menu(3, "我未读的"));
            } else {
                menus.add(new DialogUtils.Menu(0, "全部"));
                menus.add(new DialogUtils.Menu(1, ta + "发起的"));
                menus.add(new DialogUtils.Menu(15, ta + "参与的"));
                menus.add(new DialogUtils.Menu(3, ta + "未读的"));
            }
        } else {
            if (iSelfUserId == mUserId) {
                menus.add(new DialogUtils.Menu(0, "全部"));
                menus.add(new DialogUtils.Menu(1, "我发起的"));
                menus.add(new DialogUtils.Menu(2, "我承担的"));
                menus.add(new DialogUtils.Menu(3, "我待办的"));
                menus.add(new DialogUtils.Menu(4, "我完成的"));
                menus.add(new DialogUtils.Menu(5, "我超时的"));
                menus.add(new DialogUtils.Menu(6, "我未读的"));
                menus.add(new DialogUtils.Menu(16, "已归档的"));
            } else {
                menus.add(new DialogUtils.Menu(0, "全部"));
                // The negative level is tested before 0 here, unlike the task and request menus.
                // Only level 0 gets the mutual entries 7 and 8.
                if (mLevel < 0) {
                    menus.add(new DialogUtils.Menu(12, ta + "求助别人的"));
                    menus.add(new DialogUtils.Menu(13, "别人求助" + ta + "的"));
                    menus.add(new DialogUtils.Menu(9, ta + "待办的"));
                    menus.add(new DialogUtils.Menu(11, ta + "超时的"));
                    menus.add(new DialogUtils.Menu(10, ta + "完成的"));
                } else if (mLevel == 0) {
                    menus.add(new DialogUtils.Menu(7, ta + "求助我的"));
                    menus.add(new DialogUtils.Menu(8, "我求助" + ta + "的"));
                    menus.add(new DialogUtils.Menu(12, ta + "求助别人的"));
                    menus.add(new DialogUtils.Menu(13, "别人求助" + ta + "的"));
                    menus.add(new DialogUtils.Menu(9, ta + "待办的"));
                } else {
                    menus.add(new DialogUtils.Menu(13, "别人求助" + ta + "的"));
                    menus.add(new DialogUtils.Menu(12, ta + "求助别人的"));
                    menus.add(new DialogUtils.Menu(9, ta + "待办的"));
                    menus.add(new DialogUtils.Menu(11, ta + "超时的"));
                    menus.add(new DialogUtils.Menu(10, ta + "完成的"));
                }
            }
        }
        return menus;
    }

    /**
     * Another user gets an empty list, so the popup shows no rows.
     */
    public List<DialogUtils.Menu> getSignMenus() {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        if (iSelfUserId == mUserId) {
            menus.add(new DialogUtils.Menu(0, "全部"));
            menus.add(new DialogUtils.Menu(1, "未签到"));
            menus.add(new DialogUtils.Menu(2, "已签到"));
            menus.add(new DialogUtils.Menu(3, "签到正常"));
            menus.add(new DialogUtils.Menu(4, "签到异常"));
        }
        return menus;
    }

    /**
     * Identical entries regardless of which user is viewed; getMeetingMenus returns the same four
     * items.
     */
    public List<DialogUtils.Menu> getSubjectMenus() {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(0, "全部"));
        menus.add(new DialogUtils.Menu(1, "我发起的"));
        menus.add(new DialogUtils.Menu(2, "我主持的"));
        menus.add(new DialogUtils.Menu(3, "我参与的"));
        return menus;
    }


    public List<DialogUtils.Menu> getSubjectMenus2() {
        String ta = getTa();
        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(0, "全部"));
        // Modules 29 and 35 share one entry set, and 29 adds id 7 for the current user. For
        // another user, id 4 means ta发起的 here, while for oneself 4 is 我关注的.
        if (corpModuleId == 29 || corpModuleId == 35) {
            if (iSelfUserId == mUserId) {
                menus.add(new DialogUtils.Menu(1, "我发起的"));
                menus.add(new DialogUtils.Menu(3, "我收到的"));
                menus.add(new DialogUtils.Menu(4, "我关注的"));
                menus.add(new DialogUtils.Menu(5, "我接受的"));
                menus.add(new DialogUtils.Menu(6, "我未选择的"));
                if (corpModuleId == 29) {
                    menus.add(new DialogUtils.Menu(7, "对方接受的"));
                }
            } else {
                menus.add(new DialogUtils.Menu(4, ta + "发起的"));
                menus.add(new DialogUtils.Menu(2, ta + "收到的"));
            }
        } else {
            if (iSelfUserId == mUserId) {
                menus.add(new DialogUtils.Menu(1, "我发起的"));
                menus.add(new DialogUtils.Menu(3, "我参与的"));
                menus.add(new DialogUtils.Menu(4, "我关注的"));
                // Id 6 is left out when MainType reports isWeiLing.
                if (!mainType.isWeiLing()) {
                    menus.add(new DialogUtils.Menu(6, "我打赏过的"));
                }
            } else {
                menus.add(new DialogUtils.Menu(1, ta + "发起的"));
                menus.add(new DialogUtils.Menu(3, ta + "参与的"));
            }
        }

        return menus;
    }

    /**
     * When viewing oneself, the last entry depends on isWeiLing: id 12 for archived items,
     * otherwise id 6.
     */
    public List<DialogUtils.Menu> getJiaoLiuHuiMenus() {
        String ta = getTa();
        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(0, "全部"));
        if (iSelfUserId == mUserId) {
            menus.add(new DialogUtils.Menu(1, "我主持的"));
            menus.add(new DialogUtils.Menu(3, "我参与的"));
            menus.add(new DialogUtils.Menu(4, "我关注的"));
            if (mainType.isWeiLing()) {
                menus.add(new DialogUtils.Menu(12, "已归档的"));
            } else {
                menus.add(new DialogUtils.Menu(6, "我打赏过的"));
            }
        } else {
            menus.add(new DialogUtils.Menu(1, ta + "发起的"));
            menus.add(new DialogUtils.Menu(3, ta + "参与的"));
        }
        return menus;
    }

    public List<DialogUtils.Menu> getMeetingMenus() {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(0, "全部"));
        menus.add(new DialogUtils.Menu(1, "我发起的"));
        menus.add(new DialogUtils.Menu(2, "我主持的"));
        menus.add(new DialogUtils.Menu(3, "我参与的"));
        return menus;
    }

    /**
     * Another user gets an empty list. Ids 2 and 3 are reversed relative to getSubjectMenus (2 is
     * 参与 here, 主持 there).
     */
    public List<DialogUtils.Menu> getAssemblyMenus() {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        if (iSelfUserId == mUserId) {
            menus.add(new DialogUtils.Menu(0, "全部"));
            menus.add(new DialogUtils.Menu(1, "我发起的"));
            menus.add(new DialogUtils.Menu(2, "我参与的"));
            menus.add(new DialogUtils.Menu(3, "我主持的"));
        }
        return menus;
    }

    /**
     * 全部 uses id 4 here instead of 0 as in the other menus, and rows are shown in id order 1, 3,
     * 2.
     */
    public List<DialogUtils.Menu> getMySendCardMenus() {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(4, "全部"));
        menus.add(new DialogUtils.Menu(1, "我递交的"));
        menus.add(new DialogUtils.Menu(3, "收藏我的"));
        menus.add(new DialogUtils.Menu(2, "向我索取的"));
        return menus;
    }


    /**
     * Uses the same ids and order as getMySendCardMenus, with labels phrased from the receiving
     * side.
     */
    public List<DialogUtils.Menu> getReceivedCardMenus() {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(4, "全部"));
        menus.add(new DialogUtils.Menu(1, "别人递交给我的名片"));
        menus.add(new DialogUtils.Menu(3, "我收藏的名片"));
        menus.add(new DialogUtils.Menu(2, "我索取的名片"));
        return menus;
    }

    /**
     * Shows each Menu's name in a single TextView row; the list itself is replaced through
     * setList.
     */
    public static class MenuAdapter extends BaseAdapter<DialogUtils.Menu, MenuAdapter.ItemHolder> {
        public MenuAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position) {
            // Inflates a fresh row and stores its holder in the view tag, so fillView can be given
            // that holder.
            ItemHolder itemholder = new ItemHolder();
            View view = mInflater.inflate(R.layout.wrhtitle_item, null);
            itemholder.text_tv = (TextView) view.findViewById(R.id.text_tv);
            view.setTag(itemholder);
            return view;
        }

        @Override
        protected void fillView(ItemHolder holder, DialogUtils.Menu info, int position) {
            holder.text_tv.setText(info.name);
        }

        class ItemHolder {
            TextView text_tv;
        }

    }


    /**
     * Receives the Menu of the tapped row. Its id must be read in the context of the builder and
     * branch that produced it.
     */
    public interface OnDialogItemClickListener {
        public void onItemClick(DialogUtils.Menu menu);
    }

}
