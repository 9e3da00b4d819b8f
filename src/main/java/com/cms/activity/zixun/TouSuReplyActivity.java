/*
 * Lets the user file a complaint about a consultation by choosing one of four complaint types from
 * a bottom popup menu and typing a description. The chosen type id is stored as the tag of
 * dafen_tv, where 0 means nothing is chosen yet. The OK button checks that tag and the text before
 * tousu sends both, along with the consultId and statusId read from the launching intent. On
 * success it shows the server message, broadcasts a refresh action and closes the page.
 */
package com.cms.activity.zixun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.ContentFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TouSuReplyActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
    private UIHeaderBarView mHeader;
    private Button okBtn;
    private Button cancelBtn;
    private CProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragement_zxun_tousu);
        Intent intent = getIntent();
        // Both ids default to 0 when the extra is missing, and they are sent unchanged as request
        // parameters.
        consultId= intent.getIntExtra("consultId", 0);
        statusId= intent.getIntExtra("statusId", 0);
        initView();
        initEvents();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        okBtn = (Button) findViewById(R.id.okBtn);
        dafen_tv = (TextView) findViewById(R.id.dafen_tv);
        // Tag 0 is the "no type chosen" sentinel that the OK handler checks. It must be set here,
        // because the unboxing cast there would fail on a null tag.
        dafen_tv.setTag(0);
        content_et = (EditText) findViewById(R.id.content_et);
    }

    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                finish();
                overridePendingTransition(R.anim.none,
                        R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {
                // The header's next button opens the same type menu as tapping the type field.
                showTousu();
            }

            @Override
            public void onButtonLastClick(View view) {

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.none,
                        R.anim.out_of_right);
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag always holds an Integer, either the initial 0 or a menu id from 1 to 4,
                // so the cast unboxes safely.
                int fen= (int) dafen_tv.getTag();
                String content=content_et.getText().toString();
                // Checks run in order: a missing type is reported first, then empty text. Only
                // when both pass is the request sent.
                if (fen==0) {
                    Toast.makeText(TouSuReplyActivity.this, "请选择投诉类型", Toast.LENGTH_SHORT).show();
                }else if (Util.isNullOrEmpty(content)){
                    Toast.makeText(TouSuReplyActivity.this, "请输入投诉内容！", Toast.LENGTH_SHORT).show();
                }else {
                    tousu(fen,content);
                }
            }
        });

        dafen_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTousu();
            }
        });
    }
    /**
     * Builds a six-entry bottom menu. Id 0 is a title row and id 5 is cancel, so only ids 1 to 4
     * are real complaint types. The ids are not list indexes of any other table; they are sent to
     * the server directly as typeId.
     */
    private void showTousu() {
        List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
        menus.add(new DialogUtils.Menu(0, "投诉", R.color.gray, 14, 0, 0, 0, 0, R.drawable.shape_radius_top));
        menus.add(new DialogUtils.Menu(1, "服务态度不好", R.color.title1, 0, 0, 0, 0,  R.drawable.shape_radius_top));
        menus.add(new DialogUtils.Menu(2, "所答非所问", R.color.title1, 0, 0, 0, 0,  R.drawable.shape_radius_bottom));
        menus.add(new DialogUtils.Menu(3, "表述不清", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
        menus.add(new DialogUtils.Menu(4, "解答不完整", R.color.title1, 0, 0, 0, 0, R.drawable.shape_radius_bottom));
        menus.add(new DialogUtils.Menu(5, "取消", R.color.newblue, 15, 10, 0, 0, R.drawable.shape_radius_single));
        DialogUtils.showPopupMenuFromBottom(TouSuReplyActivity.this, menus, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int position,
                                      DialogUtils.Menu menu) {
                // Picking the title or cancel row leaves the earlier choice untouched. Picking a
                // type shows its label and stores its id for submission. For example, choosing the
                // third row stores 2.
                if (menu.id > 0 && menu.id < 5) {
                    dafen_tv.setText(menu.name);
                    dafen_tv.setTag(menu.id);
                }
            }
        });
    }
    @Override
    public void onContentChange() {

    }

    TextView dafen_tv;
    EditText content_et;
    int consultId, statusId;
    NetManager netManager;
    private String tsurl = "/Api/Consult/MarkAppraiseConsultJson";
    private String tsTAG="MarkScoreConsultJson";

    /**
     * Shows a progress dialog, then issues a GET through NetManager with four string parameters.
     * The tag tsTAG identifies the request to NetManager.
     */
    public void tousu(int typeId,String contents) {
        dialog = new CProgressDialog(this);
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("consultId", consultId + "");
        params.put("statusId", statusId + "");
        params.put("typeId", typeId + "");
        params.put("contents",contents);
        netManager = new NetManager(this);
        netManager.get(tsTAG, tsurl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The body is wrapped in a JSONResult and its getMessage2 text is toasted. The
                // broadcast and finish follow whatever that message says.
                NetManager.JSONResult rs = new NetManager.JSONResult(response.body());
                Toast.makeText(TouSuReplyActivity.this, rs.getMessage2(), Toast.LENGTH_SHORT).show();
                // Tells any listener registered for this action to reload its data before this
                // page closes.
                Intent intent = new Intent("ACTION_REFRESH_REQUEST_BASEINFO");
                sendBroadcast(intent);
                finish();
            }
            @Override
            public void onFinish() {
                // Runs after success and after failure, so the progress dialog does not stay on
                // screen when the request fails.
                dialog.dismiss();
            }
        });

    }
}
