/*
 * Collects the target area for an invite made by QR code or link and opens
 * InviteLinkQRCodeActivity for it. The area is chosen in a single-choice dialog and stored as the
 * tag on company_name_tv, with -1 meaning none chosen. Pressing the button checks that tag and, if
 * an area is chosen, starts the activity with the area id in the "addto" extra.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.activity.InviteLinkQRCodeActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;

import java.util.ArrayList;
import java.util.List;

public class SettingInviteUsersTwoCodeLinkFragment extends Fragment implements View.OnClickListener {
    private View view;
    private Context context;
    EditText usercount_et;
    TextView timeout_tv;
    EditText invitemsg_et;
    Button btnEnter;
    TextView company_name_tv;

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
        view=inflater.inflate(R.layout.fragment_setting_twocodelink, container, false);
        company_name_tv=(TextView) view.findViewById(R.id.company_name_tv);
        // -1 means no area chosen yet; submit refuses to continue while the tag is negative.
        company_name_tv.setTag(-1);
        usercount_et=(EditText) view.findViewById(R.id.usercount_et);
        timeout_tv=(TextView) view.findViewById(R.id.timeout_tv);
        invitemsg_et=(EditText) view.findViewById(R.id.invitemsg_et);
        btnEnter=(Button) view.findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        company_name_tv.setOnClickListener(this);



        return view;
    }

    /**
     * Only the area choice is checked here; the activity receives nothing but the area id.
     */
    private void submit(){
        int companyType= (int) company_name_tv.getTag();
        if(companyType<0){
            Toast.makeText(getActivity(), "请选择单位名称！", Toast.LENGTH_SHORT).show();
        }else{
            Intent i=new Intent(getActivity(),InviteLinkQRCodeActivity.class);
            i.putExtra("addto",companyType);
            startActivity(i);
        }
    }

    /**
     * Ids 0 and 1 from the menu become the tag that submit passes on as "addto".
     */
    private void showCompanyTypeDialog(){
        List<DialogUtils.Menu> menus=new ArrayList<>();
        menus.add(new DialogUtils.Menu(0,"访客区"));
        menus.add(new DialogUtils.Menu(1,"本单位"));
        DialogSingleChoice.getInstance("",menus,0, new DialogSingleChoice.OnSubmitClickListener(){

            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                company_name_tv.setText(obj.name);
                company_name_tv.setTag(obj.id);
                btnEnter.setEnabled(true);
            }
        }).show(getChildFragmentManager(), "DialogSingleChoice");
    }

    @Override
    public void onClick(View v) {
        // Only the area field is routed here; the button has its own listener that calls submit
        // directly.
        switch (v.getId()){
            case R.id.company_name_tv:
                showCompanyTypeDialog();
                break;
        }
    }
}
