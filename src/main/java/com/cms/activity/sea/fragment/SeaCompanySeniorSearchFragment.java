/*
 * Collects company search criteria: a free keyword, an industry picked in a popup and a province
 * and city picked in another popup, then opens the search result activity with them packed into a
 * serializable "conditions" extra. Each popup's confirm listener stores the chosen pairs in fields
 * and writes a matching label. The keyboard search action and the enter button both read those
 * fields. Both require a keyword, an industry or a province, and send 0 for any id not chosen.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.SeaSeniorSearchCompanyResultActivity;
import com.cms.activity.sea.widget.UICityPopwindow;
import com.cms.activity.sea.widget.UIOrgindustryPopwindow;
import com.cms.common.Util;

import java.io.Serializable;

//搜公司高级搜索
public class SeaCompanySeniorSearchFragment extends SeaBaseFragment implements
		OnClickListener {
	private View view;
	private RelativeLayout hangye_rl;
	private RelativeLayout diqu_rl;
	private TextView hangye_tv;
	private TextView diqu_tv;
	private EditText search_keyword_et;
	private Button btnEnter;
	private Context context;
	/**
	 * Set only when the industry popup is confirmed; while it stays null, a search sends industry
	 * 0.
	 */
	UIOrgindustryPopwindow.NamePair industryNp;
	/**
	 * Both are written together on city confirm, and city may be null while a province is set,
	 * which sends city 0.
	 */
	private UICityPopwindow.NamePair proviceNp, cityNp;

	/**
	 * Passed to the result activity under the key "conditions"; each id field stays 0 when its
	 * choice was never made.
	 */
	public static class Conditions implements Serializable {
		private static final long serialVersionUID = 1L;
		public String keyword;
		public int industry;
		public int provice;
		public int city;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no container applies the root's layout attributes from the
		// XML.
		view = inflater.inflate(R.layout.fragment_sea_company_sensior_query,
				null);
		hangye_rl = (RelativeLayout) view.findViewById(R.id.hangye_rl);
		diqu_rl = (RelativeLayout) view.findViewById(R.id.diqu_rl);
		hangye_tv = (TextView) view.findViewById(R.id.hangye_tv);
		diqu_tv = (TextView) view.findViewById(R.id.diqu_tv);
		search_keyword_et = (EditText) view
				.findViewById(R.id.search_keyword_et);
		search_keyword_et
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Both the unspecified action and the search action trigger a search.
						if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
								|| actionId == EditorInfo.IME_ACTION_SEARCH) {
							// Runs the search only when a KeyEvent comes with the action; a null
							// event falls through and shows no toast.
							if (event != null) {
								String constellation = search_keyword_et
										.getText().toString();
								// Any single criterion is enough; for example, only a province
								// chosen gives keyword "", that province's id, city 0 and industry
								// 0.
								if (!Util.isNullOrEmpty(constellation)
										|| industryNp != null
										|| proviceNp != null) {

									Conditions c = new Conditions();
									c.keyword = constellation;
									c.provice = proviceNp == null ? 0
											: proviceNp.id;
									c.city = cityNp == null ? 0 : cityNp.id;
									c.industry = industryNp == null ? 0
											: industryNp.id;
									Intent intent = new Intent(getActivity(),
											SeaSeniorSearchCompanyResultActivity.class);
									intent.putExtra("conditions", c);
									startActivity(intent);
								} else
									Toast.makeText(getActivity(), "请选择查询条件!",
											Toast.LENGTH_SHORT).show();
							}
						}

						// Returning false leaves the editor's default handling of the action in
						// place, even after the result screen is started.
						return false;

					}
				});
		btnEnter = (Button) view.findViewById(R.id.btnEnter);

		hangye_rl.setOnClickListener(this);
		diqu_rl.setOnClickListener(this);
		btnEnter.setOnClickListener(this);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		// The popups are built with this context, so it must be set before any click handler opens
		// them.
		context = activity;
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

	private void showCityDialog(int resid) {
		UICityPopwindow citypop = new UICityPopwindow(this.context);
		citypop.setOnCityConfirmListener(new UICityPopwindow.OnCityConfirmListener() {

			@Override
			public void onClick(UICityPopwindow.NamePair provice,
					UICityPopwindow.NamePair city, String districtName) {

				proviceNp = provice;
				cityNp = city;

				// The label reads "province-city"; with no city, it holds only the province name
				// and no dash.
				StringBuffer sb = new StringBuffer();
				if (provice != null)
					sb.append(provice.name);
				if (city != null)
					sb.append("-").append(city.name);
				diqu_tv.setText(sb.toString());
			}
		});
		// Splits the current label on "-" to preselect the popup, so "A-B" passes A, B and null.
		String t = diqu_tv.getText().toString();
		if (t != null) {
			String tt[] = t.split("-");
			citypop.setDefault(tt.length > 0 ? tt[0] : null,
					tt.length > 1 ? tt[1] : null,
					tt.length > 2 ? tt[2] : null);
		}
		// Anchored to the root view created in onCreateView, so it only works after that view
		// exists.
		citypop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private void showIndustryDialog() {
		UIOrgindustryPopwindow citypop = new UIOrgindustryPopwindow(
				this.context);
		citypop.setOnIndustryConfirmListener(new UIOrgindustryPopwindow.OnIndustryConfirmListener() {
			@Override
			public void onClick(UIOrgindustryPopwindow.NamePair np) {
				// Stores the pair for searching and shows its name; the next open passes this
				// label back as the default.
				industryNp = np;
				hangye_tv.setText(np.name);
			}

			@Override
			public void onChanged(String text) {

			}
		});
		String t = hangye_tv.getText().toString();
		citypop.setDefault(t);
		citypop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.hangye_rl: {
			showIndustryDialog();
		}
			break;
		case R.id.diqu_rl: {
			// Opens the province and city picker.
			showCityDialog(R.id.suozaidi_et);
		}
			break;
		case R.id.btnEnter: {
			// Checks the same criteria and builds the same intent as the editor listener; a change
			// here must be made there too, or the two paths would send different conditions.
			String constellation = search_keyword_et.getText().toString();
			if (!Util.isNullOrEmpty(constellation) || industryNp != null
					|| proviceNp != null) {

				Conditions c = new Conditions();
				c.keyword = constellation;
				c.provice = proviceNp == null ? 0 : proviceNp.id;
				c.city = cityNp == null ? 0 : cityNp.id;
				c.industry = industryNp == null ? 0 : industryNp.id;
				Intent intent = new Intent(getActivity(),
						SeaSeniorSearchCompanyResultActivity.class);
				intent.putExtra("conditions", c);
				startActivity(intent);
			} else
				Toast.makeText(getActivity(), "请选择查询条件!", Toast.LENGTH_SHORT)
						.show();
		}
			break;

		default:
			break;
		}
	}
}
