/*
 * Collects search conditions for a member news search: a keyword, an industry and a province-city
 * pair. Tapping the industry or region text opens a bottom popup. The popup's confirm callback
 * stores the chosen NamePair in a field and writes its name into the text. The Enter button copies
 * the keyword and any chosen ids into a Conditions object and passes it to the hosting
 * MemberNewsSearchActivity. The host activity must be of that type for the cast to work.
 */
package com.cms.activity.corporate_club_versign.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MemberNewsSearchActivity;
import com.cms.activity.sea.fragment.SeaBaseFragment;
import com.cms.activity.sea.widget.UICityPopwindow;
import com.cms.activity.sea.widget.UIOrgindustryPopwindow;

import java.io.Serializable;

public class CorpMemberNewsSearchFragment extends SeaBaseFragment implements View.OnClickListener {

    private View view;
    private Context context;
    private TextView hangye_et, shengshi_et;
    private Button btnEnter;
    RelativeLayout hangye_rl, sheng_rl;
    EditText search_keyword_et;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not resolved against a
        // container.
        view = inflater.inflate(R.layout.fragment_corporg_query, null);
        hangye_et = (TextView) view.findViewById(R.id.hangye_et);
        shengshi_et = (TextView) view.findViewById(R.id.shengshi_et);
        btnEnter = (Button) view.findViewById(R.id.btnEnter);
        search_keyword_et = (EditText) view.findViewById(R.id.search_keyword_et);
        hangye_rl = (RelativeLayout) view.findViewById(R.id.hangye_rl);
        sheng_rl = (RelativeLayout) view.findViewById(R.id.sheng_rl);
        // Only the two text fields and the button get click handling, and all three go to onClick
        // below.
        hangye_et.setOnClickListener(this);
        btnEnter.setOnClickListener(this);
        shengshi_et.setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The current industry text is passed as the popup default so the popup can preselect it. Only
     * the confirm callback updates state.
     */
    private void showIndustryDialog() {
        UIOrgindustryPopwindow citypop = new UIOrgindustryPopwindow(context);
        citypop.setOnIndustryConfirmListener(new UIOrgindustryPopwindow.OnIndustryConfirmListener() {
            @Override
            public void onChanged(String hangye) {
            }

            @Override
            public void onClick(UIOrgindustryPopwindow.NamePair np) {
                // The stored pair is replaced even when null, but the visible text changes only
                // for a non-null pick.
                industryNp = np;
                if (np != null) {
                    hangye_et.setText(np.name);
                }
            }
        });
        String t = hangye_et.getText().toString();
        citypop.setDefault(t);
        citypop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private UICityPopwindow.NamePair proviceNp;// 省
    UIOrgindustryPopwindow.NamePair industryNp;
    private UICityPopwindow.NamePair cityNp;// 市

    /**
     * Confirming writes "province" or "province-city" into the text. Reopening splits that text on
     * "-" to restore the defaults, so "P-C" becomes setDefault("P", "C", null), because s is null
     * and there is never a third part.
     */
    private void showCityDialog(int resid) {
        UICityPopwindow citypop = new UICityPopwindow(context);
        String s = null;
        citypop.setOnCityConfirmListener(new UICityPopwindow.OnCityConfirmListener() {

            @Override
            public void onClick(UICityPopwindow.NamePair provice, UICityPopwindow.NamePair city, String districtName) {
                proviceNp = provice;
                cityNp = city;
                StringBuffer sb = new StringBuffer();
                if (provice != null) {
                    sb.append(provice.name);
                }
                if (city != null) {
                    sb.append("-").append(city.name);
                }
                shengshi_et.setText(sb.toString());
            }
        });
        String t = shengshi_et.getText().toString();
        if (t != null) {
            String[] tt = t.split("-");
            citypop.setDefault(tt.length > 0 ? tt[0] : null, tt.length > 1 ? tt[1] : null, tt.length > 2 ? tt[2] : s);
        }
        citypop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Serializable so it can be passed between components. Ids stay 0 when nothing was picked, and
     * departid is not set by this fragment.
     */
    public static class Conditions implements Serializable {
        private static final long serialVersionUID = 1L;
        public String keyword;
        public int sheng;
        public int shi;
        public int hangye;
        public int departid;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEnter: {
                // A new Conditions is built on every press, so clearing a pick cannot leave an old
                // id behind in the object.
                Conditions c = new Conditions();
                c.keyword = search_keyword_et.getText().toString();
                if (proviceNp != null)
                    c.sheng = (proviceNp.id);
                if (cityNp != null)
                    c.shi = (cityNp.id);
                if (industryNp != null)
                    c.hangye = (industryNp.id);
                ((MemberNewsSearchActivity) getActivity()).query(c);
                break;
            }
            case R.id.hangye_et:
                showIndustryDialog();
                break;
            case R.id.shengshi_et:
                showCityDialog(R.id.shengshi_et);
                break;
        }
    }
}
