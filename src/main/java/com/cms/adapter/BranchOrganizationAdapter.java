/*
 * Lists organisation entries, each row showing a banner icon, the company name and a "short name,
 * organisation number" line. The row has two buttons whose clicks pass position and item to
 * listeners set from outside, if present. The enter button is enabled and drawn black only when
 * the entry's iscanenter flag equals 1; otherwise it is disabled and grey. Rows are inflated once
 * per recycled view, and their holder is stored in the row tag for the base class's getView.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BranchOrganizationAdapter extends
		BaseAdapter<GetCompanyInfo, BranchOrganizationAdapter.FileHolder> {
	Context context;
	/**
	 * These fields hide the base class fields of the same names. This adapter's own options use
	 * the company placeholder and honour EXIF orientation.
	 */
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	public BranchOrganizationAdapter(Context context) {
		super(context);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.enter_company_blue)
				.showImageOnFail(R.drawable.enter_company_blue)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	public class FileHolder {
		ImageView iv_branch_org_icon;
		TextView tv_branch_org;
		TextView tv_enter_org;
		TextView tv_branch_org_name;
		TextView tv_branch_org_smallname;
	}

	@Override
	protected View getView(int position) {
		View convertView = mInflater.inflate(
				R.layout.activity_branch_organization_item, null);
		FileHolder holder = new FileHolder();
		holder.iv_branch_org_icon = (ImageView) convertView
				.findViewById(R.id.iv_branch_org_icon);
		holder.tv_branch_org = (TextView) convertView
				.findViewById(R.id.tv_branch_org);
		holder.tv_enter_org = (TextView) convertView
				.findViewById(R.id.tv_enter_org);
		holder.tv_branch_org_name = (TextView) convertView
				.findViewById(R.id.tv_branch_org_name);
		holder.tv_branch_org_smallname = (TextView) convertView
				.findViewById(R.id.tv_branch_org_smallname);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(FileHolder holder, final GetCompanyInfo info,
			final int position) {

		// A recycled row still shows the previous entry's image, so the placeholder is set first.
		// Entries that skip loading then never show a stale banner.
		holder.iv_branch_org_icon.setImageResource(R.drawable.enter_company_blue);
		// A banner equal to the default path keeps the placeholder and makes no network request.
		if(!("/images/logo/banner.png").equals(info.getBannerimg())){
			String url = ImageFetcherFectory.HTTP_BASE + info.getBannerimg() ;
			imageLoader.displayImage(url, holder.iv_branch_org_icon, options);
		}

		// Listeners are rebound on every bind so that the captured position and info match the
		// entry now shown. The null check runs at click time, so listeners may be set after rows
		// exist.
		holder.tv_branch_org.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnOrgButtonClickListener != null)
					mOnOrgButtonClickListener.onClick(position, info);
			}
		});
		holder.tv_enter_org.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnEnterButtonClickListener != null)
					mOnEnterButtonClickListener.onClick(position, info);
			}
		});
		
		// Both branches set state and colour, because a recycled row may carry the other state.
		if(info.iscanenter==1){
			holder.tv_enter_org.setEnabled(true);
			holder.tv_enter_org.setTextColor(context.getResources().getColor(R.color.abc_text_black_color));
			
		}
		else{
			holder.tv_enter_org.setEnabled(false);
			holder.tv_enter_org.setTextColor(context.getResources().getColor(R.color.abc_text_gray_color));
		}
		
				

		holder.tv_branch_org_name.setText(info.getCompanyname());
		String strSmallName = info.getSmallname();
		String strCompanyNo = info.getCompanyno();
		// Smallname "ABC" and number "1001" give "简称:ABC,组织号:1001". A null value is printed as
		// "null".
		String strOrgSmallName = "简称:" + strSmallName + ",组织号:" + strCompanyNo;
		holder.tv_branch_org_smallname.setText(strOrgSmallName);
	}

	private OnEnterButtonClickListener mOnEnterButtonClickListener;

	public void setOnEnterButtonClickListener(
			OnEnterButtonClickListener onEnterButtonClickListener) {
		this.mOnEnterButtonClickListener = onEnterButtonClickListener;
	}

	private OnOrgButtonClickListener mOnOrgButtonClickListener;

	public void setOnOrgButtonClickListener(
			OnOrgButtonClickListener onOrgButtonClickListener) {
		this.mOnOrgButtonClickListener = onOrgButtonClickListener;
	}

	public interface OnEnterButtonClickListener {
		void onClick(int position, GetCompanyInfo info);
	}

	public interface OnOrgButtonClickListener {
		void onClick(int position, GetCompanyInfo info);
	}

}
