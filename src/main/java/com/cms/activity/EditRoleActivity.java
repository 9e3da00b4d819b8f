/*
 * Lists an organization's roles, titled positions or identities by app variant, and lets the user
 * add, modify or delete them through dialogs. Every role request goes through the single RoleTask
 * built in initData. onCreate reads the mode and OrgInfo, then runs initView, initEvents and
 * initData in that order. After each successful change, the RoleTask.OnRoleListener callbacks
 * re-request the list after a short delay. A row reported by EditRoleAdapter through onEditRole
 * opens a bottom menu leading to editRole or deltRole. In create mode, skip and save move on to
 * inviting members.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.activity_regist.RegistCreateDepartActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.utils.registtask.RoleTask;
import com.cms.adapter.EditRoleAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.dialogfragment.DialogTitleWithTowEdit;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.packet.RolePacket;
import com.cms.xmpp.packet.model.OrgInfo;
import com.cms.xmpp.packet.model.RoleInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class EditRoleActivity extends BaseFragmentActivity implements
		RoleTask.OnRoleListener, EditRoleAdapter.OnEditRoleListener {

	public static final String INTENT_TYPE = "INTENT_TYPE";
	public static final int TYPE_CREATE = 1; // 创建
	public static final int TYPE_EDIT = 2; // 编辑

	/**
	 * Holds TYPE_CREATE or TYPE_EDIT. It decides the button labels and listeners in initView and
	 * initEvents, and whether unShowJumpBtn hides the skip button.
	 */
	private int type;
	/**
	 * Used only to pass on to the invite-members screen in nextActivity; EditOrgActivity starts
	 * this screen with null here.
	 */
	private OrgInfo orgInfo;

	private MainType mainType;
	private UIHeaderBarView header;
	private ListView lvRole;
	private EditRoleAdapter adapter;
	private RoleTask roleTask;
	private Button btnSave;

	private LinearLayout guideContainer;
	private ImageView ivOperationGuide;

	/**
	 * Retry link, shown only when a list request fails while the list is still empty.
	 */
	private TextView tvLoad;

	public static void startActivity(Activity context, int type, OrgInfo orgInfo) {
		Intent intent = new Intent(context, EditRoleActivity.class);
		intent.putExtra(INTENT_TYPE, type);
		intent.putExtra("orginfo", orgInfo);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_role);

		// Without the extra, the mode defaults to 1, which is TYPE_CREATE.
		type = getIntent().getIntExtra(INTENT_TYPE, 1);
		orgInfo = (OrgInfo) getIntent().getSerializableExtra("orginfo");
		initView();
		initEvents();
		// initData runs last because it sends the first request, whose callback uses the adapter
		// and the views set up earlier.
		initData();
	}

	private void initData() {
		adapter = new EditRoleAdapter(this, this);
		lvRole.setAdapter(adapter);

		roleTask = new RoleTask(this, this);
		// The same executeRole(null, 3) call reloads the list everywhere: from the retry link and
		// from the delayed refresh after each successful change.
		roleTask.executeRole(null, 3);
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mainType = MainType.getObj();
		if (mainType.isCorporateClub()
				|| mainType.isCorporateClubYiSuo()
				|| mainType.isJinpu_xueYuan()
				|| mainType.isJinpu_qiyexinxiku())
			header.setTitle("身份管理");
		else
			header.setTitle("职位管理");

		lvRole = (ListView) findViewById(R.id.lvRole);
		btnSave = (Button) findViewById(R.id.btnSave);
		guideContainer = (LinearLayout) findViewById(R.id.guideContainer);
		ivOperationGuide = (ImageView) findViewById(R.id.ivOperationGuide);
		tvLoad = (TextView) findViewById(R.id.tvLoad);

		// In create mode, the header's back button becomes an add button (its text set and
		// background cleared) and the next button becomes skip. Edit mode keeps the back button,
		// and initEvents later makes next open the add dialog.
		if (type == TYPE_CREATE) {
			header.getButtonNext().setText("跳过");
			header.getButtonPrev().setText("添加");
			header.getButtonPrev().setBackgroundResource(0);
			btnSave.setVisibility(View.VISIBLE);
		} else if (type == TYPE_EDIT) {
			btnSave.setVisibility(View.GONE);
		}
	}

	private void initEvents() {
		tvLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				roleTask.executeRole(null, 3);
				tvLoad.setVisibility(View.GONE);
			}
		});

		if (type == TYPE_CREATE) {
			header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addRole();
				}

			});
			header.getButtonNext().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					nextActivity();
				}
			});

			btnSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					nextActivity();
				}
			});
		} else {
			header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EditRoleActivity.this.finish();
					EditRoleActivity.this.overridePendingTransition(
							R.anim.in_from_left_half, R.anim.out_of_right);
				}

			});
			header.getButtonNext().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							addRole();
						}
					});
		}
	}

	private void nextActivity() {
		// Both skip and save lead here, passing on the OrgInfo received at start.
		RegistCreateDepartActivity.startInviteMemberActivity(this, orgInfo,
				"邀请人员");
	}

	/** 添加职位 */
	private void addRole() {
		String t = "添加职位";
		if (mainType.isCorporateClub()
				|| mainType.isCorporateClubYiSuo()
				|| mainType.isJinpu_xueYuan()
				|| mainType.isJinpu_qiyexinxiku())
			t = "添加身份";
		// The two fields are name and level, both empty for a new role; the listener returns true
		// only when checkData passes and the add request has been sent.
		DialogTitleWithTowEdit.getInstance(t, "", "",
				new DialogTitleWithTowEdit.OnSubmitClickListener() {

					@Override
					public boolean onSubmitClick(String txt1, String txt2) {
						if (checkData(txt1, txt2)) {
							RoleInfo info = new RoleInfo();
							// checkData has already limited the level to at most three characters;
							// for example "12" becomes 12.
							info.level = Integer.valueOf(txt2);
							info.roleName = txt1;
							roleTask.executeRole(info, 0);
							return true;
						}
						return false;
					}
				}).show(getSupportFragmentManager(), "DialogFragmentChat");
	}

	/** 编辑角色级别 */
	private void editRole(final RoleInfo info) {
		String t = "修改职位";
		if (mainType.isCorporateClub()
				|| mainType.isCorporateClubYiSuo()
				|| mainType.isJinpu_xueYuan()
				|| mainType.isJinpu_qiyexinxiku())
			t = "修改身份";
		DialogTitleWithTowEdit.getInstance(t, info.roleName, info.level + "",
				new DialogTitleWithTowEdit.OnSubmitClickListener() {

					@Override
					public boolean onSubmitClick(String txt1, String txt2) {
						if (checkData(txt1, txt2)) {
							// A fresh RoleInfo carries the edited name and level plus the original
							// roleId and funcs, so the row object held by the adapter stays
							// unchanged until the list reloads.
							RoleInfo infoTemp = new RoleInfo();
							infoTemp.roleName = txt1;
							infoTemp.level = Integer.valueOf(txt2);
							infoTemp.roleId = info.roleId;
							infoTemp.funcs = info.funcs;
							roleTask.executeRole(infoTemp, 0);
							return true;
						}
						return false;
					}
				}).show(getSupportFragmentManager(), "DialogFragmentChat");
	}

	/** 删除角色级别 */
	private void deltRole(final RoleInfo info) {
		// A role with users assigned (totalUser not 0) is refused before any confirmation dialog
		// opens.
		if (info.totalUser != 0) {
			Toast.makeText(this, "不能删除该条信息！", Toast.LENGTH_SHORT).show();
			return;
		}
		DialogTitleWithContent.getInstance("提示", "您确定删除吗？",
				new DialogTitleWithContent.OnSubmitClickListener() {

					@Override
					public void onSubmitClick() {
						// The flag is set on the adapter's own row object, which is then sent with
						// mode 4.
						info.isdel = 1;
						roleTask.executeRole(info, 4);
					}
				}).show(getSupportFragmentManager(), "DialogFragmentChat");
	}

	@Override
	public void onGetRoleComplete(RolePacket packet) {
		// A null packet and an error packet both show a toast and, if nothing is listed yet,
		// reveal the retry link. A successful packet replaces the whole list and may show the
		// guide.
		if (packet != null) {
			if (packet.getType() == IQ.IqType.ERROR) {
				Toast.makeText(this, packet.getError().getMessage(),
						Toast.LENGTH_SHORT).show();
				if (adapter == null || adapter.getCount() == 0)
					tvLoad.setVisibility(View.VISIBLE);
			} else {
				adapter.setList(packet.info.roleList);
				adapter.notifyDataSetChanged();
				showOperationGuide();
			}
		} else {
			Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
			if (adapter == null || adapter.getCount() == 0)
				tvLoad.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onEditRoleComplete(boolean isSuccess) {
		if (isSuccess) {
			Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
			// The list reload is posted 800 ms later rather than sent at once.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					roleTask.executeRole(null, 3);
				}
			}, 800);
		} else {
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
		}
		// Runs on success and failure alike, so in create mode the skip button disappears after
		// the first add or edit attempt and only save remains.
		unShowJumpBtn();
	}

	@Override
	public void onDeleteRoleComplete(RolePacket packet) {
		if (packet != null) {
			if (packet.getType() == IQ.IqType.ERROR) {
				Toast.makeText(this, packet.getError().getMessage(),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						roleTask.executeRole(null, 3);
					}
				}, 800);
			}
		} else {
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAddRoleComplete(boolean isSuccess) {
		if (isSuccess) {
			Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					roleTask.executeRole(null, 3);
				}
			}, 800);

			// This scrolls to the last row of the current list, before the delayed reload brings
			// in the new role.
			lvRole.setSelection(adapter.getCount() - 1);
		} else {
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onEditRole(RoleInfo info, TextView name, TextView role) {
		// The two TextViews passed in are ignored; only the role itself is used.
		showModifyDialog(info);
	}

	private void unShowJumpBtn() {
		if (type == TYPE_CREATE)
			header.getButtonNext().setVisibility(View.GONE);
	}

	private void showModifyDialog(final RoleInfo info) {
		String t = "职位";
		if (mainType.isCorporateClub()
				|| mainType.isCorporateClubYiSuo()
				|| mainType.isJinpu_xueYuan()
				|| mainType.isJinpu_qiyexinxiku())
			t = "身份";
		List<DialogUtils.Menu> menuList = new ArrayList<DialogUtils.Menu>();
		// Menu ids are 1 for a header row showing the role name, 2 for modify, 3 for delete and 4
		// for cancel; only 2 and 3 trigger an action.
		menuList.add(new DialogUtils.Menu(1, info.roleName, R.color.subtitle, 0, 0, 0, 0,
				R.drawable.shape_radius_top));
		menuList.add(new DialogUtils.Menu(2, "修改" + t, R.color.title1, 0, 0, 0, 0,
				R.drawable.shape_radius_middle));
		menuList.add(new DialogUtils.Menu(3, "删除" + t, R.color.title1, 0, 0, 0, 0,
				R.drawable.shape_radius_bottom));
		menuList.add(new DialogUtils.Menu(4, "取消", R.color.title1, 15, 10, 0, 0,
				R.drawable.shape_radius_single));
		DialogUtils.BottomPopupMenuEvent popupMenuEvent = new DialogUtils.BottomPopupMenuEvent() {

			@Override
			public void onMenuClicked(int id, DialogUtils.Menu menu) {
				// Switches on the Menu's own id field, not on the id parameter.
				switch (menu.id) {
				case 2: // modify
					editRole(info);
					break;
				case 3: // delete
					deltRole(info);
					break;
				default:
					break;
				}
			}
		};

		DialogUtils.showPopupMenuFromBottom(this, menuList, popupMenuEvent);
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: empty name,
	 * empty level, name over 20 characters, level over 3 characters. For example, level "1000"
	 * fails the last check while "999" passes.
	 */
	private boolean checkData(String name, String level) {
		String t = "职位";
		if (mainType.isCorporateClub()
				|| mainType.isCorporateClubYiSuo()
				|| mainType.isJinpu_xueYuan()
				|| mainType.isJinpu_qiyexinxiku())
			t = "身份";
		if (name == null || name.length() == 0) {
			Toast.makeText(this, t + "名称不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (level == null || level.length() == 0) {
			Toast.makeText(this, t + "级别不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (name.length() > 20) {
			Toast.makeText(this, t + "名称不能超过20个字", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (level.length() > 3) {
			Toast.makeText(this, t + "级别0-999", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		// Cancels any role request still running before the activity is destroyed.
		if (roleTask != null) {
			roleTask.cancleTask();
		}
		super.onDestroy();
	}

	private void showOperationGuide() {
		SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils
				.getInstance(this);
		// The flag defaults to true, so the guide appears on the first successful load and is
		// saved as false right away; every later load hides it.
		boolean toShow = sharedPreferencesUtils.getParam(
				"FIRST_RUNNING_role_level", true);

		if (toShow) {
			guideContainer.setVisibility(View.VISIBLE);
			ivOperationGuide.setVisibility(View.VISIBLE);

			// Tapping either the image or its container hides both.
			ivOperationGuide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
				}
			});
			guideContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
				}
			});

			sharedPreferencesUtils
					.saveParam("FIRST_RUNNING_role_level", false);
		} else {
			ivOperationGuide.setVisibility(View.GONE);
			guideContainer.setVisibility(View.GONE);
		}
	}

}
