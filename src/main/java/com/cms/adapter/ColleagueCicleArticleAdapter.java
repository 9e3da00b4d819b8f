/*
 * Backs a scrolling list of colleague-circle articles, where each row is either a loading-state
 * placeholder (itemType 1) or a full article card. getView inflates the row layout only when no
 * recycled view is given, caches its child views in an ArticleHolder stored as the view tag, and
 * then rebinds every part of the row. Button taps either open detail, forward or profile
 * activities, or start AsyncTasks that send XMPP IQ packets for praise and collection. When a
 * reply succeeds, the task updates the local database and the in-memory article, then adjusts the
 * tapped row's counter text and icon. Share taps need setFragment and setShareCompliteListener to
 * have been called first.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.MainActivity;
import com.cms.activity.PersonalDetailActivity;
import com.cms.activity.R;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleAriticleDetailActivity;
import com.cms.activity.activity_colleaguecircle.ColleagueCircleForwardAriticleActivity;
import com.cms.activity.community_versign.CmtPersonalDetailActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.activity.fragment.ColleagueCircleFragment;
import com.cms.activity.jinpu.QiYeXinXiPersonalDetailActivity;
import com.cms.activity.jinpu.XueYuanPersonalDetailActivity;
import com.cms.attachment.AttLocalPath;
import com.cms.attachment.AttState;
import com.cms.attachment.Attachment;
import com.cms.attachment.PostUrls;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.JumpImageView;
import com.cms.base.widget.UIAttDisplayNewView;
import com.cms.base.widget.UIGroupViews;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.dialogfragment.DialogShare;
import com.cms.base.widget.multiactiontextview.InputObject;
import com.cms.base.widget.multiactiontextview.MultiActionTextView;
import com.cms.base.widget.multiactiontextview.MultiActionTextviewClickListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.MatchUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.db.provider.ColleagueCircleArticleProviderImpl;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ArticlePraisePacket;
import com.cms.xmpp.packet.EnshrineInfoDeletePacket;
import com.cms.xmpp.packet.model.ArticlePraiseInfo;
import com.cms.xmpp.packet.model.EnshrineInfo;
import com.cms.xmpp.packet.model.InnerShareInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**同事圈文章列表适配器
 */
public class ColleagueCicleArticleAdapter extends BaseAdapter {

	private final int PIC_HEADWIDTH = 45;

	/**
	 * Upper bound on attachment tiles built per row in loadAttachment, and the divisor used when
	 * initArticleHolder derives the tile height.
	 */
	private final int ATTACHMENT_SIZE = 3;
	/**
	 * Backing list for every adapter method. The constructor creates it, and the add, reset and
	 * clear methods also guard against null before touching it.
	 */
	private ArrayList<ColleagueCircleArticleInfoImpl> mList;
	private Activity mContext;
	/**
	 * Title and content text pass through its replace method before being set on the text views.
	 */
	private TextForTextToImage textForTextToImage;
	/**
	 * Called from the share dialog's completion callback. It must be set before any share tap.
	 */
	ShareCompliteListener listener;
	PullToRefreshListView listArticle;
	
	/**
	 * Supplies the FragmentManager that the share dialog is shown with. It must be set before any
	 * share tap.
	 */
	private ColleagueCircleFragment fragment;
	
	/**
	 * Built in the constructor with the default background for empty or failed URIs, memory and
	 * disk caching, and EXIF handling.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * Run when the text of a loading-state row is tapped. It may be null, in which case the tap
	 * does nothing.
	 */
	private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
	
	public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
		return loadingBtnClickListener;
	}

	public void setLoadingBtnClickListener(
			RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
		this.loadingBtnClickListener = loadingBtnClickListener;
	}

	/**
	 * Operation tag that parseWebUrl stores on each URL span and that
	 * MyMultiActionClickListener.onTextClick switches on.
	 */
	private final int WEB_CLICKED = 2;	
	/**
	 * A single listener instance is shared by every URL span in every row.
	 */
	private MyMultiActionClickListener myMultiActionClickListener = new MyMultiActionClickListener();

	/**
	 * Appends a page of articles and redraws the list. The argument must not be null, because
	 * addAll is called on it directly.
	 */
	public void addList(ArrayList<ColleagueCircleArticleInfoImpl> list){
		if(mList == null)
			mList = new ArrayList<ColleagueCircleArticleInfoImpl>();
		mList.addAll(list);
		notifyDataSetChanged();
	}
	
	public ArrayList<ColleagueCircleArticleInfoImpl> getList(){
		return mList;
	}

	/**
	 * Replaces the contents in place rather than swapping the list object. A null or empty
	 * argument leaves the adapter empty instead of failing.
	 */
	public void resetData(ArrayList<ColleagueCircleArticleInfoImpl> objectList){
		if(mList == null)
			mList = new ArrayList<ColleagueCircleArticleInfoImpl>();
		mList.clear();
		if(objectList != null&& objectList.size() > 0){
			mList.addAll(objectList);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Only notifies the list when a backing list exists.
	 */
	public void clear(){
		if(mList != null){
			mList.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Captures per-adapter values once: the HTTP image fetcher, the default drawables and the
	 * logged-in user id, which is later compared with article authors and written to the database.
	 * PICWIDTH is one third of the first value from Util.getWindowSize, so 1080 gives 360.
	 */
	public ColleagueCicleArticleAdapter(Activity context) {
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		defaultImageDrawable = context.getResources().getDrawable(R.drawable.common_defalt_bg);
		defaultVideoDrawable = context.getResources().getDrawable(R.drawable.default_video);
		mContext = context;
		PICWIDTH = Util.getWindowSize(context)[0]/3;
		loginUserId = XmppManager.getInstance().getUserId();
		textForTextToImage=new TextForTextToImage(context);
		PostUrls.init(mContext);
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.common_defalt_bg)
				.showImageOnFail(R.drawable.common_defalt_bg).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		imageLoader = ImageLoader.getInstance();
		mList = new ArrayList<ColleagueCircleArticleInfoImpl>();
		transRight = Util.dp2Pixel(context,context.getResources().getDimension(R.dimen.space_8));
	}
	/**
	 * Returns 0 for a null list, so the ListView shows no rows.
	 */
	@Override
	public int getCount()
	{
		return mList==null? 0 : mList.size();
	}
	/**
	 * Returns null for an empty list. Otherwise position must be in range.
	 */
	@Override
	public ColleagueCircleArticleInfoImpl getItem(int position) {
		return mList==null || mList.size()==0 ? null : mList.get(position);
	}

	/**
	 * Ids are offset from positions by one, so position 0 reports id -1.
	 */
	@Override
	public long getItemId(int position) {
		return position - 1;
	}
	/**
	 * Returning false makes the ListView ask isEnabled for each row.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	/**
	 * Loading-state rows are reported as disabled so the list does not treat them as selectable.
	 * Every other row is enabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		ColleagueCircleArticleInfoImpl info = mList.get(position);
		// itemType 1 是加载状态项
		if(info.itemType == 1)
			return false;
		else
			return true;
	}

	/**
	 * Row recycling: the holder is created only for freshly inflated views. Every bind must
	 * therefore reset each view it touches, because a recycled row still shows the previous
	 * article's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ColleagueCircleArticleInfoImpl object = mList.get(position);
		ArticleHolder articleHolder = null;

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listview_colleaguecircle_article_item, null);
			initArticleHolder(convertView);
		}
		articleHolder = (ArticleHolder) convertView.getTag();
		initArticleHolderView(articleHolder, object,position);
		return convertView;
	}

	/**
	 * Binds one row. For a loading-state row, loadingState 1 hides the loading block entirely. A
	 * value of -1 shows only the text, with no progress bar. Any other value shows both the
	 * progress bar and the text. The method then returns early, so no article fields are read for
	 * such rows.
	 */
	private void initArticleHolderView(ArticleHolder articleHolder, final ColleagueCircleArticleInfoImpl article,final int position) {
		if(article.itemType == 1){
			articleHolder.bottom_bar_ll.setVisibility(View.GONE);
			articleHolder.content_container.setVisibility(View.GONE);
			articleHolder.content2_container.setVisibility(View.GONE);
			articleHolder.loading_container.setVisibility(View.VISIBLE);
			if(article.loadingState == 1){
				articleHolder.loading_container.setVisibility(View.GONE);
			}else if( article.loadingState == -1 ){
				articleHolder.loading_progressbar.setVisibility(View.GONE);
				articleHolder.loading_text.setVisibility(View.VISIBLE);
				articleHolder.loading_text.setText(article.loadingText);
			}else{
				articleHolder.loading_progressbar.setVisibility(View.VISIBLE);
				articleHolder.loading_text.setVisibility(View.VISIBLE);
				articleHolder.loading_text.setText(article.loadingText);
			}
			return;
		}
		// A recycled row may have had these sections hidden by a loading-state bind, so they are
		// made visible again here.
		articleHolder.bottom_bar_ll.setVisibility(View.VISIBLE);
		articleHolder.content_container.setVisibility(View.VISIBLE);
		articleHolder.content2_container.setVisibility(View.VISIBLE);

		articleHolder.loading_container.setVisibility(View.GONE);
		articleHolder.deleteLayout.setVisibility(View.GONE);
		
		// Chooses the avatar placeholder from sex: 2 gives the female default, 1 the male default,
		// and anything else the neutral one. The shared field is overwritten on every bind.
		if(article.getSex() == 2)
			defaultHeadDrawable = mContext.getResources().getDrawable(R.drawable.sex_woman_default);
		else if(article.getSex() == 1)
			defaultHeadDrawable = mContext.getResources().getDrawable(R.drawable.sex_man_default);
		else
			defaultHeadDrawable = mContext.getResources().getDrawable(R.drawable.sex_null);
		
		articleHolder.userHead.setUserId(article.getUserid());
		// Sets a placeholder first so a recycled row does not show the previous user's avatar
		// while the fetch runs.
		articleHolder.userHead.setImageResource(R.drawable.sex_man_default);
		// Requests a 45 by 45 image whose path is the avatar value with ".90.png" appended, so an
		// avatar of "/u/12" is fetched as "/u/12.90.png" relative to HTTP_BASE.
		ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(45, 45, article.getAvator()+".90.png", 
				ImageFetcherFectory.HTTP_BASE, false);
		imageFetcher.loadImage(data, articleHolder.userHead, defaultHeadDrawable );
		articleHolder.tvUserName.setText(article.getUserName());
		// Articles with negative ids show a fixed demo label in place of the author's name.
		if(article.getArticleid() < 0){
			articleHolder.tvUserName.setText("【演示信息】");
		}
		// Shows the client icon on the left of the name.
		articleHolder.tvUserName.setCompoundDrawables(Util.getClientIcon(mContext, article.getClient()), null, null, null);
		articleHolder.dutyName_tv.setText("("+article.getDutyName()+")");
		// Tapping the name opens the author's profile. The logged-in user's own name instead
		// broadcasts "mos.action.goto.personal" and then starts MainActivity with that same
		// intent.
		articleHolder.tvUserName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainType mainType = MainType.getObj();
				final int userId = article.getUserid();
				Context context = mContext;
				Intent intent = new Intent();
				int myId = XmppManager.getInstance().getUserId();
				if (myId == userId) {
					intent.setAction("mos.action.goto.personal");
					context.sendBroadcast(intent);
					intent.setClass(context, MainActivity.class);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.in_from_right, 
							R.anim.out_of_left_half);
				}else{
					// MainType flags are tested in order and the first match picks the profile
					// screen. If none matches, the generic PersonalDetailActivity is used. The
					// user id travels in the MOS_PERSONAL_DETAIL_USER_ID extra.
					if (mainType.isCommunity()) {
						intent.setClass(context, CmtPersonalDetailActivity.class);
					} else if(mainType.isCorporateClub() || mainType.isCorporateClubYiSuo()){
						intent.setClass(context, CorpPersonalDetailActivity.class);
					}else if(mainType.isJinpu_xueYuan()){
						intent.setClass(context, XueYuanPersonalDetailActivity.class);
					}else if(mainType.isJinpu_qiyexinxiku()){
						intent.setClass(context, QiYeXinXiPersonalDetailActivity.class);
					}else {
						intent.setClass(context,
								PersonalDetailActivity.class);
					}
					intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", userId);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.in_from_right, 
							R.anim.out_of_left_half);
				}
				
			}
		}) ;
		
		// searchTitle takes precedence over the title. The empty-string fallback clears text left
		// over from a recycled row.
		if (article.searchTitle != null) {
			articleHolder.tvArticleTitle.setText(textForTextToImage.replace(article.searchTitle));
		}else if (article.getTitle() != null) {
			articleHolder.tvArticleTitle.setText(textForTextToImage.replace(article.getTitle()));
		}else {
			articleHolder.tvArticleTitle.setText("");
		}
		
		articleHolder.tvArticleTime.setText(article.getCreatedate());
		articleHolder.tvArticleContent.setVisibility(View.VISIBLE);
		// getContents only decides whether the content view is shown and which display path is
		// taken. For ordinary articles the text actually shown comes from searchContent.
		if(article.getContents() != null){
			// Shared items are marked by "@@.@@Share" and split on "||". When the text is at least
			// as long as the fixed prefix, everything after that prefix replaces shareFields[2]. So
			// "@@.@@Share||来自网络的分享||Hello|@|link" yields "Hello|@|link".
			if(article.getContents().indexOf("@@.@@Share") != -1 ){
				String content = "";
				String[] shareFields = article.getContents().split("\\|\\|");
				// With fewer than three "||" fields, content stays empty, and the share row shows
				// blank text.
				if(shareFields.length > 2){
					content = shareFields[2];
					if (article.getContents().length() >= "@@.@@Share||来自网络的分享||".length()) {
						content = article.getContents().substring("@@.@@Share||来自网络的分享||".length(), article.getContents().length());
					} 
				}
				// When the content contains "|@|", only the part before the first "|@|" is shown.
				// The text is cut to 130 characters plus "...".
				if(content != null && content.indexOf("|@|") != -1){
					String[] parts = content.split("\\|@\\|");
					if(parts != null && parts.length > 0){
						content = parts[0];
					}
				}
				if(content != null && content.length() > 130)
				{
					content = content.substring(0, 130);
					content+= "...";
				}
				articleHolder.tvArticleContent.setText( content);
				
			}else{
				// Ordinary article path: a null searchContent shows as empty. Text longer than 130
				// characters is cut to its first 130 and "..." is appended after replace, so 200
				// characters display as 130 plus "...". Clickable URL spans are then added over
				// the final text.
				CharSequence content =article.searchContent == null ? "" : article.searchContent;
				boolean f = false;
				if(article.searchContent != null && article.searchContent.length() > 130){
					f = true;
					content = content.subSequence(0, 130);
				}
				SpannableStringBuilder builder = new SpannableStringBuilder(f ? textForTextToImage.replace(content)+"..."
						: textForTextToImage.replace(content));
				parseWebUrl(builder);
				MultiActionTextView.setSpannableText(articleHolder.tvArticleContent, builder);
			}
			
			// Opens the same detail screen as a tap on the card body, passing the article and its
			// list position.
			articleHolder.tvArticleContent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ColleagueCircleAriticleDetailActivity.class);
					intent.putExtra("articleDetail", article);
					intent.putExtra("selectedPosition", position);
					mContext.startActivity(intent);
				}
			});
		}else{
			
			articleHolder.tvArticleContent.setVisibility(View.GONE);
		}
		 // Attachments are bound before the counters and action handlers below.
		 loadAttachment(articleHolder, article,position);
		if (article.isPraised()) {
			articleHolder.ivPraise.setImageResource(R.drawable.praise_press);
		}else {
			articleHolder.ivPraise.setImageResource(R.drawable.praise_selector);
		}
		articleHolder.ivForward.setImageResource(R.drawable.forward_normal);
		// This choice is later reset at the second forward-icon block, so the icon finally shown
		// depends only on whether the article belongs to the logged-in user.
		if (article.isTrans() || article.getTranscount()>0) {
			articleHolder.ivForward.setImageResource(R.drawable.forward_press);
		}
		if (article.isCollection()) {
			articleHolder.ivCollection.setImageResource(R.drawable.collection_press);
		}else {
			articleHolder.ivCollection.setImageResource(R.drawable.collect_selector);
		}
		if(article.getCommentcount() != 0){
			articleHolder.ivComment.setImageResource(R.drawable.comment_press);
		}else{
			articleHolder.ivComment.setImageResource(R.drawable.comment_selector);
		}
		// Counts are shown as bare numbers. PraiseArticleTask and AddEnshrineInfoTask parse these
		// texts back to integers to adjust them by one, so they must stay purely numeric.
		articleHolder.tvPraise.setText(""+article.getPraisecount());
		articleHolder.tvForward.setText(""+article.getTranscount());
		articleHolder.tvCollection.setText(""+article.getCollectcount());
		articleHolder.tvComment.setText(""+article.getCommentcount());

		articleHolder.main_container.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(mContext, ColleagueCircleAriticleDetailActivity.class);
					intent.putExtra("articleDetail", article);
					intent.putExtra("selectedPosition", position);
					mContext.startActivity(intent);
			}
		});
		
		// Sends the opposite of the current praised state. The layout itself is passed so the task
		// can reach its icon (child 0) and count text (child 1) when the reply arrives.
		articleHolder.parsiseLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new PraiseArticleTask(v, !article.isPraised()).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, article);
			}
		});
		
		// Adds the article to the collection when it is not yet collected, and removes it
		// otherwise. The layout is passed for the same child-index lookup as praise.
		articleHolder.collectionLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AddEnshrineInfoTask addEnshrineInfoTask = null;
				if (!article.isCollection()) {
					addEnshrineInfoTask = new AddEnshrineInfoTask(view, article, mContext, true, null);
				}else {
					addEnshrineInfoTask = new AddEnshrineInfoTask(view, article, mContext, false, null);
				}
				// 7 为同事圈模块
				addEnshrineInfoTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, 
						new Integer[]{7, article.getArticleid()});
				
			}
		});
		
		// Same detail screen, with the extra "comment" set to true.
		articleHolder.commentLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ColleagueCircleAriticleDetailActivity.class);
				intent.putExtra("articleDetail", article);
				intent.putExtra("comment", true);
				intent.putExtra("selectedPosition", position);
				mContext.startActivity(intent);
			}
		});
		// Resets the icon chosen above. The pressed look now marks only the logged-in user's own
		// articles, matching the forward-click rule below.
		articleHolder.ivForward.setImageResource(R.drawable.forward_normal);
		if (loginUserId == article.getUserid()) {
			articleHolder.ivForward.setImageResource(R.drawable.forward_press);
		}
		// Forwarding one's own article is refused with a toast. Any other article opens the
		// forward screen with the article attached.
		articleHolder.forwardLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (loginUserId == article.getUserid()) {
					Toast.makeText(mContext, "不能分享自己的文章", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(mContext, ColleagueCircleForwardAriticleActivity.class);
					intent.putExtra("articleForward", article);
					mContext.startActivity(intent);
				}
			}
		});
		articleHolder.shareLayout.setVisibility(View.VISIBLE);
		// Re-reads the article from mList at the bound position when tapped, builds the in-app
		// share info from its author, module and id, and shows the dialog through the fragment. On
		// completion, the share listener is called and the list is redrawn.
		articleHolder.shareLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ColleagueCircleArticleInfoImpl article = mList.get(position);
				final InnerShareInfo innerShareInfo = new InnerShareInfo();
				innerShareInfo.userid = article.getUserid();
				innerShareInfo.setSource(DialogShare.MODULEID_COLLEAGUECIRCLE);
				innerShareInfo.setSourceId(article.getArticleid());
				DialogShare dialogShare = DialogShare.getInstance("share_colleaguecircle", innerShareInfo,
						new DialogShare.ShareCompliteListener() {
							
							@Override
							public void CompliteListener(boolean result) {
								listener.shareComplite();
								notifyDataSetChanged();
							}
						});
				dialogShare.show(fragment.getFragmentManager(), "innershare");
				
			}
		});
			
		// An article counts as forwarded when the forwarding user's name is non-empty and is not
		// "系统". It then shows "转自" plus that name, and shows searchTransTitle only when the
		// experience text is non-empty.
		if(article != null && article.getUserTransName() != null && !article.getUserTransName().equals("") && !article.getUserTransName().equals("系统")){
				articleHolder.tvArticleForward.setVisibility(View.VISIBLE);
				articleHolder.tvArticleForward.setText("转自" + article.getUserTransName());
				
				if(article.getExperience() == null || "".equals(article.getExperience())){
					articleHolder.tvArticleTrans.setVisibility(View.GONE);
					
				}else{
					articleHolder.tvArticleTrans.setVisibility(View.VISIBLE);
					articleHolder.tvArticleTrans.setText(article.searchTransTitle);
				}
				articleHolder.lltrans.setBackgroundColor(articleHolder.lltrans.getResources().getColor(R.color.reply_item_bg));
			}else{
				// Non-forwarded rows hide both forward texts, zero the block's margins and use a
				// white background. A non-empty searchTransTitle still shows, with the reply-style
				// background.
				articleHolder.tvArticleForward.setVisibility(View.GONE);
				articleHolder.tvArticleTrans.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) articleHolder.lltrans.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				articleHolder.lltrans.setLayoutParams(params);
				articleHolder.lltrans.setBackgroundColor(articleHolder.lltrans.getResources().getColor(R.color.white));
				if (!TextUtils.isEmpty(article.searchTransTitle)) {
					articleHolder.tvArticleTrans.setVisibility(View.VISIBLE);
					articleHolder.tvArticleTrans.setText(article.searchTransTitle);
					articleHolder.lltrans.setBackgroundColor(articleHolder.lltrans.getResources().getColor(R.color.reply_item_bg));
				}
			}
		
	}

	/**
	 * Looks up each row view once per inflated layout and stores the holder as the view tag, which
	 * getView reads back. The bottom time view is hidden here permanently, so binds never touch
	 * it.
	 */
	private void initArticleHolder(View view) {
		ArticleHolder articleHolder = new ArticleHolder();
		articleHolder.tvArticleTitle = (TextView) view.findViewById(R.id.tvArticleTitle);
		articleHolder.tvArticleTime = (TextView) view.findViewById(R.id.tvArticleTime);
		articleHolder.tvArticleContent = (TextView) view.findViewById(R.id.tvArticleContent);
		articleHolder.attListView = (UIGroupViews) view.findViewById(R.id.attListView);
		

		articleHolder.ivPraise = (ImageView) view.findViewById(R.id.ivPraise);
		articleHolder.tvPraise = (TextView) view.findViewById(R.id.tvPraise);
		articleHolder.parsiseLayout= (LinearLayout) view.findViewById(R.id.parsiseLayout);

		articleHolder.ivForward = (ImageView) view.findViewById(R.id.ivForward);
		articleHolder.tvForward = (TextView) view.findViewById(R.id.tvForward);
		articleHolder.forwardLayout= (LinearLayout) view.findViewById(R.id.forwardLayout);

		articleHolder.ivCollection = (ImageView) view.findViewById(R.id.ivCollection);
		articleHolder.tvCollection = (TextView) view.findViewById(R.id.tvCollection);
		articleHolder.collectionLayout= (LinearLayout) view.findViewById(R.id.collectionLayout);

		articleHolder.ivComment = (ImageView) view.findViewById(R.id.ivComment);
		articleHolder.tvComment = (TextView) view.findViewById(R.id.tvComment);
		articleHolder.commentLayout= (LinearLayout) view.findViewById(R.id.commentLayout);

		articleHolder.imageLayout = (LinearLayout) view.findViewById(R.id.imageLayout);
		articleHolder.userHead = (JumpImageView)view.findViewById(R.id.userHead);
		articleHolder.tvUserName = (TextView)view.findViewById(R.id.tvUserName);
		articleHolder.deleteLayout = (LinearLayout)view.findViewById(R.id.deleteLayout);
		articleHolder.tvArticleForward= (TextView)view.findViewById(R.id.tvArticleForward);
		articleHolder.shareLayout =(LinearLayout)view.findViewById(R.id.shareLayout);
		view.findViewById(R.id.tvArticleTimeBottom).setVisibility(View.GONE);
		
		articleHolder.dutyName_tv = (TextView) view.findViewById(R.id.dutyName_tv);

		articleHolder.tvArticleTrans = (TextView) view.findViewById(R.id.tvArticleTrans);
		articleHolder.lltrans = (LinearLayout) view.findViewById(R.id.lltrans);

		articleHolder.bottom_bar_ll = (ViewGroup)view.findViewById(R.id.bottom_bar_ll);
		articleHolder.main_container = (ViewGroup)view.findViewById(R.id.main_container);
		articleHolder.content_container = (ViewGroup)view.findViewById(R.id.content_container);
		articleHolder.content2_container = (ViewGroup)view.findViewById(R.id.content2_container);
		articleHolder.loading_container = (ViewGroup)view.findViewById(R.id.loading_container);
		articleHolder.loading_progressbar = (ProgressBar)view.findViewById(R.id.loading_progressbar);
		articleHolder.loading_text = (TextView)view.findViewById(R.id.loading_text);
		// Tapping the loading text is forwarded to loadingBtnClickListener, which lets a failed
		// load be retried from the row.
		articleHolder.loading_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(loadingBtnClickListener!=null){
					loadingBtnClickListener.onLoadingBtnClick();
				}
			}
		});
		
		// Computed once for the adapter, on the first inflated row: (PICWIDTH × 3 − 84dp in
		// pixels) / 3. With PICWIDTH 360 and 84dp converting to 252 px, this gives (1080 − 252) /
		// 3 = 276.
		if(height == 0){
			int totalSpace = Util.dp2Pixel(mContext, 84.0F);
			height = (PICWIDTH*ATTACHMENT_SIZE - totalSpace)/ATTACHMENT_SIZE;
		}
		
		view.setTag(articleHolder);
	}

	/**
	 * View cache for one row, kept as the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	class ArticleHolder {
		public TextView tvArticleTitle;
		public TextView tvArticleTime;
		public TextView tvArticleContent;
		public TextView tvArticleForward;
		public TextView tvArticleTrans;
		public UIGroupViews attListView;

		public ImageView ivPraise;
		public TextView tvPraise;
		public LinearLayout parsiseLayout;
		public ImageView ivCollection;
		public TextView tvCollection;
		public LinearLayout collectionLayout;
		public ImageView ivForward;
		public TextView tvForward;
		public LinearLayout forwardLayout;
		public ImageView ivComment;
		public TextView tvComment;
		public LinearLayout commentLayout;

		public LinearLayout imageLayout;
		public LinearLayout deleteLayout;
		public JumpImageView userHead;
		public TextView tvUserName;
		public TextView dutyName_tv;
		public LinearLayout lltrans;
		public LinearLayout shareLayout;

		ViewGroup main_container;
		ViewGroup content_container;
		ViewGroup content2_container;
		ViewGroup bottom_bar_ll;
		ViewGroup loading_container;
		ProgressBar loading_progressbar;
		TextView loading_text;
	}

	public void setShareCompliteListener(ShareCompliteListener compliteListener){
		this.listener = compliteListener;
	}
	/**
	 * Callback run after the share dialog reports completion, whatever its result.
	 */
	public interface ShareCompliteListener{
		public void shareComplite();
	}
	
	/**
	 * Scans the text with MatchUtil.WEB_URL. Each match becomes an InputObject carrying its start
	 * and end, the builder, the shared click listener, the WEB_CLICKED tag and the matched text,
	 * and is styled as a link. Exceptions are printed and swallowed, so spans already added remain
	 * while the rest stay plain.
	 */
	private void parseWebUrl(SpannableStringBuilder builder) {

		try {
			InputObject nameClick = null;
			Matcher m = MatchUtil.WEB_URL.matcher(builder.toString());

			while (m.find()) {
				nameClick = new InputObject();
				nameClick.setStartSpan(m.start());
				nameClick.setEndSpan(m.end());
				nameClick.setStringBuilder(builder);
				nameClick.setMultiActionTextviewClickListener(myMultiActionClickListener);
				nameClick.setOperationType(WEB_CLICKED);
				nameClick.setInputObject(m.group());
				MultiActionTextView.addActionOnTextViewWithLink(nameClick, Color.parseColor("#33b5e5"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class MyMultiActionClickListener implements MultiActionTextviewClickListener {
		@Override
		public void onTextClick(InputObject inputObject) {
			int operation = inputObject.getOperationType();
			switch (operation) {
			case WEB_CLICKED:
				try {
					String url = (String) inputObject.getInputObject();
					if (!url.startsWith("http")) {
						if (url.startsWith("www")) {
							url = "http://" + url;
						} else {
							url = "http://www." + url;
						}
					}
					Uri uri = Uri.parse(url);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Keeps collectusers and collectusernames as comma-separated lists in step with the count.
	 * Ids are removed as exact tokens. Names are removed by trying ",name" first, then "name,",
	 * and if neither matches but the name occurs anywhere, that list is cleared. Example:
	 * removing 15 from "3,15,7" gives "3,7".
	 */
	private void changeArticleCollection(ColleagueCircleArticleInfoImpl article, boolean isCollection, int userId){
		// The username is read from the local user provider so the name list can be kept in step
		// with the id list.
		UserProviderImpl userImpl = (UserProviderImpl)DBHelper.getInstance().getProvider(IUserProvider.class);
		String username = userImpl.getUserNameById(userId);
		if (isCollection) {
			article.setCollectcount(article.getCollectcount() + 1);
			article.setCollectusers(article.getCollectusers() + "," + userId);
			if (!Util.isNullOrEmpty(article.collectusernames)) {
				article.collectusernames += "," + username;
			}else {
				article.collectusernames = username;
			}
		}else {
			String userIds=article.getCollectusers();
			article.setCollectcount(article.getCollectcount() - 1);
			//减去收藏用户id
			ArrayList<String> idList = new ArrayList<String>(Arrays.asList(userIds.split(",")));
			idList.remove("" + userId);
			StringBuilder idBuilder = new StringBuilder();
			for (String id : idList) {
				if (idBuilder.length() > 0) {
					idBuilder.append(",");
				}
				idBuilder.append(id);
			}
			userIds = idBuilder.toString();
			article.setCollectusers(userIds);
			//减去收藏用户名称
			String usernames = article.collectusernames;
			if (TextUtils.isEmpty(usernames)) {
				usernames = "";
			}
			if(usernames.contains("," + username)){
				usernames = usernames.replace("," + username, "");
			}else if(usernames.contains(username + ",")){
				usernames = usernames.replace(username + ",", "");
			}else if(usernames.contains("" + username)){
				usernames = "";
			}
			article.collectusernames = usernames;
		}
	}

	/**
	 * Adds or removes the user from the praise count, the comma-separated id list and the name
	 * list. On removal, one exact token is dropped, each remaining token is appended with a
	 * trailing comma, and the last character is then cut. For example, removing 15 from "3,15,7"
	 * gives "3,7,", which becomes "3,7". An emptied list becomes null.
	 */
	private void changeArticlePraise(ColleagueCircleArticleInfoImpl article, boolean isPraised, int userId){
		UserProviderImpl userImpl = (UserProviderImpl)DBHelper.getInstance().getProvider(IUserProvider.class);
		String username = userImpl.getUserNameById(userId);
		if (isPraised) {
			article.setPraisecount(article.getPraisecount() + 1);
			article.setPraiseusers(Util.isNullOrEmpty(article.getPraiseusers()) ? "" + userId
					: article.getPraiseusers() + "," + userId);
			if (!Util.isNullOrEmpty(article.praiseusernames)) {
				article.praiseusernames += "," + username;
			}else {
				article.praiseusernames = username;
			}
		}else {
			article.setPraisecount(article.getPraisecount()-1);
			List<String> tempList = Arrays.asList(article.getPraiseusers().split(","));
			ArrayList<String> list = new ArrayList<String>(tempList);
			list.remove(""+userId);
			StringBuilder builder = new StringBuilder();
			for (String string : list) {
				builder.append(string);
				builder.append(",");
			}
			if (builder.length() > 1) {
				article.setPraiseusers(builder.substring(0, builder.length()-1));
			}else {
				article.setPraiseusers(null);
			}
			
			// Removal expects praiseusernames to be non-null, because it is split directly.
			List<String> utempList = Arrays.asList(article.praiseusernames.split(","));
			ArrayList<String> ulist = new ArrayList<String>(utempList);
			ulist.remove(username);
			StringBuilder ubuilder = new StringBuilder();
			for (String string : ulist) {
				ubuilder.append(string);
				ubuilder.append(",");
			}
			if (ubuilder.length()>1) {
				article.praiseusernames = ubuilder.substring(0, ubuilder.length()-1);
			}else {
				article.praiseusernames = null;
			}
		}
	}
	
	/**
	 * Loads avatars in initArticleHolderView.
	 */
	private ImageFetcher imageFetcher;
	/**
	 * Reassigned on every bind according to the author's sex.
	 */
	private Drawable defaultHeadDrawable ;
	private Drawable defaultImageDrawable ;
	private Drawable defaultVideoDrawable ;
	
	/**
	 * One third of the window measure, set in the constructor and used for the tile height.
	 */
	private int PICWIDTH;
	/**
	 * Read once in the constructor. It is compared with article authors and passed to the database
	 * providers.
	 */
	private int loginUserId;
	/**
	 * Zero until the first row is inflated. initArticleHolder then fills it once.
	 */
	private int height;
	private int transRight;
	/**
	 * Toggles an article's collection state over XMPP. The progress dialog is shown on the UI
	 * thread before the request. The background step sends the packet and, on success, updates the
	 * database and the in-memory article. The UI step then adjusts the tapped layout's icon and
	 * count, and calls the optional success callback.
	 */
	public class AddEnshrineInfoTask extends AsyncTask<Integer, Void, Boolean> {

		private PacketCollector collector;
		private CProgressDialog dialog;
		private LinearLayout view;
		private String errormsg;
		private Context context;
		private ColleagueCircleArticleInfoImpl article;
		private boolean active;
		private OnEnshrineSuccess onEnshrineSuccess;
		
		/**
		 * The view must be a LinearLayout whose child 0 is the icon and child 1 is the count text.
		 * active true means collect, false means remove.
		 */
		public AddEnshrineInfoTask(View v, ColleagueCircleArticleInfoImpl article, Context context, boolean active, OnEnshrineSuccess onEnshrineSuccess) {
			this.onEnshrineSuccess = onEnshrineSuccess;
			this.context = context;
			this.article = article;
			this.active = active;
			this.view = (LinearLayout)v;
		}
		
		@Override
		protected void onPreExecute() {
			// The collector is still null at this point, because it is only created in the
			// background step.
			dialog = new CProgressDialog(mContext, collector);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean bl = false;
			if (params == null || params.length == 0) {
				return bl;
			}
			bl = addEnshrineInfo(params[0], params[1]);
			return bl;
		}
		
		/**
		 * Requires a connected, authenticated session, or returns false without sending. It waits
		 * for the reply with the same packet id up to Smack's reply timeout, and always cancels
		 * the collector in finally.
		 */
		private boolean addEnshrineInfo(int module, int moduleid) {
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				IQ response = null;
				EnshrineInfoDeletePacket packet = new EnshrineInfoDeletePacket();
				EnshrineInfo enshrineInfo = new EnshrineInfo();
				enshrineInfo.setModule(module);
				enshrineInfo.setModuleid(moduleid);
				enshrineInfo.setActive(active);
				packet.setType(IQ.IqType.SET);
				packet.addItem(enshrineInfo);
				try {
					collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
					connection.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(collector != null){
						collector.cancel(); 
					}
				}
				// No reply or an error reply fails the task. errormsg is only filled when an error
				// reply exists, so a timeout shows a tip with a null message.
				if (response == null || response.getType() == IQ.IqType.ERROR) {
					if (response != null) {
						errormsg = response.getError().getMessage();
					}
					return false;
				}else {
					EnshrineInfoDeletePacket userPacket = (EnshrineInfoDeletePacket)response;
					int count = userPacket.getItemCount();
					// A success reply must carry at least one item. Only then are the database
					// row, the collection count and lists, and the article's collected flag
					// updated.
					if (count > 0) {
						ColleagueCircleArticleInfoImpl userArticle = new ColleagueCircleArticleInfoImpl();
						userArticle.setCollection(active);
						userArticle.setArticleid(moduleid);
						ColleagueCircleArticleProviderImpl dbProvider = new ColleagueCircleArticleProviderImpl();
						dbProvider.collectionStateArticle(userArticle, loginUserId);
						changeArticleCollection(article, active, loginUserId);
						article.setCollection(active);
					}else {
						return false;
					}
				}
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				TextView tvCollection = (TextView)view.getChildAt(1);
				ImageView ivCollection=(ImageView)view.getChildAt(0);

				if (active) {
					tvCollection.setText(""+(Integer.valueOf(tvCollection.getText().toString())+1));
					ivCollection.setImageResource(R.drawable.collection_press);
					DialogUtils.showTips(((Activity)context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "收藏成功");
				}else {
					tvCollection.setText(""+(Integer.valueOf(tvCollection.getText().toString())-1));
					ivCollection.setImageResource(R.drawable.collection_normal);
					DialogUtils.showTips(((Activity)context).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "取消收藏成功");
				}
				if(onEnshrineSuccess != null){
					onEnshrineSuccess.onEnshrineSuccess(article);
				}
			}else {
				DialogUtils.showTips(((Activity)context).getWindow().getDecorView(), 
						R.drawable.abc_popupwindow_icon_error, errormsg);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Optional callback run after a successful collection change.
	 */
	public interface OnEnshrineSuccess{
		void onEnshrineSuccess(ColleagueCircleArticleInfoImpl article);
	}
	
	/**
	 * Toggles an article's praise over XMPP, following the same pattern as AddEnshrineInfoTask.
	 * The article is passed as the execute parameter. An optional listener from the detail screen
	 * hears about praise and un-praise.
	 */
	public class PraiseArticleTask extends AsyncTask<ColleagueCircleArticleInfoImpl, Void, Boolean>{
		
		private PacketCollector collector;
		private CProgressDialog dialog;
		private LinearLayout view;
		private ColleagueCircleArticleInfoImpl articleInfoImpl;
		private boolean isPraise;
		private String errorMsg;
		private ColleagueCircleAriticleDetailActivity.OnPraisedListener onPraisedSuccessListener;
		
		public PraiseArticleTask(View v, boolean isPraise, ColleagueCircleAriticleDetailActivity.OnPraisedListener onPraisedSuccessListener) {
			this.view = (LinearLayout)v;
			this.isPraise = isPraise;
			this.onPraisedSuccessListener = onPraisedSuccessListener;
		}
		public PraiseArticleTask(View v, boolean isPraise) {
			this.view = (LinearLayout)v;
			this.isPraise = isPraise;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(mContext, collector);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(ColleagueCircleArticleInfoImpl... params) {
			if (params == null || params.length == 0) {
				return false;
			}
			articleInfoImpl = params[0];
			return praiseArticle(articleInfoImpl);
		}
		
		/**
		 * Cancelling the task stops waiting on the packet collector.
		 */
		@Override
		protected void onCancelled() {
			if (collector != null) {
				collector.cancel();
			}
			super.onCancelled();
		}
		
		/**
		 * Requires a connected, authenticated session. The request sets isadd or isdel for the
		 * article id and waits for the matching reply up to Smack's reply timeout.
		 */
		private boolean praiseArticle(ColleagueCircleArticleInfoImpl art) {
			XmppManager xmpp = XmppManager.getInstance();
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				IQ response;
				XMPPConnection connection = xmpp.getConnection();
				ArticlePraisePacket praisePacket = new ArticlePraisePacket();
				praisePacket.setType(IQ.IqType.SET);
				ArticlePraiseInfo pariseInfo = new ArticlePraiseInfo();
				if (isPraise) {
					pariseInfo.setIsadd(1);
					pariseInfo.setIsdel(0);
				}else {
					pariseInfo.setIsdel(1);
					pariseInfo.setIsadd(0);
				}
				pariseInfo.setArticleid(articleInfoImpl.getArticleid());
				praisePacket.addItem(pariseInfo);
				try {
					collector = connection.createPacketCollector(
							new PacketIDFilter(praisePacket.getPacketID()));
					connection.sendPacket(praisePacket);
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
					if(response != null && response.getType() == IQ.IqType.ERROR)
					{
						errorMsg = response.getError().getMessage();
					}
				} finally {
					if (collector != null) {
						collector.cancel(); 
					}
				}
					// Any non-error reply counts as success. The database and in-memory article
					// are only updated when the reply is an ArticlePraisePacket.
					if(response!=null&&response.getType()!=IQ.IqType.ERROR)
					{
						if (response instanceof ArticlePraisePacket) {						
							ArticlePraisePacket packet = (ArticlePraisePacket) response;
							ColleagueCircleArticleInfoImpl userArticle = new ColleagueCircleArticleInfoImpl();
							ArticlePraiseInfo articlePraiseInfo = new ArticlePraiseInfo();
							// The stored praised flag mirrors the flags that were sent, not
							// anything read from the reply.
							if (pariseInfo.getIsadd() == 1) {
								userArticle.setPraised(true);
							}
							if (pariseInfo.getIsdel()==1 ) {
								userArticle.setPraised(false);
							}
							userArticle.setArticleid(articleInfoImpl.getArticleid());
							ColleagueCircleArticleProviderImpl dbProvider = new ColleagueCircleArticleProviderImpl();
							dbProvider.praiseStateArticle(userArticle, loginUserId);
							changeArticlePraise(articleInfoImpl, isPraise, loginUserId);
							articleInfoImpl.setPraised(isPraise);
						}
							
						return true;
					}
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				TextView tvPraise = (TextView)view.getChildAt(1);
				ImageView ivPraise=(ImageView)view.getChildAt(0);
				if (isPraise) {
					tvPraise.setText(""+(Integer.valueOf(tvPraise.getText().toString())+1));
					ivPraise.setImageResource(R.drawable.praise_press);
					if(onPraisedSuccessListener != null){
						onPraisedSuccessListener.onPraisedSuccess(articleInfoImpl);
					}
				}else {
					tvPraise.setText(""+(Integer.valueOf(tvPraise.getText().toString())-1));
					ivPraise.setImageResource(R.drawable.praise_selector);
					if(onPraisedSuccessListener != null){
						onPraisedSuccessListener.onCancelPraised(articleInfoImpl);
					}
				}
				
				Intent intent = new Intent("AddPraise");
				mContext.sendBroadcast(intent);
				DialogUtils.showTips(mContext.getWindow().getDecorView(), 
						R.drawable.abc_popupwindow_icon_success, "操作成功");
			}else {
				DialogUtils.showTips(mContext.getWindow().getDecorView(), 
						R.drawable.abc_popupwindow_icon_error, errorMsg);
			}
			
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Builds relative download paths. A file id of 42 with extension jpg gives
	 * "/Attachment/DownloadFile/42?type=jpg".
	 */
	private ArrayList<String> getAllPicUrl(ArrayList<AttachmentInfoImpl> attachPicList) {
		ArrayList<String> picUrlList = new ArrayList<String>(attachPicList.size());
		for( final AttachmentInfoImpl attachmentInfoImpl:attachPicList){
			picUrlList.add("/Attachment/DownloadFile/" + attachmentInfoImpl.getFileId()+"?type="+attachmentInfoImpl.getFileExt());
		}
		return picUrlList;
	}
	
	/**
	 * 显示帖子附件资源
	 * @param myArticleHolder
	 * @param article
	 * @param position
	 */
	private void loadAttachment(final ArticleHolder myArticleHolder,final ColleagueCircleArticleInfoImpl article, final int position){
		
		// Hidden first so a recycled row does not keep the previous article's tiles when this
		// article has none.
		myArticleHolder.attListView.setVisibility(View.GONE);
		
		ArrayList<AttachmentInfoImpl> attachmentPicList = article.getAttachList();
		if(attachmentPicList == null ||  attachmentPicList.size() < 1) return;

		List<Attachment> atts = new ArrayList<Attachment>();
		Attachment att;

		int i = 0;
		for (AttachmentInfoImpl attInfo : attachmentPicList) {
			if (i >= ATTACHMENT_SIZE)
				break;

			att = Attachment.getInstance();
			att.id = attInfo.getAttId();
			// The size value fills both the time length and the file length.
			att.timeLength = attInfo.getSize();
			att.fileLength = attInfo.getSize();
			att.fileext = attInfo.getFileExt();
			att.fileName = attInfo.getFileId() + attInfo.getFileExt();
			att.fileid = attInfo.getFileId();
			att.fileType = att.parseFileType(attInfo.getFileExt());
			// The local path is localRecordPath followed by the file id and extension.
			att.localPath = AttLocalPath.localRecordPath + att.fileid + att.fileext;

			atts.add(att);

			i++;
		}

		myArticleHolder.attListView.setVisibility(View.VISIBLE);
		myArticleHolder.attListView.setColums(3);
		
		// 超过3个附件时追加“更多”提示项
		if(attachmentPicList.size()>3){
			// With more than three attachments, the grid gets four columns: the three real tiles
			// plus a "more" tile. That tile is marked as already downloaded, so only its resource
			// picture is shown.
			myArticleHolder.attListView.setColums(4);
			
			att = Attachment.getInstance();
			att.fileType = AttState.TYPE_IMG;
			att.moreTipPicResid = R.drawable.pengyouquan_gengduo;
			att.state = AttState.STATE_DOWNLOAD_OVER;
			att.showMoreTipPic = true;
			
			atts.add(att);
		}
		
		// A new display view is created on every bind, and it fills the row's grid with the built
		// list.
		UIAttDisplayNewView displayView = new UIAttDisplayNewView(mContext, myArticleHolder.attListView);

		displayView.setFileNameVisible(false);
		
		// Tapping any image opens the article detail screen at this position.
		displayView.setOnImageItemClickedListener(new UIAttDisplayNewView.OnImageItemClickedListener() {

			@Override
			public void onImageItemClicked() {
				Intent intent = new Intent(mContext, ColleagueCircleAriticleDetailActivity.class);
				intent.putExtra("articleDetail", article);
				intent.putExtra("selectedPosition", position);
				mContext.startActivity(intent);
			}
		});
		displayView.setShowAtts(atts);

	}

	/**
	 * Stores the list view for the adapter.
	 */
	public void setListView(PullToRefreshListView listArticle) {
		this.listArticle = listArticle;
	}

	/**
	 * Must be set before any share tap, because the share dialog is shown through this fragment's
	 * manager.
	 */
	public void setFragment(ColleagueCircleFragment fragment) {
		this.fragment = fragment;
	}
	
}
