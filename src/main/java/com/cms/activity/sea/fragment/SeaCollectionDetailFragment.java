/*
 * Displays one saved collection item passed in the "collectionInfo" fragment argument: the
 * author's avatar and name, the text, image and file attachments, and the time it was saved.
 * onAttach stores the context, and onCreate then reads the argument and builds image options from
 * the item's sex field. onCreateView looks up the child views, and onViewCreated fills them from
 * the item, so the argument must be present before the view is created.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.base.widget.GroupImageView2;
import com.cms.base.widget.UIAttDisplayView;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.SeaCollectionInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SeaCollectionDetailFragment extends SeaBaseFragment {
	/**
	 * Set in onAttach, which runs before onCreate, so onCreate can already use it.
	 */
	private Context context;
	private SharedPreferencesUtils sharedPrefsUtils;
	private PullToRefreshListView listView;

	private SeaCollectionInfo collectionInfo;

	// 动态图片布局 标签
	private ImageView userphoto_iv;
	private TextView username_tv;
	private TextView content_tv;
	private GroupImageView2 groupImageView_iv;// 动态图片多张
	private UIAttDisplayView attListView;
	private TextView time_tv;
	private ProgressBar loading_progressbar;

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);

		// The arguments must hold a Serializable under "collectionInfo"; if they do not,
		// collectionInfo is null and the next use of its sex field throws.
		Bundle mBundle = getArguments();
		collectionInfo = (SeaCollectionInfo) mBundle
				.getSerializable("collectionInfo");

		options = UniversalImageLoader.getHeaderImageOption(collectionInfo.sex);

		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_collection_detail,
				null);

		initView(view);

		return view;
	}

	private void initView(View view) {
		userphoto_iv = (ImageView) view.findViewById(R.id.userphoto_iv);
		username_tv = (TextView) view.findViewById(R.id.username_tv);
		content_tv = (TextView) view.findViewById(R.id.content_tv);
		groupImageView_iv = (GroupImageView2) view
				.findViewById(R.id.groupImageView_iv);
		groupImageView_iv.setChildViewRowColumn(999, 4);
		attListView = (UIAttDisplayView) view.findViewById(R.id.attListView);
		time_tv = (TextView) view.findViewById(R.id.time_tv);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initValues();
	}

	private void initValues() {
		// The default head image for the sex is set first and stays in place unless the avatar is
		// non-empty and loadUserImageHeader is called for it.
		userphoto_iv.setImageResource(getHeadResId(collectionInfo.sex));
		if (!Util.isNullOrEmpty(collectionInfo.avatar)) {
			loadUserImageHeader(collectionInfo.avatar, userphoto_iv,
					collectionInfo.sex);
		}
		username_tv.setText(collectionInfo.realname);
		TextForTextToImage textToImage = new TextForTextToImage(context);
		// The text is passed through TextForTextToImage.replace before it is shown.
		content_tv.setText(textToImage.replace(collectionInfo.collectiontxt));

		// The image grid and the attachment list are filled only for non-empty lists; otherwise
		// they keep their state from the layout.
		if (collectionInfo.imageAttachmentList != null
				&& collectionInfo.imageAttachmentList.size() > 0) {
			groupImageView_iv.setImageAtts(collectionInfo.imageAttachmentList);
		}
		if (collectionInfo.attachmentList != null
				&& collectionInfo.attachmentList.size() > 0) {
			attListView.setAtts(collectionInfo.attachmentList);
		}

		// The creation time is formatted by Util.showTime and shown after the prefix "收藏于".
		String showTime = Util.showTime(collectionInfo.createtime);
		time_tv.setText("收藏于" + showTime);
	}

}
