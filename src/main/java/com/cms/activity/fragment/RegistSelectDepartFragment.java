/*
 * Lets the user pick one department from a tree, then either joins the organization through it or
 * opens an invite screen for it. The arguments read in onAttach choose the mode. In inner-invite
 * mode, GetLocalDepartask loads the tree and save starts InviteMemberInnerActivity. Otherwise
 * GetDepartask fetches the tree from the organization's root id and save runs CreateOrJoinOrgTask.
 * Both load callbacks hand the root node to the one shared adapter, whose selection callback
 * enables or disables the save button, and onDestroyView cancels whichever tasks were created.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.activity_invite.InviteMemberInnerActivity;
import com.cms.activity.activity_regist.RegisJoinSuccessActivity;
import com.cms.activity.utils.registtask.CreateOrJoinOrgTask;
import com.cms.activity.utils.registtask.GetDepartask;
import com.cms.activity.utils.registtask.GetLocalDepartask;
import com.cms.adapter.DepartmentTreeSelectAdapter;
import com.cms.adapter.TreeViewNode;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.xmpp.packet.CreateOrgPacket;
import com.cms.xmpp.packet.model.OrgInfo;

public class RegistSelectDepartFragment extends Fragment implements
		View.OnClickListener, GetDepartask.OnGetDepartListener,
		CreateOrJoinOrgTask.OnCreateOrgListener,
		DepartmentTreeSelectAdapter.OnSelectDepListener,
		GetLocalDepartask.OnGetLocalDepartListener {
	/**
	 * Argument key for the boolean that selects inner-invite mode; the organization itself arrives
	 * under "companyinfo".
	 */
	public static final String ARGUMENT_ISINNER = "argument_isinner";
	private OrgInfo info;// 组织
	private boolean isInnerInviteMember;

	private PullToRefreshSwipeMenuListView listOrganization;
	private DepartmentTreeSelectAdapter adapter;

	private GetDepartask getDepartask;
	private GetLocalDepartask getLocalDepartask;
	private CreateOrJoinOrgTask createOrJoinOrgTask;
	private Button btnSave;

	@Override
	public void onAttach(Activity activity) {
		// Arguments are read here because onCreateView branches on isInnerInviteMember and reads
		// info. Outside inner-invite mode "companyinfo" must be present, since info.getRootId() is
		// called with no null check.
		info = (OrgInfo) getArguments().getSerializable("companyinfo");
		isInnerInviteMember = getArguments().getBoolean(
				ARGUMENT_ISINNER);
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_regist_selectdepart,
				container, false);

		// Order matters: initData needs the list view found by initView, and the load tasks
		// started below report into the adapter that initData creates.
		initView(view);
		initEvent();
		initData();

		if (isInnerInviteMember) {
			getLocalDepartask = new GetLocalDepartask(getActivity(), this);
			getLocalDepartask.execute();
		} else {
			// The root id is sent as text, so a root id of 12 becomes "12".
			getDepart(info.getRootId() + "");
		}
		return view;
	}

	private void initView(View view) {
		listOrganization = (PullToRefreshSwipeMenuListView) view
				.findViewById(R.id.listOrganization);
		btnSave = (Button) view.findViewById(R.id.btnSave);
	}

	private void initEvent() {
		btnSave.setOnClickListener(this);
	}

	private void initData() {

		// The fragment is passed as the selection listener, so onSelectDep can switch btnSave on
		// and off as the selection changes.
		adapter = new DepartmentTreeSelectAdapter(getActivity(), this);
		adapter.setSelectedBackgroundResId(R.color.common_blue_title_bg);
		adapter.setSelectedTextColorResId(R.color.white);
		adapter.setUnSelectedTextColorResId(R.color.abc_text_black_color2);
		adapter.setUnRootSelectedTextColorResId(R.color.common_blue_title_bg);
		adapter.setUnselectedBackgroundResId(R.drawable.organization_item_bg);
		listOrganization.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			this.selectDepart();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the node the adapter reports as selected. btnSave is enabled and disabled through
	 * onSelectDep, so a click is expected to come with a selection.
	 */
	private void selectDepart() {

		TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo> infoTreeViewNode = adapter
				.getSelectedDepart();
		if (isInnerInviteMember) {
			Intent intent = new Intent(getActivity(),
					InviteMemberInnerActivity.class);
			intent.putExtra("argument_departId",
					infoTreeViewNode.getData().departId);
			intent.putExtra("intent_invite_departname",
					infoTreeViewNode.getData().departName);
			startActivity(intent);
		} else {
			// Created once on the first click and reused for later clicks; its result comes back
			// through onCreateOrJoinOrgComplete.
			if (createOrJoinOrgTask == null) {
				createOrJoinOrgTask = new CreateOrJoinOrgTask(getActivity(),
						this);
			}
			// Joins under the chosen department id as a string, together with the organization's
			// root id.
			createOrJoinOrgTask.executeJoin(infoTreeViewNode.getData().departId
					+ "", info.getRootId());
		}
	}

	private void getDepart(String rootId) {
		// Created lazily and kept in a field so onDestroyView can cancel it.
		if (getDepartask == null) {
			getDepartask = new GetDepartask(getActivity(), this);
		}
		getDepartask.execute(rootId);
	}

	@Override
	public void onGetLocalDepartComplete(
			TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo> node) {
		// A null node leaves the adapter's current tree as it is.
		if (node != null) {

			adapter.setRoot(node);
		}
	}

	@Override
	public void onCreateOrJoinOrgComplete(CreateOrgPacket resultPacket) {

		// A null packet or a null result counts as a failure and shows the generic failure toast.
		if (resultPacket != null && resultPacket.getResult() != null) {
			String result = resultPacket.getResult();
			// Results "1" and "2" both open the success screen, which gets the organization, the
			// result as successtype, and the audit flag. "-1" and "-10" show their own failure
			// messages, and any other non-null result shows nothing.
			if (result.equals("1")
					|| result.equals("2")) {
				Intent intent = new Intent(getActivity(),
						RegisJoinSuccessActivity.class);
				intent.putExtra("companyinfo", info);
				intent.putExtra("successtype", result);
				intent.putExtra("NEEDAUDIT",
						resultPacket.getNeedAudit());
				startActivity(intent);
			} else if (result.equals("-1")) {
				Toast.makeText(getActivity(), "加入失败,您已在此组织", Toast.LENGTH_SHORT)
						.show();
			} else if (result.equals("-10")) {
				Toast.makeText(getActivity(), "加入失败,该部门人数已到上限",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), "加入失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onGetDepartComplete(TreeViewNode<DepartmentTreeSelectAdapter.DepartInfo> node) {
		if (node != null) {

			adapter.setRoot(node);
		}
	}

	@Override
	public void onDestroyView() {

		// Each task is created only on its own path, so a task that was never created stays null;
		// the null checks cover that case.
		if (getDepartask != null) {
			getDepartask.cancleTask();
		}
		if (getLocalDepartask != null) {
			getLocalDepartask.cancleTask();
		}
		if (createOrJoinOrgTask != null) {
			createOrJoinOrgTask.cancleTask();
		}
		super.onDestroyView();
	}

	@Override
	public void onSelectDep(boolean isSelect) {
		// Keeps the save button in step with whether the adapter currently has a department
		// selected.
		btnSave.setEnabled(isSelect);
	}

}
