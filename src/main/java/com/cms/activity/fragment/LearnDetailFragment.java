/*
 * Shows one course's details as rows in a ListView, built from a serialized LearnCourseInfoImpl
 * passed in the fragment arguments. onAttach stores the host activity, onCreate reads the course
 * and the current user id, and onCreateView fills detailItems once and binds it through
 * LearnDetailAdapter. Each row carries a fixed id (1 to 11), and the public update methods find
 * rows by id (6, 9, 10, 11), patch them in place and call notifyDataSetChanged. Comments are
 * regrouped into top-level threads before display, and comment clicks are forwarded to the host,
 * which must be a LearnDetailActivity.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cms.activity.LearnDetailActivity;
import com.cms.activity.R;
import com.cms.adapter.LearnDetailAdapter;
import com.cms.adapter.LearnDetailAdapter.DetailItem;
import com.cms.adapter.LearnDetailAdapter.LayoutType;
import com.cms.adapter.LearnDetailCommentAdapter.OnCommentItemClickListener;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.DialogUtils.BottomPopupMenuEvent;
import com.cms.base.widget.DialogUtils.Menu;
import com.cms.common.Util;
import com.cms.db.model.LearnCommentInfoImpl;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.LearnCourseState;
import com.cms.db.model.enums.LearnCourseType;
import com.cms.xmpp.XmppManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 在线学习的课程详情 Fragment
 */
public class LearnDetailFragment extends Fragment {
	/**
	 * Set in onAttach and cast again to LearnDetailActivity when comment actions are forwarded, so
	 * hosting this fragment elsewhere fails at those casts.
	 */
	private FragmentActivity context;
	/**
	 * 课程详情信息
	 */
	private LearnCourseInfoImpl courseInfoImpl;
	private LearnDetailAdapter detailAdapter;
	/**
	 * Lives as long as the fragment, not its view, so a recreated view reuses the rows built
	 * earlier instead of rebuilding them.
	 */
	private final List<DetailItem> detailItems = new ArrayList<DetailItem>();

	/**
	 * Stays 0 when no XmppManager instance exists; compared with a comment's author id to decide
	 * whether the edit/delete menu is offered.
	 */
	private int iUserId;

	private ListView learn_detail_lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The course must arrive under the "learnCourseInfo" key; initView reads courseInfoImpl
		// without a null check.
		Bundle b = getArguments();
		if (null != b) {
			courseInfoImpl = (LearnCourseInfoImpl) b
					.getSerializable("learnCourseInfo");
		}
		if (XmppManager.getInstance() != null) {
			iUserId = XmppManager.getInstance().getUserId();
		}
		// Depends on onAttach having already set context, which the fragment lifecycle runs before
		// onCreate.
		detailAdapter = new LearnDetailAdapter(context);
	}

	@Override
	public void onAttach(Activity activity) {
		this.context = (FragmentActivity) activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_learn_detail, container, false);
		learn_detail_lv = (ListView) view.findViewById(R.id.learn_detail_lv);
		initView();
		initEvent();
		return view;
	}

	private void initView() {
		// On a recreated view the existing rows only need attaching to the new ListView.
		if (!detailItems.isEmpty()) {
			learn_detail_lv.setAdapter(detailAdapter);
			return;
		}
		/**
		 * 课程名称
		 */
		detailItems.add(getCommonFieldItem(1, "课程名称",
				courseInfoImpl.getCoursename()));
		/**
		 * 课程类型
		 */
		String courseTypeName = LearnCourseType.getType(
				courseInfoImpl.getCoursetype()).getName();
		detailItems.add(getCommonFieldItem(2, "课程类型", courseTypeName));
		detailItems.add(getCommonFieldItem(3, "课程分类",
				courseInfoImpl.getTypeName()));
		/**
		 * 授课老师
		 */
		detailItems.add(getCommonFieldItem(4, "授课教师",
				courseInfoImpl.getLectuer()));

		// Counts sign-ups from the comma-separated id string, e.g. "3,7,12" gives 3, shown as "3/"
		// followed by getNumber().
		int signUserCount=0;
		String userNumber = courseInfoImpl.getSignupusers();
		if (!Util.isNullOrEmpty(userNumber)) {
			String[] uids = userNumber.split(",");
			if (uids != null) {
				signUserCount = uids.length;
			}
		}
		 userNumber = signUserCount + "/"
				+ courseInfoImpl.getNumber();
		// Only the two teaching types get time and sign-up rows, and only offline teaching adds a
		// place row (id 7).
		int typeId = courseInfoImpl.getCoursetype();
		if (typeId == LearnCourseType.onlineTeaching.getValue()
				|| typeId == LearnCourseType.offlineTeaching.getValue()) {
			/**
			 * 授课时间
			 */
			String techTime = null;
			// Parsing and reformatting trims each time to minutes; if a value does not parse, the
			// raw string is shown instead.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// A missing start shows a placeholder followed by the end time; a missing end is
			// handled the same way in the next branch.
			if (courseInfoImpl.getStime() == null) {
				try {
					techTime = "开始时间未设置  至"
							+ df.format(df.parse(courseInfoImpl.getEtime()));
				} catch (ParseException e) {
					techTime = "开始时间未设置  至" + courseInfoImpl.getEtime();
					e.printStackTrace();
				}
			} else if (courseInfoImpl.getEtime() == null) {
				try {
					techTime = df.format(df.parse(courseInfoImpl.getStime()))
							+ "至 结束时间未设置";
				} catch (ParseException e) {
					techTime = courseInfoImpl.getStime() + "至 结束时间未设置";
					e.printStackTrace();
				}
			} else {
				try {
					techTime = df.format(df.parse(courseInfoImpl.getStime()))
							+ "至"
							+ df.format(df.parse(courseInfoImpl.getEtime()));
				} catch (ParseException e) {
					techTime = courseInfoImpl.getStime() + "至"
							+ courseInfoImpl.getEtime();
					e.printStackTrace();
				}
			}

			detailItems.add(getCommonFieldItem(5, "授课时间", techTime));
			/**
			 * 总报名人数
			 */
			
			detailItems.add(getCommonFieldItem(6, "报名人数", userNumber));
		}
		if (typeId == LearnCourseType.offlineTeaching.getValue()) {
			detailItems.add(getCommonFieldItem(7, "授课地点",
					courseInfoImpl.getPlace()));
		}

		/**
		 * 内容简介以及附件信息
		 */
		detailItems.add(getTextFieldItem(8, "课程简介",
				courseInfoImpl.getDescription()));

		if (typeId == LearnCourseType.onlineTeaching.getValue()
				|| typeId == LearnCourseType.offlineTeaching.getValue()) {
			// The title repeats the same "count/number" text as row 6; updateSignupUsers rebuilds
			// both together.
			detailItems.add(getSignuserFieldItem(9, "已报名(" + userNumber + ")"));
		}

		// For teaching courses, praise and comment rows appear only once the state equals
		// endTeaching; online courses show them in every state.
		int courseState = courseInfoImpl.getState();
		// 挂载“赞”和“评论”块信息
		if (courseInfoImpl.getCoursetype() == LearnCourseType.onlineTeaching
				.getValue()
				|| courseInfoImpl.getCoursetype() == LearnCourseType.offlineTeaching
						.getValue()) {
			if (courseState == LearnCourseState.endTeaching.getValue()) {
				DetailItem itemTemp = getPraiseuserFieldItem(10);
				// getUserInfoString returns "" when nobody has praised, so the praise row is left
				// out then.
				if (itemTemp.content != null && !itemTemp.content.equals(""))
					detailItems.add(itemTemp);
				// Must run before getCommentFieldItem so row 11 holds only top-level comments,
				// each with its replies attached.
				groupSortComments();// 评论分组
				itemTemp = getCommentFieldItem(11);
				if (itemTemp != null && itemTemp.comments.size() != 0) // 评论是否为空
					detailItems.add(itemTemp);
			}
		} else if (courseInfoImpl.getCoursetype() == LearnCourseType.onlineCourse
				.getValue()) {
			DetailItem itemTemp = getPraiseuserFieldItem(10);
			if (itemTemp.content != null && !itemTemp.content.equals(""))
				detailItems.add(itemTemp);
			groupSortComments();// 评论分组
			itemTemp = getCommentFieldItem(11);
			if (itemTemp != null && itemTemp.comments.size() != 0) // 评论是否为空
				detailItems.add(itemTemp);
		}
		detailAdapter.setList(detailItems);
		learn_detail_lv.setAdapter(detailAdapter);
	}

	private void initEvent() {
		detailAdapter
				.setOnCommentItemClickListener(new OnCommentItemClickListener() {
					@Override
					public void onCommentItemClick(
							final LearnCommentInfoImpl info) {
						// Clicking one's own comment opens the edit/delete menu; clicking anyone
						// else's starts a reply through the host activity.
						if (info != null) {
							int userId = info.getUserid();
							if (iUserId == userId) {
								showCommentMenu(info);
							} else {
								((LearnDetailActivity) context)
										.toComment(info);
							}
						}
					}
				});
	}

	/**
	 * The click handler maps menu positions, not ids: position 0 edits, 1 deletes, and 2 (cancel)
	 * just closes, so reordering the list changes the actions.
	 */
	private void showCommentMenu(final LearnCommentInfoImpl info) {
		List<Menu> menus = new ArrayList<Menu>();
		menus.add(new Menu(1, "修改", R.color.title1, 3, 3, 20, 20,
				R.drawable.abc_button_custom_white));
		menus.add(new Menu(2, "删除", R.color.title1, 3, 3, 20, 20,
				R.drawable.abc_button_custom_white));
		menus.add(new Menu(3, "取消", R.color.white, 15, 10, 20, 20,
				R.drawable.button_selector));
		DialogUtils.showPopupMenuFromBottom(context, menus,
				new BottomPopupMenuEvent() {
					@Override
					public void onMenuClicked(int position, Menu menu) {
						if (position == 0) {
							((LearnDetailActivity) context).editComment(info);
						} else if (position == 1) {
							((LearnDetailActivity) context).deleteComment(info);
						}
					}
				});
	}

	/**
	 * 公用项
	 */
	private DetailItem getCommonFieldItem(int id, String title,
			String content) {
		DetailItem item = new DetailItem(id,
				LayoutType.TITLE_LEFT_CONTENT_RIGHT);
		item.titleRes = title;
		item.content = content;
		return item;
	}

	/**
	 * 标题在上、内容在下的项，附带课程附件
	 */
	private DetailItem getTextFieldItem(int id, String title,
			String content) {
		DetailItem item = new DetailItem(id,
				LayoutType.TITLE_TOP_CONTENT_BOTTOM);
		item.titleRes = title;
		item.content = content;
		item.atts = courseInfoImpl.getAttachments();
		return item;
	}

	/**
	 * Reuses the top/bottom text layout but hides the attachment view; content stays null when
	 * there are no sign-up users, otherwise it is the names joined by commas.
	 */
	private DetailItem getSignuserFieldItem(int id, String title) {
		DetailItem item = getTextFieldItem(id, title, null);
		item.attViewVisiable = View.GONE;

		// 已报名人
		StringBuffer sb = new StringBuffer();
		List<UserInfoImpl> us = courseInfoImpl.getSignupUserInfos();
		if (us != null) {
			for (UserInfoImpl u : us) {
				sb.append(u.getUserName()).append(",");

			}
			if (sb.length() > 0)
				item.content = sb.substring(0, sb.length() - 1);
		}
		return item;
	}

	/**
	 * 获取赞条目信息
	 * 
	 * @return 赞条目FiledItem
	 */
	private DetailItem getPraiseuserFieldItem(int id) {
		// Content uses the compact praise format built by getUserInfoString.
		DetailItem item = new DetailItem(id,
				LayoutType.IMAGE_LEFT_CONTENT_RIGHT);
		item.leftImgResId = R.drawable.praise_press;

		List<UserInfoImpl> us = courseInfoImpl.getPraiseUserInfos();
		String content = getUserInfoString(us);
		item.content = content;
		return item;
	}

	/**
	 * 获取评论信息
	 */
	private DetailItem getCommentFieldItem(int id) {
		DetailItem item = new DetailItem(id,
				LayoutType.IMAGE_LEFT_COMMENT_RIGHT);
		item.comments = courseInfoImpl.getComments();
		return item;
	}

	/**
	 * On removal the user is matched by id and the count is the size after removal; on add the
	 * count is taken before the add as size+1, which equals the size after it. Rows 6 and 9 are
	 * then rewritten; if they are absent (non-teaching course) only the refresh happens.
	 */
	public void updateSignupUsers(boolean isAdd, UserInfoImpl userInfoImpl) {
		List<UserInfoImpl> us = courseInfoImpl.getSignupUserInfos();

		if (us == null) {
			us = new ArrayList<UserInfoImpl>();
		}
		int signCount = 0;
		if (!isAdd) {
			// The count comes from the list size after the list changes.
			UserInfoImpl tu = null;
			for (UserInfoImpl u : us) {
				if (u.getUserId() == userInfoImpl.getUserId()) {
					tu = u;
					break;
				}
			}
			if (tu != null)
				us.remove(tu);
			signCount = us.size();
		} else {
			signCount = us.size() + 1;
			us.add(userInfoImpl);
		}
		StringBuffer sb = new StringBuffer();
		for (UserInfoImpl u : us) {
			sb.append(u.getUserName()).append(",");
		}
		String content = "";
		if (sb.length() > 0)
			content = sb.substring(0, sb.length() - 1);

		List<DetailItem> items = detailAdapter.getList();
		if (items != null) {
			for (DetailItem di : items) {
				if (di.id == 6) {
					di.content = signCount + "/"
							+ courseInfoImpl.getNumber();
				}
				if (di.id == 9) {
					// E.g. 4 sign-ups with getNumber() 20 gives the title "已报名(4/20)".
					di.titleRes = "已报名(" + signCount + "/"
							+ courseInfoImpl.getNumber() + ")";
					di.content = content;
				}
			}
		}
		detailAdapter.notifyDataSetChanged();
	}

	/**
	 * 赞，取消赞
	 */
	public void updatePraiseUsers(boolean isAdd, UserInfoImpl userInfoImpl) {
		List<UserInfoImpl> us = courseInfoImpl.getPraiseUserInfos();
		// Row 10 is the praise row built by getPraiseuserFieldItem.
		updateCourseUsers(isAdd, userInfoImpl, us, 10);
	}

	/**
	 * 更新评论
	 */
	public void updateComments(List<LearnCommentInfoImpl> comments) {
		// The raw list is stored first because groupSortComments reads it to build the threads.
		courseInfoImpl.setComments(comments);
		groupSortComments();
		List<DetailItem> items = detailAdapter.getList();
		if (items != null) {
			boolean isBreak = false;
			for (DetailItem di : items) {
				if (di.id == 11) {
					di.comments = courseInfoImpl.getComments();
					isBreak = true;
					break;
				}
			}
			// With no comment row yet, a new one is appended at the end, which keeps comments as
			// the last row.
			if (!isBreak) {
				DetailItem item = new DetailItem(11,
						LayoutType.IMAGE_LEFT_COMMENT_RIGHT);
				item.comments = courseInfoImpl.getComments();
				detailAdapter.add(item);
			}
			// An empty or null comment list drops the last row, relying on the comment row always
			// being last.
			if (comments == null || comments.size() == 0) {
				items.remove(items.size() - 1);
			}
			detailAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shared add/remove logic for the praise list: removal matches by user id, and a null user
	 * changes nothing and skips the refresh. An existing row is always overwritten, even with "";
	 * a missing row is created only when there is something to show.
	 */
	private void updateCourseUsers(boolean isAdd, UserInfoImpl userInfoImpl,
			List<UserInfoImpl> us, int itemId) {
		if (userInfoImpl != null) {
			if (us == null) {
				us = new ArrayList<UserInfoImpl>();
			}
			if (!isAdd) {
				UserInfoImpl tu = null;
				for (UserInfoImpl u : us) {
					if (u.getUserId() == userInfoImpl.getUserId()) {
						tu = u;
						break;
					}
				}
				if (tu != null)
					us.remove(tu);
			} else {
				us.add(userInfoImpl);
			}
			String content = getUserInfoString(us);
			List<DetailItem> items = detailAdapter.getList();
			if (items != null) {
				boolean found = false;
				for (DetailItem di : items) {
					if (di.id == itemId) {
						di.content = content;
						found = true;
						break;
					}
				}
				if (!found && !content.equals("")) {
					DetailItem item = new DetailItem(itemId,
							LayoutType.IMAGE_LEFT_CONTENT_RIGHT);
					item.leftImgResId = R.drawable.praise_press;
					item.content = content;
					// Keeps the comment item last.
					int pos = items.size();
					for (int i = 0; i < items.size(); i++) {
						if (items.get(i).id == 11) {
							pos = i;
							break;
						}
					}
					items.add(pos, item);
				}
				detailAdapter.notifyDataSetChanged();
			}
		}
	}

	private String getUserInfoString(List<UserInfoImpl> us) {
		String content = "";
		StringBuffer sb = new StringBuffer();
		if (us != null) {
			for (int i = 0; i < us.size(); i++) {
				UserInfoImpl u = us.get(i);
				sb.append(u.getUserName()).append(",");
				// Breaking after index 2 caps the listed names at three.
				if (i > 1)
					break;
			}
			if (sb.length() > 0) {
				content = sb.substring(0, sb.length() - 1);
				content += "@!@";
				if (us.size() > 3) {
					content += "等" + us.size() + "人";
				}
			}
		}
		return content;
	}

	/**
	 * Each top-level comment gets a flat list of all its descendants, and the course's comment
	 * list is then replaced by the top-level comments alone, so replies stay reachable only
	 * through their thread.
	 */
	private void groupSortComments() {
		List<LearnCommentInfoImpl> tops = getTopComments();
		for (LearnCommentInfoImpl i : tops) {
			List<LearnCommentInfoImpl> t = new ArrayList<LearnCommentInfoImpl>();
			setToComments(t, i);
			i.setRelationComments(t);
		}
		courseInfoImpl.setComments(tops);
	}

	/**
	 * Depth-first: for comment 1 with reply 2 to 1 and reply 3 to 2, t becomes [2, 3]. It is
	 * called only for comments found by getTopComments, which exist only when the list is
	 * non-null.
	 */
	private void setToComments(List<LearnCommentInfoImpl> t,
			LearnCommentInfoImpl info) {
		List<LearnCommentInfoImpl> comments = courseInfoImpl.getComments();
		for (LearnCommentInfoImpl i : comments) {
			if (i.getTocommentid() == info.getCommentid()) {
				t.add(i);
				setToComments(t, i);
			}
		}
	}

	private List<LearnCommentInfoImpl> getTopComments() {
		List<LearnCommentInfoImpl> t = new ArrayList<LearnCommentInfoImpl>();
		List<LearnCommentInfoImpl> comments = courseInfoImpl.getComments();
		if (comments != null) {
			for (LearnCommentInfoImpl i : comments) {
				// A tocommentid of 0 marks a comment that answers no other comment.
				if (i.getTocommentid() == 0) {
					t.add(i);
				}
			}
		}
		return t;
	}

}
