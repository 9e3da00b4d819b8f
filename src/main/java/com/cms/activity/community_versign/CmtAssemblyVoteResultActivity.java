/*
 * Shows the results of one vote, read from the same JSON extra as the voting screen, as read-only
 * rows with each item's title, vote count and progress bar and a marker on the user's own choice.
 * onCreate parses the JSON and then runs initHead, initView and initEvent in that order, so the
 * fallback avatars are loaded before initView may use them. Each row keeps a Holder of its child
 * views as its tag. Nothing here sends data; the back button just closes the screen.
 */
package com.cms.activity.community_versign;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cms.activity.R;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.model.VoteInfo;
import com.cms.xmpp.packet.model.VoteItemInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CmtAssemblyVoteResultActivity extends Activity {
    private UIHeaderBarView mHeader;
    private LinearLayout vote_layout;
    private TextView title_tv;
    private TextView type_tv;
    private TextView vote_user_num;
    private TextView vote_time_tv;
    private TextView isvoted_tv;
    private Button status_bt;
    private JumpImageView imageview_avator;
    private TextView name_tv;
    private TextView time_tv;
    private Context mContext;
    private String title = "";
    private String userid = "";
    private String time = "";
    private List<VoteItemInfo> voteList;
    private List<View> viewList;
    private VoteInfo voteInfo;
    private Drawable defaultNull;
    private Drawable defaultAvatorMan = null;// 默认男用户头像图片资源

    private Drawable defaultAvatorWoman = null;// 默认女用户头像图片资源

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmt_assembly_vote_result);
		mContext = this;
		String json = getIntent().getStringExtra("json");
		title = getIntent().getStringExtra("title");
		userid = getIntent().getStringExtra("userid");
		time = getIntent().getStringExtra("time");
		// Without the JSON extra no views are built; a toast is shown and the activity finishes.
		if (json != null) {
    		voteInfo = JSON.parseObject(json, VoteInfo.class);
    		voteList = voteInfo.getVoteItems();
			initHead();
    		initView();
    		initEvent();
    	} else {
    		Toast.makeText(getApplicationContext(), "数据错误", Toast.LENGTH_LONG).show();
    		finish();
    	}
    }
    
    private void initView() {
    	mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
    	mHeader.setButtonLastVisible(false);
    	Adapter00HourTo24Hour adapter = Adapter00HourTo24Hour.getInstance();
    	vote_layout = (LinearLayout) findViewById(R.id.vote_layout);
    	title_tv = (TextView) findViewById(R.id.title_tv);
    	type_tv = (TextView) findViewById(R.id.type_tv);
        vote_user_num = (TextView) findViewById(R.id.vote_user_num);
        vote_time_tv = (TextView) findViewById(R.id.vote_time_tv);
        isvoted_tv = (TextView) findViewById(R.id.isvoted_tv);
        status_bt = (Button) findViewById(R.id.status_bt);
        imageview_avator = (JumpImageView) findViewById(R.id.imageview_avator);
        name_tv = (TextView) findViewById(R.id.name_tv);
        time_tv = (TextView) findViewById(R.id.time_tv);
		// With no items, only a toast is shown, and the header texts, avatar and time keep their
		// layout defaults.
		if(voteList != null && voteList.size() > 0){
			viewList = new ArrayList<View>();
			for (VoteItemInfo item : voteList) {
				View view = initVoteView(item);
				viewList.add(view);
				vote_layout.addView(view);
			}
			title_tv.setText(title);
			// Type "1" is single choice, "2" allows at most two, and "3" allows at most
			// getNumbers(). Other values leave type_tv unchanged.
			if("1".equals(voteInfo.getType())){
				type_tv.setText("单选");
			}else if("2".equals(voteInfo.getType())){
				type_tv.setText("最多选   (最多选2项)");
			}else if("3".equals(voteInfo.getType())){
				type_tv.setText("最多选   (最多选" + voteInfo.getNumbers() + "项)");
			}
			vote_user_num.setText("共" + voteInfo.getVoteusercount() + "人投票");
			vote_time_tv.setText("截止日期:"+adapter.getDateTime(voteInfo.getFinishdate()));
			if(voteInfo.getIsvoted() == 1){
				isvoted_tv.setVisibility(View.VISIBLE);
			}else{
				isvoted_tv.setVisibility(View.GONE);
			}
			if(voteInfo.getIsover() == 1){
				status_bt.setText("已结束");
				status_bt.setBackgroundResource(R.drawable.vote_finish_tag);
			}else{
				status_bt.setText("进行中");
				status_bt.setBackgroundResource(R.drawable.vote_ing_tag);
			}
			IUserProvider provider = DBHelper.getInstance().getProvider(IUserProvider.class);
	        // Integer.parseInt throws if userid is null or not a decimal integer.
	        UserInfoImpl userinfo = provider.getUserById(Integer.parseInt(userid));
			if (userinfo != null) {
                Drawable defaultAvator = getHead(userinfo.getSex());
                if ((userinfo.getAvatar()!=null) && !userinfo.getAvatar().trim().isEmpty()) {
                	// The ".90.png" suffix is added here, and loadUserImageHeader puts the image
                	// base in front.
                	loadUserImageHeader(userinfo.getAvatar()+".90.png", imageview_avator, userinfo.getSex());
                } else {
                	imageview_avator.setImageDrawable(defaultAvator);
                }
                name_tv.setText(userinfo.getUserName());
            }
			// The time extra is shown as received, while the voting screen formats it through the
			// adapter.
			time_tv.setText(time);
		}else{
			Toast.makeText(getApplicationContext(), "没有投票选项", Toast.LENGTH_SHORT).show();
		}
    }

    /**
     * Back finishes with a slide-out animation. The other header buttons do nothing.
     */
    private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			private boolean isPopViewShow = false;

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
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
     * Builds one result row. The Holder is kept as the row tag so its views can be found without
     * repeated lookups.
     */
    View initVoteView(VoteItemInfo item){
    	View view = getLayoutInflater().inflate(R.layout.assembly_vote_result_item, null);
    	Holder holder = new Holder();
    	holder.progress = (ProgressBar) view.findViewById(R.id.progress);
    	holder.me_selected_img = (ImageView) view.findViewById(R.id.me_selected_img);
    	holder.text = (TextView) view.findViewById(R.id.text);
    	holder.vote_num = (TextView) view.findViewById(R.id.vote_num);
    	// INVISIBLE keeps the marker's space, so titles line up whether or not the user chose that
    	// item.
    	if(item.getIsmyselected() == 1){
    		holder.me_selected_img.setVisibility(View.VISIBLE);
    	}else{
    		holder.me_selected_img.setVisibility(View.INVISIBLE);
    	}
    	holder.text.setText(item.getItemtitle());
    	holder.vote_num.setText(item.getNumbers()+"票");
    	
    	// The bar shows this item's votes against the total number of voters, so 3 votes out of 12
    	// voters fills a quarter of it.
    	holder.progress.setProgress(item.getNumbers());
    	holder.progress.setMax(voteInfo.getVoteusercount());
    	
    	view.setTag(holder);
    	return view;
    }
    
    /**
     * Plain view holder filled in by initVoteView, one per row.
     */
    class Holder{
    	public ProgressBar progress;
    	public ImageView me_selected_img;
    	public TextView vote_num;
    	public TextView text;
    }
    
    /**
     * Returns the woman, man or neutral Drawable cached by initHead for sex 2, 1 or anything else.
     * It returns null if initHead has not run.
     */
    protected Drawable getHead(int sex) {
        Drawable head = defaultNull;
        if ((sex == 2)) {
            head = defaultAvatorWoman;
        } else if ((sex == 1)) {
            head = defaultAvatorMan;
        }
        return head;
    }
    
    // 初始化头像资源
 	public void initHead() {
 		// Loads the fallback avatars used by getHead when a user has no avatar path.
 		defaultAvatorMan = mContext.getResources().getDrawable(R.drawable.sex_man_default);
 		defaultAvatorWoman = mContext.getResources().getDrawable(R.drawable.sex_woman_default);
 		defaultNull = mContext.getResources().getDrawable(R.drawable.sex_null);
 	}
 	
 	/**
	 * 加载用户头像
	 * @param headeruri 头像地址
	 * @param sex 1=男  2=女
	 * @param imageview
	 */
	protected void loadUserImageHeader(String headeruri,ImageView imageview,int sex){
		// The sex-based placeholder covers both an empty URI and a failed load. Results are cached
		// in memory and on disk.
		int emptyResId = getHeadResId(sex);
	    DisplayImageOptions options = new DisplayImageOptions.Builder()
	        .showImageForEmptyUri(emptyResId)
	        .showImageOnFail(emptyResId)
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .considerExifParams(true)
	        .build();
	    
	    // Initialises the shared loader before getInstance is used.
	    UniversalImageLoader.init(mContext);
	    
	    String imageHttpBase = ImageFetcherFectory.getImageHttpBase(mContext);
	    ImageLoader.getInstance().displayImage(imageHttpBase+headeruri, imageview, options);
	}

	/**
	 * Resource-id version of getHead's rule, needed because the loader options take ids.
	 */
	protected int getHeadResId(int sex){
	    int emptyResId = R.drawable.sex_null;
	
	    if (sex==2) {
	        emptyResId = R.drawable.sex_woman_default;
	    } else if (sex==1) {
	        emptyResId = R.drawable.sex_man_default;
	    } 
	    return emptyResId;
	}
}
