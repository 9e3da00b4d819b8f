/*
 * Receives content shared from other apps, shows a list of share destinations, and forwards the
 * incoming Intent to the destination the user picks. For an ACTION_SEND with text, a background
 * task fetches the linked page. It writes a "|@|"-delimited summary and the part1 to part3 extras
 * back into that same Intent object. Each destination click reuses getIntent(), sets the target
 * class, starts it and finishes. A destination picked before the task completes therefore receives
 * the Intent without the summary extras.
 */
package com.cms.activity.activity_share;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.html.DomPage;
import com.cms.base.html.contentextractor.ContentExtractor;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.MatchUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;

public class ShareListActivity extends BaseFragmentActivity implements
		OnClickListener {
	private UIHeaderBarView header;
	private RelativeLayout mySpaceLayout;
	private RelativeLayout myColleagueLayout;
	private RelativeLayout myWorkLayout;
	private RelativeLayout myRequestLayout;
	private RelativeLayout myHelpLayout;
	private RelativeLayout myCollectionLayout;
	private RelativeLayout myfriendUsersLayout;
	private RelativeLayout myfriendCicleLayout;
	private ProgressBar loading_progressbar;
	private LoadUrlContentTask2 loadUrlContentTask2;
	private LinearLayout cms_container_ll;
	LinearLayout corp_container_ll;
	TextView tvMySpace;
	RelativeLayout yantao_rl, shangtan_rl, zixun_rl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_list);
		initView();
		initEvents();
	}

	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mySpaceLayout = (RelativeLayout) findViewById(R.id.mySpaceLayout);
		myColleagueLayout = (RelativeLayout) findViewById(R.id.myColleagueLayout);
		myWorkLayout = (RelativeLayout) findViewById(R.id.myWorkLayout);
		myRequestLayout = (RelativeLayout) findViewById(R.id.myRequestLayout);
		myHelpLayout = (RelativeLayout) findViewById(R.id.myHelpLayout);
		myCollectionLayout = (RelativeLayout) findViewById(R.id.myCollectionLayout);
		myfriendUsersLayout = (RelativeLayout) findViewById(R.id.myfriendUsersLayout);
		myfriendCicleLayout = (RelativeLayout) findViewById(R.id.myfriendCicleLayout);
		yantao_rl = (RelativeLayout) findViewById(R.id.yantao_rl);
		shangtan_rl = (RelativeLayout) findViewById(R.id.shangtan_rl);
		zixun_rl = (RelativeLayout) findViewById(R.id.zixun_rl);
		// Hides the third topic entry at startup; its click listener and its module id 35 case
		// below stay wired.
		zixun_rl.setVisibility(View.GONE);
		tvMySpace=(TextView) findViewById(R.id.tvMySpace);

		cms_container_ll= (LinearLayout) findViewById(R.id.cms_container_ll);
		corp_container_ll=(LinearLayout) findViewById(R.id.corp_container_ll);
		MainType mainType= MainType.getObj();

		// Only one of the two destination containers is shown, chosen by MainType; the non-WeiLing
		// branch also relabels the personal-space entry.
		if(mainType.isWeiLing()) {
			cms_container_ll.setVisibility(View.VISIBLE);
			corp_container_ll.setVisibility(View.GONE);
		}
		else {
			tvMySpace.setText("个人空间/会员圈");
			cms_container_ll.setVisibility(View.GONE);
			corp_container_ll.setVisibility(View.VISIBLE);
		}
		//点击分享获取url
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		String scheme = intent.getScheme();
		// The task starts for ACTION_SEND with a MIME type when it is text/plain without
		// EXTRA_STREAM, or when a non-empty "url" extra exists. It also needs a non-empty
		// EXTRA_TEXT. When the task starts, the progress bar stays visible until onPostExecute
		// hides it. When ACTION_SEND has an empty EXTRA_TEXT, or for ACTION_VIEW with a non-file
		// scheme, nothing here hides it.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			String url = intent.getStringExtra("url");
			Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (("text/plain".equals(type) && fileUri == null)
					|| !Util.isNullOrEmpty(url)) {
				String strurl = intent.getStringExtra(Intent.EXTRA_TEXT);
				if (strurl != null && !Util.isNullOrEmpty(strurl)) {
					loadUrlContentTask2 = new LoadUrlContentTask2(strurl, intent);
					// The empty params array is ignored, because the task reads its inputs from
					// fields set in its constructor.
					loadUrlContentTask2.executeOnExecutor(
							ThreadUtils.THREAD_POOL_EXECUTOR,
							new String[0]);
				}
			} else {
				loading_progressbar.setVisibility(View.GONE);
			}
		} else if (Intent.ACTION_VIEW.equals(action) && type != null) {
			if (scheme != null && scheme.equals("file")) {
				loading_progressbar.setVisibility(View.GONE);
			}
		}
	}
	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});
		
		// The next button gets a listener that does nothing.
		header.getButtonNext().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		mySpaceLayout.setOnClickListener(this);
		myColleagueLayout.setOnClickListener(this);
		myWorkLayout.setOnClickListener(this);
		myRequestLayout.setOnClickListener(this);
		myHelpLayout.setOnClickListener(this);
		myCollectionLayout.setOnClickListener(this);
		myfriendUsersLayout.setOnClickListener(this);
		myfriendCicleLayout.setOnClickListener(this);
		yantao_rl.setOnClickListener(this);
		shangtan_rl.setOnClickListener(this);
		zixun_rl.setOnClickListener(this);
	}

	/**
	 * Maps the clicked row to a share-source key used only to pick a branch. The two sea-friend
	 * rows are started here, and every other row goes to intentActivity. An unrecognised id leaves
	 * sharefrom as "". It then falls to intentActivity, which matches no case and just finishes.
	 */
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		String sharefrom = "";
		switch (id) {
		case R.id.mySpaceLayout:
			sharefrom = ShareToMySpaceActivity.SHARE_FROM_MYSPACE;
			break;
		case R.id.myColleagueLayout:
			sharefrom = ShareToColleagueActivity.SHARE_FROM_COLLEAGUE;
			break;
		case R.id.myWorkLayout:
			sharefrom = "share_from_worktask";
			break;
		case R.id.myRequestLayout:
			sharefrom = "share_from_workrequest";
			break;
		case R.id.myHelpLayout:
			sharefrom = "share_from_workhelp";
			break;
		case R.id.myCollectionLayout:
			sharefrom = ShareToCollectionActivity.SHARE_FROM_COLLECTION;
			break;
		case R.id.myfriendUsersLayout:
			sharefrom = "share_from_seaFriends";
			break;
		case R.id.myfriendCicleLayout:
			sharefrom = ShareSeaFriendsCircleActivity.SHARE_FROM_SEAMYSPACE;
			break;
		case R.id.yantao_rl:
		case R.id.shangtan_rl:
		case R.id.zixun_rl:
			sharefrom = ShareToSubjectActivity.SHARE_FROM_SUBJECT;
			break;
		}
		

			if (sharefrom.equals("share_from_seaFriends") || sharefrom.equals(ShareSeaFriendsCircleActivity.SHARE_FROM_SEAMYSPACE)) {
				Intent intent = getIntent();
				switch (id) {
				case R.id.myfriendCicleLayout:
					intent.setClass(this, ShareSeaFriendsCircleActivity.class);
					startActivity(intent);
					break;


				case R.id.myfriendUsersLayout:
					intent.setClass(this, ShareSeaFriendsActivity.class);
					startActivity(intent);
					break;
				}
				// Finishing after starting the destination removes this chooser from the back
				// stack; it also makes onPause cancel the fetch task.
				finish();
			} else {
				intentActivity(v);
			}

	}
	
	/**
	 * Passes the Intent received by this activity on to the destination, so EXTRA_TEXT and any
	 * part1 to part3 extras from the task travel with it. Topic rows add a "moduleid" of 23, 29 or
	 * 35 to the same Intent.
	 */
	private void intentActivity(View v) {
		Intent intent = getIntent();

		switch (v.getId()) {
			case R.id.mySpaceLayout:
				intent.setClass(this, ShareToMySpaceActivity.class);
				startActivity(intent);
				break;
			case R.id.myColleagueLayout:
				intent.setClass(this, ShareToColleagueActivity.class);
				startActivity(intent);
				break;
			case R.id.myWorkLayout:
				intent.setClass(this, ShareToWorkTaskActivity.class);
				startActivity(intent);
				break;
			case R.id.myRequestLayout:
				intent.setClass(this, ShareToWorkRequestActivity.class);
				startActivity(intent);
				break;
			case R.id.myHelpLayout:
				intent.setClass(this, ShareToWorkHelpActivity.class);
				startActivity(intent);
				break;
			case R.id.myfriendUsersLayout:
				intent.setClass(this, ShareSeaFriendsActivity.class);
				startActivity(intent);
				break;
			case R.id.myfriendCicleLayout:
				intent.setClass(this, ShareSeaFriendsCircleActivity.class);
				startActivity(intent);
				break;
			case R.id.myCollectionLayout:
				intent.setClass(this, ShareToCollectionActivity.class);
				startActivity(intent);
				break;
			case R.id.yantao_rl:
				intent.setClass(this, ShareToSubjectActivity.class);
				intent.putExtra("moduleid", 23);
				startActivity(intent);
				break;
			case R.id.shangtan_rl:
				intent.setClass(this, ShareToSubjectActivity.class);
				intent.putExtra("moduleid", 29);
				startActivity(intent);
				break;
			case R.id.zixun_rl:
				intent.setClass(this, ShareToSubjectActivity.class);
				intent.putExtra("moduleid", 35);
				startActivity(intent);
				break;
		}
		finish();
	}

	@Override
	protected void onPause() {
		// Cancels only when the activity is finishing, so a plain pause keeps the fetch running;
		// once cancelled, onPostExecute does not run.
		if (isFinishing() && loadUrlContentTask2 != null) {
			loadUrlContentTask2.cancel(true);
		}
		super.onPause();
	}

	/**
	 * Turns the shared text or URL into a summary string. It fills part1, part2, part3 and
	 * isContentNull, which onPostExecute copies into the shared Intent.
	 */
	private class LoadUrlContentTask2 extends AsyncTask<String, Void, String> { 
		private String part1, part2, part3;
		private String baseUrl, extraSubject, extraText;
		private String title, content;
		private String imgUrl;
		private String isUCM;
		private boolean isContentNull;
		private Intent intent;

		/**
		 * The EXTRA_TEXT value passed in is the default URL; a non-empty "url" extra replaces it.
		 */
		public LoadUrlContentTask2(String url, Intent intent) {
			this.intent = intent;
			this.baseUrl = url;
			String parseUrl = this.extractUrl(intent);
			if (!Util.isNullOrEmpty(parseUrl))
				this.baseUrl = parseUrl;
		}

		/**
		 * Besides returning the "url" extra, it stores isUCM, the subject and the text in fields
		 * for doInBackground to use.
		 */
		private String extractUrl(Intent intent) {
			isUCM = intent.getStringExtra("isUCM");

			String url = intent.getStringExtra("url");
			extraSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading_progressbar.setVisibility(View.GONE);		
			// A null result, from an exception during extraction, leaves the Intent untouched,
			// including its original EXTRA_TEXT.
			if (!Util.isNullOrEmpty(result)) {
				intent.putExtra(Intent.EXTRA_TEXT, result);
				intent.putExtra("part1", part1);
				intent.putExtra("part2", part2);
				intent.putExtra("part3", part3);
				intent.putExtra("isContentNull", isContentNull);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String baseResult = null;
			// The page is fetched only when MatchUtil accepts baseUrl and getCheckURL returns a
			// non-null value. Otherwise the subject and raw text are packed without any network
			// access.
			boolean isUrlContent = MatchUtil.checkURL(baseUrl);
			if (isUrlContent) {
				String checkUrl=MatchUtil.getCheckURL(baseUrl);
				if(checkUrl==null){
					// Fallback packing, for example with subject "News" and text "abc". It gives
					// part1 "News|@|", part2 "abc|@||@|", part3 "xcontent|@||@|abc" and the result
					// "News|@|abc|@||@|".
					part1 = (Util.isNullOrEmpty(extraSubject) ? "" : extraSubject) + "|@|";
					part2 = (baseUrl == null ? "xnull" : baseUrl) + "|@||@|";
					part3 = "xcontent" + "|@||@|" + (baseUrl == null ? "" : baseUrl);
					isContentNull = baseUrl == null;
					baseResult = part1 + part2;
				}else {
					// The value returned by getCheckURL replaces baseUrl for both the fetch and
					// the packed strings.
					baseUrl = checkUrl;
					try {
						DomPage sourcePage = ContentExtractor
								.getDomPageByURL(baseUrl);
						content = ContentExtractor
								.getDomContentBy(sourcePage);
						title = ContentExtractor
								.getDomPageTitleBy(sourcePage);
						imgUrl = ContentExtractor
								.getDomFirstImgUrlBy(sourcePage);
						String simpleContent = null;
						// When the page yields no body text, the shared EXTRA_TEXT is used as the
						// content instead.
						if (Util.isNullOrEmpty(content) && !Util.isNullOrEmpty(extraText)) {
							content = extraText;
						}
						if (!Util.isNullOrEmpty(content)) {
							// The "\\s*" pattern removes every whitespace character, not just the
							// ends. The summary is then cut to at most 100 chars; "hello world"
							// becomes "helloworld".
							content = content.replaceAll("\\s*", "").trim();
							simpleContent = content.length() > 100 ? content
									.substring(0, 100) : content;
						}
						// The result layout is title|@|summary|@|image|@|url. For title "T",
						// content "hello world", no image and URL u, it is
						// "T|@|helloworld|@||@|u".
						StringBuffer buffer = new StringBuffer();
						buffer.append(Util.isNullOrEmpty(title) ? "" : title);
						buffer.append("|@|" + (simpleContent == null ? "" : simpleContent));
						if (!Util.isNullOrEmpty(imgUrl))
							buffer.append("|@|" + imgUrl);
						else
							buffer.append("|@|");

						buffer.append("|@|" + baseUrl);
						// part1 plus part2 reproduces the buffer, except that an absent summary is
						// written as "xnull" in part2 but "" in the buffer. For the example above,
						// part3 is "xcontent|@||@|u".
						part1 = (Util.isNullOrEmpty(title) ? "" : title) + "|@|";
						part2 = (simpleContent == null ? "xnull" : simpleContent) + "|@|"
								+ (Util.isNullOrEmpty(imgUrl) ? "" : imgUrl)
								+ "|@|" + baseUrl;
						part3 = "xcontent" + "|@|"
								+ (Util.isNullOrEmpty(imgUrl) ? "" : imgUrl)
								+ "|@|" + baseUrl;
						// The flag is true when the summary is null or empty, so destinations can
						// tell a page without text from one with text.
						isContentNull = (Util.isNullOrEmpty(simpleContent));
						baseResult = buffer.toString();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			} else {
				part1 = (Util.isNullOrEmpty(extraSubject) ? "" : extraSubject) + "|@|";
				part2 = (baseUrl == null ? "xnull" : baseUrl) + "|@||@|";
				part3 = "xcontent" + "|@||@|" + (baseUrl == null ? "" : baseUrl);
				isContentNull = baseUrl == null;
				baseResult = part1 + part2;
			}
			return baseResult;
		}
	}
}
