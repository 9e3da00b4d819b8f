/*
 * Edits the field list of a receipt (sign-up) form. The form has five fixed leading fields, up to
 * ten user-named custom fields, and a fixed trailing "备注". Ten blank rows are inflated, each with
 * a name box and a required toggle. Rows are pre-filled from the JSON array passed in as
 * "mReceiptData". Preview sends the assembled list to ReceiptPreviewActivity. The next button
 * rejects custom names that repeat a built-in title, then returns the list as a JSON string under
 * "receiptData". getDefaultData builds the default six-field JSON without any UI.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SerializableUtils;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建回执
 * 
 */
public class ReceiptCreateActivity extends BaseFragmentActivity {

	private Context mContext;
	private UIHeaderBarView mHeader;
	private TextView mPreview_tv;
	private LinearLayout ly_custom;
	/**
	 * Loaded from the cached "company" object and written as a string into each field's RootId.
	 */
	private int mRootid;
	/**
	 * JSON array string from the launching intent; null when the extra is absent, in which case
	 * rows stay blank.
	 */
	private String mReceiptData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_receipt_create);

		GetCompanyInfo getCompanyInfo = (GetCompanyInfo) SerializableUtils
				.load("company");
		mRootid = getCompanyInfo.getRootid();

		Intent intent = getIntent();
		mReceiptData = intent.getStringExtra("mReceiptData");

		initContexts();

		initEvents();

		initValues();
	}

	private void initContexts() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mPreview_tv = (TextView) findViewById(R.id.preview_tv);

		ly_custom = (LinearLayout) findViewById(R.id.ly_custom);
		// The row count fixes the maximum number of custom fields at ten.
		for (int i = 0; i < 10; i++) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(
					R.layout.activity_receipt_create_custom_item, null);
			ly_custom.addView(view);
		}
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);

			}

			public void onButtonNextClick(View v) {
				saveData();
			}

			public void onButtonLastClick(View v) {
			}
		});

		mPreview_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<CustomItem> list = getAllData();

				Intent intent = new Intent();
				intent.setClass(mContext, ReceiptPreviewActivity.class);
				intent.putExtra("objectList", (Serializable) list);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});
	}

	private void initValues() {
		if (mReceiptData != null) {
			JSONArray jas = JSON.parseArray(mReceiptData);
			// 获取自定义字段
			if (jas.size() > 6) {
				int count = ly_custom.getChildCount();
				for (int i = 0; i < count; i++) {
					View view = ly_custom.getChildAt(i);
					EditText name_edt = (EditText) view
							.findViewById(R.id.option_name_edt);
					ToggleButton custom_tb = (ToggleButton) view
							.findViewById(R.id.custom_tb);
					// Custom entries sit at indices 5 through size-2, because the last entry is
					// "备注". Example: with size 8, rows 0 and 1 read indices 5 and 6; row 2 would
					// need index 7, and 7 < 7 fails, so it stays blank.
					if (i + 5 < jas.size() - 1) {
						JSONObject jo = jas.getJSONObject(i + 5);
						if (jo != null) {
							name_edt.setText(jo.getString("Title"));
							custom_tb.setChecked(jo.getBoolean("IsRequired"));
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the first non-empty custom name that equals a built-in title, or null if none does.
	 */
	private String check() {
		int count = ly_custom.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = ly_custom.getChildAt(i);
			EditText name_edt = (EditText) view
					.findViewById(R.id.option_name_edt);
			String name = name_edt.getText().toString();
			if (!name.isEmpty()) {
				boolean f = hasDefaultItem(name);
				if (f) {
					return name;
				}
			}
		}
		return null;
	}

	private boolean hasDefaultItem(String name) {
		// The six built-in titles, including the trailing "备注".
		String[] d = { "报名人姓名", "所在单位", "职务", "联系电话", "邮箱地址", "备注" };
		for (int i = 0; i < d.length; i++) {
			if (d[i].equals(name)) {
				return true;
			}
		}
		return false;
	}

	private void saveData() {
		// A clash with a built-in title blocks saving and leaves the activity open.
		String f = check();
		if (f != null) {
			Toast.makeText(this, "“" + f + "”已经存在", Toast.LENGTH_SHORT).show();
			return;
		}

		JSONArray jsa = new JSONArray();
		List<CustomItem> list = getAllData();
		// FieldId and Sort both take this 1-based position. Example: five built-ins plus two
		// custom fields plus "备注" gives eight objects, with "备注" at 8.
		int index = 1;

		for (CustomItem item : list) {
			try {
				JSONObject jo = new JSONObject();
				jo.put("FieldId", index);
				jo.put("Title", item.name);
				jo.put("IsRequired", item.isRequired);
				jo.put("RootId", mRootid + "");
				jo.put("Sort", index);
				jsa.add(jo);
				// index is advanced inside the try, so an entry that throws is dropped without
				// using up a number.
				index++;
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}

		String receiptData = jsa.toString();

		Intent i = new Intent();
		i.putExtra("receiptData", receiptData);
		// The result key is "receiptData", while incoming data is read from "mReceiptData".
		setResult(RESULT_OK, i);
		finish();
		overridePendingTransition(R.anim.none, R.anim.out_of_bottom);
	}

	/**
	 * Builds the list in order: five fixed items, then non-empty custom rows in row order, then
	 * "备注". Blank rows leave no gaps, and repeated custom names are kept.
	 */
	private List<CustomItem> getAllData() {
		List<CustomItem> list = new ArrayList<CustomItem>();
		CustomItem item;
		item = new CustomItem("报名人姓名", true);
		list.add(item);
		item = new CustomItem("所在单位", true);
		list.add(item);
		item = new CustomItem("职务", false);
		list.add(item);
		item = new CustomItem("联系电话", true);
		list.add(item);
		item = new CustomItem("邮箱地址", false);
		list.add(item);
		int count = ly_custom.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = ly_custom.getChildAt(i);
			EditText name_edt = (EditText) view
					.findViewById(R.id.option_name_edt);
			String name = name_edt.getText().toString();
			if (!name.isEmpty()) {
				ToggleButton custom_tb = (ToggleButton) view
						.findViewById(R.id.custom_tb);
				CustomItem customItem = new CustomItem(name, custom_tb.isChecked());
				list.add(customItem);
			}
		}
		item = new CustomItem("备注", false);
		list.add(item);
		return list;
	}

	/**
	 * Produces the same JSON shape as saveData with only the six built-ins, where every field but
	 * "备注" is required. It loads the company info itself, so it needs no activity instance.
	 */
	public static String getDefaultData() {
		JSONArray jsa = new JSONArray();
		List<CustomItem> list = new ArrayList<ReceiptCreateActivity.CustomItem>();

		CustomItem item;
		item = new CustomItem("报名人姓名", true);
		list.add(item);
		item = new CustomItem("所在单位", true);
		list.add(item);
		item = new CustomItem("职务", true);
		list.add(item);
		item = new CustomItem("联系电话", true);
		list.add(item);
		item = new CustomItem("邮箱地址", true);
		list.add(item);
		item = new CustomItem("备注", false);
		list.add(item);

		GetCompanyInfo getCompanyInfo = (GetCompanyInfo) SerializableUtils
				.load("company");
		int rootid = getCompanyInfo.getRootid();
		int index = 1;
		for (CustomItem entry : list) {
			try {
				JSONObject jo = new JSONObject();
				jo.put("FieldId", index);
				jo.put("Title", entry.name);
				jo.put("IsRequired", entry.isRequired);
				jo.put("RootId", rootid + "");
				jo.put("Sort", index);
				jsa.add(jo);
				index++;
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		String receiptData = jsa.toString();
		return receiptData;
	}

	/**
	 * Serializable so a list of these can be put into an Intent extra for the preview screen.
	 */
	public static class CustomItem implements Serializable {
		private static final long serialVersionUID = 1L;

		public String name;
		public boolean isRequired;

		public CustomItem(String name, boolean isRequired) {
			this.name = name;
			this.isRequired = isRequired;
		}
	}
}
