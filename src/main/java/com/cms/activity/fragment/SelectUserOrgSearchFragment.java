/*
 * Collects user search conditions and starts SelectUserOrgSearchResultActivity with them. The
 * conditions are a keyword plus an industry and a province and city picked from bottom popups.
 * onCreate copies the caller's arguments, and the text views open the popups. Each popup's confirm
 * callback stores the chosen pair in a field and shows its name. The enter button builds a
 * Conditions object from the keyword and those fields. When at least one condition is set, it
 * forwards that object along with the department, selected users, level and depart-id filter taken
 * from the arguments.
 */
package com.cms.activity.fragment;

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
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SelectUserOrgSearchResultActivity;
import com.cms.activity.sea.fragment.SeaBaseFragment;
import com.cms.activity.sea.widget.UICityPopwindow;
import com.cms.activity.sea.widget.UIOrgindustryPopwindow;
import com.cms.adapter.DepartmentTreeAdapter;
import com.cms.common.Util;
import com.cms.db.model.enums.UserLevel;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectUserOrgSearchFragment extends SeaBaseFragment implements View.OnClickListener {
	private View view;
	EditText search_keyword_et;
	RelativeLayout hangye_rl;
	RelativeLayout sheng_rl;
	private TextView hangye_et,shengshi_et;
	private Button btnEnter;
	private UICityPopwindow.NamePair proviceNp,cityNp;
	private int departid;
	UIOrgindustryPopwindow.NamePair industryNp;
	/**
	 * Set in onAttach and used to build both popup windows.
	 */
	private Context context;
	String checkdepartids;
	UserLevel mUserLevel;
	DepartmentTreeAdapter.DepartInfo departInfo;
	ArrayList<Integer> selectedUsers;
	int searchType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Arguments must be supplied, since every field is read from b; missing keys give 0 or
		 // null.
		 Bundle b = this.getArguments();
		 searchType = b.getInt("searchType");
		 departid = b.getInt("departid");
		 departInfo = (DepartmentTreeAdapter.DepartInfo) b.getSerializable("departInfo");
		 selectedUsers = (ArrayList<Integer>) b.getSerializable("selectedUsers");
		 mUserLevel = (UserLevel) b.getSerializable("mUserLevel");
		 checkdepartids = b.getString("checkdepartids");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_corporg_query, null);
		hangye_et = (TextView) view.findViewById(R.id.hangye_et);
		shengshi_et = (TextView) view.findViewById(R.id.shengshi_et);
		btnEnter = (Button) view.findViewById(R.id.btnEnter);
		search_keyword_et = (EditText) view.findViewById(R.id.search_keyword_et);
		hangye_rl = (RelativeLayout) view.findViewById(R.id.hangye_rl);
		sheng_rl = (RelativeLayout) view.findViewById(R.id.sheng_rl);
		hangye_et.setOnClickListener(this);
		btnEnter.setOnClickListener(this);
		shengshi_et.setOnClickListener(this);
		return view;
	}// end onCreateView()

	@Override
	public void onAttach(Activity activity) {
		// Keeps the activity as the context for the popup windows.
		this.context = (Context) activity;
		super.onAttach(activity);
	}

	@Override
	public void onViewCreated(View client, Bundle savedInstanceState) {
		super.onViewCreated(client, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void showIndustryDialog() {

		UIOrgindustryPopwindow citypop = new UIOrgindustryPopwindow(context);
		citypop.setOnIndustryConfirmListener(new UIOrgindustryPopwindow.OnIndustryConfirmListener() {
			@Override
			public void onClick(UIOrgindustryPopwindow.NamePair np) {
				// The enter button reads industryNp, not the label. A null pick clears industryNp
				// and leaves the label as it was.
				industryNp = np;
				if (np != null) {
					hangye_et.setText(np.name);
				}
			}

			@Override
			public void onChanged(String name) {

			}
		});
		// The current label is passed as the default, so reopening the popup starts at the
		// previous choice.
		String t = hangye_et.getText().toString();
		citypop.setDefault(t);
		citypop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private void showCityDialog(int resid) {
		UICityPopwindow citypop = new UICityPopwindow(context);
		citypop.setOnCityConfirmListener(new UICityPopwindow.OnCityConfirmListener() {
			@Override
			public void onClick(UICityPopwindow.NamePair provice, UICityPopwindow.NamePair city, String districtName) {
				// Both pairs are kept for their ids. The label joins the names with a hyphen:
				// province A with city B shows "A-B", and a null city shows just "A".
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
		String s = null;
		String t = shengshi_et.getText().toString();
		if (t != null) {
			// Reopening splits the label back into defaults on hyphens: "A-B" gives province A,
			// city B and a null district.
			String[] tt = t.split("-");
			citypop.setDefault(tt.length > 0 ? tt[0] : null, tt.length > 1 ? tt[1] : null, tt.length > 2 ? tt[2] : s);
		}
		citypop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.hangye_et:{
			showIndustryDialog();
			break;
		}
		case R.id.shengshi_et:
			showCityDialog(R.id.shengshi_et);
			break;
		case R.id.btnEnter: {
			Conditions c = new Conditions();
			c.keyword = search_keyword_et.getText().toString();
			if (proviceNp != null) {
				c.sheng = proviceNp.id;
			}
			if (cityNp != null) {
				c.shi = cityNp.id;
			}
			if (industryNp != null) {
				c.hangye = industryNp.id;
			}
			// A search needs a non-empty keyword or a non-zero id, since ids left at 0 count as
			// not chosen. Otherwise the toast shows and the user stays on this screen.
			if (Util.isNullOrEmpty(c.keyword) && c.sheng == 0 && c.shi == 0 && c.hangye == 0) {
				Toast.makeText(getActivity(), "请选择查询条件！", Toast.LENGTH_SHORT).show();
				break;
			}
			// departid comes from the arguments, not from the form.
			c.departid = departid;
			Intent intent = new Intent(getActivity(), SelectUserOrgSearchResultActivity.class);
			intent.putExtra("conditions", c);
			intent.putExtra("departInfo", departInfo);
			// These extras are passed on unchanged from this fragment's arguments.
			intent.putExtra("selectedUsers", selectedUsers);
			intent.putExtra("mUserLevel", mUserLevel);
			intent.putExtra("checkdepartids", checkdepartids);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Serializable so it can travel as the conditions Intent extra; each id field stays 0 when
	 * nothing was picked.
	 */
	public static class Conditions implements Serializable {
		private static final long serialVersionUID = 1L;
		public String keyword;
		public int sheng, shi, hangye;
		public int departid;
	}
}
