/*
 * Shows a titled list of companies with icons and names. Tapping a company either enters it or
 * opens BranchOrganizationActivity for it, depending on the DialogType. getInstance puts the
 * title, type and list into the arguments bundle, and onCreate reads them back and fills the inner
 * SuperOrgAdapter before any view exists. onCreateView then attaches that adapter and the row
 * click handling, and the close image button dismisses the dialog.
 */
package com.cms.base.widget.dialogfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.BranchOrganizationActivity;
import com.cms.activity.R;
import com.cms.activity.sea.fragment.EnterSelectCompany;
import com.cms.adapter.BaseAdapter;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

@SuppressLint({ "ValidFragment", "InflateParams" })
public class DialogSuperOrgFragment extends DialogFragment implements View.OnClickListener {
	private List<GetCompanyInfo> mParentList ;
	private String title;
	private ListView super_org_lv;
	private DialogType dialogType;
	// The list is cast to Serializable here, so a List whose class does not implement Serializable
	// throws ClassCastException at this point.
	public static DialogSuperOrgFragment getInstance(String title, DialogType dialogType, 
			List<GetCompanyInfo> parentList) {
		DialogSuperOrgFragment dialog = new DialogSuperOrgFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putSerializable("dialogType", dialogType);
		args.putSerializable("parentList", (Serializable)parentList);
		dialog.setArguments(args);
		return dialog;
	}
	private SuperOrgAdapter superOrgAdapter ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
		Bundle bundle  = getArguments();
		dialogType = (DialogType) bundle.getSerializable("dialogType");
		// Unchecked cast back to the list type stored by getInstance.
		mParentList = (List<GetCompanyInfo>)bundle.getSerializable("parentList");
		title = bundle.getString("title");
		// The adapter is built and filled in onCreate, before onCreateView sets it on the
		// ListView.
		superOrgAdapter = new SuperOrgAdapter(getActivity());
		superOrgAdapter.addAll(mParentList);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.fragment_super_org_dialog, null);
		ImageView btn_close = (ImageView) dialogView.findViewById(R.id.btn_close);
		TextView tv_title = (TextView) dialogView.findViewById(R.id.title_dl);
		super_org_lv = (ListView) dialogView.findViewById(R.id.super_org_lv);
		super_org_lv.setAdapter(superOrgAdapter);
		btn_close.setOnClickListener(this);
		tv_title.setText(title);
		super_org_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GetCompanyInfo info = superOrgAdapter.getItem(position);
				// In EnterOrg mode, iscanenter equal to 1 allows entry: EnterSelectCompany
				// receives the root id and the info, and this dialog closes. Any other value keeps
				// this dialog open and shows a notice dialog on top saying the user has no
				// permission to enter that organization.
				if (dialogType ==  DialogType.EnterOrg){
					if (info.iscanenter == 1) {
						EnterSelectCompany enterSelectCompany = new EnterSelectCompany(getActivity());
						enterSelectCompany.setSelectCompany(info.getRootid(), info);
						dismiss();
					}else{
						// The notice's OK callback is empty, so confirming it only closes the
						// notice.
						DialogTitleWithContent4.getInstance("提示", "您没有权限进入该组织，不能进入哦！", new DialogTitleWithContent4.OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
							}
						}).show(getFragmentManager(), "dialogFragment");
					}
				}else {
					// Any type other than EnterOrg starts BranchOrganizationActivity with the
					// company's root id as the "rootid" extra, and this dialog stays open.
					Intent intent = new Intent();
					intent.putExtra("rootid", info.getRootid());
					intent.setClass(getActivity(), BranchOrganizationActivity.class);
					startActivity(intent);
				}
			}
		});
		return dialogView;
	}
	// Non-static inner adapter: getView inflates a row and tags it with its Holder, and fillView
	// binds one company to that Holder.
	public class SuperOrgAdapter extends BaseAdapter<GetCompanyInfo,SuperOrgAdapter.Holder>{

		Context context;

		protected ImageLoader imageLoader;
		protected DisplayImageOptions options;

		public SuperOrgAdapter(Context context) {
			super(context);
			this.context = context;
			imageLoader= ImageLoader.getInstance();
			// Empty or failed image loads fall back to the same default company icon, and images
			// are cached in memory and on disk.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.enter_company_blue) // resource or drawable
					.showImageOnFail(R.drawable.enter_company_blue) // resource or drawable
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true).build();
		}

		@Override
		protected View getView(int position) {
			// Inflates a new row on each call and stores its Holder as the row's tag.
			View view = mInflater.inflate(R.layout.activity_super_organization_item, null);
			Holder holder = new Holder();
			holder.iv_org_icon  = (ImageView) view.findViewById(R.id.iv_org_icon);
			holder.tv_org_name = (TextView) view.findViewById(R.id.tv_org_name);
			view.setTag(holder);
			return view;
		}

		@Override
		protected void fillView(Holder holder, GetCompanyInfo t, int position) {
			// The default icon is set first, so the row shows it until any remote image finishes
			// loading.
			holder.iv_org_icon.setImageResource(R.drawable.enter_company_blue);
			// A banner path equal to the default logo path keeps the default icon. Any other path
			// is appended to HTTP_BASE and loaded; for example, "/img/a.png" becomes HTTP_BASE +
			// "/img/a.png".
			if (!"/images/logo/banner.png".equals(t.getBannerimg())){
				String url = ImageFetcherFectory.HTTP_BASE + t.getBannerimg();
				imageLoader.displayImage(url,holder.iv_org_icon,options);
			}
			holder.tv_org_name.setText(t.getCompanyname());
		}

		public class Holder{
			ImageView iv_org_icon;
			TextView tv_org_name;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			dismiss();
			break;
		}
	}
	public interface OnSubmitClickListener {
		void onSubmitClick(String etId, String etName);
	}
	// Stored in the arguments bundle with putSerializable and read back in onCreate.
	public enum DialogType implements Serializable{
		EnterOrg,ShowOrg
	}
}
