/*
 * Feeds a personal-space list: unless search mode is on, row 0 is a profile header built from a
 * MyDetailInfoImpl, and the other rows are articles or loading-state placeholders held as
 * MyArticleInfoImpl. getView inflates one of two layouts, caches its child views in a holder
 * stored as the view tag, and binds the row's object into it. Taps either start detail, forward or
 * publish activities or run an AsyncTask. That task sends an XMPP IQ packet, waits for the reply
 * whose packet ID matches, updates the local database and the in-memory article, then adjusts the
 * tapped counter on the UI thread. Row bindings depend on the shared mList, on userId (the space
 * owner) and on iUserId (the logged-in user).
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.PersonalInfoViewActivity;
import com.cms.activity.R;
import com.cms.activity.activity_myspace.MySpaceAriticleDetailActivity;
import com.cms.activity.activity_myspace.MySpaceAriticleDetailActivity.OnPraisedListener;
import com.cms.activity.activity_myspace.MySpaceForwardAriticleActivity;
import com.cms.activity.activity_myspace.MySpacePublishArticleActivity;
import com.cms.activity.fragment.MySpaceFragment;
import com.cms.activity.sea.CircleAlbumSelectDialog;
import com.cms.adapter.RequestStateAdapter.OnLoadingBtnClickListener;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.attachment.PostUrls;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIAttDisplayNewView.OnImageItemClickedListener;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.dialogfragment.DialogShare;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent.OnSubmitClickListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcher.ImageFetcherParam;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IMyArticleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.model.MyArticleInfoImpl;
import com.cms.db.model.MyDetailInfoImpl;
import com.cms.db.provider.MyArticleProviderImpl;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.XmppManager.XmppParams;
import com.cms.xmpp.packet.ArticlePacket;
import com.cms.xmpp.packet.ArticlePraisePacket;
import com.cms.xmpp.packet.EnshrineInfoDeletePacket;
import com.cms.xmpp.packet.model.ArticlePraiseInfo;
import com.cms.xmpp.packet.model.ArticlesInfo;
import com.cms.xmpp.packet.model.EnshrineInfo;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class MyArticleAdapter extends BaseAdapter {
	/**
	 * Used as both width and height of the header avatar fetch request.
	 */
	private final int WIDTH_USER_HEAD = 75;

	/**
	 * Screen width is divided by this to get PICWIDTH; for example, a 1080-pixel-wide window gives
	 * 360.
	 */
	private final int ATTACHMENT_SIZE = 3;

	private DisplayImageOptions options;

	private Activity mContext;

	/**
	 * Row objects in display order. Outside search mode, index 0 is the header object and articles
	 * follow, so list indexes and ListView positions are the same numbers.
	 */
	private List<Object> mList;

	private ImageLoader imageLoader;
	private Drawable defaultImageDrawable;
	private Drawable defaultVideoDrawable;
	private TextForTextToImage textContentParser;
	private int PICWIDTH;
	/**
	 * Pixel value of the trans_article_margin dp resource, applied to all four sides of lltrans
	 * when an article is shown as forwarded.
	 */
	private int margin;
	PullToRefreshListView listArticle;

	/**
	 * Set once the cover bitmap has loaded. While it is false, each header bind first resets the
	 * cover to the default background before requesting the image.
	 */
	public boolean isAlbumLoaded;

	private MySpaceFragment fragment;
	private Drawable defaultHeadDrawable;

	private Drawable defaultNull;

	private int userId; // 用户ID

	/**
	 * Logged-in user's id, read once at construction. When it differs from userId, article rows
	 * enable the forward action.
	 */
	private int iUserId;

	private ImageFetcher imageFetcher;

	/**
	 * Must equal the number of distinct values getItemViewType returns (0 and 1), so ListView
	 * keeps a separate recycle pool for each layout.
	 */
	private final int TYPE_COUNT = 2;

	private int height;
	private final int TYPE_MYINFODETAIL = 0;
	private final int TYPE_ARTICLE = 1;
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	/**
	 * When true, every row is bound as an article and no header row is expected at index 0.
	 */
	private boolean isSearch;

	/**
	 * Full constructor used for building row views: it loads the default drawables, sets the image
	 * loader options with memory and disk caching and EXIF handling, and creates the empty row
	 * list.
	 */
	public MyArticleAdapter(Activity context, ImageFetcher imageFetcher,
			int userId) {
		this.imageFetcher = imageFetcher;
		// Starts as the male default; initMyHolderView reassigns it on every header bind according
		// to the user's sex code.
		defaultHeadDrawable = context.getResources().getDrawable(
				R.drawable.sex_man_default);
		defaultAvatorMan = context.getResources().getDrawable(
				R.drawable.sex_man_default);
		defaultAvatorWoman = context.getResources().getDrawable(
				R.drawable.sex_woman_default);
		defaultNull = context.getResources()
				.getDrawable(R.drawable.sex_null);
		defaultImageDrawable = context.getResources().getDrawable(
				R.drawable.common_defalt_bg);
		defaultVideoDrawable = context.getResources().getDrawable(
				R.drawable.default_video);

		this.mContext = context;
		PICWIDTH = Util.getWindowSize(context)[0] / ATTACHMENT_SIZE;
		// 本人: userid 为自己；其他人：userid 为他人
		this.userId = userId;

		iUserId = XmppManager.getInstance().getUserId();

		PostUrls.init(mContext);

		textContentParser = new TextForTextToImage(context);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.common_defalt_bg)
				.showImageOnFail(R.drawable.common_defalt_bg).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		imageLoader = ImageLoader.getInstance();

		// Starts as a copy-on-write list. setList and replaceArticleData later swap in the plain
		// ArrayList they are given or build.
		mList = new CopyOnWriteArrayList<Object>();
		margin = Util
				.dp2Pixel(
						mContext,
						mContext.getResources().getInteger(
								R.integer.trans_article_margin));

	}

	/**
	 * Sets only mContext and userId. getView and its binders also read mList, imageLoader,
	 * imageFetcher and textContentParser, which this constructor leaves unassigned, so row views
	 * need the other constructor.
	 */
	public MyArticleAdapter(Activity context, int userId) {

		this.mContext = context;
		this.userId = userId;

		PostUrls.init(mContext);
	}

	/**
	 * Called when the text of a loading-state row is tapped. It may be null, in which case the tap
	 * does nothing.
	 */
	private OnLoadingBtnClickListener loadingBtnClickListener;

	public OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(
			OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	/**
	 * Appends after the existing rows and refreshes. A null mList is recreated first, so the first
	 * batch becomes the whole list.
	 */
	public void addList(ArrayList<Object> list) {
		if (this.mList == null) {
			this.mList = new ArrayList<Object>();
		}
		this.mList.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Index counts the header at 0, so the first article is index 1 outside search mode. An
	 * out-of-range index throws from List.remove.
	 */
	public void removeItem(int i) {
		if (this.mList != null) {
			this.mList.remove(i);
			this.notifyDataSetChanged();
		}
	}

	public void clearList() {
		if (this.mList != null) {
			this.mList.clear();
			this.notifyDataSetChanged();
		}
	}

	public void setIsSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}

	public List<Object> getList() {
		return mList;
	}

	/**
	 * Overwrites slot 0 with the new header object, or, when the list is null or empty, starts a
	 * new list holding only that object.
	 */
	public void replaceMyInfoData(Object object) {
		if (mList != null && mList.size() > 0) {
			mList.set(0, object);
		} else {
			mList = new ArrayList<Object>();
			mList.add(object);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Keeps whatever sits at index 0 and replaces everything after it. For example, [header, a1,
	 * a2] with [b1] becomes [header, b1], and a null argument leaves [header]. With an empty
	 * current list, the result is just the new articles.
	 */
	public void replaceArticleData(ArrayList<Object> objectList) {
		ArrayList<Object> list = new ArrayList<Object>();
		if (mList != null && mList.size() > 0) {
			list.add(mList.get(0));
		}
		if (null != objectList) {
			list.addAll(objectList);
		}
		setList(list);
	}

	/**
	 * Adopts the caller's list object directly rather than copying it, so later changes the caller
	 * makes to it show up in the adapter.
	 */
	public void setList(ArrayList<Object> objectList) {
		this.mList = objectList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {

		return mList == null ? null : mList.get(position);

	}

	/**
	 * Offset by one so the header row gets id -1 and the first article gets id 0.
	 */
	@Override
	public long getItemId(int position) {

		return position - 1;

	}

	@Override
	public int getItemViewType(int position) {
		if (isSearch) {
			return TYPE_ARTICLE;
		} else {
			if (position == 0) {
				return TYPE_MYINFODETAIL;
			} else {
				return TYPE_ARTICLE;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * Returning false makes ListView ask isEnabled for each row, which lets loading placeholders
	 * refuse clicks.
	 */
	@Override
	 public boolean areAllItemsEnabled() {
	 return false;
	 }
	
	 @Override
	 public boolean isEnabled(int position) {
		 // Header rows are always enabled. An article row is enabled unless its itemType marks it
		 // as the loading placeholder.
		 if (!(getItemViewType(position) == TYPE_MYINFODETAIL)) {
			 MyArticleInfoImpl article = (MyArticleInfoImpl) mList.get(position);
			 // itemType 1 为加载状态项
			 if(article.itemType == 1){
				 return false;
			 }
		 }
		 return true;
	 }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView already has the matching layout and holder tag, because ListView
		// only hands back views from the same type pool; only new views are inflated here.
		Object object = mList.get(position);
		if (convertView == null) {
			if (getItemViewType(position) == TYPE_MYINFODETAIL) {
				convertView = View.inflate(mContext, R.layout.listview_myspace_myinfo_item,
						null);
				initMyInfoHolder(convertView);
			} else {
				convertView = View.inflate(mContext, R.layout.listview_myspace_article_item,
						null);
				initArticleHolder(convertView);
			}
		}

		// The holder was attached by initMyInfoHolder or initArticleHolder when the view was
		// inflated, and its type matches the row type checked below.
		Object holder = convertView.getTag();
		if (getItemViewType(position) == TYPE_MYINFODETAIL) {
			initMyHolderView((MyInfoHolder) holder, (MyDetailInfoImpl) object,
					position);
		} else {
			initArticleHolderView((ArticleHolder) holder,
					(MyArticleInfoImpl) object, position);
		}
		return convertView;
	}

	/**
	 * Binds an article or loading row. Because views are recycled, each branch explicitly sets the
	 * visibility of the bottom bar, the content area and the loading area instead of relying on
	 * layout defaults.
	 */
	private void initArticleHolderView(final ArticleHolder myArticleHolder,
			final MyArticleInfoImpl article, final int position) {
		if(article.itemType == 1){
			myArticleHolder.bottom_bar_ll.setVisibility(View.GONE);
			myArticleHolder.content_container.setVisibility(View.GONE);
			myArticleHolder.loading_container.setVisibility(View.VISIBLE);
			// loadingState: 1 加载完成，-1 加载失败，其他为加载中
			if(article.loadingState == 1){
				// Loaded state hides the whole placeholder, leaving the row visually empty.
				myArticleHolder.loading_container.setVisibility(View.GONE);
			}else if(article.loadingState == -1){
				myArticleHolder.loading_progressbar.setVisibility(View.GONE);
				myArticleHolder.loading_text.setVisibility(View.VISIBLE);
				myArticleHolder.loading_text.setText(article.loadingText);
			}else{
				myArticleHolder.loading_progressbar.setVisibility(View.VISIBLE);
				myArticleHolder.loading_text.setVisibility(View.VISIBLE);
				myArticleHolder.loading_text.setText(article.loadingText);
			}
		}else{

			// Articles with a negative id get no action bar, so praise, collect, delete and share
			// cannot be triggered for them.
			if(article.getArticleid() < 0){
				myArticleHolder.bottom_bar_ll.setVisibility(View.GONE);
			}else{
				myArticleHolder.bottom_bar_ll.setVisibility(View.VISIBLE);
			}
			myArticleHolder.content_container.setVisibility(View.VISIBLE);
			myArticleHolder.loading_container.setVisibility(View.GONE);
			
			// Title priority: searchTitle as given, then the parsed title, then an empty string so
			// a recycled view does not keep a previous title.
			if(article.searchTitle != null)
			{
				myArticleHolder.tvArticleTitle.setText(article.searchTitle);
			}
			else if(article.getTitle() != null)
				myArticleHolder.tvArticleTitle.setText(textContentParser.replace(article.getTitle()));
			else
				myArticleHolder.tvArticleTitle.setText("");	
			myArticleHolder.tvArticleTime.setText(article.getCreatedate());
			myArticleHolder.tvArticleContent.setVisibility(View.VISIBLE);
			// Shared-link contents are split on "||". With at least three fields, the third is the
			// text; when the contents are at least as long as the fixed prefix, everything after
			// that prefix's length is taken instead, so later "||" segments stay attached.
			if(article.getContents()!=null &&article.getContents().indexOf("@@.@@Share")!=-1){ 
				String content = "";
				String[] shareFields = article.getContents().split("\\|\\|");
				if(shareFields.length>2){
					content = shareFields[2];
					if(article.getContents().length() >= "@@.@@Share||来自网络的分享||".length()){
							content = article.getContents().substring("@@.@@Share||来自网络的分享||".length(), article.getContents().length());
					}
				}
				// Anything from the first "|@|" onward is dropped. For example, "hello|@|link"
				// becomes "hello".
				if (content!=null && content.indexOf("|@|")!=-1) {
					String[] parts = content.split("\\|@\\|");
					if (parts!=null&& parts.length>0) {
						content = parts[0];
					}
				}
				// Text over 130 characters is cut to 130 and given "...", so a 200-character body
				// shows 133 characters.
				if (content!=null&&content.length()>130) {
					content = content.substring(0, 130);
					content +="...";
				}   
				myArticleHolder.tvArticleContent.setText(content);
			}else{
				// Non-shared rows show searchContent, not getContents; null shows nothing. The
				// 130-character cut happens before parsing, and "..." is appended to the parsed
				// result.
				CharSequence content = article.searchContent == null ? "" : article.searchContent;
				boolean f = false;
				if(article.searchContent != null && article.searchContent.length() > 130)
				{
					f = true;
					content = content.subSequence(0, 130);
				}
				myArticleHolder.tvArticleContent
					.setText(f ? textContentParser.replace(content) + "..."
						: textContentParser.replace(content));
			}
			// Tapping the body opens the detail page with the article, the space owner's id and
			// this row's position.
			myArticleHolder.tvArticleContent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (article instanceof MyArticleInfoImpl) {
						// 跳转到文章详情页面
						Intent intent = new Intent(mContext, MySpaceAriticleDetailActivity.class);
						intent.putExtra("articleDetail", article);
						intent.putExtra("userid", userId);
						intent.putExtra("position", position);
						mContext.startActivity(intent);
					}
				}
			});

			// The icon chosen for the article's client value is placed to the left of the title.
			myArticleHolder.tvArticleTitle.setCompoundDrawables(
					Util.getClientIcon(mContext, article.getClient()), null, null, null);

			loadAttachment(myArticleHolder, article, position);

			if (article.isPraised()) {
				myArticleHolder.ivPraise.setImageResource(R.drawable.praise_press);
			} else {
				myArticleHolder.ivPraise.setImageResource(R.drawable.praise_selector);
			}
			if (article.isTrans() || article.getTranscount() > 0) {
				myArticleHolder.ivForward.setImageResource(R.drawable.forward_press);
			}
			if (article.isCollection()) {
				myArticleHolder.ivCollection.setImageResource(R.drawable.collection_press);
			} else {
				myArticleHolder.ivCollection.setImageResource(R.drawable.collect_selector);
			}
			if (article.getCommentcount() != 0) {
				myArticleHolder.ivComment.setImageResource(R.drawable.comment_press);
			} else {
				myArticleHolder.ivComment.setImageResource(R.drawable.comment_selector);
			}
			// Counts are written as plain integers because the praise and collect callbacks later
			// parse this text with Integer.valueOf and add or subtract one.
			myArticleHolder.tvPraise.setText(article.getPraisecount() + "");
			myArticleHolder.tvForward.setText(article.getTranscount() + "");
			myArticleHolder.tvCollection.setText(article.getCollectcount() + "");
			myArticleHolder.tvComment.setText(article.getCommentcount() + "");

			// Direction is decided at tap time from the model, so a second tap after a successful
			// praise sends the removal.
			myArticleHolder.parsiseLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new PraiseArticleTask(v, !article.isPraised()).executeOnExecutor(
							ThreadUtils.THREAD_POOL_EXECUTOR, article);
				}
			});

			// The callback updates the tapped layout itself, reading child 0 as the icon and child
			// 1 as the count, so the layout must keep that child order.
			myArticleHolder.collectionLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View view) {
					final boolean active = !article.isCollection();
					AddEnshrineInfoTask addEnshrineInfoTask = new AddEnshrineInfoTask(article,
							mContext, active, new OnEnshrineSuccess() {
								@Override
								public void onEnshrineSuccess(MyArticleInfoImpl article) {
									LinearLayout v = (LinearLayout) view;
									TextView tvCollection = (TextView) v.getChildAt(1);
									ImageView ivCollection = (ImageView) v.getChildAt(0);
									if (active) {
										tvCollection.setText(""
												+ (Integer.valueOf(tvCollection.getText().toString()) + 1));
										ivCollection.setImageResource(R.drawable.collection_press);
									} else {
										tvCollection.setText(""
												+ (Integer.valueOf(tvCollection.getText().toString()) - 1));
										ivCollection.setImageResource(R.drawable.collection_normal);
									}
								}
							});
					// Both values are required: doInBackground passes the first on as the packet's
					// module and the second as moduleid.
					addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, 7,article.getArticleid());
				}
			});

			// Opens the detail page with the comment flag set; unlike the body tap, no position
			// extra is passed.
			myArticleHolder.commentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转到文章详情页面
					Intent intent = new Intent(mContext, MySpaceAriticleDetailActivity.class);
					intent.putExtra("articleDetail", article);
					intent.putExtra("userid", userId);
					intent.putExtra("comment", true);
					mContext.startActivity(intent);
				}
			});
			// Clearing the listener and showing the disabled icon first keeps a recycled row from
			// keeping a previous row's forward action.
			myArticleHolder.forwardLayout.setOnClickListener(null);

			myArticleHolder.ivForward.setImageResource(R.drawable.forward_disable);

			// Only when viewing someone else's space is forward enabled; of the two icon calls,
			// the second one is what stays displayed.
			if (userId != iUserId ) {
				myArticleHolder.ivForward.setImageResource(R.drawable.forward_selector);
				myArticleHolder.ivForward.setImageResource(R.drawable.forward_press);
				myArticleHolder.forwardLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转到转发文章页面
						Intent intent = new Intent(mContext, MySpaceForwardAriticleActivity.class);
						intent.putExtra("articleForward", article);
						mContext.startActivity(intent);
					}
				});
			}

			// Deletion asks for confirmation first. The task gets this adapter and the position
			// captured at bind time, and removes that index on success. mContext must be a
			// FragmentActivity for the dialog cast.
			myArticleHolder.deleteLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogTitleWithContent dialogTitleWithContent = DialogTitleWithContent
							.getInstance("删除", "确定删除该文章吗?", new OnSubmitClickListener() {
								@Override
								public void onSubmitClick() {
									new DeleteArticleTask(MyArticleAdapter.this, position, null)
											.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, article);
								}
							});
					dialogTitleWithContent.show(((FragmentActivity) mContext).getSupportFragmentManager(),
							"DialogFragmentChat");
				}
			});
			// 显示分享
			{
				// The click re-reads the row from mList at click time, and it needs setFragment to
				// have been called, because the dialog is shown through that fragment's manager.
				myArticleHolder.shareLayout.setVisibility(View.VISIBLE);
				myArticleHolder.shareLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MyArticleInfoImpl article = (MyArticleInfoImpl) mList.get(position);
						InnerShareInfo innerShareInfo = new InnerShareInfo();
						innerShareInfo.userid = userId;
						innerShareInfo.setSource(DialogShare.MODULEID_MYSPACE);
						innerShareInfo.setSourceId(article.getArticleid());
						DialogShare dialog = DialogShare.getInstance("share_colleaguecircle", innerShareInfo);
						dialog.show(fragment.getFragmentManager(), "innershare");
					}
				});

			}
			// A forwarded article has a non-empty transfer name other than the literal 系统. Its
			// block gets the "转自" label, the margin on every side and the reply background, which
			// set it apart from the original text.
			if (article != null && article.getUserTransName() != null &&
					!article.getUserTransName().equals("")
					&& !article.getUserTransName().equals("系统"))
			{
				myArticleHolder.tvArticleForward.setVisibility(View.VISIBLE);
				myArticleHolder.tvArticleForward.setText("转自" + article.getUserTransName());
				// Non-empty experience text switches on the divider and the trans text view, which
				// shows searchTransTitle.
				if(article.getExperience() != null && !"".equals(article.getExperience())){
					myArticleHolder.tvArticleTrans.setVisibility(View.VISIBLE);
					myArticleHolder.vLine.setVisibility(View.VISIBLE);
					myArticleHolder.tvArticleTrans.setText(article.searchTransTitle);
				}else{
					myArticleHolder.tvArticleTrans.setVisibility(View.GONE);
					myArticleHolder.vLine.setVisibility(View.GONE);
				}
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) myArticleHolder.lltrans
						.getLayoutParams();
				params.setMargins(margin, margin, margin, margin);
				myArticleHolder.lltrans.setLayoutParams(params);
				myArticleHolder.lltrans.setBackgroundColor(
						myArticleHolder.lltrans.getResources().getColor(R.color.reply_item_bg));
			}else {
				myArticleHolder.tvArticleForward.setVisibility(View.GONE);
				myArticleHolder.tvArticleTrans.setVisibility(View.GONE);
				myArticleHolder.vLine.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) myArticleHolder.lltrans
						.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				myArticleHolder.lltrans.setLayoutParams(params);
				myArticleHolder.lltrans.setBackgroundColor(
						myArticleHolder.lltrans.getResources().getColor(R.color.white));
			}


		}
	}


	/**
	 * Binds the header: avatar with a default chosen by sex, owner-only tap actions, cover image,
	 * name and description, and the empty-space prompt.
	 */
	private void initMyHolderView(final MyInfoHolder myInfoHolder, final MyDetailInfoImpl article,
			final int position) {

		//设置用户的头像
		final ImageFetcherParam data = new ImageFetcherParam(WIDTH_USER_HEAD,
				WIDTH_USER_HEAD, article.getAvator() + ".90.png",
				ImageFetcherFectory.HTTP_BASE, false);

		// Sex code 2 picks the female default, 1 the male default, and any other value the
		// sex_null drawable.
		if(article.getSex() == 2){
			defaultHeadDrawable = defaultAvatorWoman;
		}else if(article.getSex() == 1){
			defaultHeadDrawable = defaultAvatorMan;
		}else{
			defaultHeadDrawable = defaultNull;
		}
		imageFetcher.loadImage(data, myInfoHolder.ivUserHead, defaultHeadDrawable);
		// Compares against the current XmppManager user, so the avatar and cover become tappable
		// only on the logged-in user's own space.
		if (userId == XmppManager.getInstance().getUserId()) {
			myInfoHolder.ivUserHead.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, PersonalInfoViewActivity.class);
					intent.putExtra("userPhotoUri", article.getAvator());
					mContext.startActivity(intent);
					mContext.overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
				}
			});
			myInfoHolder.top_bg_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CircleAlbumSelectDialog circleAlbumSelectDialog = new CircleAlbumSelectDialog(
							mContext);
					circleAlbumSelectDialog.showMySpaceChangeCoverDialog();
				}
			});
		}

		// Until one cover has loaded, the default background is shown while the request is
		// pending.
		if (!isAlbumLoaded) {
			myInfoHolder.top_bg_iv.setBackgroundResource(R.drawable.myspace_top_bg);
		}
		// Callbacks write into the captured holder's cover view. A failure or a null bitmap falls
		// back to the default background.
		imageLoader.loadImage(ImageFetcherFectory.HTTP_BASE + article.albumbg, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				myInfoHolder.top_bg_iv.setBackgroundResource(R.drawable.myspace_top_bg);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					// Marking the cover loaded means later binds stop resetting to the default
					// before the next request.
					isAlbumLoaded = true;
					Drawable drawable = new BitmapDrawable(loadedImage);
					myInfoHolder.top_bg_iv.setBackgroundDrawable(drawable);
				} else {
					myInfoHolder.top_bg_iv.setBackgroundResource(R.drawable.myspace_top_bg);
				}
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

		myInfoHolder.tvUserPosition.setText(article.description);
		myInfoHolder.tvUserName.setText(article.getUserName());

		// Empty-state views are hidden first and shown again only when isEmpty is set, so recycled
		// headers start from a known state.
		myInfoHolder.noResult_iv.setVisibility(View.GONE);

		myInfoHolder.tip_text.setVisibility(View.GONE);
		myInfoHolder.layout_1.setVisibility(View.GONE);
		if (article.isEmpty) {
			myInfoHolder.noResult_iv.setVisibility(View.VISIBLE);

			myInfoHolder.tip_text.setVisibility(View.VISIBLE);
			myInfoHolder.layout_1.setVisibility(View.VISIBLE);
			myInfoHolder.noResult_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到发布文章
					mContext.startActivity(new Intent(mContext, MySpacePublishArticleActivity.class));
				}
			});
		}
	}

	/**
	 * Looks up the header's child views once per inflated view and stores them as the view tag for
	 * getView.
	 */
	private void initMyInfoHolder(View view) {
		MyInfoHolder infoHolder = new MyInfoHolder();
		infoHolder.ivUserHead = (ImageView) view.findViewById(R.id.ivUserHead);
		infoHolder.tvUserPosition = (TextView) view.findViewById(R.id.tvUserPosition);
		infoHolder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
		infoHolder.noResult_iv = (ImageView) view.findViewById(R.id.noResult_iv);
		infoHolder.top_bg_iv = (ImageView) view.findViewById(R.id.top_bg_iv);
		infoHolder.tip_text = (ImageView) view.findViewById(R.id.tip_text);
		infoHolder.layout_1 = (LinearLayout) view.findViewById(R.id.layout_1);
		view.setTag(infoHolder);
	}

	/**
	 * Looks up the article row's child views once per inflated view. The loading-text listener is
	 * set here because it does not depend on the row it ends up showing.
	 */
	private void initArticleHolder(View view) {
		
		ArticleHolder articleHolder = new ArticleHolder();

		articleHolder.tvArticleTitle = (TextView) view.findViewById(R.id.tvArticleTitle);
		articleHolder.tvArticleTime = (TextView) view.findViewById(R.id.tvArticleTimeBottom);
		articleHolder.tvArticleContent = (TextView) view.findViewById(R.id.tvArticleContent);
		articleHolder.attListView = (UIGroupViews) view.findViewById(R.id.attListView);
		articleHolder.ivPraise = (ImageView) view.findViewById(R.id.ivPraise);
		articleHolder.tvPraise = (TextView) view.findViewById(R.id.tvPraise);
		articleHolder.parsiseLayout = (LinearLayout) view.findViewById(R.id.parsiseLayout);
		articleHolder.ivForward = (ImageView) view.findViewById(R.id.ivForward);
		articleHolder.tvForward = (TextView) view.findViewById(R.id.tvForward);
		articleHolder.forwardLayout = (LinearLayout) view.findViewById(R.id.forwardLayout);
		articleHolder.ivCollection = (ImageView) view.findViewById(R.id.ivCollection);
		articleHolder.tvCollection = (TextView) view.findViewById(R.id.tvCollection);
		articleHolder.collectionLayout = (LinearLayout) view.findViewById(R.id.collectionLayout);
		articleHolder.ivComment = (ImageView) view.findViewById(R.id.ivComment);
		articleHolder.tvComment = (TextView) view.findViewById(R.id.tvComment);
		articleHolder.commentLayout = (LinearLayout) view.findViewById(R.id.commentLayout);
		articleHolder.imageLayout = (LinearLayout) view.findViewById(R.id.imageLayout);
		articleHolder.deleteLayout = (LinearLayout) view.findViewById(R.id.deleteLayout);

		articleHolder.tvArticleForward = (TextView) view
				.findViewById(R.id.tvArticleForward);
		articleHolder.tvArticleTrans = (TextView) view
				.findViewById(R.id.tvArticleTrans);

		articleHolder.shareLayout = (LinearLayout) view
				.findViewById(R.id.shareLayout);
		articleHolder.lltrans = (LinearLayout) view.findViewById(R.id.lltrans);
		
		articleHolder.vLine = view.findViewById(R.id.vLine);
		articleHolder.bottom_bar_ll = (ViewGroup)view.findViewById(R.id.bottom_bar_ll);
		articleHolder.content_container = (ViewGroup)view.findViewById(R.id.content_container);
		articleHolder.loading_container = (ViewGroup)view.findViewById(R.id.loading_container);
		articleHolder.loading_progressbar = (ProgressBar)view.findViewById(R.id.loading_progressbar);
		articleHolder.loading_text = (TextView)view.findViewById(R.id.loading_text);
		articleHolder.loading_text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(loadingBtnClickListener != null){
					loadingBtnClickListener.onLoadingBtnClick();
				}
			}
		});
		view.setTag(articleHolder);
	}

	/**
	 * @Description:更新赞同相关信息
	 * @param isPraised
	 */
	private void changeArticlePraise(MyArticleInfoImpl article, boolean isPraised, int userId) {
		// Updates the in-memory praise count and the comma-separated id and name lists. Adding
		// appends ",id" and ",name", or stores them alone in an empty list. Removing splits the
		// list, drops the exact token and rejoins it, so "3,5,8" without 5 gives "3,8". An empty
		// result stores null.
		UserProviderImpl userImpl = (UserProviderImpl) DBHelper.getInstance()
				.getProvider(IUserProvider.class);
		// The name comes from the local user provider, looked up by id, and is used as the token
		// in praiseusernames.
		String username = userImpl.getUserNameById(userId);
		if (isPraised) {
			article.setPraisecount(article.getPraisecount() + 1);
			article.setPraiseusers(Util.isNullOrEmpty(article.getPraiseusers()) ? "" + userId
					: article.getPraiseusers() + ","+userId);
			if(!Util.isNullOrEmpty(article.praiseusernames))
				article.praiseusernames = article.praiseusernames + "," + username;
			else
				article.praiseusernames = username;
		} else {
			article.setPraisecount(article.getPraisecount() - 1);
			// ArrayList.remove(Object) drops only the first equal token, so "5,5" without 5 leaves
			// "5".
			List<String> tempList = Arrays.asList(article.getPraiseusers().split(","));
			ArrayList<String> list = new ArrayList<String>(tempList);
			list.remove("" + userId);
			StringBuilder builder = new StringBuilder();
			for (String string : list) {
				builder.append(string+",");
			}
			
			// Names are removed the same way as ids: the first exact match only.
			List<String> utempList = Arrays.asList(article.praiseusernames.split(","));
			ArrayList<String> ulist = new ArrayList<String>(utempList);
			ulist.remove(username);
			StringBuilder ubuilder = new StringBuilder();
			for (String string : ulist) {
				ubuilder.append(string+",");
			}
			// Each kept token was written with a trailing comma. "3," has length 2 and is stored
			// as "3"; an empty list, or a lone "," from a single empty token, stores null.
			if (builder.length()>1) {
				article.setPraiseusers(builder.substring(0, builder.length()-1));
			}else {
				article.setPraiseusers(null);
			}
			if (ubuilder.length()>1)
				article.praiseusernames = ubuilder.substring(0, ubuilder.length() - 1);
			else 
				article.praiseusernames = null;
		}
	}
	
	/**
	 * @Description:更新收藏相关信息
	 * @param isCollection
	 */	
	private void changeArticleCollection(MyArticleInfoImpl article, boolean isCollection, int userId) {
		// Same bookkeeping as for praise. Ids are removed as exact tokens, while names are removed
		// by replacing substrings. For example, "3,5,8" without 5 gives "3,8", "5,8" gives "8",
		// and a list holding only "5" becomes an empty string.
		UserProviderImpl userImpl = (UserProviderImpl) DBHelper.getInstance()
				.getProvider(IUserProvider.class);
		// The name comes from the local user provider, looked up by id, and is used as the token
		// in collectusernames.
		String username = userImpl.getUserNameById(userId);
		if (isCollection) {
			article.setCollectcount(article.getCollectcount() + 1);
			article.setCollectusers(article.getCollectusers() + "," + userId);
			if(!Util.isNullOrEmpty(article.collectusernames))
				article.collectusernames = article.collectusernames + "," + username;
			else
				article.collectusernames = username;
		} else {
			
			String userIds = article.getCollectusers();
			article.setCollectcount(article.getCollectcount() - 1);
			// Unlike the praise version, commas are written only between tokens, so no trailing
			// comma needs trimming.
			ArrayList<String> idList = new ArrayList<String>(Arrays.asList(userIds.split(",")));
			idList.remove("" + userId);
			StringBuilder idBuilder = new StringBuilder();
			for (String id : idList) {
				if (idBuilder.length() > 0)
					idBuilder.append(",");
				idBuilder.append(id);
			}
			userIds = idBuilder.toString();
			article.setCollectusers(userIds);
			
			String usernames = article.collectusernames;
			// Name checks run in order ",name", "name,", then any occurrence, which clears the
			// whole list. For example, "ann,bob" without bob becomes "ann", and without ann
			// becomes "bob".
			if(usernames.contains("," + username))
				usernames = usernames.replace("," + username, "");
			else if(usernames.contains(username + ","))
				usernames = usernames.replace(username + ",", "");
			else if(usernames.contains("" + username))
				usernames = "";
			article.collectusernames = usernames;
		}
	}
	/**
	 * View cache for the header row, stored as the view tag.
	 */
	class MyInfoHolder {
		public ImageView ivUserHead;
		public TextView tvUserPosition;
		public TextView tvUserName;
		public ImageView noResult_iv;
		public ImageView top_bg_iv;
		public ImageView tip_text;
		public LinearLayout layout_1;
	}

	/**
	 * View cache for article and loading rows, stored as the view tag.
	 */
	class ArticleHolder {
		public TextView tvArticleTitle;
		public TextView tvArticleTime;
		public TextView tvArticleContent;
		public UIGroupViews attListView;
		public ImageView ivPraise;
		public TextView tvPraise;
		public LinearLayout parsiseLayout;
		public ImageView ivForward;
		public TextView tvForward;
		public LinearLayout forwardLayout;
		public ImageView ivCollection;
		public TextView tvCollection;
		public LinearLayout collectionLayout;
		public ImageView ivComment;
		public TextView tvComment;
		public LinearLayout commentLayout;

		public TextView tvArticleForward;
		public TextView tvArticleTrans;

		private LinearLayout imageLayout;
		public LinearLayout deleteLayout;
		public LinearLayout shareLayout;
		public LinearLayout lltrans;
		
		public View vLine;
		
		ViewGroup bottom_bar_ll;
		
		ViewGroup content_container;
		
		ViewGroup loading_container;
		
		ProgressBar loading_progressbar;
		
		TextView loading_text;
	}

	/**
	 * Stores the pull-to-refresh list this adapter feeds.
	 */
	public void setListView(PullToRefreshListView listArticle) {
		this.listArticle = listArticle;
	}

	/**
	 * @Description:点赞任务
	 */
	public class PraiseArticleTask extends AsyncTask<MyArticleInfoImpl, Void, Boolean> {
		/**
		 * Progress dialog shown in onPreExecute and dismissed in onPostExecute, whether the
		 * request succeeded or failed.
		 */
		private CProgressDialog dialog;
		/**
		 * Collects only the reply whose packet ID matches the sent request. It is cancelled in
		 * finally and again in onCancelled.
		 */
		private PacketCollector collector;
		private boolean isPraise;
		private MyArticleInfoImpl article;
		/**
		 * The tapped praise layout: child 0 is the icon and child 1 is the count text.
		 */
		private LinearLayout view;

		/**
		 * Optional; it is told about the article only after a successful request.
		 */
		private OnPraisedListener onPraisedSuccessListener;

		public PraiseArticleTask(View v, boolean isPraise, OnPraisedListener onPraisedSuccessListener) {
			this.view = (LinearLayout) v;
			this.isPraise = isPraise;
			this.onPraisedSuccessListener = onPraisedSuccessListener;
		}

		public PraiseArticleTask(View v, boolean isPraise) {
			this.view = (LinearLayout) v;
			this.isPraise = isPraise;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(mContext, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(MyArticleInfoImpl... params) {
			if (params == null || params.length == 0) {
				return false;
			}
			article = params[0];
			return praiseArticle(article);
		}

		/**
		 * Requires a connected, authenticated session after xmppPreExecute. It sends a SET IQ with
		 * isadd or isdel set to 1 and waits up to Smack's reply timeout; a timeout leaves iq null
		 * and returns false.
		 */
		private boolean praiseArticle(MyArticleInfoImpl article) {
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppParams());
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection xmppConnection = xmppManager.getConnection();
				ArticlePraisePacket praisePacket = new ArticlePraisePacket();
				praisePacket.setType(IQ.IqType.SET);
				ArticlePraiseInfo pariseInfo = new ArticlePraiseInfo();
				if (isPraise) {
					pariseInfo.setIsadd(1);
				} else {
					pariseInfo.setIsdel(1);
				}
				pariseInfo.setArticleid(article.getArticleid());
				praisePacket.addItem(pariseInfo);

				IQ iq = null;
				try {
					collector = xmppConnection.createPacketCollector(new PacketIDFilter(
							praisePacket.getPacketID()));
					xmppConnection.sendPacket(praisePacket);
					iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				// Any non-error reply counts as success. The database and model updates run only
				// when the reply is an ArticlePraisePacket.
				if (iq != null && iq.getType() != IQ.IqType.ERROR) {
					if (iq instanceof ArticlePraisePacket) {
						// The stored state comes from the request's own add or delete flag, not
						// from the reply contents.
						MyArticleInfoImpl userArticle = new MyArticleInfoImpl();
						ArticlePraiseInfo articlePraiseInfo = pariseInfo;
						if (articlePraiseInfo.getIsadd() == 1) {
							userArticle.setPraised(true);
						}
						if (articlePraiseInfo.getIsdel() == 1) {
							userArticle.setPraised(false);
						}
						userArticle.setArticleid(articlePraiseInfo.getArticleid());
						MyArticleProviderImpl userArticleProvider = (MyArticleProviderImpl) DBHelper
								.getInstance().getProvider(IMyArticleProvider.class);
						userArticleProvider.praiseStateArticle(userArticle, userId);

						// Counts and id and name lists change first, then the flag, so the model
						// matches the new praise state when the listener receives it.
						changeArticlePraise(article, isPraise, userId);
						article.setPraised(isPraise);
					}
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The displayed count is parsed and moved by one, so "4" becomes "5" on praise and "3"
			// on removal.
			dialog.dismiss();
			if (result) {
				TextView tvPraise = (TextView) view.getChildAt(1);
				ImageView ivPraise = (ImageView) view.getChildAt(0);
				if (isPraise) {
					tvPraise.setText(""
							+ (Integer.valueOf(tvPraise.getText().toString()) + 1));
					ivPraise.setImageResource(R.drawable.praise_press);
				} else {
					tvPraise.setText(""
							+ (Integer.valueOf(tvPraise.getText().toString()) - 1));
					ivPraise.setImageResource(R.drawable.praise_selector);
				}
				if (onPraisedSuccessListener != null) {
					onPraisedSuccessListener.onPraisedSuccess(article);
				}
				DialogUtils.showTips(mContext.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
			} else {
				DialogUtils.showTips(mContext.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败，要不您再试试。");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Stops a pending reply wait when the task is cancelled.
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}
	}

	/**
	 * @Description:删除文章任务
	 */
	public class DeleteArticleTask extends AsyncTask<MyArticleInfoImpl, Void, Boolean> {
		private CProgressDialog dialog;
		private PacketCollector collector;
		private MyArticleInfoImpl article;
		/**
		 * May be null; onPostExecute then skips the row removal but still broadcasts.
		 */
		private MyArticleAdapter adapter;
		/**
		 * Row position captured when the delete button was bound; it includes the header offset.
		 */
		private int index;
		private OnDeleteArticleListener onDeleteSuccessListener;

		public DeleteArticleTask(MyArticleAdapter adapter, int index,
				OnDeleteArticleListener onDeleteSuccessListener) {
			this.index = index;
			this.adapter = adapter;
			this.onDeleteSuccessListener = onDeleteSuccessListener;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(mContext, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(MyArticleInfoImpl... params) {
			if (params == null || params.length == 0) {
				return false;
			}
			article = params[0];
			return deleteArticle(article);
		}

		/**
		 * Sends a SET ArticlePacket with isdel set to 1 for the article's id, and waits for the
		 * reply with the same packet ID.
		 */
		private boolean deleteArticle(MyArticleInfoImpl article) {

			XmppManager xmppManager = XmppManager.getInstance();
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection xmppConnection = xmppManager.getConnection();
				ArticlePacket praisePacket = new ArticlePacket();
				praisePacket.setType(IQ.IqType.SET);
				ArticlesInfo pariseInfo = new ArticlesInfo();
				pariseInfo.setArticleid(article.getArticleid());
				pariseInfo.setIsdel(1);
				praisePacket.addItem(pariseInfo);

				IQ iq = null;
				try {
					collector = xmppConnection.createPacketCollector(new PacketIDFilter(
							praisePacket.getPacketID()));
					xmppConnection.sendPacket(praisePacket);
					iq = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				// Only the reply's type is checked; a non-error reply counts as deleted whatever
				// it contains.
				if (iq != null && iq.getType() != IQ.IqType.ERROR) {
					if (iq instanceof ArticlePraisePacket) {
						ArticlePraisePacket xmppPacket = (ArticlePraisePacket) iq;
					}
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			// On success: listener first, then the tip, then removal of the row at index, then a
			// refresh broadcast carrying that same position for other listeners.
			if (result) {
				if (onDeleteSuccessListener != null) {
					onDeleteSuccessListener.onDeleteArticleSuccess();
				}
				DialogUtils.showTips(mContext.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				if (adapter != null) {
					adapter.removeItem(index);
				}
				// 通知列表刷新
				Intent i = new Intent("ACTION_SPACE_LIST_REFRESH");
				i.putExtra("position", index);
				mContext.sendBroadcast(i);
			} else {
				DialogUtils.showTips(mContext.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败，要不您再试试。");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}
	}

	/**
	 * Called after a successful delete, before the row is removed from this adapter.
	 */
	public interface OnDeleteArticleListener {
		public void onDeleteArticleSuccess();
	}

	/**
	 * @Description:收藏或取消收藏
	 */
	public class AddEnshrineInfoTask extends AsyncTask<Integer, Void, Boolean> {
		private CProgressDialog dialog;
		private PacketCollector collector;
		private OnEnshrineSuccess onEnshrineSuccess;
		private MyArticleInfoImpl article;
		/**
		 * Cast to Activity in onPostExecute to show tips, so it must be an Activity.
		 */
		private Context context;
		/**
		 * True adds the collection and false removes it. It is sent as the packet's active flag
		 * and written to the model on success.
		 */
		private boolean active;

		public AddEnshrineInfoTask(MyArticleInfoImpl article, Context context, boolean active,
				OnEnshrineSuccess onEnshrineSuccess) {
			this.onEnshrineSuccess = onEnshrineSuccess;
			this.context = context;
			this.article = article;
			this.active = active;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(mContext, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			if (params == null || params.length == 0) {
				return false;
			}
			// Needs two values, module then moduleid. Only an empty or null array is rejected; a
			// single value fails on the second index.
			return addEnshrineInfo(params[0],params[1]);
		}

		/**
		 * Send and wait errors are caught and printed, which leaves iq null and makes the call
		 * return false.
		 */
		private boolean addEnshrineInfo(int module,int moduleid) {
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppParams());
			if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {
				XMPPConnection xmppConnection = xmppManager.getConnection();
				EnshrineInfoDeletePacket packet = new EnshrineInfoDeletePacket();
				EnshrineInfo enshrineInfo = new EnshrineInfo();
				enshrineInfo.setModule(module);
				enshrineInfo.setModuleid(moduleid);
				enshrineInfo.setActive(active);
				packet.setType(IQ.IqType.SET);
				packet.addItem(enshrineInfo);

				IQ iq = null;
				try {
					collector = xmppConnection.createPacketCollector(new PacketIDFilter(packet
							.getPacketID()));
					xmppConnection.sendPacket(packet);
					iq = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				// Success needs a non-error reply carrying at least one item. Only then are the
				// database row, the id and name lists and the collection flag updated.
				if (iq != null && iq.getType() != IQ.IqType.ERROR) {
					EnshrineInfoDeletePacket userPacket = (EnshrineInfoDeletePacket) iq;
					if (userPacket.getItemCount() > 0) {
						MyArticleInfoImpl userArticle = new MyArticleInfoImpl();
						userArticle.setCollection(active);
						userArticle.setArticleid(moduleid);
						MyArticleProviderImpl userArticleProvider = (MyArticleProviderImpl) DBHelper
								.getInstance().getProvider(IMyArticleProvider.class);
						userArticleProvider.collectionStateArticle(userArticle, userId);
						changeArticleCollection(article, active ,userId);
						article.setCollection(active);
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			// Tip wording follows active. The callback, which adjusts the tapped view, runs only
			// on success.
			if (result) {
				if (active) {
					DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_success, "收藏成功");
				} else {
					DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_success, "取消收藏成功");
				}
				if (onEnshrineSuccess != null) {
					onEnshrineSuccess.onEnshrineSuccess(article);
				}
			} else {
				DialogUtils.showTips(((Activity) context).getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "收藏失败");
			}
			super.onPostExecute(result);
		}
	}

	public interface OnEnshrineSuccess {
		public void onEnshrineSuccess(MyArticleInfoImpl article);
	}

	/**
	 * Shows at most three attachment tiles. The grid is hidden first, so rows without attachments
	 * stay hidden after recycling.
	 */
	private void loadAttachment(final ArticleHolder myArticleHolder, final MyArticleInfoImpl article,
			final int position) {
		myArticleHolder.attListView.setVisibility(View.GONE);
		final ArrayList<AttachmentInfoImpl> attachmentPicList = article.getAttachList();
		if (attachmentPicList == null || attachmentPicList.size() < 1) {
			return;

		}
		List<Attachment> atts = new ArrayList<Attachment>();
		int i = 0;
		for (AttachmentInfoImpl attInfo : attachmentPicList) {
			if (i>=3) {
				break;
			}
			Attachment att = Attachment.getInstance();
			att.id = attInfo.getAttId();
			// The attachment size feeds both the time length and the file length.
			att.timeLength = attInfo.getSize();
			att.fileLength = attInfo.getSize();
			att.fileext = attInfo.getFileExt();
			att.fileid = attInfo.getFileId();
			att.fileType = att.parseFileType(attInfo.getFileExt());
			// Local path is the record directory plus file id plus extension, so the same file
			// always maps to the same path.
			att.localPath = AttLocalPath.localRecordPath + att.fileid + att.fileext;
			att.fileName = attInfo.getName();
			atts.add(att);
			i++;
		}

		myArticleHolder.attListView.setVisibility(View.VISIBLE);
		myArticleHolder.attListView.setColums(3);
		// More than three attachments switches to four columns and appends a "more" tile; 5
		// attachments show 3 tiles plus that tile, while 2 show 2 tiles in three columns.
		if(attachmentPicList.size() > 3){
			// 超过三个附件时追加“更多”提示项
			myArticleHolder.attListView.setColums(4);
			Attachment att = Attachment.getInstance();
			att.fileType = AttState.TYPE_IMG;
			att.moreTipPicResid = R.drawable.pengyouquan_gengduo;
			att.state = AttState.STATE_DOWNLOAD_OVER;
			att.showMoreTipPic = true;
			atts.add(att);
		}

		// A new display helper is built on each bind. Tapping any image opens the article detail
		// with the row position.
		UIAttDisplayNewView displayView = new UIAttDisplayNewView(mContext, myArticleHolder.attListView);
		displayView.setOnImageItemClickedListener(new OnImageItemClickedListener() {

			@Override
			public void onImageItemClicked() {
				// 跳转到文章详情页面
				Intent intent = new Intent(mContext, MySpaceAriticleDetailActivity.class);
				intent.putExtra("articleDetail", article);
				intent.putExtra("userid", userId);
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});
		displayView.setFileNameVisible(true);
		displayView.setShowAtts(atts);
	}

	/**
	 * Must be called before any share tap, because the share dialog uses this fragment's manager.
	 */
	public void setFragment(MySpaceFragment fragment) {
		this.fragment = fragment;
	}

}
