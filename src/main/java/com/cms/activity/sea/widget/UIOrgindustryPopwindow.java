/*
 * Full-screen single-wheel picker whose rows come from a LoadCompanyIndustryTask request started
 * in the constructor. Until the reply arrives the wheel shows only "不限". setDatas then rebuilds
 * industrys and the wheel's adapter together, so row i of the wheel is industrys.get(i). A name
 * passed to setDefault is remembered and applied again after each rebuild, which lets callers set
 * it before the list has loaded.
 */
package com.cms.activity.sea.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadCompanyIndustryTask;
import com.cms.xmpp.packet.model.SeaIndustryinfo;
import com.cms.common.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen popup with one wheel of the industries the server lists; "不限" comes first and
 * answers a null pair. Confirm reports the selected industry, then closes.
 */
public class UIOrgindustryPopwindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {
	private Context context;
	private WheelView mViewIndustry;
	private TextView btnSure;
	private TextView btnCancel;
	/**
	 * Index 0 holds the "不限" entry, whose id stays 0, and the server's industries follow in reply
	 * order.
	 */
	private List<NamePair> industrys = new ArrayList<NamePair>();
	private String defaultName;
	private OnIndustryConfirmListener onIndustryConfirmListener;

	public UIOrgindustryPopwindow(Context context) {
		super(context);
		this.context = context;
		View view = View.inflate(context, R.layout.sea_dialog_pop_onewheel, null);
		mViewIndustry = (WheelView) view.findViewById(R.id.id_province);
		btnSure = (TextView) view.findViewById(R.id.btn_myinfo_sure);
		btnCancel = (TextView) view.findViewById(R.id.btn_myinfo_cancel);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		mViewIndustry.setVisibleItems(7);
		mViewIndustry.addChangingListener(this);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Fills the wheel with the "不限" row at once, so the popup works before any reply and also
		// without one.
		setDatas(new ArrayList<SeaIndustryinfo>());
		new LoadCompanyIndustryTask(new BaseSeaAsyncTask.OnRequestEvent<List<SeaIndustryinfo>>() {
			@Override
			public void onSuccess(List<SeaIndustryinfo> result) {
				// A null result keeps the current list, while an empty one leaves only "不限".
				if (result != null) {
					setDatas(result);
				}
			}
		}).request();
	}

	private void setDatas(List<SeaIndustryinfo> infos) {
		industrys.clear();
		NamePair all = new NamePair();
		all.name = "不限";
		industrys.add(all);
		for (SeaIndustryinfo info : infos) {
			NamePair np = new NamePair();
			np.id = info.industryid;
			np.name = info.industryname;
			industrys.add(np);
		}
		String[] names = new String[industrys.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = industrys.get(i).name;
		}
		// A new adapter makes the wheel clamp its current row silently to the new size, so the old
		// row index stays if it is still valid, unless the default below moves it.
		mViewIndustry.setViewAdapter(new ArrayWheelAdapter<String>(context, names));
		setDefault(defaultName);
	}

	/**
	 * Selects the industry of that name once the list is there.
	 */
	public void setDefault(String name) {
		// The name is stored before the empty check, so passing null or "" also clears the default
		// used by later reloads.
		defaultName = name;
		if (Util.isNullOrEmpty(name)) {
			return;
		}
		for (int i = 0; i < industrys.size(); i++) {
			if (name.equals(industrys.get(i).name)) {
				mViewIndustry.setCurrentItem(i);
				break;
			}
		}
	}

	public void setOnIndustryConfirmListener(OnIndustryConfirmListener onIndustryConfirmListener) {
		this.onIndustryConfirmListener = onIndustryConfirmListener;
	}

	@Override
	public void onClick(View v) {
		if (v == btnSure && onIndustryConfirmListener != null) {
			int current = mViewIndustry.getCurrentItem();
			// Row 0 gives null, and the bounds check also turns an index past the list into null.
			onIndustryConfirmListener.onClick(current > 0 && current < industrys.size() ? industrys.get(current) : null);
		}
		dismiss();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Unlike onClick, this reports row 0 by its name "不限" rather than as null.
		if (onIndustryConfirmListener != null && newValue < industrys.size()) {
			onIndustryConfirmListener.onChanged(industrys.get(newValue).name);
		}
	}

	public interface OnIndustryConfirmListener {
		void onClick(NamePair np);

		void onChanged(String name);
	}

	public class NamePair {
		public int id;
		public String name;
	}
}
