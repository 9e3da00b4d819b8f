/*
 * Shows one contact's profile from the Bundle argument "seaFirendInfoImpl", fills it in from a
 * detail request, and lets the user chat, send or accept a friend request, or open the company,
 * album and remark screens. The argument model is held for the fragment's whole life: loadDetail
 * copies the loaded fields into it, and initView, the click listeners and the result handlers all
 * read from or write to it. The order is onAttach (stores the context), onCreate (reads the
 * arguments), onCreateView (finds the views), then onViewCreated (sets listeners and starts
 * loading). Because the load callbacks touch views, the request is only started once they exist.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.activity_myspace.MySpaceImageDetailActivity;
import com.cms.activity.sea.SeaAddFriendMsgTextActivity;
import com.cms.activity.sea.SeaAlbumActivity;
import com.cms.activity.sea.SeaChatActivity;
import com.cms.activity.sea.SeaCompanysActivity;
import com.cms.activity.sea.SeaFriendAddMarkActivity;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.LoadFriendDetailTask;
import com.cms.activity.sea.request.SubmitAddFriendTask;
import com.cms.activity.sea.request.SubmitAgreeFriendTask;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.CircularImage;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaChatAttInfo;
import com.cms.xmpp.packet.model.SeaFriendInfo;
import com.cms.xmpp.packet.model.SeaFriendTagInfo;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host activity must implement OnDetailLoadListener, since a successful load casts
 * getActivity() to it.
 */
public class SeaFriendDetailFragment extends SeaBaseFragment {
	private CircularImage iv_phonebook_avator_1;
	private CircularImage iv_phonebook_avator_2;
	private CircularImage iv_phonebook_avator_3;
	private TextView user_name_tv;
	private ImageView biaoxing_iv;
	private TextView socity_info_tv;
	private ImageView user_photo_iv;
	private Button send_btn;
	private Button video_btn;
	private RelativeLayout enter_company_rl;
	private RelativeLayout setting_tag_rl;
	private RelativeLayout setting_note_rl;
	private RelativeLayout userphone_rl;
	private TextView job_tv;
	private TextView phone_tv;
	private RelativeLayout ablum_rl;
	private TextView address_tv;
	private LinearLayout sign_ll;
	private LinearLayout tag_ll;
	private LinearLayout ablum_ll;
	private TextView set_note_tv;
	private TextView set_tags_tv;
	/**
	 * Id of the logged-in user, read once in onCreate and compared with the viewed user's id to
	 * detect one's own profile.
	 */
	private int iUserId;
	/**
	 * One progress dialog field is shared by the load and the accept request; each onPre replaces
	 * it and their callbacks dismiss it.
	 */
	private CProgressDialog dialog;
	private SeaFirendInfoImpl seaFirendInfoImpl;
	/**
	 * Set by initView and sent as the user name when opening the add-friend message screen.
	 */
	private String displayUserName = null;
	private TextView set_tag_tiptv;
	private TextView user_in_group;
	/**
	 * Name of the screen that opened this one; it changes masking in initView and is passed on in
	 * submitAddFriend.
	 */
	private String from;
	private TextView etSign;
	private TextView use_intro_tv;
	private LinearLayout source_ll;
	private TextView etSource_tv;
	/**
	 * Passed on unchanged to the add-friend message screen.
	 */
	private String friendSource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iUserId = XmppManager.getInstance().getUserId();
		Bundle b = getArguments();
		seaFirendInfoImpl = (SeaFirendInfoImpl) b.get("seaFirendInfoImpl");
		from = b.getString("from");
		friendSource = b.getString("friendSource");
		options = UniversalImageLoader.getHeaderImageOption(seaFirendInfoImpl
				.getSex());
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Set in onAttach and used as the Context for every Intent, dialog, toast and request in this
	 * class.
	 */
	private Context context;
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's layout params are not taken from the
		// container.
		View view = inflater.inflate(R.layout.fragment_sea_friend_detail, null);
		user_photo_iv = (ImageView) view.findViewById(R.id.user_photo_iv);
		user_name_tv = (TextView) view.findViewById(R.id.user_name_tv);
		socity_info_tv = (TextView) view.findViewById(R.id.socity_info_tv);
		send_btn = (Button) view.findViewById(R.id.send_btn);
		video_btn = (Button) view.findViewById(R.id.video_btn);
		job_tv = (TextView) view.findViewById(R.id.job_tv);
		enter_company_rl = (RelativeLayout) view
				.findViewById(R.id.enter_company_rl);
		setting_tag_rl = (RelativeLayout) view
				.findViewById(R.id.setting_tag_rl);
		setting_note_rl = (RelativeLayout) view
				.findViewById(R.id.setting_note_rl);
		userphone_rl = (RelativeLayout) view.findViewById(R.id.userphone_rl);
		phone_tv = (TextView) view.findViewById(R.id.phone_tv);
		ablum_rl = (RelativeLayout) view.findViewById(R.id.ablum_rl);
		address_tv = (TextView) view.findViewById(R.id.address_tv);
		user_in_group = (TextView) view.findViewById(R.id.user_in_group);
		sign_ll = (LinearLayout) view.findViewById(R.id.sign_ll);
		set_note_tv = (TextView) view.findViewById(R.id.set_note_tv);
		set_tags_tv = (TextView) view.findViewById(R.id.set_tags_tv);
		set_tag_tiptv = (TextView) view.findViewById(R.id.set_tag_tiptv);
		biaoxing_iv = (ImageView) view.findViewById(R.id.biaoxing_iv);
		// The three album thumbnails, the star icon and the send button stay hidden until loaded
		// data shows they apply.
		biaoxing_iv.setVisibility(View.GONE);
		iv_phonebook_avator_1 = (CircularImage) view
				.findViewById(R.id.iv_phonebook_avator_1);
		iv_phonebook_avator_2 = (CircularImage) view
				.findViewById(R.id.iv_phonebook_avator_2);
		iv_phonebook_avator_3 = (CircularImage) view
				.findViewById(R.id.iv_phonebook_avator_3);
		iv_phonebook_avator_1.setVisibility(View.GONE);
		iv_phonebook_avator_2.setVisibility(View.GONE);
		iv_phonebook_avator_3.setVisibility(View.GONE);
		tag_ll = (LinearLayout) view.findViewById(R.id.tag_ll);
		ablum_ll = (LinearLayout) view.findViewById(R.id.ablum_ll);
		sign_ll = (LinearLayout) view.findViewById(R.id.sign_ll);
		send_btn.setVisibility(View.GONE);
		etSign = (TextView) view.findViewById(R.id.etSign);
		use_intro_tv = (TextView) view.findViewById(R.id.use_intro_tv);
		source_ll = (LinearLayout) view.findViewById(R.id.source_ll);
		etSource_tv = (TextView) view.findViewById(R.id.etSource_tv);
		return view;
	}

	/**
	 * Gets the raw loaded result, not the merged argument model, each time a detail load succeeds
	 * with a non-null result.
	 */
	public interface OnDetailLoadListener {
		public void onDetailLoaded(SeaFirendInfoImpl seaFirendInfoImpl);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				// A non-empty remark becomes the displayed name and the real name moves to the
				// intro line; an empty remark restores the display name and clears that line.
				String note = data.getStringExtra("note");
				seaFirendInfoImpl.setFriendremarks(note);
				if (!Util.isNullOrEmpty(note)) {
					user_name_tv.setText(note);
					if (!Util.isNullOrEmpty(seaFirendInfoImpl
							.getFriendrealname())) {
						use_intro_tv.setText("微令昵称:"
								+ seaFirendInfoImpl.getFriendrealname());
					}
				} else {
					user_name_tv.setText(seaFirendInfoImpl.getDisplayUserName());
					use_intro_tv.setText(null);
				}
				// The remark is also shown in the tag text, but only when the model has no tags;
				// otherwise the joined tag names stay.
				boolean f = false;
				List<SeaFriendTagInfo> tagsInfo = seaFirendInfoImpl
						.getTagsInfo();
				if (tagsInfo != null && tagsInfo.size() > 0) {
					f = true;
				}
				if (!f) {
					set_tags_tv
							.setText(Util.isNullOrEmpty(note) ? "无" : (note));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the header, account, signature, source and send button from the model, so it must run
	 * after loadDetail has copied the loaded fields in.
	 */
	public void initView() {
		displayUserName = seaFirendInfoImpl.getDisplayUserName();
		user_name_tv.setText(displayUserName);
		int sex = seaFirendInfoImpl.getSex();
		// A sex of 2 or 1 adds its own icon to the right of the name; any other value leaves the
		// name without an icon.
		if (sex == 2) {
			Drawable d = getResources().getDrawable(R.drawable.nv);
			user_name_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d,
					null);
		} else if (sex == 1) {
			Drawable d = getResources().getDrawable(R.drawable.nan);
			user_name_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d,
					null);
		}
		job_tv.setText("微令号:"
				+ (seaFirendInfoImpl.getFriendusername() == null ? "无"
						: seaFirendInfoImpl.getFriendusername()));
		String cyneLinAccount = seaFirendInfoImpl.getFriendusername() == null ? "无"
				: seaFirendInfoImpl.getFriendusername();// 隐藏号码

		if (!Util.isNullOrEmpty(seaFirendInfoImpl.getFriendremarks())) {
			use_intro_tv.setText("微令昵称:"
					+ seaFirendInfoImpl.getFriendrealname());
		}
		// The phone line shows the account name unless it is a valid email list, in which case it
		// shows the placeholder text instead.
		boolean f = isEmailRight(seaFirendInfoImpl.getFriendusername());
		phone_tv.setText(f ? "无" : seaFirendInfoImpl.getFriendusername());
		address_tv.setText("");
		user_photo_iv.setImageResource(getHeadResId(seaFirendInfoImpl.getSex()));

		if (!Util.isNullOrEmpty(seaFirendInfoImpl.getAvatar())) {
			loadUserImageHeader(seaFirendInfoImpl.getAvatar(), user_photo_iv,
					seaFirendInfoImpl.getSex());
		}
		// A tap opens the full-size viewer with the avatar as the only picture, at position 0; a
		// null avatar does nothing.
		user_photo_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (seaFirendInfoImpl.getAvatar() != null) {
					ArrayList<String> picUrlList = new ArrayList<String>();
					picUrlList.add(seaFirendInfoImpl.getAvatar());
					Intent intent = new Intent(context,
							MySpaceImageDetailActivity.class);
					intent.putExtra("pic_position", 0);
					intent.putExtra("pic_list", picUrlList);
					context.startActivity(intent);
				}
			}
		});

		String sign = seaFirendInfoImpl.getDesc();
		etSign.setText(sign);
		if (!Util.isNullOrEmpty(sign)) {
			sign_ll.setVisibility(View.VISIBLE);
		}

		if (!Util.isNullOrEmpty(seaFirendInfoImpl.source)) {
			source_ll.setVisibility(View.VISIBLE);
			etSource_tv.setText(seaFirendInfoImpl.source);
		}
		// Only non-friends (flag not 1) have the tag and album sections hidden and the button
		// relabelled; friends keep the layout's label.
		send_btn.setVisibility(View.VISIBLE);
		if (seaFirendInfoImpl.getIsyYourFriendUser() != 1) {
			tag_ll.setVisibility(View.GONE);
			ablum_ll.setVisibility(View.GONE);

			send_btn.setText("添加到通讯录");

			SeaFriendInfo friendinfo = seaFirendInfoImpl.getFriendInfo();
			SeaFriendUserInfo info = seaFirendInfoImpl.seaFriendUserInfo;
			// A positive isaddyourfriend on either the friend info or the user info means this
			// user has already sent a request, so the button turns green and offers to accept it.
			if ((friendinfo != null && friendinfo.getIsaddyourfriend() > 0)
					|| (info != null && info.isaddyourfriend > 0)) {
				send_btn.setBackgroundResource(R.drawable.sea_button_selector_green2);
				send_btn.setText("接受好友申请");
			}
		}
		// The button is hidden on one's own profile, whatever the friend state.
		if (seaFirendInfoImpl.getFrienduserid() == XmppManager.getInstance()
				.getUserId()) {
			send_btn.setVisibility(View.GONE);
		}
		// Replaces the listener set in onViewCreated; the listener checks the friend state again
		// at click time.
		initSendBtnClickListener();
		if (seaFirendInfoImpl.getFrienduserid() == iUserId) {
			user_in_group.setText("我所在的组织");
			setting_tag_rl.setVisibility(View.GONE);
			userphone_rl.setVisibility(View.GONE);
		}

		// When opened from the search results, the phone row is hidden and the account shown in
		// the header is partly masked.
		if (from != null && "SeaSearchwlingusersResultFragment".equals(from)) {
			userphone_rl.setVisibility(View.GONE);
			if (!Util.isNullOrEmpty(cyneLinAccount)) {
				int n = cyneLinAccount.indexOf("@");
				if (n != -1) {
					StringBuffer sb = new StringBuffer();
					int z = 0;
					char ns[] = cyneLinAccount.toCharArray();
					if (ns != null) {
						for (int i = 0; i < ns.length; i++) {
							char m = ns[i];
							if (i < n) {
								sb.append(m);
							} else {
								if (z <= 3) {
									sb.append("*");
								} else {
									sb.append(m);
								}
								z++;
							}
						}
					}
					job_tv.setText("微令号:" + sb.toString());
				} else {
					// Without an '@', the first five characters are kept, the next five become
					// '*', and the rest is kept. For example, "abcdefghijk" becomes "abcde*****k",
					// and a string of five or fewer characters is shown unchanged.
					StringBuffer sb = new StringBuffer();
					char ns[] = cyneLinAccount.toCharArray();
					int z = 0;
					if (ns != null) {
						for (int i = 0; i < ns.length; i++) {
							char m = ns[i];
							if (i < 5) {
								sb.append(m);
							} else {
								if (z < 5) {
									sb.append("*");
								} else {
									sb.append(m);
								}
								z++;
							}
						}
					}
					job_tv.setText("微令号:" + sb.toString());
				}
			}
		}

	}

	private boolean isEmailRight(String email) {
		boolean z = false;
		if (!Util.isNullOrEmpty(email)) {
			String[] array = email.split(",");
			Pattern p = Pattern
					.compile("^\\s*([A-Za-z0-9_-]+(\\.\\w+)*@(\\w+\\.)+\\w{2,5})\\s*$");
			for (String string : array) {
				Matcher m = p.matcher(string);
				if (!m.matches()) {
					return z;
				}
			}
			z = true;
		}
		return z;
	}

	/**
	 * Updates the model's remark and description, but only the note view shows the description;
	 * the header name is left as it is. The atts parameter is not read.
	 */
	public void setRemarkDescriptin(String note, String mdesc,
			List<SeaChatAttInfo> atts) {
		seaFirendInfoImpl.setFriendremarks(note);
		seaFirendInfoImpl.setFdescribe(mdesc);
		set_note_tv.setText(mdesc);
	}

	/**
	 * Stores the tag string on the model and shows it as it is.
	 */
	public void setTags(String ts) {
		seaFirendInfoImpl.setTagsString(ts);
		set_tags_tv.setText(ts);
	}

	/**
	 * Only the value 2 shows the star icon; any other value hides it.
	 */
	public void setStar(int star) {
		seaFirendInfoImpl.setIsstar(star);
		biaoxing_iv.setVisibility(star == 2 ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * The friend flag is read at click time: a friend opens the chat with the model, a pending
	 * request is accepted, and otherwise the add-friend message screen opens.
	 */
	private void initSendBtnClickListener() {
		send_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast assumes the stored context is an Activity, as onAttach provides.
				if (seaFirendInfoImpl.getIsyYourFriendUser() == 1) {
					Intent intent = new Intent(context, SeaChatActivity.class);
					intent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.in_from_right, R.anim.out_of_left_half);
				} else {
					SeaFriendInfo friendinfo = seaFirendInfoImpl
							.getFriendInfo();
					SeaFriendUserInfo info = seaFirendInfoImpl.seaFriendUserInfo;
					if ((friendinfo != null && friendinfo.getIsaddyourfriend() > 0)
							|| (info != null && info.isaddyourfriend > 0)) {
						// The friend-info value takes priority when it is positive; otherwise the
						// user-info value is used. The chosen value becomes the system message id
						// of the accept request.
						submitAgreeFriend(
								friendinfo != null
										&& friendinfo.getIsaddyourfriend() > 0 ? friendinfo
										.getIsaddyourfriend()
										: info.isaddyourfriend,
								seaFirendInfoImpl.getFrienduserid());
						// Disabled until the request fails; on success the activity finishes, so
						// it is never re-enabled.
						send_btn.setEnabled(false);
						//接受好友申请操作
					} else {
						send_btn.setText("添加到通讯录");
						submitAddFriend();
					}
				}
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initSendBtnClickListener();
		enter_company_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SeaCompanysActivity.class);
				intent.putExtra("mUserId",
						seaFirendInfoImpl.getFrienduserid());
				intent.putExtra("mUserName",
						seaFirendInfoImpl.getDisplayUserName());
				startActivity(intent);
			}
		});

		// The tag row and the note row start the same screen with request code 100, so
		// onActivityResult cannot tell which one was used.
		setting_tag_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent5 = new Intent();
				intent5.setClass(context, SeaFriendAddMarkActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("seaFirendInfoImpl", seaFirendInfoImpl);
				intent5.putExtras(bundle);
				startActivityForResult(intent5, 100);
			}
		});

		setting_note_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent5 = new Intent();
				intent5.setClass(context, SeaFriendAddMarkActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("seaFirendInfoImpl", seaFirendInfoImpl);
				intent5.putExtras(bundle);
				startActivityForResult(intent5, 100);
			}
		});

		ablum_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SeaAlbumActivity.class);
				intent.putExtra("userId", seaFirendInfoImpl.getFrienduserid());
				// Passes on the model's flag that the album screen reads.
				intent.putExtra("isCanFinishAlbumActivity",seaFirendInfoImpl.isCanFinishAlbumActivity);
				startActivity(intent);
			}
		});
		loadDetail();
	}

	@Override
	public void onAttach(Activity activity) {
		// The context is stored before the superclass runs, so it is available to everything
		// afterwards.
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling with true also asks a running request to stop, so callbacks that touch views
		// are less likely to arrive after the fragment is gone.
		if (loadFriendDetailTask != null) {
			loadFriendDetailTask.cancel(true);
		}
	}

	private LoadFriendDetailTask loadFriendDetailTask = null;

	/**
	 * Each call builds a new task with callbacks that work on the shared model; onPre shows the
	 * progress dialog and both outcomes dismiss it.
	 */
	public void loadDetail() {
		loadFriendDetailTask = new LoadFriendDetailTask(context,
				new BaseSeaAsyncTask.OnRequestEvent<SeaFirendInfoImpl>() {
					@Override
					public void onSuccess(SeaFirendInfoImpl result) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// A null result only dismisses the dialog, so the views keep their layout
						// defaults.
						if (result != null) {
							((OnDetailLoadListener) getActivity())
									.onDetailLoaded(result);
							// The fields are copied into the existing model rather than replacing
							// it, so the Intents and listeners that hold this object see the new
							// values.
							seaFirendInfoImpl.setAtts(result.getAtts());
							seaFirendInfoImpl
									.setFdescribe(result.getFdescribe());
							seaFirendInfoImpl.setFriendrealname(result
									.getFriendrealname());
							seaFirendInfoImpl.setFriendremarks(result
									.getFriendremarks());
							seaFirendInfoImpl.setAvatar(result.getAvatar());
							seaFirendInfoImpl.setFriendusername(result
									.getFriendusername());
							seaFirendInfoImpl.setIsyYourFriendUser(result
									.getIsyYourFriendUser());
							seaFirendInfoImpl.setDesc(result.getDesc());
							seaFirendInfoImpl.setBirthday(result.birthday);
							seaFirendInfoImpl
									.setConstellation(result.constellation);
							seaFirendInfoImpl
									.setCurrentaddress(result.currentaddress);
							seaFirendInfoImpl.setHobby(result.hobby);
							seaFirendInfoImpl.setHometown(result.hometown);
							seaFirendInfoImpl.setProfession(result.profession);
							seaFirendInfoImpl.setTagsInfo(result.getTagsInfo());
							seaFirendInfoImpl.source = result.source;
							// initView runs after the copy so the header uses the loaded data; the
							// note, tag and star views are set after it.
							initView();
							boolean f = false;
							set_note_tv.setText(result.getFdescribe());
							List<SeaFriendTagInfo> tagsInfo = result
									.getTagsInfo();
							// Tag names are joined with commas and the trailing comma is cut off.
							// For example, tags "A" and "B" give "A,B," and then "A,B". The joined
							// string is stored on the result, not on the model.
							StringBuffer sb = new StringBuffer();
							if (tagsInfo != null && tagsInfo.size() > 0) {
								for (SeaFriendTagInfo tu : tagsInfo) {
									sb.append(tu.seatagname).append(",");
								}
								String ret = "";
								if (sb.length() > 0) {
									ret = sb.substring(0, sb.length() - 1);
								}
								result.setTagsString(ret);
								set_tags_tv.setText(ret);
								f = true;
							}
							String b = set_tags_tv.getText().toString();
							// With no tags, a non-empty remark fills the tag text instead.
							if (!f
									&& !Util.isNullOrEmpty(result
											.getFriendremarks())) {
								set_tags_tv.setText(result.getFriendremarks());
							}
							// Only a star value of 2 shows the icon; other values leave it as it
							// was, which is hidden on first load.
							if (result.getIsstar() == 2) {
								biaoxing_iv.setVisibility(View.VISIBLE);
							}

							// Only attachments of type 1 count as album pictures, and only the
							// first three are shown; any more are ignored.
							List<SeaChatAttInfo> albums = new ArrayList<SeaChatAttInfo>();
							List<SeaChatAttInfo> atts = result.getAtts();
							if (atts != null) {
								for (SeaChatAttInfo attInfo : atts) {
									if (attInfo.attachmettype == 1) {
										albums.add(attInfo);
									}
								}
							}
							if (albums.size() > 0) {
								for (int i = 0; i < albums.size(); i++) {
									SeaChatAttInfo att = albums.get(i);
									// The picture URL is the context-dependent HTTP base, then
									// this path with the file id, then a fixed query string.
									String imageUrl = "/Attachment/DownloadPic/"
											+ att.attachmentfileId;
									if (i == 0) {
										iv_phonebook_avator_1
												.setVisibility(View.VISIBLE);
										imageLoader
												.displayImage(
														ImageFetcherFectory
																.getImageHttpBase(context)
																+ imageUrl
																+ "?v=0012003",
														iv_phonebook_avator_1);
									} else if (i == 1) {
										iv_phonebook_avator_2
												.setVisibility(View.VISIBLE);
										imageLoader
												.displayImage(
														ImageFetcherFectory
																.getImageHttpBase(context)
																+ imageUrl
																+ "?v=0012003",
														iv_phonebook_avator_2);
									} else if (i == 2) {
										iv_phonebook_avator_3
												.setVisibility(View.VISIBLE);
										imageLoader
												.displayImage(
														ImageFetcherFectory
																.getImageHttpBase(context)
																+ imageUrl
																+ "?v=0012003",
														iv_phonebook_avator_3);
									}
								}
							}

						}
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}

					@Override
					public void onPre() {
						dialog = new CProgressDialog(context);
						dialog.setMsg("正在加载数据...");
						dialog.show();
					}
				});
		// The task gets both the model and the friend user id before request() starts it.
		loadFriendDetailTask.setSeaFirendInfoImpl(seaFirendInfoImpl);
		loadFriendDetailTask.setFriendUserId(seaFirendInfoImpl
				.getFrienduserid());
		loadFriendDetailTask.request();
	}

	private SubmitAddFriendTask submitAddFriendTask;

	/**
	 * Only opens the message screen where the request is written; no task is run here. When from
	 * is empty, this class's name is sent as the source.
	 */
	private void submitAddFriend() {
		Intent intent = new Intent();
		intent.setClass(context, SeaAddFriendMsgTextActivity.class);
		intent.putExtra("userName", displayUserName);
		intent.putExtra("frienduserid", seaFirendInfoImpl.getFrienduserid());
		intent.putExtra("intentfrom", Util.isNullOrEmpty(from) ? "SeaFriendDetailFragment"
				: from);
		intent.putExtra("itemPosition", seaFirendInfoImpl.itemPosition);
		intent.putExtra("friendSource", friendSource);
		context.startActivity(intent);
	}

	private SubmitAgreeFriendTask submitAgreeFriendTask;

	/**
	 * After a successful accept, the callback posts two refresh messages, shows a toast and
	 * finishes the host activity if it is still attached.
	 */
	private void submitAgreeFriend(int isaddyourfriend, int userid) {
		submitAgreeFriendTask = new SubmitAgreeFriendTask(context,
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// A new model with only isRefresh set is sent as the refresh message; it
						// shadows the field and carries none of this contact's data.
						SeaFirendInfoImpl seaFirendInfoImpl = new SeaFirendInfoImpl();
						seaFirendInfoImpl.isRefresh = true;
						new MsgSender<SeaFirendInfoImpl>(context,
								seaFirendInfoImpl)
								.send("com.cms.activity.sea.fragment.SeaPhoneBookFragment.ACTION_LIST_REFRESH");
						new MsgSender<String>(context, "ok")
								.send("com.cms.activity.sea.ACTION_REFRESH_NEWFREIEND");
						Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT)
								.show();
						Activity activity = getActivity();
						if (activity != null) {
							activity.finish();
						}
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						// The button is re-enabled so the user can try again, and the server's
						// error message is shown.
						send_btn.setEnabled(true);
						if (dialog != null) {
							dialog.dismiss();
						}
						Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onPre() {
						dialog = new CProgressDialog(context);
						dialog.setMsg("正在提交...");
						dialog.show();
					}
				});
		// Both ids must be set before request() is called.
		submitAgreeFriendTask.setSystemmessageid(isaddyourfriend);
		submitAgreeFriendTask.setFrienduserid(userid);
		submitAgreeFriendTask.request();
	}

}
