/*
 * Builds a form for filtering users by keyword, sex, age range, profession, constellation,
 * location and hobby, then opens the result screen with the chosen filters. Age, constellation and
 * location are picked in bottom popup windows whose confirm callbacks write straight into the
 * form's text views. Profession and hobbies come from other activities through
 * startActivityForResult with request codes 2 and 3, and onActivityResult handles both. The text
 * views hold most of the state, and the Enter button reads them back into a serializable
 * Conditions object.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.SeaAgeActivity;
import com.cms.activity.sea.SeaHobbyActivity;
import com.cms.activity.sea.SeaProfessionActivity;
import com.cms.activity.sea.SeaSearchCynelinUsersResultActivity;
import com.cms.activity.sea.widget.UIAgePopwindow;
import com.cms.activity.sea.widget.UIChangeCityPopwindow;
import com.cms.activity.sea.widget.UIConstellationPopwindow;
import com.cms.common.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class SeaAllConditionSearchFragment extends SeaBaseFragment
		implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private Button btnClear;
	private Button btnEnter;

	private RadioButton man_cb;
	private RadioButton woman_cb;
	private RadioButton nomen_cb;
	private TextView man_tv;
	private TextView woman_tv;

	/**
	 * Starts at 2, but onCreateView checks the 不限 button, whose listener sets this to 0, so the
	 * form opens with 0.
	 */
	private int sex = 2;// 性别：0不限，1男，2女

	private TextView age_start;
	private TextView age_end;
	private TextView zhiye_et;
	private TextView xingzuo_et;
	private TextView suozaidi_et;
	private TextView xingqu_et;
	private EditText search_keyword_et;

	private int colorBlack;
	private int colorWhite;

	private Context context;
	private View view;
	/**
	 * Hobbies returned by the hobby picker. The list is also passed back to the picker so earlier
	 * choices show, and its first entry becomes the search hobby.
	 */
	private ArrayList<String> hobbyList = new ArrayList<String>();
	/**
	 * Profession returned by SeaProfessionActivity. Its content is what the field shows, while its
	 * type is what goes into the search.
	 */
	private SeaProfessionActivity.AdapterModel adapterModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resolved once here; onCheckedChanged uses them to show the selected sex in white and the
		// others in black.
		colorWhite = getResources().getColor(R.color.white);
		colorBlack = getResources().getColor(R.color.black);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_sea_all_query, null);
		man_cb = (RadioButton) view.findViewById(R.id.man_cb);
		woman_cb = (RadioButton) view.findViewById(R.id.woman_cb);
		nomen_cb = (RadioButton) view.findViewById(R.id.nomen_cb);
		man_tv = (TextView) view.findViewById(R.id.man_tv);
		woman_tv = (TextView) view.findViewById(R.id.woman_tv);
		age_start = (TextView) view.findViewById(R.id.age_start);
		age_end = (TextView) view.findViewById(R.id.age_end);
		zhiye_et = (TextView) view.findViewById(R.id.zhiye_et);
		xingzuo_et = (TextView) view.findViewById(R.id.xingzuo_et);
		suozaidi_et = (TextView) view.findViewById(R.id.suozaidi_et);
		xingqu_et = (TextView) view.findViewById(R.id.xingqu_et);
		btnEnter = (Button) view.findViewById(R.id.btnEnter);
		search_keyword_et = (EditText) view.findViewById(R.id.search_keyword_et);
		btnClear = (Button) view.findViewById(R.id.btnClear);

		man_cb.setOnCheckedChangeListener(this);
		woman_cb.setOnCheckedChangeListener(this);
		nomen_cb.setOnCheckedChangeListener(this);
		age_start.setOnClickListener(this);
		age_end.setOnClickListener(this);
		zhiye_et.setOnClickListener(this);
		xingzuo_et.setOnClickListener(this);
		suozaidi_et.setOnClickListener(this);
		xingqu_et.setOnClickListener(this);
		btnEnter.setOnClickListener(this);
		btnClear.setOnClickListener(this);

		// Checking this fires onCheckedChanged before the view is returned, so the 不限 option
		// appears selected and sex becomes 0.
		nomen_cb.setChecked(true);
				
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		 // Kept for constructing the popup windows.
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

	/**
	 * The resid argument is not read. Both age fields open the same range popup, preloaded with
	 * the current start and end texts.
	 */
	private void showAgeDialog(int resid) {
		UIAgePopwindow citypop = new UIAgePopwindow(context);
		citypop.setOnAgeConfirmListener(new UIAgePopwindow.OnAgeConfirmListener() {

			@Override
			public void onClick(String startAge, String endAge) {
				if (Util.isNumber(startAge) && Util.isNumber(endAge)) {
					int s = Integer.parseInt(startAge);
					int e = Integer.parseInt(endAge);
					// Only when both values are numbers: a start not below the end is shown as 不限,
					// so 30 and 25 give start 不限 and end 25. Values that are not numbers are
					// copied as given.
					if (s >= e) {
						age_start.setText("不限");
					} else {
						age_start.setText(startAge);
					}
					age_end.setText(endAge);
				} else {
					age_start.setText(startAge);
					age_end.setText(endAge);
				}
			}

			@Override
			public void onChanged(String startAge, String endAge) {

			}

		});
		String s = age_start.getText().toString();
		String e = age_end.getText().toString();
		citypop.setDefault(s, e);
		citypop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The popup is preloaded by splitting the field's current text back into up to three parts.
	 */
	private void showCityDialog(int resid) {
		UIChangeCityPopwindow citypop = new UIChangeCityPopwindow(context);
		citypop.setOnCityConfirmListener(new UIChangeCityPopwindow.OnCityConfirmListener() {

			@Override
			public void onClick(String proviceName, String cityName,
								String districtName) {
				// Empty parts are skipped, so province A, city B and an empty district give "A-B".
				StringBuffer sb = new StringBuffer();
				if (!Util.isNullOrEmpty(proviceName)) {
					sb.append(proviceName);
				}
				if (!Util.isNullOrEmpty(cityName)) {
					sb.append("-").append(cityName);
				}
				if (!Util.isNullOrEmpty(districtName)) {
					sb.append("-").append(districtName);
				}
				suozaidi_et.setText(sb.toString());
			}

		});
		String t = suozaidi_et.getText().toString();
		if (t != null) {
			// Missing parts become null, so "A-B" gives province A, city B and region null.
			String[] tt = t.split("-");
			String province = tt.length > 0 ? tt[0] : null;
			String city = tt.length > 1 ? tt[1] : null;
			String region = tt.length > 2 ? tt[2] : null;
			citypop.setDefault(province, city, region);
		}
		citypop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 星座选择
	 */
	private void showConstellationDialog() {
		UIConstellationPopwindow citypop = new UIConstellationPopwindow(context);
		citypop.setOnConstellationConfirmListener(new UIConstellationPopwindow.OnConstellationConfirmListener() {

			@Override
			public void onClick(String str) {
				xingzuo_et.setText(str);
			}

			@Override
			public void onChanged(String constellation) {

			}

		});
		String s = xingzuo_et.getText().toString();
		citypop.setDefault(s);
		citypop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Acts only on the button being checked. Unchecking the other two fires further calls with
	 * isChecked false, which are ignored. The 不限 option has no separate label, so the button's own
	 * text colour is changed instead.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (isChecked) {
			if (id == R.id.man_cb) {
				woman_cb.setChecked(false);
				nomen_cb.setChecked(false);
				man_tv.setTextColor(colorWhite);
				woman_tv.setTextColor(colorBlack);
				nomen_cb.setTextColor(colorBlack);
				sex = 1;
			} else if (id == R.id.woman_cb) {
				man_cb.setChecked(false);
				nomen_cb.setChecked(false);
				woman_tv.setTextColor(colorWhite);
				man_tv.setTextColor(colorBlack);
				nomen_cb.setTextColor(colorBlack);
				sex = 2;
			} else if (id == R.id.nomen_cb) {
				man_cb.setChecked(false);
				woman_cb.setChecked(false);
				nomen_cb.setTextColor(colorWhite);
				man_tv.setTextColor(colorBlack);
				woman_tv.setTextColor(colorBlack);
				sex = 0;
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// These request codes match the ones used in onClick: 2 for profession and 3 for
			// hobbies.
			if (requestCode == 2) {
				adapterModel = (SeaProfessionActivity.AdapterModel) data
						.getSerializableExtra("adapterModel");
				zhiye_et.setText(adapterModel.content);
			} else if (requestCode == 3) {
				hobbyList = (ArrayList<String>) data
						.getSerializableExtra("hobbys");
				StringBuffer sb = new StringBuffer();
				for (String t : hobbyList) {
					sb.append(t).append(",");
				}
				// The hobbies are joined with commas and the trailing comma is cut, so [a, b]
				// gives "a,b". An empty list leaves the field's old text in place.
				if (sb.length() > 0) {
					sb.setLength(sb.length() - 1);
					xingqu_et.setText(sb.toString());
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.age_start:// 开始年龄
			showAgeDialog(R.id.age_start);
			break;
		case R.id.age_end:// 结束年龄
			showAgeDialog(R.id.age_end);
			break;
		case R.id.zhiye_et:// 职业
			Intent itSP = new Intent(getActivity(), SeaProfessionActivity.class);
			itSP.putExtra("isShowCheckedIv", true);
			itSP.putExtra("defalutp", zhiye_et.getText().toString());
			startActivityForResult(itSP, 2);
			break;
		case R.id.xingzuo_et:// 星座
			showConstellationDialog();
			break;
		case R.id.suozaidi_et:// 所在地
			showCityDialog(R.id.suozaidi_et);
			break;
		case R.id.xingqu_et:// 兴趣（只是对应的其中一个hobbies）
			Intent itHobby = new Intent(getActivity(), SeaHobbyActivity.class);
			itHobby.putExtra("isSelector", true);
			itHobby.putExtra("hobbys", hobbyList);
			startActivityForResult(itHobby, 3);
			break;
		case R.id.btnClear:
			// Resets every field and both picker models, then checks 不限 again so sex returns to 0.
			search_keyword_et.setText(null);
			age_start.setText(null);
			age_end.setText(null);
			zhiye_et.setText(null);
			adapterModel = null;
			xingzuo_et.setText(null);
			suozaidi_et.setText(null);
			hobbyList = null;
			xingqu_et.setText(null);
			nomen_cb.setChecked(true);
			break;
		case R.id.btnEnter:
			String as = age_start.getText().toString();
			String es = age_end.getText().toString();
			// 不限 is treated like an empty field, so it parses to 0, which stands for no bound.
			if ("不限".equals(as)) {
				as = null;
			}
			if ("不限".equals(es)) {
				es = null;
			}
			Conditions c = new Conditions();
			c.keyword = search_keyword_et.getText().toString();
			c.sex = sex;
			c.agestart = Util.isNullOrEmpty(as) ? 0 : Integer.parseInt(as);
			c.ageend = Util.isNullOrEmpty(es) ? 0 : Integer.parseInt(es);

			// When an end is set, any start not below it is dropped. For example, start 20 with no
			// end keeps agestart 20.
			if (c.ageend > 0 && c.agestart >= c.ageend) {
				c.agestart = 0;
			}

			// Sends the model's type rather than the content shown in the field. A missing model
			// or a 不限 type leaves profession null.
			c.profession = (adapterModel == null || "不限"
					.equals(adapterModel.type)) ? null : adapterModel.type;
			String constellation = xingzuo_et.getText().toString();
			if (!Util.isNullOrEmpty(constellation)
					&& !"不限".equals(constellation)) {
				// When no constellation is chosen, or 不限 is chosen, constellation keeps its
				// default of 0.
				c.constellation = SeaAgeActivity
						.getConstellationValueByName(constellation);
			}
			String t = suozaidi_et.getText().toString();
			if (t != null) {
				// Separators become pipes, so "A-B-C" is sent as "A|B|C".
				c.currentAddress = t.replaceAll("-", "\\|");
			}

			// Only the first selected hobby is sent, and a 不限 entry is dropped.
			c.hobby = (hobbyList == null || hobbyList.size() <= 0) ? null
					: hobbyList.get(0);
			if (!Util.isNullOrEmpty(c.hobby) && "不限".equals(c.hobby)) {
				c.hobby = null;
			}

			Intent it = new Intent(getActivity(), SeaSearchCynelinUsersResultActivity.class);
			it.putExtra("conditions", c);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/**
	 * Filter set passed to the result activity as the "conditions" extra. This form never fills
	 * surname or hometown.
	 */
	public static class Conditions implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * 姓
		 */
		public String surname;

		/**
		 * 关键字
		 */
		public String keyword;

		/**
		 * 性别：0不限，1男，2女
		 */
		public int sex;

		/**
		 * 年龄start
		 */
		public int agestart;

		/**
		 * 年龄end
		 */
		public int ageend;

		/**
		 * 星座
		 */
		public int constellation;

		/**
		 * 职业
		 */
		public String profession;

		/**
		 * 兴趣
		 */
		public String hobby;

		/**
		 * 现住址
		 */
		public String currentAddress;

		/**
		 * 故乡
		 */
		public String hometown;
	}
	
}
