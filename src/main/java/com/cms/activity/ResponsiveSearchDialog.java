/*
 * Builds a search panel inside a bottom popup window for ResponsiveActivity and offers two ways to
 * search: a quick search by one keyword, and a filter search by role, status, type, creation date
 * range and a second keyword. show() must run first, because it inflates the layout, binds every
 * view field and wires the listeners. The three pickers keep the chosen menu id as the TextView's
 * tag, and the search methods read the tags back into a QueryParams. A finished query goes to
 * context.onDoSearch, and then the popup is dismissed.
 */
package com.cms.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UISearchTimeView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.Util;
import com.cms.db.model.enums.ResponsiveStatus;
import com.cms.db.model.enums.ResponsiveUserRole;
import com.cms.xmpp.packet.model.RestypeInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ResponsiveSearchDialog {
    private View contentView;
    private Button search_btn;
    private EditText search_keyword_et;
    private ImageView quickSearch_iv;
    /**
     * Hosts the pickers' dialog fragments, shows tips and receives finished queries through
     * onDoSearch.
     */
    private ResponsiveActivity context; 
    private UISearchTimeView searchTimeView;
    
    private TextView user_role_et;
    private TextView search_taskstate_et;
    private TextView responsive_search_responsiveclassification;
    private RelativeLayout title_rl;
    /**
     * Fills the type picker; it is passed on in every QueryParams through an ArrayList cast, so
     * the list given here must be an ArrayList.
     */
    private List<RestypeInfo> restypeInfoList;
    private EditText search_keyword_et2;
    
    /**
     * Formats the chosen dates with a four-digit year and with month and day padded to two digits.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",  Locale.getDefault());

    private DialogUtils.ViewBottomPopupWindow<DialogUtils.DefaultOnDialogListener<String>> popupWindow;


    public ResponsiveSearchDialog(ResponsiveActivity context,int mLevel, int userId,RelativeLayout title_rl,List<RestypeInfo> restypeInfoList) {
        this.context = context;
        this.title_rl=title_rl;
        this.restypeInfoList=restypeInfoList;
        // Created once per dialog object, so later show() calls reuse this same popup.
        popupWindow = new DialogUtils.ViewBottomPopupWindow<DialogUtils.DefaultOnDialogListener<String>>(context);
        popupWindow.setOnDialogListener(new DialogUtils.DefaultOnDialogListener<String>() {
        });
    }

    /**
     * Returns false and does nothing while a content view from an earlier call is still visible.
     * Otherwise it returns true after it has inflated a fresh layout and bound it.
     */
    public boolean show(FrameLayout anchor) {
        if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
            return false;
        }

        contentView = popupWindow.createView(anchor, R.layout.activity_responsive_search);
        // The popup is shown before the views are looked up; the lookups only need contentView,
        // which createView has already returned.
        showPopUpAnimation();
        search_keyword_et = (EditText) contentView.findViewById(R.id.responsive_search_keyword);
        quickSearch_iv=(ImageView) contentView.findViewById(R.id.quickSearchBtn);
        
        user_role_et = (TextView) contentView.findViewById(R.id.user_role_et);
        search_taskstate_et = (TextView) contentView.findViewById(R.id.responsive_search_taskstate);
        responsive_search_responsiveclassification=(TextView) contentView.findViewById(R.id.responsive_search_responsiveclassification);
        
        searchTimeView = (UISearchTimeView) contentView.findViewById(R.id.searchtime_view);
        searchTimeView.setCreateTimeTip("创建时间");
        searchTimeView.setBottomTimeVisiable(false);

        search_btn = (Button) contentView.findViewById(R.id.search_btn);
        search_keyword_et2 = (EditText) contentView.findViewById(R.id.responsive_search_keyword2);
        // Listeners are attached only after all the view fields above are set, because they
        // reference those fields.
        initEvent();
        return true;
    }

    private void initEvent() {
        quickSearch_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Util.hideSoftInputWindow(context,quickSearch_iv);
                doKeywordSearch();
            }
        });
        
        user_role_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTaskUserRole();
            }
        });
        
        search_taskstate_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTaskState();
            }
        });
        
        responsive_search_responsiveclassification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTaskType();
            }
        });
        
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftInputWindow(context,search_btn);
                doMutilSearch();
            }
        });
        
        // Makes the two search paths exclusive. While the keyword field holds any text, the filter
        // search button is disabled. Clearing the field enables the button again.
        search_keyword_et.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                
            }
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                String t = s.toString();
                if(Util.isNullOrEmpty(t)){
                    search_btn.setEnabled(true);
                }else{
                    search_btn.setEnabled(false);
                }
            }
        });
    }

    /**
     * Lists only the statuses from getWaitAcceptStatus. The previously chosen id is read back from
     * the tag so the dialog can mark it; -100 is passed when nothing has been chosen yet.
     */
    private void selectTaskState(){
        List<DialogUtils.Menu> menus=new ArrayList<DialogUtils.Menu>();
        for(ResponsiveStatus status : ResponsiveStatus.getWaitAcceptStatus()){
            menus.add(new DialogUtils.Menu(status.toInteger(), status.toDescription()));
        }
        int checkedItem=-100;
        if(search_taskstate_et.getTag()!=null){
            // The cast is valid because this tag is only ever set to a Menu id in the submit
            // callback below.
            checkedItem=(Integer) search_taskstate_et.getTag();
            }  
        DialogSingleChoice.getInstance("诉求状态", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                search_taskstate_et.setText(obj.name);
                search_taskstate_et.setTag(obj.id);
            }
        }).show(context.getSupportFragmentManager(), "DialogSingleChoice");        
    }
    
    /**
     * Follows the same tag pattern as selectTaskState, but for the user role. Picking a role here
     * leaves the chosen status unchanged.
     */
    private void selectTaskUserRole(){
        List<DialogUtils.Menu> menus=new ArrayList<DialogUtils.Menu>();
        for(ResponsiveUserRole userRole : ResponsiveUserRole.StateList){
            menus.add(new DialogUtils.Menu(userRole.toInteger(), userRole.getName()));
        }
        int checkedItem=-100;
        if(user_role_et.getTag()!=null){
            checkedItem=(Integer) user_role_et.getTag();
        }
        DialogSingleChoice.getInstance("我是", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                user_role_et.setText(obj.name);
                user_role_et.setTag(obj.id);
            }
        }).show(context.getSupportFragmentManager(), "DialogSingleChoice");     
    }
    
    private void selectTaskType(){
        List<DialogUtils.Menu> menus=new ArrayList<DialogUtils.Menu>();
        // A null type list gives an empty menu instead of an exception.
        if(restypeInfoList!=null){
            for(RestypeInfo restypeInfo : restypeInfoList){
                menus.add(new DialogUtils.Menu(restypeInfo.getTypeid(), restypeInfo.getTypename()));
            }
        }
        int checkedItem=-100;
        if(responsive_search_responsiveclassification.getTag()!=null){
            checkedItem=(Integer) responsive_search_responsiveclassification.getTag();
           
        }
        DialogSingleChoice.getInstance("诉求分类", menus, checkedItem, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                responsive_search_responsiveclassification.setText(obj.name);
                responsive_search_responsiveclassification.setTag(obj.id);
            }
        }).show(context.getSupportFragmentManager(), "DialogSingleChoice");      
    }

    /**
     * Sends only the keyword and the type list; the filter fields stay at their defaults in the
     * new QueryParams. An empty keyword shows an error tip and returns, leaving the popup open.
     */
    private void doKeywordSearch() {
        ResponsiveSearchDialog.QueryParams qp = new ResponsiveSearchDialog.QueryParams();
        qp.restypeInfoList=(ArrayList<RestypeInfo>) restypeInfoList;
        qp.keyword = search_keyword_et.getText().toString();
        if(Util.isNullOrEmpty(qp.keyword)){
            DialogUtils.showTips(context.getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error,"诉求编号不能为空");
            return;
        }
        
        context.onDoSearch(qp);
        dismissPopUpWindow();
    }
    
    /**
     * Any picker that has no tag becomes -1. For example, a chosen role with id 2 and nothing else
     * gives myrole 2, responsiveState -1 and typid -1.
     */
    private void doMutilSearch() {
        ResponsiveSearchDialog.QueryParams qp = new ResponsiveSearchDialog.QueryParams();
        qp.restypeInfoList=(ArrayList<RestypeInfo>) restypeInfoList;
        
        qp.myrole = user_role_et.getTag()==null?-1:(Integer) user_role_et.getTag();
        
        qp.responsiveState=search_taskstate_et.getTag()==null?-1:(Integer) search_taskstate_et.getTag();
        qp.typid=responsive_search_responsiveclassification.getTag()==null?-1:(Integer) responsive_search_responsiveclassification.getTag();

        String starttime = "";
        String endtime = "";
        // A formatting failure is only logged. Dates already formatted keep their value, and any
        // date that failed stays an empty string, so the search still runs.
        try {
            
            Calendar startCal = searchTimeView.getStartCreateTimeCalendar();
            // A null calendar means that bound was not chosen, and it is sent as an empty string.
            if (startCal != null) {
                starttime = sdf.format(startCal.getTime());
            }
            Calendar endCal = searchTimeView.getEndCreateTimeCalendar();
            if (endCal != null) {
                endtime = sdf.format(endCal.getTime());
            }   
        } catch (Exception e) {
            e.printStackTrace();
        }
        qp.addDates = starttime;
        qp.addDatee = endtime;
        
        qp.keyword2 = search_keyword_et2.getText().toString();
        // The query is delivered before the popup closes. The keyword field is not read here, so
        // keyword stays null.
        context.onDoSearch(qp); 
        dismissPopUpWindow();
    }

    /**
     * Makes the title bar visible again before closing the popup; nothing happens if the popup is
     * null.
     */
    public void dismissPopUpWindow() {
        if (popupWindow != null) {
            title_rl.setVisibility(View.VISIBLE);
            popupWindow.dismiss();
        }
    }

    private void showPopUpAnimation() {      
        if (popupWindow != null) {
            popupWindow.show();
        }       
    }

    public boolean isShowing() {
        // Reports false when no popup exists, instead of throwing.
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    public interface OnDoSearchListener {
        void onDoSearch(ResponsiveSearchDialog.QueryParams qp);
    }

    /**
     * All fields are public and are filled by the callers. The int filters use -1 for "not
     * chosen". addDates and addDatee hold yyyy-MM-dd text or an empty string.
     */
    public static class QueryParams implements Serializable {
        private static final long serialVersionUID = 1L;
        public String keyword;
        public String addDates;
        public String addDatee;
        public int mUserId;
        public int typid;
        public int myrole;
        public int responsiveState;
        public ArrayList<RestypeInfo> restypeInfoList;
        public String keyword2;
    }
}
