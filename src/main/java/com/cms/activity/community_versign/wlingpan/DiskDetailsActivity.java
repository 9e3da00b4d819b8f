/*
 * Shows one disk's file list inside a DiskDetailsFragment and surrounds it with a title bar, a
 * sort popup, a file-type filter popup, and upload, new-folder and select-all controls. The disk
 * kind arrives as the "disktype" extra. It decides the title and, for the team disk, which buttons
 * show at its root. The fragment reports folder changes back through callbacks, and the activity
 * keeps the current folderid, teamusers and root flag, which it forwards to the search, upload and
 * new-folder screens. Filter and sort choices are stored in filetype and sorttype and reach the
 * fragment only through refreshFile, which also reloads the list.
 */
package com.cms.activity.community_versign.wlingpan;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.diskfilemanager.FileSelectActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.DiskFilesInfoImpl;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

/**
 * 企业微盘
 */
public class DiskDetailsActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	/**
	 * Values expected in the "disktype" extra. onCreate reads it with default 0, which matches
	 * none of them, so no title is set and the disk is handled like a non-team disk.
	 */
	public static final int MY_DISK = 1;
	public static final int TEAM_DISK = 2;
	public static final int COMMON_DISK = 3;
	
	UIHeaderBarView mHeader;
	
	LinearLayout toolBar;
	
	EmojiconTextView tvDataSort;
	
	EmojiconTextView tvtFileType;
	
	ImageView btNewFolder;
	
	ImageView btUpload;
	
	TextView txtNoResult;
	
	TextView tvSelectAll;
	
	/**
	 * Select-all toggle state. selectAll flips it, and it is forced back to false whenever the
	 * fragment returns to browse mode, so the first tap after re-entering selection mode selects
	 * everything.
	 */
	boolean isSelectAll;
	
	PopupWindow popup;
	/**排序浮动窗口**/
	PopupWindow popupOrder;
	/**
	 * Inflated content of whichever popup was created most recently. showFileType and showOrder
	 * both reassign it and read it only while wiring up the popup they just built.
	 */
	private View contentView;
	
	RadioButton rbSortDefault;
	RadioButton rbSortReverse;
	RadioButton rbSortPositive;
	
	DiskDetailsFragment mDiskDetailsFragment;
	
	private int disktype = MY_DISK;
	
	/**
	 * Folder currently shown, where 0 means the disk root. It is sent as the "folderid" extra to
	 * the search, upload and new-folder screens.
	 */
	private int folderid;
	/**
	 * Set only by openFolder from the fragment's folder info and passed on to the new-folder
	 * screen; openRootFolder leaves it unchanged.
	 */
	private String teamusers;
	
	/**
	 * Sort mode pushed to the fragment on refresh: 1 for the default and reverse options, 2 for
	 * the positive option.
	 */
	private int sorttype = 1;
	
	/**
	 * Current file-type filter. An empty string means all types; otherwise it is the same text
	 * shown on the filter button.
	 */
	private String filetype = "";
	
	/**
	 * True while the root is shown. Together with TEAM_DISK it hides the upload button and makes
	 * uploadFile return early.
	 */
	private boolean isRootFolder = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_disk_details);
		
		disktype = getIntent().getIntExtra("disktype", 0);
		
		initView();
		initEvents();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// When an intent is delivered to this existing activity, the list reloads with the current
		// filter and sort instead of the screen being rebuilt.
		super.onNewIntent(intent);
		//刷新列表
		refreshFile();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		toolBar = (LinearLayout) findViewById(R.id.tool_bar);
		tvDataSort = (EmojiconTextView) findViewById(R.id.tv_disk_date_sort);
		tvDataSort.setOnClickListener(this);
		tvtFileType = (EmojiconTextView) findViewById(R.id.tv_disk_file_type);
		tvtFileType.setOnClickListener(this);
		btUpload = (ImageView) findViewById(R.id.btn_upload);
		btUpload.setOnClickListener(this);
		btNewFolder = (ImageView) findViewById(R.id.bt_new_folder);
		btNewFolder.setOnClickListener(this);
		
		txtNoResult = (TextView) findViewById(R.id.noResult_tv);
		tvSelectAll = (TextView) findViewById(R.id.tv_disk_file_select_all);
		tvSelectAll.setOnClickListener(this);
		
		// Must run after the header, upload button and type filter are looked up, because it sets
		// the title and their visibility. It also resets folderid to 0 before the fragment is
		// created.
		openRootFolder();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		// The fragment gets the disk kind at construction. The listeners below are how it drives
		// this activity: folder navigation updates the title and folder state, each load toggles
		// the empty-result text, and mode changes swap the toolbar buttons.
		mDiskDetailsFragment = new DiskDetailsFragment(this.disktype);
		mDiskDetailsFragment.setOnFolderOpenListener(new DiskDetailsFragment.OnFolderOpenListener() {
			
			@Override
			public void openFolderCallback(DiskDetailsFragment.FolderInfo folderInfo) {
				openFolder(folderInfo);
			}

			@Override
			public void openRootFolderCallback() {
				openRootFolder();
			}
		});
		mDiskDetailsFragment.setOnFileLoadListener(new DiskDetailsFragment.OnFileLoadListener() {
			
			@Override
			public void onFileLoaded(List<DiskFilesInfoImpl> result) {
				// A null list and an empty list both show the no-result text.
				if (result == null || result.size() < 1) {
					txtNoResult.setVisibility(View.VISIBLE);
				} else {
					txtNoResult.setVisibility(View.GONE);
				}
			}
		});
		mDiskDetailsFragment.setOnShowModeChangeListener(new DiskDetailsFragment.OnShowModeChangeListener() {
			
			@Override
			public void showModeChange(int mode) {
				// 0 为普通浏览模式，其他为选择模式
				if (mode == 0) {
					((View) btNewFolder.getParent()).setVisibility(View.VISIBLE);
					((View) btUpload.getParent()).setVisibility(View.VISIBLE);
					tvSelectAll.setVisibility(View.GONE);
					isSelectAll = false;
				} else {
					((View) btNewFolder.getParent()).setVisibility(View.INVISIBLE);
					((View) btUpload.getParent()).setVisibility(View.INVISIBLE);
					// Selection mode uses INVISIBLE for the two button containers, so they keep
					// their toolbar space. Returning to mode 0 makes the upload container visible
					// even at the team-disk root, which is why uploadFile checks the root itself.
					tvSelectAll.setVisibility(View.VISIBLE);
				}
			}
		});
		transaction.replace(R.id.fragmentReplace, mDiskDetailsFragment);
		transaction.commit();
		
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View v) {
				onBackPressed();
			}
			
			@Override
			public void onButtonNextClick(View v) {
				// Search starts in the current folder: disktype and folderid are passed as they
				// stand at the moment of the tap.
				Intent intent = new Intent(DiskDetailsActivity.this, DiskSearchActivity.class);
				intent.putExtra("disktype", disktype);
				intent.putExtra("folderid", folderid);
				startActivity(intent);
			}
			
			@Override
			public void onButtonLastClick(View v) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The fragment gets the back press first and returns true when it handled the press
		// itself. Only a false result lets the activity's default back handling run.
		if (!mDiskDetailsFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
	
	private void openRootFolder() {
		// Root state is set before the checks below. For TEAM_DISK both conditions are therefore
		// true here, so the upload container and the type filter are both hidden; other disk kinds
		// show both.
		folderid = 0;
		isRootFolder = true;
		switch (disktype) {
			case MY_DISK:
				mHeader.setTitle(getResources().getString(R.string.str_pan_my));
				break;
			case TEAM_DISK:
				mHeader.setTitle(getResources().getString(R.string.str_pan_team));
				break;
			case COMMON_DISK:
				mHeader.setTitle(getResources().getString(R.string.str_pan_common));
				break;
			default:
				break;
		}
		if (disktype == TEAM_DISK&& isRootFolder) {
			((View) btUpload.getParent()).setVisibility(View.INVISIBLE);
		} else {
			((View) btUpload.getParent()).setVisibility(View.VISIBLE);
		}
		if (disktype == TEAM_DISK&& folderid == 0) {
			//如果显示的是企业微盘的根目录，则隐藏文件类型过滤按钮
			tvtFileType.setVisibility(View.INVISIBLE);
		} else {
			tvtFileType.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Called when the fragment opens a subfolder. The title becomes the folder name and upload is
	 * always shown, while the type filter is hidden only if a team-disk folder reports folderid 0.
	 */
	private void openFolder(DiskDetailsFragment.FolderInfo folderInfo) {
		isRootFolder = false;
		folderid = folderInfo.folderid;
		teamusers = folderInfo.teamusers;
		mHeader.setTitle(folderInfo.folderName);
		((View) btUpload.getParent()).setVisibility(View.VISIBLE);
		if (disktype == TEAM_DISK&& folderid == 0) {
			//如果显示的是企业微盘的根目录，则隐藏文件类型过滤按钮
			tvtFileType.setVisibility(View.INVISIBLE);
		} else {
			tvtFileType.setVisibility(View.VISIBLE);
		}
	}
	
	private void refreshFile() {
		// Filter and sort must be set before the fragment refreshes, since this is the only place
		// it receives them. For example, after tapping PDF the fragment reloads with filetype
		// "PDF" and the current sorttype.
		mDiskDetailsFragment.setFiletype(filetype);
		mDiskDetailsFragment.setSorttype(sorttype);
		mDiskDetailsFragment.refreshFile();
	}
	
	private void showFileType() {
		// Highlighted on every tap. The popup's dismiss listener restores the normal color, so a
		// tap that closes an open popup ends with the normal color.
		tvtFileType.setTextColor(getResources().getColor(R.color.pan_text_selected));
		if (popup == null) {
			// The popup is built lazily on first use and then kept; later taps only toggle it.
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.dialog_pan_title_shaxuan, null);

			popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			int v_width = toolBar.getWidth();
			// The x offset is half the toolbar width. For example, a 1080-pixel-wide toolbar
			// places the popup 540 pixels from its left edge.
			popup.showAsDropDown(toolBar, v_width / 2, 0);
			
			// other_layout is the area around the option list, and tapping it closes the popup.
			LinearLayout other_layout = (LinearLayout) contentView.findViewById(R.id.other_layout);

			EmojiconTextView tv_video = (EmojiconTextView) contentView.findViewById(R.id.tv_video);
			EmojiconTextView tv_sound = (EmojiconTextView) contentView.findViewById(R.id.tv_sound);
			EmojiconTextView tv_picture = (EmojiconTextView) contentView.findViewById(R.id.tv_picture);
			EmojiconTextView tv_excel = (EmojiconTextView) contentView.findViewById(R.id.tv_excel);
			EmojiconTextView tv_word = (EmojiconTextView) contentView.findViewById(R.id.tv_word);
			EmojiconTextView tv_ppt = (EmojiconTextView) contentView.findViewById(R.id.tv_ppt);
			EmojiconTextView tv_pdf = (EmojiconTextView) contentView.findViewById(R.id.tv_pdf);
			EmojiconTextView tv_other = (EmojiconTextView) contentView.findViewById(R.id.tv_other);
			EmojiconTextView tv_zip = (EmojiconTextView) contentView.findViewById(R.id.tv_zip);
			EmojiconTextView tv_txt = (EmojiconTextView) contentView.findViewById(R.id.tv_txt);
			EmojiconTextView tv_all = (EmojiconTextView) contentView.findViewById(R.id.tv_all);
			EmojiconTextView tv_folder = (EmojiconTextView) contentView.findViewById(R.id.tv_folder);

			// Each option routes to this activity's onClick, which sets filetype by view id.
			tv_video.setOnClickListener(this);
			tv_sound.setOnClickListener(this);
			tv_picture.setOnClickListener(this);
			tv_excel.setOnClickListener(this);
			tv_word.setOnClickListener(this);
			tv_ppt.setOnClickListener(this);
			tv_pdf.setOnClickListener(this);
			tv_other.setOnClickListener(this);
			tv_zip.setOnClickListener(this);
			tv_txt.setOnClickListener(this);
			tv_all.setOnClickListener(this);
			tv_folder.setOnClickListener(this);		

			other_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DiskDetailsActivity.this.popup.dismiss();
				}
			});
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					tvtFileType.setTextColor(getResources().getColor(R.color.pan_text));
				}
			});
		} else {
			if (popup.isShowing()) {
				popup.dismiss();
			} else {
				int v_width = toolBar.getWidth();
				popup.showAsDropDown(toolBar, v_width / 2, 0);
			}
		}
		// Only one popup is visible at a time: opening the filter closes the sort popup, and
		// showOrder does the reverse.
		if (popupOrder != null && popupOrder.isShowing()) {
			popupOrder.dismiss();
		}
	}
	
	private void showOrder() {
		// 具体的排序方式
		tvDataSort.setTextColor(getResources().getColor(R.color.pan_text_selected));
		if (popupOrder == null) {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.dialog_disk_sort, null);

			popupOrder = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			int v_width = toolBar.getWidth();
			popupOrder.showAsDropDown(toolBar, v_width / 2, 0);
			
			LinearLayout other_layout = (LinearLayout) contentView.findViewById(R.id.other_layout);

			rbSortDefault = (RadioButton) contentView.findViewById(R.id.rb_sort_default);
			rbSortReverse = (RadioButton) contentView.findViewById(R.id.rb_sort_reverse);
			rbSortPositive = (RadioButton) contentView.findViewById(R.id.rb_sort_positive);
			// Each option gets two listeners: the checked-change listener applies the sort and
			// refreshes, and onClick closes the popup. A RadioButton toggles its checked state
			// before calling its click listener, so the refresh happens before the popup closes.
			// Tapping an option that is already checked changes nothing and only closes the popup.
			rbSortDefault.setOnCheckedChangeListener(checkedChangeListener);
			rbSortReverse.setOnCheckedChangeListener(checkedChangeListener);
			rbSortPositive.setOnCheckedChangeListener(checkedChangeListener);
			rbSortDefault.setOnClickListener(this);
			rbSortReverse.setOnClickListener(this);
			rbSortPositive.setOnClickListener(this);		

			other_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DiskDetailsActivity.this.popupOrder.dismiss();
					tvDataSort.setTextColor(getResources().getColor(R.color.pan_text));
				}
			});
			popupOrder.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					tvDataSort.setTextColor(getResources().getColor(R.color.pan_text));
				}
			});
		} else {
			if (popupOrder.isShowing()) {
				popupOrder.dismiss();
			} else {
				int v_width = toolBar.getWidth();
				popupOrder.showAsDropDown(toolBar, v_width / 2, 0);
			}
		}
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}
	
	/**
	 * Shows the chosen type on the filter button. In the all-types case the label differs from
	 * filetype, which is empty.
	 */
	private void resetFileType(String type) {
		tvtFileType.setText(type);
		tvtFileType.setTextColor(getResources().getColor(R.color.pan_text_selected));
	}
	
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			// Only a button that has become checked applies a sort.
			if (isChecked) {
				// 判断是那种排序方式
				switch (compoundButton.getId()) {
					case R.id.rb_sort_default:
					case R.id.rb_sort_reverse:
						// Default and reverse share sorttype 1, so switching between them
						// refreshes with the same sort value; positive uses 2.
						sorttype = 1;
						break;
		
					case R.id.rb_sort_positive:
						sorttype = 2;
						break;
		
					default:
						break;
				}
				//刷新列表
				refreshFile();
				
				// After refreshing, the chosen button is marked and its label is copied onto the
				// sort button in the toolbar.
				resetRadioButton(compoundButton);
				
				tvDataSort.setText(compoundButton.getText());
				tvDataSort.setTextColor(getResources().getColor(R.color.pan_text_selected));
			}
		}
	};
	
	/**
	 * Clears the text color and drawables on all three options, then gives only the chosen one the
	 * selected color and an icon on its right side.
	 */
	private void resetRadioButton(CompoundButton compoundButton) {
		rbSortDefault.setTextColor(getResources().getColor(R.color.pan_text));
		rbSortDefault.setCompoundDrawables(null, null, null, null);
		
		rbSortReverse.setTextColor(getResources().getColor(R.color.pan_text));
		rbSortReverse.setCompoundDrawables(null, null, null, null);
		
		rbSortPositive.setTextColor(getResources().getColor(R.color.pan_text));
		rbSortPositive.setCompoundDrawables(null, null, null, null);
		
		Drawable drawable = getResources().getDrawable(R.drawable.ico_vote_result);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
		// the icon gets zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		
		compoundButton.setTextColor(getResources().getColor(R.color.pan_text_selected));
		compoundButton.setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	public void onClick(View v) {
		// A single handler, dispatched by view id, serves the toolbar, the filter options and the
		// sort radio buttons. Each file-type case sets filetype, relabels the filter button,
		// closes the popup and reloads. popup is non-null there because those views exist only
		// inside it.
		switch (v.getId()) {
			case R.id.tv_video:
				filetype = "视频";
				resetFileType(filetype);
				popup.dismiss();
				
				//刷新列表
				refreshFile();
				break;
			case R.id.tv_sound:
				filetype = "音频";
				resetFileType(filetype);
				popup.dismiss();
				
				//刷新列表
				refreshFile();
				break;
			case R.id.tv_picture:
				filetype = "图片";
				resetFileType(filetype);
				popup.dismiss();
				
				//刷新列表
				refreshFile();
				break;
			case R.id.tv_excel:
				filetype = "Excel";
				resetFileType(filetype);
				popup.dismiss();
				
				//刷新列表
				refreshFile();
				break;
			case R.id.tv_word:
				filetype = "Word";
				resetFileType(filetype);
				popup.dismiss();

				//刷新列表
				refreshFile();
				break;
			case R.id.tv_ppt:
				filetype = "PPT";
				resetFileType(filetype);
				popup.dismiss();

				//刷新列表
				refreshFile();
				break;
			case R.id.tv_pdf:
				filetype = "PDF";
				resetFileType(filetype);
				popup.dismiss();

				//刷新列表
				refreshFile();
				break;
			case R.id.tv_other:
				filetype = "其他";
				resetFileType(filetype);
				popup.dismiss();

				//刷新列表
				refreshFile();
				break;
			case R.id.tv_zip:
				filetype = "压缩包";
				resetFileType(filetype);
				popup.dismiss();

				//刷新列表
				refreshFile();
				break;
			case R.id.tv_txt:
				filetype = "文档";
				resetFileType(filetype);
				popup.dismiss();

				//刷新列表
				refreshFile();
				break;
			case R.id.tv_all:
				filetype = "";
				resetFileType("全部");
				popup.dismiss();

				//刷新列表
				refreshFile();
				break;
			case R.id.tv_folder:
				filetype = "文件夹";
				resetFileType(filetype);
				popup.dismiss();

				//刷新列表
				refreshFile();
				break;
			case R.id.tv_disk_date_sort:
				showOrder();
				break;
			case R.id.tv_disk_file_type:
				showFileType();
				break;
			case R.id.btn_upload:
				uploadFile();
				break;
			case R.id.bt_new_folder:
				newFolder();
				break;
			case R.id.tv_disk_file_select_all:
				selectAll();
				break;
			// The sort options only close the popup here; checkedChangeListener has already
			// applied the sort.
			case R.id.rb_sort_default:
				popupOrder.dismiss();
				break;
			case R.id.rb_sort_reverse:
				popupOrder.dismiss();
				break;
			case R.id.rb_sort_positive:
				popupOrder.dismiss();
				break;
				
		}
	}
	
	/**
	 * The file picker receives the current disk and folder as extras, so picked files go to the
	 * folder being viewed.
	 */
	private void uploadFile() {
		//在企业微盘的根目录下不能上传文件
		if (disktype == TEAM_DISK&& isRootFolder) return;
		
		Intent intent = new Intent(this, FileSelectActivity.class);
		intent.putExtra("disktype", disktype);
		intent.putExtra("folderid", folderid);
		startActivity(intent);
	}

	private void newFolder() {
		// Also passes teamusers, which stays null until openFolder first sets it.
		Intent intent = new Intent(this, DiskNewFolderActivity.class);
		intent.putExtra("disktype", disktype);
		intent.putExtra("folderid", folderid);
		intent.putExtra("teamusers", teamusers);
		startActivity(intent);
	}
	
	private void selectAll() {
		// Each tap flips isSelectAll and tells the fragment to select or clear every item
		// accordingly.
		if (isSelectAll) {
			isSelectAll = false;
			mDiskDetailsFragment.selectAll(false);
		} else {
			isSelectAll = true;
			mDiskDetailsFragment.selectAll(true);
		}
	}
}
