/*
 * Runs the form for creating an organization: the user types a full name and a short name, and for
 * the default type also picks an industry. A chosen type is kept as the tag of tv_type_name,
 * starting at 0, and setPageState changes the hints and the industry row to match it. Pressing
 * complete runs checkEditContent, then createEnterprise sets up a CreateOrJoinOrgTask that is
 * created once and reused. The task calls back onCreateOrJoinOrgComplete, which either passes the
 * first returned OrgInfo to the hosting activity or shows a message for the result code.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.SeaCompanyIndustryActivity;
import com.cms.activity.utils.OrganizationArray;
import com.cms.activity.utils.registtask.CreateOrJoinOrgTask;
import com.cms.common.Util;
import com.cms.xmpp.packet.CreateOrgPacket;
import com.cms.xmpp.packet.model.OrgInfo;
import com.cms.xmpp.packet.model.SeaIndustryinfo;

import java.util.Map;

/**
 * The fragment handles its own clicks and receives the create result from the task.
 */
public class CreateEnterpriseFragment extends Fragment implements
        View.OnClickListener, CreateOrJoinOrgTask.OnCreateOrgListener {

    private Button btnComplete;

    private EditText etFullName;
    private EditText etShortName;
    private LinearLayout llShortError;
    public static final String MANAGERACCOUNT = "manageraccount";
    private TextView tv_type_name;
    /**
     * Stays null when the hosting activity does not implement CreateEnterpriseListener, and then a
     * successful create is not reported anywhere.
     */
    private CreateEnterpriseListener createEnterpriseListener;

    /**
     * Created on the first submit, reused by later submits, and cancelled in onDestroy.
     */
    private CreateOrJoinOrgTask createOrJoinOrgTask; // 创建或加入企业 任务
    /**
     * Set to the first item the server returns when it reports the name as already registered.
     */
    private OrgInfo orgJoined;
    private TextView tvShortError;

    private TextView industrate_name_tv;
    private RelativeLayout rl_industrate;
    /**
     * These divider views are shown and hidden together with the industry row in setPageState.
     */
    private View v6, v7;

    @Override
    public void onAttach(Activity activity) {
        // The listener is taken from the activity here, so it is in place before any create result
        // can arrive.
        if (activity instanceof CreateEnterpriseListener) {
            createEnterpriseListener = (CreateEnterpriseListener) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run first, because initEvent attaches listeners to the views it looks up.
        View view = inflater.inflate(R.layout.fragment_regist_create, container, false);
        initView(view);
        initEvent(view);
        initData();
        return view;
    }

    private void initView(View view) {
        etFullName = (EditText) view.findViewById(R.id.etFullName);
        etShortName = (EditText) view.findViewById(R.id.etShortName);
        llShortError = (LinearLayout) view.findViewById(R.id.llShortError);
        btnComplete = (Button) view.findViewById(R.id.btnComplete);
        tvShortError = (TextView) view.findViewById(R.id.tvShortError);
        industrate_name_tv = (TextView) view.findViewById(R.id.industrate_name);
        rl_industrate = (RelativeLayout) view.findViewById(R.id.rl_4);
        v6 = view.findViewById(R.id.v6);
        v7 = view.findViewById(R.id.v7);
        tv_type_name = (TextView) view.findViewById(R.id.tv_type_name);
        // The label for type 0 is read from a map keyed by Integer. The tag 0 set below is what
        // createEnterprise later parses as usefor.
        Map OrganizationTypeArray = OrganizationArray.organizationTypeArray();
        tv_type_name.setText(OrganizationTypeArray.get(Integer.valueOf(0)).toString());
        tv_type_name.setTag(0);
        // Id 0 falls to the default branch, so the form opens with the industry row visible and
        // the organization hints.
        setPageState(0);
    }

    private void initEvent(final View view) {
        btnComplete.setOnClickListener(this);
        industrate_name_tv.setOnClickListener(this);
        tv_type_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        etFullName.addTextChangedListener(myTextWatcher);
        etShortName.addTextChangedListener(myTextWatcher);
        // Touching an empty part of the form hides the keyboard. Returning true consumes the
        // touch.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideSoftInputWindow(getActivity(), view);
                return true;
            }
        });
    }

    private void initData() {

    }

    /**
     * Both name fields share this watcher. Only beforeTextChanged does any work, keeping the text
     * as it was before each edit.
     */
    private TextWatcher myTextWatcher = new TextWatcher() {
        private String textBefore;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            textBefore = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnComplete:
                if (checkEditContent()) {
                    // The trimmed texts are sent only after validation passes, and the code
                    // argument is always null from here.
                    createEnterprise(etFullName.getText().toString().trim(), etShortName.getText().toString().trim(), null);
                }
                break;
            case R.id.industrate_name:
                Intent i = new Intent(getActivity(), SeaCompanyIndustryActivity.class);
                // Request code 100 asks for an industry and 101, marked by the TYPE extra, asks
                // for a type. These codes must match the branches in onActivityResult.
                startActivityForResult(i, 100);
                break;
            case R.id.tv_type_name:
                Intent it = new Intent(getActivity(), SeaCompanyIndustryActivity.class);
                it.putExtra("TYPE", "TYPE");
                startActivityForResult(it, 101);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored. When the result is OK, the returned intent
        // is read without a null check.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                SeaIndustryinfo industryinfo = (SeaIndustryinfo) data.getSerializableExtra("industryinfo");
                if (industryinfo != null) {
                    industrate_name_tv.setText(industryinfo.industryname);
                    // The tag holds the whole SeaIndustryinfo object, which createEnterprise reads
                    // back to get its industryid.
                    industrate_name_tv.setTag(industryinfo);
                }
            } else if (requestCode == 101) {
                SeaIndustryinfo bol = (SeaIndustryinfo) data.getSerializableExtra("industryinfo");
                if (bol != null) {
                    tv_type_name.setText(bol.industryname);
                    // The tag holds the type id as an int. For example, picking an entry with
                    // industryid 3 sets the tag to 3, and setPageState(3) hides the industry row
                    // and switches to the club hints. createEnterprise then sends usefor 3 without
                    // an industry id.
                    tv_type_name.setTag(bol.industryid);
                    setPageState(bol.industryid);

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ids 1 and 3 hide the industry row and its dividers with INVISIBLE, so the layout keeps their
     * space. Any other id, including 0, shows them.
     */
    private void setPageState(int id) {
        switch (id) {
            case 1://社区状态
                rl_industrate.setVisibility(View.INVISIBLE);
                v6.setVisibility(View.INVISIBLE);
                v7.setVisibility(View.INVISIBLE);
                etFullName.setHint(R.string.com_FullHint_val);
                etShortName.setHint(R.string.com_ShortHint_val);
                break;
            case 3://社团
                rl_industrate.setVisibility(View.INVISIBLE);
                v6.setVisibility(View.INVISIBLE);
                v7.setVisibility(View.INVISIBLE);
                etFullName.setHint(R.string.club_FullHint_val);
                etShortName.setHint(R.string.club_ShortHint_val);
                break;
            default:
                rl_industrate.setVisibility(View.VISIBLE);
                v6.setVisibility(View.VISIBLE);
                v7.setVisibility(View.VISIBLE);
                etFullName.setHint(R.string.org_FullHint_val);
                etShortName.setHint(R.string.org_ShortHint_val);
                break;
        }
    }

    /**
     * 创建企业
     */
    private void createEnterprise(String companName, String smallName, String code) {
        // Clears a short-name error left over from an earlier validation or from a -2 result.
        llShortError.setVisibility(View.GONE);
        if (createOrJoinOrgTask == null) {
            createOrJoinOrgTask = new CreateOrJoinOrgTask(getActivity(), this);

        }
        // 行业类别只对企业类型生效
        int usefor = Integer.parseInt(tv_type_name.getTag().toString());
        // The tag is parsed through toString, so it works for the Integer set in initView or
        // onActivityResult. An industry id is attached only for usefor 0, and only if an industry
        // was picked.
        if (usefor == 0) {
            SeaIndustryinfo industryinfo = (SeaIndustryinfo) industrate_name_tv.getTag();
            if (industryinfo != null)
                createOrJoinOrgTask.setIndustryId(industryinfo.industryid);
        }
        createOrJoinOrgTask.setUseFor(usefor);
        createOrJoinOrgTask.executeCreate(companName, smallName, code);
    }

    @Override
    public void onCreateOrJoinOrgComplete(CreateOrgPacket resultPacket) {
        // Result codes map as follows: "1" is success, "-1" means the name is already registered,
        // "-2" means the short name is taken, and "-3" means the creation limit is reached. "0",
        // any other code and a null packet all show the generic failure toast.
        if (resultPacket != null) {
            String result = resultPacket.getResult();
            if ("1".equals(result)) {
                // create success
                if (createEnterpriseListener != null
                        && resultPacket.getItems() != null
                        && resultPacket.getItems().size() > 0) {
                    // Only the first item is passed on. If the item list is missing or empty, the
                    // listener is not called and no message appears.
                    createEnterpriseListener
                            .onCreateEnterpriseSuccess(resultPacket.getItems().get(0));
                }
            } else if ("-1".equals(result)) {
                // already registered
                Toast.makeText(getActivity(), "该企业已被注册", Toast.LENGTH_SHORT).show();
                if (resultPacket.getItems() != null
                        && resultPacket.getItems().size() > 0) {
                    orgJoined = resultPacket.getItems().get(0);

                }
            } else if ("-2".equals(result)) {
                // short name error
                llShortError.setVisibility(View.VISIBLE);
                tvShortError.setText("该组织简称已被注册");
            } else if ("-3".equals(result)) {
                Toast.makeText(getActivity(), "创建失败,您已经到达允许创建组织的最大数", Toast.LENGTH_SHORT).show();
            } else if ("0".equals(result)) {
                // create fail
                Toast.makeText(getActivity(), "创建失败", Toast.LENGTH_SHORT).show();
            } else {
                // create fail
                Toast.makeText(getActivity(), "创建失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "创建失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The checks run in order and stop at the first failure, on trimmed lengths counted in chars.
     * For example, a 26-char full name shows the length toast and the short name is never checked.
     * A 7-char short name shows the inline error instead of a toast.
     */
    private boolean checkEditContent() {
        boolean isRight = true;
        llShortError.setVisibility(View.GONE);

        String shortName = etShortName.getText().toString().trim();
        String fullName = etFullName.getText().toString().trim();
        if (fullName.equals("")) {
            Toast.makeText(getActivity(), "全称不能为空", Toast.LENGTH_SHORT).show();
            isRight = false;
        } else if (fullName.length() > 25) {
            Toast.makeText(getActivity(), "全称长度不能超过25", Toast.LENGTH_SHORT).show();
            isRight = false;
        } else if (shortName.equals("")) {
            Toast.makeText(getActivity(), "简称不能为空", Toast.LENGTH_SHORT).show();
            isRight = false;
        } else if (shortName.length() > 6) {
            tvShortError.setText("限六个字以内");
            llShortError.setVisibility(View.VISIBLE);
            isRight = false;
        }
        return isRight;
    }

    @Override
    public void onDestroy() {
        if (createOrJoinOrgTask != null) {
            // Stops the pending create task, if a submit ever created one.
            createOrJoinOrgTask.cancleTask();
        }
        super.onDestroy();
    }


    /**
     * The hosting activity implements this to receive the created organization when the result is
     * "1".
     */
    public interface CreateEnterpriseListener {
        public void onCreateEnterpriseSuccess(OrgInfo orgInfo);
    }
}
