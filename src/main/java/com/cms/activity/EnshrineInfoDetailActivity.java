/*
 * Shows one saved (enshrined) item passed in the Intent as a serialized EnshrineInfoImpl. It
 * displays the sender's avatar and name, the title, date and text, plus image thumbnails and an
 * attachment list. onCreate runs four steps in a fixed order. First initModuleMap builds a
 * module-id-to-name table, which needs mainType set. Then initView binds the views, initEvents
 * adds click handlers, and initData fills the views. Both initEvents and initData read the module
 * table and the bound views. Tapping a thumbnail opens a full-image viewer. For one module name,
 * the module label also becomes a link.
 */
package com.cms.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.utils.jumptask.JumpCorpClubTask;
import com.cms.adapter.WebUrlShareView;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.InviteFrientView;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.UIAttDisplayView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.EnshrineInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.UserProviderImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EnshrineInfoDetailActivity extends BaseFragmentActivity {

	public static final String ENSHRINE_DETAIL = "enshrineInfoDetail";
	private UIHeaderBarView header;
	private JumpImageView photo_iv;
	private TextView name;
	private TextView updatedate;
	private TextView contents;
	private InviteFrientView image_fl;
	private UIAttDisplayView attListView;
	private ImageFetcher mImageFetcher; 
	private TextView tvModule;
	/**
	 * Maps a module id to its display name. It is filled by initModuleMap and is null only if the
	 * resource array came back null.
	 */
	private SparseArray<String> moduleMap;
	 
	private Drawable mDefaultImage;
	private Drawable mDefaultAvator;
	private String tmpImagePath;
	/**
	 * Side of each square thumbnail, a quarter of the window width; for a 1080-pixel-wide window
	 * this is 270.
	 */
	private int PICWIDTH;
	private TextView post_name_tv;
	private RelativeLayout post_info_rl;

	private final int photoSize = 75;
	private TextForTextToImage textContentParser;
	
	WebUrlShareView webUrlShareView;//网页分享的ItemView
	MainType mainType ;
	
	private EnshrineInfoImpl enshrineInfoDetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enshrine_detail);
		textContentParser = new TextForTextToImage(this);
		mDefaultImage = getResources().getDrawable(R.drawable.msg_item_image);
		mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(this);
		// The item is required: every later step dereferences enshrineInfoDetail without a null
		// check.
		enshrineInfoDetail = (EnshrineInfoImpl) getIntent().getSerializableExtra(ENSHRINE_DETAIL);
		PICWIDTH = Util.getWindowSize(this)[0] / 4;
		// The default avatar is chosen by sex code: 2 and 1 get their own images, and any other
		// value gets the neutral one.
		if( enshrineInfoDetail.getSex() == 2 ){//女
			mDefaultAvator = getResources().getDrawable(R.drawable.sex_woman_default);
		}else if( enshrineInfoDetail.getSex() == 1 ){//男
			mDefaultAvator = getResources().getDrawable(R.drawable.sex_man_default);
		}else{                               //未知
			mDefaultAvator = getResources().getDrawable(R.drawable.sex_null);
		}
		mainType = MainType.getObj();
		initModuleMap();
		initView();
		initEvents();
		initData();
		
	}

	private void initData() {
		// The "from <user>'s <module>" label is set only when the item's module id has an entry in
		// the table; otherwise tvModule keeps its layout text.
		if(moduleMap != null && moduleMap.get(enshrineInfoDetail.getModule()) != null )
		{
			tvModule.setText("来自"+enshrineInfoDetail.getUserName()+"的"+moduleMap.get(enshrineInfoDetail.getModule()));
		}
		// The title row is only ever made visible here, so it stays in its layout state when the
		// title is null or empty.
		if(enshrineInfoDetail.getTitle()!=null&&!"".equals(enshrineInfoDetail.getTitle())){
			post_info_rl.setVisibility(View.VISIBLE);
		}
		post_name_tv.setText(enshrineInfoDetail.getTitle());
		updatedate.setText(enshrineInfoDetail.getUpdatedate());
		String content = enshrineInfoDetail.getContents();
		if(content!=null)
		{
		// Shared-web-link content is shown in the share view instead of the plain text view. The
		// text view reappears only if the share view extracted non-empty text from it.
		if(webUrlShareView.isUrlShareContent(content))
		{
			contents.setVisibility(View.GONE);
			webUrlShareView.setVisibility(View.VISIBLE);
			webUrlShareView.setContent2(content);
			String textContent = webUrlShareView.getTextContent();
			if(!Util.isNullOrEmpty(textContent))
			{
				contents.setVisibility(View.VISIBLE);
				contents.setText(textContent);
			}
		}else{
			// The regex finds "@@", any one character, then "@@". Content containing that sequence
			// is left unset, and other text is passed through textContentParser.replace before
			// display.
			if(!Pattern.compile("@@.@@").matcher(content).find()) {
				contents.setText(textContentParser.replace(content==null?"":content));
			}
		}
		}
		
		
		photo_iv.setUserId(enshrineInfoDetail.getFromuserId());
		
		IUserProvider provider = DBHelper.getInstance().getProvider(IUserProvider.class);
		// The sender is looked up locally by id. The cast assumes the provider registered for
		// IUserProvider is a UserProviderImpl. When no user is found, the avatar and name are left
		// untouched.
		UserInfoImpl  userInfo = ((UserProviderImpl) provider).getUserById( enshrineInfoDetail.getFromuserId() );
		
		if( userInfo != null){
			if(userInfo.getAvatar() != null){
				// The avatar is requested at photoSize by photoSize with ".90.png" appended to the
				// stored avatar value.
				ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(photoSize, photoSize,
						userInfo.getAvatar() + ".90.png", ImageFetcherFectory.HTTP_BASE);
				mImageFetcher.loadImage(data, photo_iv, mDefaultAvator);
			}
			name.setText(userInfo.getUserName());
		}
		
		String str = enshrineInfoDetail.getAttachments(); 

		// 判断有无附件
		if (str != null){
			// Thumbnails are built only when the attachment string is non-null and the image list
			// exists. The plain attachment list below is set whenever the string is non-null.
			if(enshrineInfoDetail.getImageAttachmentList()!=null) {
				final List<Attachment> attList = enshrineInfoDetail.getImageAttachmentList();
				for (int i = 0; i < attList.size(); i++) {
					final Attachment att = attList.get(i);
					ImageView imageView = new ImageView(this);
					int height = PICWIDTH;
					int width = PICWIDTH;
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
					imageView.setLayoutParams(params);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// The tag stores the list position, so the shared click handler can tell which
					// thumbnail was tapped.
					imageView.setTag(i);
					
					// Thumbnails load from the DownloadPic path, while the viewer receives
					// DownloadFile paths for the same file ids from getAllPicUrl.
					String imageUrl = "/Attachment/DownloadPic/" + att.fileid;
					ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(width, height, imageUrl, ImageFetcherFectory.HTTP_BASE);
					mImageFetcher.loadImage(data, imageView, mDefaultImage);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							Intent intent = new Intent(EnshrineInfoDetailActivity.this,
									MySpaceImageDetailActivity.class);
							intent.putExtra("pic_position", index);
							intent.putExtra("pic_list",
									getAllPicUrl(enshrineInfoDetail.getImageAttachmentList()));
							startActivity(intent);
						}
					});
					image_fl.addView(imageView);
				}
			}
			attListView.setAtts(enshrineInfoDetail.getAttachmentList());
		}
	}
	/**
	 * Returns one download path per attachment in list order, so index i matches the thumbnail
	 * tagged i.
	 */
	private ArrayList<String> getAllPicUrl(List<Attachment> attachPicList){
		ArrayList<String> picUrlList = new ArrayList<String>(attachPicList.size());
		for (Attachment attachmentInfoImpl : attachPicList) {
			picUrlList.add("/Attachment/DownloadFile/" + attachmentInfoImpl.fileid);
		}
		return picUrlList;
	}
	
	
	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		photo_iv = (JumpImageView) findViewById(R.id.photo_iv);
		name = (TextView) findViewById(R.id.name_tv);
		post_info_rl = (RelativeLayout) findViewById(R.id.post_info_rl);
		post_name_tv = (TextView) findViewById(R.id.post_name_tv);
		updatedate = (TextView) findViewById(R.id.reply_date_tv);
		contents = (TextView) findViewById(R.id.description_tv);
		contents.setMovementMethod(ScrollingMovementMethod.getInstance());
		image_fl = (InviteFrientView) findViewById(R.id.image_fl);
		attListView = (UIAttDisplayView) findViewById(R.id.attListView);
		tvModule = (TextView) findViewById(R.id.tvModule);
		// The share view is built against the window's decor view and hidden until initData
		// detects share content.
		this.webUrlShareView = new WebUrlShareView(this,(ViewGroup)getWindow().getDecorView());
		this.webUrlShareView.setVisibility(View.GONE);
	}

	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EnshrineInfoDetailActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		// Only the module named "研讨" turns the label into a blue link. A click runs
		// JumpCorpClubTask on the shared thread pool with type 23 and the item's parent id.
		if(moduleMap != null && moduleMap.get(enshrineInfoDetail.getModule()) != null 
				&& moduleMap.get(enshrineInfoDetail.getModule()).equals("研讨")){
			tvModule.setTextColor(Color.BLUE);
			tvModule.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int moduleTypeId = 23;
					JumpCorpClubTask jtask = new JumpCorpClubTask(EnshrineInfoDetailActivity.this, moduleTypeId,enshrineInfoDetail.getParentid());
					jtask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
				}
			});
		}
	}
	
	/**
	 * Index i of the module_name_enshrine array becomes module id i. Depending on the MainType
	 * flags, extra ids are then added. The puts from 13 upward overwrite any array entry with the
	 * same index.
	 */
	private void initModuleMap(){
		String[] moduleNames = getResources().getStringArray(R.array.module_name_enshrine);
		if(moduleNames !=null){
			int size = moduleNames.length;
			moduleMap = new SparseArray<String>(size);
			for (int i = 0; i < size; i++) {
				// In the corporate-club and jinpu_qiyexinxiku variants, the name "同事圈" is shown as
				// "会员圈" instead.
				if((mainType.isCorporateClub() || mainType.isJinpu_qiyexinxiku())  && ("同事圈").equals(moduleNames[i])){
					moduleNames[i] = ("会员圈");
				}
				moduleMap.put(i, moduleNames[i]);
			}
			// Ids 13 to 21 and 23 to 32 are added, with no entry for 22. The YiSuo branch below
			// adds the same ids with the same names except ids 26 and 28.
			if(mainType.isCorporateClub()||mainType.isJinpu_xueYuan()) {
				moduleMap.put(13, "研讨");
				moduleMap.put(14, "议事");
				moduleMap.put(15, "会议");
				moduleMap.put(16, "服务留言");
				moduleMap.put(17, "展示空间_发展动态");
				moduleMap.put(18, "展示空间_产品与服务");
				moduleMap.put(19, "资讯");
				moduleMap.put(20, "俱乐部_服务动态");
				moduleMap.put(21, "品质生活");
				moduleMap.put(23, "商谈");
				moduleMap.put(24, "服务");
				moduleMap.put(25, "每日一聚");
				moduleMap.put(26, "需要");
				moduleMap.put(27, "每日一聚留言");
				moduleMap.put(28, "需要留言");
				moduleMap.put(29, "一起吧");
				moduleMap.put(30, "一起吧留言");
				moduleMap.put(31, "会员动态");
				moduleMap.put(32, "咨询");
			}
			else if(mainType.isCorporateClubYiSuo()) {

				moduleMap.put(13, "研讨");
				moduleMap.put(14, "议事");
				moduleMap.put(15, "会议");
				moduleMap.put(16, "服务留言");
				moduleMap.put(17, "展示空间_发展动态");
				moduleMap.put(18, "展示空间_产品与服务");
				moduleMap.put(19, "资讯");
				moduleMap.put(20, "俱乐部_服务动态");
				moduleMap.put(21, "品质生活");
				moduleMap.put(23, "商谈");
				moduleMap.put(24, "服务");
				moduleMap.put(25, "每日一聚");
				moduleMap.put(26, "需求");
				moduleMap.put(27, "每日一聚留言");
				moduleMap.put(28, "需求留言");
				moduleMap.put(29, "一起吧");
				moduleMap.put(30, "一起吧留言");
				moduleMap.put(31, "会员动态");
				moduleMap.put(32, "咨询");
			}

		}
		
	}
}
