/*
 * Shows the results of a disk keyword search in a DiskDetailsFragment and lets the user open
 * folders from them, filter by file type and change the sort order. onCreate reads disktype,
 * folderid and keyword from the intent and hands them to the fragment. The fragment's folder
 * callbacks switch between the result root, where the keyword applies and the toolbar is hidden,
 * and an opened folder, where the keyword is cleared and the toolbar is shown. refreshFile uses
 * that toolbar visibility to decide whether to send the keyword. Two popups, each built on first
 * use, set filetype and sorttype; opening one closes the other, and each change re-queries through
 * refreshFile.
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

public class DiskSearchResultActivity extends BaseFragmentActivity implements View.OnClickListener {
	/** 我的网络硬盘 */
	public static final int MY_DISK = 1;
	/** 我的团队硬盘 */
	public static final int TEAM_DISK = 2;
	/** 公共网络硬盘 */
	public static final int COMMON_DISK = 3;

	UIHeaderBarView mHeader;
	DiskDetailsFragment mDiskDetailsFragment;

	RadioButton rbSortDefault;
	RadioButton rbSortReverse;
	RadioButton rbSortPositive;
	EmojiconTextView tvDataSort;
	EmojiconTextView tvtFileType;
	TextView txtNoResult;
	ImageView btUpload;
	ImageView btNewFolder;
	LinearLayout toolBar;
	PopupWindow popupOrder;
	PopupWindow popup;
	private View contentView;

	/**
	 * Holds the last opened folder's team users; it is passed on by newFolder and stays null until
	 * openFolder runs.
	 */
	private String teamusers;

	private int folderid = 0;
	private int disktype = 1;
	/**
	 * 1 for the default and reverse options, 2 for positive.
	 */
	private int sorttype = 1;
	/**
	 * Empty means no type filter; otherwise it holds the label string set in onClick and sent to
	 * the fragment.
	 */
	private String filetype = "";
	private String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_disk_details);

		// Missing extras give disktype 0, folderid 0 and a null keyword.
		this.disktype = getIntent().getIntExtra("disktype", 0);
		this.folderid = getIntent().getIntExtra("folderid", 0);
		this.keyword = getIntent().getStringExtra("keyword");

		initView();
		initEvents();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent's extras are not read, so this refresh reuses the current filetype,
		// sorttype and keyword.
		refreshFile();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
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
		
		// Must run after mHeader and toolBar are found; it puts the screen into its starting root
		// state.
		openRootFolder();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The fragment gets the same keyword and folderid as this screen, so its first load is the
		// search itself.
		mDiskDetailsFragment = new DiskDetailsFragment(disktype);
		mDiskDetailsFragment.setKeyword(keyword);
		mDiskDetailsFragment.setFolderid(folderid);
		mDiskDetailsFragment.setOnFolderOpenListener(new DiskDetailsFragment.OnFolderOpenListener() {

			@Override
			public void openFolderCallback(DiskDetailsFragment.FolderInfo folderInfo) {
				openFolder(folderInfo);
				// Inside a folder the keyword is dropped so that folder's full contents are
				// listed.
				mDiskDetailsFragment.setKeyword("");
			}

			@Override
			public void openRootFolderCallback() {
				openRootFolder();
				// Back at the result root the original keyword filters the list again.
				mDiskDetailsFragment.setKeyword(keyword);
			}
		});
		mDiskDetailsFragment.setOnFileLoadListener(new DiskDetailsFragment.OnFileLoadListener() {
			
			@Override
			public void onFileLoaded(List<DiskFilesInfoImpl> result) {
				// Both a null and an empty result show the no-result text.
				if (result == null || result.size() < 1) {
					txtNoResult.setVisibility(View.VISIBLE);
				} else {
					txtNoResult.setVisibility(View.GONE);
				}
			}
		});
		
		// commit is asynchronous, so the fragment's views exist only after the transaction runs,
		// not when initView returns.
		transaction.replace(R.id.fragmentReplace, mDiskDetailsFragment);
		transaction.commit();

	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				onBackPressed();
			}

			@Override
			public void onButtonNextClick(View view) {
				//快速搜索
				Intent intent = new Intent(DiskSearchResultActivity.this, DiskSearchActivity.class);
				intent.putExtra("disktype", disktype);
				// folderid is the last opened folder, or the intent's value if none has been
				// opened, so the new search starts from there.
				intent.putExtra("folderid", folderid);
				startActivity(intent);
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
	}


	@Override
	public void onBackPressed() {
		// The fragment handles back first; a false return means it did not consume it, and the
		// activity closes normally.
		if (!mDiskDetailsFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	/** 返回上一级目录后的回调 */
	private void openRootFolder() {
		mHeader.setTitle("搜索结果");
		toolBar.setVisibility(View.GONE);
	}

	/** 打开目录后的回调 */
	private void openFolder(DiskDetailsFragment.FolderInfo folderInfo) {
		mHeader.setTitle(folderInfo.folderName);
		toolBar.setVisibility(View.VISIBLE);
		// Stored so newFolder, uploadFile and the header search act on the folder just opened.
		teamusers = folderInfo.teamusers;
		folderid = folderInfo.folderid;
	}
	
	private void refreshFile(){
		mDiskDetailsFragment.setFiletype(filetype);
		mDiskDetailsFragment.setSorttype(sorttype);
		// A visible toolbar means a folder is open, so the keyword is left out. Example: inside an
		// opened folder, choosing PDF sends filetype "PDF" with an empty keyword; at the result
		// root the same choice sends the original keyword too.
		mDiskDetailsFragment.setKeyword(toolBar.getVisibility() == View.VISIBLE ? "" : keyword);
		mDiskDetailsFragment.refreshFile();
	}

	//文件类型选择
	private void showFileType() {
		tvtFileType.setTextColor(getResources().getColor(R.color.pan_text_selected));
		// The popup is built once and reused, and later calls toggle it. It fills both sides.
		// It drops below the toolbar, shifted right by half the toolbar's width,
		// e.g. 360px for a 720px toolbar.
		if (popup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.dialog_pan_title_shaxuan, null);

			popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			int popwinwidth = toolBar.getWidth();
			popup.showAsDropDown(toolBar, popwinwidth / 2, 0);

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

			// Tapping other_layout closes the popup and leaves filetype unchanged.
			other_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
			
			// Restores the label's normal colour however the popup closes.
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					tvtFileType.setTextColor(getResources().getColor(R.color.pan_text));
				}
			});

		} else if (popup.isShowing()) {
			popup.dismiss();
		} else {
			int popwinwidth = toolBar.getWidth();
			popup.showAsDropDown(toolBar, popwinwidth / 2, 0);
		}
		
		// The sort popup is closed whether this call showed or hid the type popup.
		if (popupOrder != null && popupOrder.isShowing()) {
			popupOrder.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upload:
			uploadFile();
			break;
		case R.id.bt_new_folder:
			newFolder();
			break;
		case R.id.tv_disk_file_type:
			showFileType();
			break;
		case R.id.tv_disk_date_sort:
			showOrder();
			break;
		// Each type entry stores its filter, updates the toolbar label, closes the popup and
		// re-queries. popup is non-null here because these views exist only inside it.
		case R.id.tv_excel:
			filetype = "Excel";
			resetFileType(filetype);
			popup.dismiss();
			refreshFile();
			break;
		case R.id.tv_word:
			filetype = "Word";
			resetFileType(filetype);
			popup.dismiss();
			refreshFile();
			break;
		case R.id.tv_ppt:
			filetype = "PPT";
			resetFileType(filetype);
			popup.dismiss();
			refreshFile();
			break;
		case R.id.tv_pdf:
			filetype = "PDF";
			resetFileType(filetype);
			popup.dismiss();
			refreshFile();
			break;
		case R.id.tv_video:
			filetype = "视频";
			resetFileType(filetype);
			popup.dismiss();
			refreshFile();
			break;
		case R.id.tv_sound:
			filetype = "音频";
			resetFileType(filetype);
			popup.dismiss();
			refreshFile();
			break;
		case R.id.tv_picture:
			filetype = "图片";
			resetFileType(filetype);
			popup.dismiss();
			refreshFile();
			break;
		case R.id.tv_zip:
			filetype = "压缩包";
			resetFileType(filetype);
			popup.dismiss();
			refreshFile();
			break;
		case R.id.tv_txt:
			filetype = "文档";
			resetFileType(filetype);
			popup.dismiss();
			refreshFile();
			break;
		case R.id.tv_other:
			filetype = "其他";
			resetFileType(filetype);
			popup.dismiss();
			refreshFile();
			break;
		case R.id.tv_all:
			// The all entry clears the filter to an empty string while the label shows the all
			// text.
			filetype = "";
			resetFileType("全部");
			popup.dismiss();
			refreshFile();
			break;
		case R.id.rb_sort_default:
		case R.id.rb_sort_reverse:
		case R.id.rb_sort_positive:
			// CompoundButton.performClick toggles the button before calling this listener, so
			// checkedChangeListener has already applied the new sort by the time the popup closes
			// here.
			popupOrder.dismiss();
			break;
		default:
			break;
		}
	}


	/**
	 * Fires both when a button is checked and when it is unchecked; only the newly checked one
	 * acts. Example: choosing the positive option sets sorttype to 2, re-queries, and copies that
	 * button's text onto tvDataSort.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				switch (buttonView.getId()) {
				case R.id.rb_sort_default:
				case R.id.rb_sort_reverse:
					sorttype = 1;
					break;
				case R.id.rb_sort_positive:
					sorttype = 2;
					break;
				default:
					break;
				}
				// The query uses the sorttype set just above, so it must come after the switch.
				refreshFile();
				resetRadioButton(buttonView);
				tvDataSort.setText(buttonView.getText());
				tvDataSort.setTextColor(getResources().getColor(R.color.pan_text_selected));//字体颜色
			}
		}
		
	};
	
	/**
	 * Clears colour and drawable from all three options, then marks only the chosen one. The three
	 * fields are assigned in showOrder before this listener is attached, so they are non-null
	 * here.
	 */
	private void resetRadioButton(CompoundButton buttonView){
		rbSortDefault.setTextColor(getResources().getColor(R.color.pan_text));
		rbSortDefault.setCompoundDrawables(null, null, null, null);
		rbSortReverse.setTextColor(getResources().getColor(R.color.pan_text));
		rbSortReverse.setCompoundDrawables(null, null, null, null);
		rbSortPositive.setTextColor(getResources().getColor(R.color.pan_text));
		rbSortPositive.setCompoundDrawables(null, null, null, null);
		Drawable imgRight = getResources().getDrawable(R.drawable.ico_vote_result); 
		// setCompoundDrawables draws at the drawable's own bounds, so they are set to its minimum
		// size first; with empty bounds the mark would not show.
		imgRight.setBounds(0, 0, imgRight.getMinimumWidth(), imgRight.getMinimumHeight());
		buttonView.setTextColor(getResources().getColor(R.color.pan_text_selected));
		buttonView.setCompoundDrawables(null, null,imgRight , null);
	}

	private void resetFileType(String targetType){
		tvtFileType.setText(targetType);
		tvtFileType.setTextColor(getResources().getColor(R.color.pan_text_selected));
	}

	//文件上传
	private void uploadFile(){
		Intent intent = new Intent(DiskSearchResultActivity.this, FileSelectActivity.class);
		intent.putExtra("disktype", disktype);
		// FileSelectActivity receives the current disktype and folderid, which is the last opened
		// folder once openFolder has run.
		intent.putExtra("folderid", folderid);
		startActivity(intent);// 网络硬盘上传文件
	}

	//新建文件夹
	private void newFolder(){
		Intent intent = new Intent(DiskSearchResultActivity.this, DiskNewFolderActivity.class);
		intent.putExtra("disktype", disktype);
		intent.putExtra("folderid", folderid);
		// teamusers comes from the last opened folder and is null before any folder has been
		// opened.
		intent.putExtra("teamusers", teamusers);
		startActivity(intent);
	}

	// 文件排序
	private void showOrder() {
		// Uses the same build-once, toggle-later pattern as showFileType; the three radio button
		// fields are assigned only during the first build.
		tvDataSort.setTextColor(getResources().getColor(R.color.pan_text_selected));
		if (popupOrder == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// contentView is shared with showFileType and is overwritten here; each popup keeps
			// its own view, so only the lookups just below rely on this field.
			contentView = inflater.inflate(R.layout.dialog_disk_sort, null);

			popupOrder = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			int popwinwidth = toolBar.getWidth();
			popupOrder.showAsDropDown(toolBar, popwinwidth / 2, 0);

			LinearLayout other_layout = (LinearLayout) contentView.findViewById(R.id.other_layout);
			rbSortDefault = (RadioButton) contentView.findViewById(R.id.rb_sort_default);
			rbSortReverse = (RadioButton) contentView.findViewById(R.id.rb_sort_reverse);
			rbSortPositive = (RadioButton) contentView.findViewById(R.id.rb_sort_positive);
			
			rbSortDefault.setOnCheckedChangeListener(checkedChangeListener);
			rbSortReverse.setOnCheckedChangeListener(checkedChangeListener);
			rbSortPositive.setOnCheckedChangeListener(checkedChangeListener);

			rbSortDefault.setOnClickListener(this);
			rbSortReverse.setOnClickListener(this);
			rbSortPositive.setOnClickListener(this);
			
			// Tapping other_layout closes the sort popup and leaves sorttype unchanged.
			other_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupOrder.dismiss();
					tvDataSort.setTextColor(getResources().getColor(R.color.pan_text));
				}
			});
			
			popupOrder.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					tvDataSort.setTextColor(getResources().getColor(R.color.pan_text));
				}
			});

		} else if (popupOrder.isShowing()) {
			popupOrder.dismiss();
		} else {
			int popwinwidth = toolBar.getWidth();
			popupOrder.showAsDropDown(toolBar, popwinwidth / 2, 0);
		}
		
		// The type popup is closed whether this call showed or hid the sort popup.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}
}
