/*
 * Collects search conditions for organizations: a typed keyword, an industry picked from a bottom
 * popup, and a province and city picked from another popup. The popups' confirm listeners store
 * the chosen pairs in fields and write readable text into the labels. On confirm, `onClick` reads
 * those fields into a serializable `Conditions` object. It refuses to continue when nothing is
 * chosen, and otherwise starts the result screen with the department passed in through the
 * fragment arguments.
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
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.activity.CorpOrgSearchResultActivity;
import com.cms.activity.sea.fragment.SeaBaseFragment;
import com.cms.activity.sea.widget.UICityPopwindow;
import com.cms.activity.sea.widget.UIOrgindustryPopwindow;
import com.cms.adapter.DepartmentTreeAdapter;
import com.cms.common.Util;

import java.io.Serializable;

public  class CorporgSearchFragment extends SeaBaseFragment implements
		View.OnClickListener {
	private TextView hangye_et;
	private TextView shengshi_et;
	private Button btnEnter;
	
	private View view;
	private Context context;
	
	
	int searchType;
	EditText search_keyword_et;
	private int departid;
	DepartmentTreeAdapter.DepartInfo departInfo;
	
	/**
	 * Travels to the result screen as the "conditions" extra. A 0 in an id field means that
	 * criterion was not chosen.
	 */
	public static class Conditions implements Serializable{
		private static final long serialVersionUID = 1L;
		public String keyword;
		public int hangye;
		public int sheng;
		public int shi;
		public int departid;
		public DepartmentTreeAdapter.DepartInfo departInfo;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires an arguments bundle. "departInfo" is read back as a serialized `DepartInfo` and
		// may be null if it was not supplied.
		Bundle b = getArguments();
		searchType = b.getInt("searchType");
		departid = b.getInt("departid");
		departInfo = (DepartmentTreeAdapter.DepartInfo) b.getSerializable("departInfo");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_corporg_query, null);
		hangye_et = (TextView) view.findViewById(R.id.hangye_et);
		shengshi_et = (TextView) view.findViewById(R.id.shengshi_et);
		btnEnter = (Button) view.findViewById(R.id.btnEnter);
		search_keyword_et= (EditText) view.findViewById(R.id.search_keyword_et);
		hangye_rl = (RelativeLayout) view.findViewById(R.id.hangye_rl);
		sheng_rl = (RelativeLayout) view.findViewById(R.id.sheng_rl);
		// The three clickable views share one `onClick`, which dispatches on the view id.
		hangye_et.setOnClickListener(this);
		btnEnter.setOnClickListener(this);
		shengshi_et.setOnClickListener(this);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	/**
	 * Holds the last confirmed industry, or null when cleared; `onClick` reads its id.
	 */
	UIOrgindustryPopwindow.NamePair industryNp;
	RelativeLayout hangye_rl;
	RelativeLayout sheng_rl;

	/**
	 * 显示行业对话框
	 */
	private void showIndustryDialog() {
		UIOrgindustryPopwindow citypop = new UIOrgindustryPopwindow(context);
		citypop.setOnIndustryConfirmListener(new UIOrgindustryPopwindow.OnIndustryConfirmListener() {
			@Override
			public void onClick(UIOrgindustryPopwindow.NamePair np) {
				// A null pair clears the chosen industry and empties the label.
				industryNp = np;
				if (np != null) {
					hangye_et.setText(np.name);
				} else {
					hangye_et.setText("");
				}
			}
			@Override
			public void onChanged(String name) {
				
			}
		});
		// The popup is preselected from the label's current text.
		String t = hangye_et.getText().toString();
		citypop.setDefault(t);
		citypop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * 显示城市对话框
	 */
	private void showCityDialog(final int resid) {
		UICityPopwindow citypop = new UICityPopwindow(context);
		citypop.setOnCityConfirmListener(new UICityPopwindow.OnCityConfirmListener() {
			@Override
			public void onClick(UICityPopwindow.NamePair provice, UICityPopwindow.NamePair city,
					String districtName) {
				proviceNp = provice;
				cityNp = city;
				// The label is built as "province-city". For example, province X with city Y shows
				// "X-Y", and province X alone shows "X".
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
			// The label is split on "-" to preselect the popup, passing up to three parts and null
			// for any part that is missing.
			String[] tt = t.split("-");
			citypop.setDefault(tt.length > 0 ? tt[0] : null,
					tt.length > 1 ? tt[1] : null, tt.length > 2 ? tt[2] : null);
		}
		citypop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Set by the city popup's confirm listener and read when the search button is pressed.
	 */
	private UICityPopwindow.NamePair proviceNp;
	private UICityPopwindow.NamePair cityNp;

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}



	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnEnter:
			Conditions c=new Conditions();
			c.keyword=search_keyword_et.getText().toString();
			// Each id is copied only when a selection exists, otherwise it stays 0.
			if (proviceNp != null) {
				c.sheng=proviceNp.id;
			}
			if (cityNp != null) {
				c.shi=cityNp.id;
			}
			if (industryNp != null) {
				c.hangye=industryNp.id;
			}
			
			// The search is blocked with a toast when `Util.isNullOrEmpty` rejects the keyword and
			// the province, city and industry ids are all 0.
			if (Util.isNullOrEmpty(c.keyword)&&c.sheng==0&&c.shi==0&&c.hangye==0) {
				Toast.makeText(getActivity(), "请选择查询条件！", Toast.LENGTH_SHORT).show();
				break;
			}
			// Department data from the arguments is attached only after the conditions pass the
			// check.
			c.departid=departid;
			c.departInfo=departInfo;
			//下一步执行搜索
			Intent intent=new Intent(getActivity(), CorpOrgSearchResultActivity.class);
			intent.putExtra("conditions", c);
			startActivity(intent);
			break;
		case R.id.hangye_et:
			showIndustryDialog();
			break;
		case R.id.shengshi_et:
			showCityDialog(R.id.shengshi_et);
			break;
		default:
			break;
		}
	}
}
