/*
 * Invites a new user by mobile number or email into one of two target areas, chosen from a
 * single-choice dialog. The chosen area's id is stored as the tag on companyname_tv, with -1
 * meaning nothing chosen. Typing in either field re-evaluates whether the submit button is enabled
 * and, when a username is present, asks the server whether that name already exists; the answer is
 * kept in isExsit. submit then validates area, username format, existence, self-invite and real
 * name in that order before running SubmitInviteFromPhoneEmailTask and reporting the outcome in a
 * toast.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.corporate_club_versign.tasks.SubmitInviteFromPhoneEmailTask;
import com.cms.activity.corporate_club_versign.tasks.TaskCallbackListener;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingInviteUsersPhoneEmailFragment extends Fragment  implements View.OnClickListener {
    private View view;
    private Context context;

    TextView tvUserNameError;
    EditText username_et;
    EditText realname_et;
    TextView companyname_tv;
    Button btnEnter;
    private TextWatcher textWatcher;

    @Override
    public void onAttach(Activity activity) {
        this.context=activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_setting_phoneemail, container, false);
        companyname_tv=(TextView) view.findViewById(R.id.companyname_tv);
        // -1 marks "no area chosen"; submit rejects any negative tag, and the dialog later
        // replaces it with 0 or 1.
        companyname_tv.setTag(-1);
        tvUserNameError=(TextView) view.findViewById(R.id.tvUserNameError);
        username_et=(EditText) view.findViewById(R.id.username_et);
        realname_et=(EditText) view.findViewById(R.id.realname_et);
        btnEnter=(Button) view.findViewById(R.id.btnEnter);

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        companyname_tv.setOnClickListener(this);

        // Attached to the real-name field; the button is disabled only when no area above 0 is
        // chosen and both fields are empty.
        textWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String ue = username_et.getText().toString();
                String re = realname_et.getText().toString();
                int n= (int) companyname_tv.getTag();
                // Example: tag 0 with both fields empty gives disabled; tag 0 with a real name
                // typed gives enabled, as does tag 1 with empty fields.
                if(n<= 0 && Util.isNullOrEmpty(ue) && Util.isNullOrEmpty(re)){
                    btnEnter.setEnabled(false);
                }else{
                    btnEnter.setEnabled(true);
                }
                if(!Util.isNullOrEmpty(username_et.getText().toString())){
                    checkusername(username_et.getText().toString());
                }
            }
        };

        // Same logic as textWatcher but attached to the username field, so every username
        // keystroke triggers a server existence check.
        TextWatcher textusernameWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String ue = username_et.getText().toString();
                String re = realname_et.getText().toString();
                int n= (int) companyname_tv.getTag();
                if(n<= 0 && Util.isNullOrEmpty(ue) && Util.isNullOrEmpty(re)){
                    btnEnter.setEnabled(false);
                }else{
                    btnEnter.setEnabled(true);
                }
                if(!Util.isNullOrEmpty(username_et.getText().toString())){
                    checkusername(username_et.getText().toString());
                }
            }
        };
        username_et.addTextChangedListener(textusernameWatcher);
        realname_et.addTextChangedListener(textWatcher);

        return view;
    }

    /**
     * Checks run in order and stop at the first failure with a toast: area chosen, username
     * present, username is an email or mobile number, username not already taken, username differs
     * from the logged-in user, real name present.
     */
    private void submit(){
        int companyType= (int) companyname_tv.getTag();
        if(companyType<0){
            Toast.makeText(getActivity(), "请选择单位名称！", Toast.LENGTH_SHORT).show();
        }else{
            String loginUsername= XmppManager.getInstance().getUsername();
            String username=username_et.getText().toString();
            if(Util.isNullOrEmpty(username)){
                Toast.makeText(getActivity(), "请填写用户名！", Toast.LENGTH_SHORT).show();
                return;
            }
            if(!checkEmail(username)&&!checkMobileNumber(username)){
                Toast.makeText(getActivity(), "用户名格式错误！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Relies on the most recent checkusername answer; before any answer arrives it is
            // still false.
            if(isExsit){
                Toast.makeText(getActivity(), "用户名已存在！", Toast.LENGTH_SHORT).show();
                return;
            }if(loginUsername.equals(username)){
                Toast.makeText(getActivity(), "不能邀请自己！", Toast.LENGTH_SHORT).show();
                return;
            }
            String realname=realname_et.getText().toString();
            if(Util.isNullOrEmpty(realname)){
                Toast.makeText(getActivity(), "请填写姓名！", Toast.LENGTH_SHORT).show();
            }else{

                SubmitInviteFromPhoneEmailTask task=new SubmitInviteFromPhoneEmailTask(getActivity(), new TaskCallbackListener<Boolean>() {

                    @Override
                    public void callback(Boolean aBoolean) {
                        // On success both fields are cleared so the next invite starts empty; the
                        // chosen area is kept.
                        if(aBoolean){
                            Toast.makeText(getActivity(), "发送成功！", Toast.LENGTH_SHORT).show();
                            username_et.setText(null);
                            realname_et.setText(null);
                        }else{
                            Toast.makeText(getActivity(), "发送失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // addto carries the chosen area id, 0 or 1.
                task.addto = companyType;
                task.realname = realname;
                task.username = username;
                task.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnEnter:
                submit();
                break;
            case R.id.companyname_tv:
                showCompanyTypeDialog();
                break;
        }
    }

    /**
     * Offers the two areas with ids 0 and 1; the chosen id becomes the tag read by submit and the
     * watchers.
     */
    private void showCompanyTypeDialog(){
        List<DialogUtils.Menu> menus=new ArrayList<>();
        menus.add(new DialogUtils.Menu(0,"访客区"));
        menus.add(new DialogUtils.Menu(1,"本单位"));
        DialogSingleChoice.getInstance("",menus,0, new DialogSingleChoice.OnSubmitClickListener(){

            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                companyname_tv.setText(obj.name);
                companyname_tv.setTag(obj.id);
                // Choosing an area enables the button even when both text fields are empty.
                btnEnter.setEnabled(true);
            }
        }).show(getChildFragmentManager(), "DialogSingleChoice");
    }

    /**
     * Written by checkusername's response and read by submit; starts false, so a name counts as
     * free until the server says otherwise.
     */
    boolean isExsit=false;
    private String tturl="/api/LoginApi/CheckUserNameNew";
    private String TAG1 = "GetRecordVideoSetting";
    /**
     * Sends a GET with the typed userName through NetManager; the response arrives asynchronously,
     * so several checks may be in flight while the user types.
     */
    private void checkusername(final String userName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        NetManager netManager=new NetManager(getActivity());
        netManager.get(TAG1, tturl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                JSONObject jo = res.getJSONObject();
                // A response is applied only if the field still holds the name it was sent for, so
                // answers for earlier keystrokes are discarded.
                if (jo != null && userName.equals(username_et.getText().toString())) {
                    isExsit =jo.getBoolean("Result");
                    // A taken name only shows the error text; the button stays as it was, and
                    // submit blocks it through isExsit.
                    if(isExsit){
                        tvUserNameError.setVisibility(View.VISIBLE);
                    }else{
                        btnEnter.setEnabled(true);
                        tvUserNameError.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public static boolean checkEmail(String email) {
        boolean flag = false;
        try {
            String check = "^[a-z0-9A-Z]([-|_.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Matches exactly eleven digits starting with 1 and a second digit from 3, 4, 5, 7, 8 or 9:
     * "13812345678" passes, "12812345678" fails. A null input throws inside matcher, is caught,
     * and yields false.
     */
    public static boolean checkMobileNumber(String mobileNumber){
        boolean flag = false;
        try{
            Pattern regex = Pattern.compile("^1[345789]\\d{9}$");
            Matcher matcher = regex.matcher(mobileNumber);
            flag = matcher.matches();
        }catch(Exception e){
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }
}
