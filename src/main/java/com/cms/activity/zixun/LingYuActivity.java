/*
 * Lets the user pick areas of expertise from a two-level type list fetched from the server, then
 * returns the chosen child types to the caller. loadRemoteData groups the reply into top-level
 * types (ParentId 0) and their children in hres. initViewData then builds one group per parent: a
 * group checkbox followed by rows of child checkboxes. Every checkbox that carries a Result tag
 * goes into checkBoxes, which the preselection, cascade and result steps all scan.
 */
package com.cms.activity.zixun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONArray;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 擅长领域
 *
 */
public class LingYuActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	/**
	 * Result does not override equals or hashCode, so keys match by identity, and HashMap order,
	 * not server order, decides the order groups appear in.
	 */
	HashMap<Result, List<Result>> hres = new HashMap<Result, List<Result>>();
	Button ok_btn;
	LinearLayout container_ll;
	private ProgressBar progress_bar_pb;
	NetManager netManager;
	/**
	 * Comma-separated ids from the caller to preselect; null or empty preselects nothing.
	 */
	private String typeids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_lingyu);
		typeids = getIntent().getStringExtra("typeids");
		initView();
		initEvent();
		loadRemoteData();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("选择擅长领域");
		progress_bar_pb = (ProgressBar) findViewById(R.id.progress_bar_pb);
		container_ll = (LinearLayout) findViewById(R.id.container_ll);
		ok_btn = (Button) findViewById(R.id.ok_btn);
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				LingYuActivity.this.finish();
				LingYuActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {

			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setOk();
			}
		});

	}

	private void loadRemoteData() {
		final HashMap<String, String> params = new HashMap<String, String>();
		netManager = new NetManager(LingYuActivity.this);
		netManager.post("GetTypeListJson", "/api/ke/GetTypeListJson", params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int r = res.getResult();
				// A result of zero or less builds no checkboxes, while onFinish still hides the
				// progress bar.
				if (r > 0) {
					JSONArray jas = res.getJSONArrayData("TypeList");
					List<Result> rr = res.toList(jas, Result.class);
					for (Result pr : rr) {
						// Children are collected only under ParentId 0 entries, so a type whose
						// parent is not top-level is never shown.
						if (pr.getParentId() == 0) {
							hres.put(pr, getChildList(pr.getTypeId(), rr));
						}
					}
					initViewData();
				}
			}

			@Override
			public void onFinish() {
				progress_bar_pb.setVisibility(View.GONE);
			}
		});
	}

	private void initViewData() {
		Iterator<Result> keys = hres.keySet().iterator();
		while (keys.hasNext()) {
			Result k = keys.next();
			View v = View.inflate(this, R.layout.activity_lingyu_item, null);
			LinearLayout checkbox_container_ll = (LinearLayout) v.findViewById(R.id.checkbox_container_ll);
			CheckBox cball = (CheckBox) v.findViewById(R.id.cball);
			// The tag is what the cascade listener, setinitData and setOk read, so every checkbox
			// put in checkBoxes must carry a Result.
			cball.setTag(k);
			cball.setText(k.getTypeName());
			cball.setOnCheckedChangeListener(onCheckedChangeListener);
			checkBoxes.add(cball);
			List<Result> results = hres.get(k);
			// three children per row
			double dd = results.size() / 3.0;
			double row = Math.ceil(dd);
			// For 7 children, 7 / 3.0 = 2.33 rounds up to 3 rows; the last row fills only cb1, and
			// its cb2 and cb3 get no tag and stay out of checkBoxes.
			for (int i = 0; i < row; i++) {
				View cv = View.inflate(this, R.layout.activity_lingyu_item_item, null);
				CheckBox cb1 = (CheckBox) cv.findViewById(R.id.cb1);
				CheckBox cb2 = (CheckBox) cv.findViewById(R.id.cb2);
				CheckBox cb3 = (CheckBox) cv.findViewById(R.id.cb3);
				if (i * 3 < results.size()) {
					Result r = results.get(i * 3);
					cb1.setText(r.getTypeName());
					cb1.setTag(r);
					checkBoxes.add(cb1);
				}
				if (i * 3 + 1 < results.size()) {
					Result r = results.get(i * 3 + 1);
					cb2.setText(r.getTypeName());
					cb2.setTag(r);
					checkBoxes.add(cb2);
				}
				if (i * 3 + 2 < results.size()) {
					Result r = results.get(i * 3 + 2);
					cb3.setText(r.getTypeName());
					cb3.setTag(r);
					checkBoxes.add(cb3);
				}
				checkbox_container_ll.addView(cv);
			}
			container_ll.addView(v);
		}
		setinitData();
	}

	/**
	 * Must run after every checkbox exists. Checking a group checkbox here fires its listener, so
	 * a preselected parent id also checks all of its children.
	 */
	private void setinitData() {
		if (!Util.isNullOrEmpty(typeids)) {
			String[] ids = typeids.split(",");
			for (int i = 0; i < ids.length; i++) {
				// Integer.parseInt throws on any part that is not a plain integer, such as one
				// with a space or the empty part left by a doubled comma.
				Integer id = Integer.parseInt(ids[i]);
				for (CheckBox cb : checkBoxes) {
					Result r = (Result) cb.getTag();
					if (r.getTypeId() == id) {
						cb.setChecked(true);
					}
				}
			}
		}

	}

	private List<CheckBox> checkBoxes = new ArrayList<CheckBox>();
	/**
	 * Only group checkboxes get this listener, so toggling a child never changes its group
	 * checkbox.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
			Result k = (Result) cb.getTag();
			checkedAll(k.getTypeId(), isChecked);
		}
	};

	/**
	 * Unchecking a group also clears any child that was picked one by one.
	 */
	private void checkedAll(int pid, boolean isChecked) {
		for (CheckBox cb : checkBoxes) {
			Result r = (Result) cb.getTag();
			if (r.getParentId() == pid) {
				cb.setChecked(isChecked);
			}
		}
	}

	/**
	 * Scans in checkBoxes order, so ids and names keep matching positions. For example, checked
	 * ids 5 and 8 give 5,8, with a trailing comma that is then trimmed to 5,8. With nothing
	 * checked, both extras are empty strings.
	 */
	private void setOk() {
		StringBuffer sb = new StringBuffer();
		StringBuffer sbnames = new StringBuffer();
		for (CheckBox cb : checkBoxes) {
			Result r = (Result) cb.getTag();
			// The ParentId test leaves out the group checkboxes, so only children are returned.
			if (cb.isChecked() && r.getParentId() != 0) {
				sb.append(r.getTypeId()).append(",");
				sbnames.append(r.getTypeName()).append(",");
			}
		}
		String ret = "";
		String retnames = "";
		if (sb.length() > 0) {
			ret = sb.substring(0, sb.length() - 1);
			retnames = sbnames.substring(0, sbnames.length() - 1);
		}
		Intent data = new Intent();

		data.putExtra("typeids", ret);
		data.putExtra("typenames", retnames);
		setResult(RESULT_OK, data);

		finish();
	}

	private List<Result> getChildList(int ptypeid, List<Result> ress) {
		List<Result> rs = new ArrayList<LingYuActivity.Result>();
		for (Result r : ress) {
			if (r.getParentId() == ptypeid) {
				rs.add(r);
			}
		}
		return rs;
	}

	/**
	 * One TypeList entry, built by res.toList; ParentId 0 marks a top-level type.
	 */
	public static class Result {
		int TypeId;
		String TypeName;
		int ParentId;

		public int getTypeId() {
			return TypeId;
		}

		public void setTypeId(int typeId) {
			TypeId = typeId;
		}

		public String getTypeName() {
			return TypeName;
		}

		public void setTypeName(String typeName) {
			TypeName = typeName;
		}

		public int getParentId() {
			return ParentId;
		}

		public void setParentId(int parentId) {
			ParentId = parentId;
		}

	}

}
