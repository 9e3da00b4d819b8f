/*
 * Displays a preview of receipt form fields as a list. onCreate reads a list of CustomItem from
 * the "objectList" intent extra. initContexts copies each item's name and required flag into a
 * ReceiptItem with an empty option and adds it to CustomAdapter, which inflates one row per item
 * and marks required rows with a drawable beside the name. The header's back button closes the
 * screen with a slide-out animation, and the other header buttons do nothing.
 */
package com.cms.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.ReceiptCreateActivity.CustomItem;
import com.cms.adapter.BaseAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;

import java.io.Serializable;
import java.util.List;

public class ReceiptPreviewActivity extends BaseFragmentActivity {

	private Context mContext;

	private UIHeaderBarView mHeader;

	private ListView mListCustom;

	private CustomAdapter mCustomAdapter;
	
	List<CustomItem> mCustomItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_receipt_preview);
		// This list must be read before initContexts runs, because that method loops over it to
		// build the rows.
		mCustomItems = (List<CustomItem>) getIntent().getSerializableExtra("objectList");
		initContexts();
		initEvents();
	}
	

	private void initContexts() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mListCustom = (ListView) findViewById(R.id.list_custom);
		mCustomAdapter = new CustomAdapter(mContext);
		for(CustomItem item : mCustomItems){
			String name = item.name;
			boolean isRequired = item.isRequired;
			// Every preview row starts with an empty default option, so each row's EditText shows
			// blank text.
			String option = "";
			ReceiptItem receiptItem = new ReceiptItem(name, isRequired, option);
			mCustomAdapter.add(receiptItem);
		}
		mListCustom.setAdapter(mCustomAdapter);
		
	}

	private void initEvents() {

		mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				ReceiptPreviewActivity.this.finish();
				// Plays the slide-out-to-the-right exit animation after finish().
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
			}
			
		});

	}

	/**
	 * 实体条目
	 */
	public class ReceiptItem implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * 条目名称
		 */
		public String name;
		/**
		 * 是否为必填项
		 */
		public boolean isRequired;
		/**
		 * 默认选项
		 */
		public String option;

		public ReceiptItem(String name, boolean isRequired, String option) {
			this.name = name;
			this.option = option;
			this.isRequired = isRequired;
		}

	}
	
	/**
	 * 实体条目Adapter
	 */
	public class CustomAdapter extends BaseAdapter<ReceiptItem, CustomAdapter.ItemHolder> {

		public CustomAdapter(Context context) {
			super(context);
		}

		/**
		 * The ListView hands back recycled rows as convertView, and only new rows are inflated
		 * through getView(int). The tag cast below relies on every row having come from that
		 * method, which attaches an ItemHolder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getView(position);
			}
			ItemHolder holder = (ItemHolder) convertView.getTag();
			ReceiptItem info = getItem(position);
			fillView(holder, info, position);
			return convertView;
		}

		@Override
		protected View getView(int position) {
			ItemHolder holder = new ItemHolder();
			// The row is inflated with a null parent. The ListView attaches it once this adapter
			// returns it.
			View view = mInflater.inflate(R.layout.activity_receipt_preview_custom_item, null);
			holder.option_edt = (EditText) view.findViewById(R.id.option_name_edt);
			holder.name_tv = (TextView) view.findViewById(R.id.custom_name_tv);
			view.setTag(holder);
			return view;
		}

		@Override
		protected void fillView(ItemHolder holder, ReceiptItem info, int position) {
			// fillView also runs for recycled rows, so every field is set again on each bind
			// instead of only when the row is created.
			holder.option_edt.setText(info.option);
			holder.name_tv.setText(info.name);
			
			if(info.isRequired){//必填
				Drawable drawable = getResources().getDrawable(R.drawable.xing);
				// setCompoundDrawables draws a drawable only within its bounds, so the bounds are
				// set to the image's intrinsic size first.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				holder.name_tv.setCompoundDrawables(null, null, drawable, null);
				holder.name_tv.setCompoundDrawablePadding(8);
			}else{
				// Clearing the drawable is needed because a recycled row may still show the marker
				// from a required item.
				holder.name_tv.setCompoundDrawables(null, null, null, null);
			}
		}

		/**
		 * Caches the row's two child views so that binding does not look them up again for each
		 * position.
		 */
		class ItemHolder {
			
			EditText option_edt;
			
			TextView name_tv;

		}
	}
	
}
