/*
 * Fetches one exchange meeting's detail over HTTP and turns the JSON reply into a SubjectInfoImpl.
 * loadData requests a path built from the id of the SubjectInfoImpl given to the constructor. When
 * the reply's result code is positive, it passes the whole body to converTo and hands the new
 * object to the LoadDetailListener. converTo reads meeting fields from the nested
 * ExchangeMeetingInfo object, and attachments, creator and participants from the top level. As a
 * side effect it writes each participant group to the local user table through IUserProvider;
 * getSubjectUser maps one participant entry.
 */
package com.cms.activity.jiaoliuhui;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.attachment.Attachment;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectTagInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;

public class LoadExchangemeetingDetailHttpTask {
	private PacketCollector mCollector;
	private SubjectInfoImpl subjectInfoImpl;
	private int iUserId;
	private String createdate;
	private boolean isFinishActivity = false;
	private LoadDetailListener loadDetailListener;
	private Context context;

	/**
	 * subjectInfoImpl must be non-null: its creation date is read here, and its id later forms the
	 * request path in loadData, which replaces this field with the parsed result.
	 */
	public LoadExchangemeetingDetailHttpTask(Context context, SubjectInfoImpl subjectInfoImpl, int iUserId,
			LoadDetailListener loadDetailListener) {
		this.subjectInfoImpl = subjectInfoImpl;
		this.createdate = subjectInfoImpl.getCreatedate();
		this.iUserId = iUserId;
		this.loadDetailListener = loadDetailListener;
		this.context = context;
	}

	/**
	 * Builds a fresh SubjectInfoImpl rather than updating the one held by the task. Every read
	 * sits in one try block. A missing ExchangeMeetingInfo object, or a missing key read through
	 * getInteger or getBoolean into a primitive, unboxes null and throws. The catch only prints
	 * the trace, so the caller gets an object filled up to the failing key, never null.
	 */
	public SubjectInfoImpl converTo(JSONObject object) {
		SubjectInfoImpl subjectInfo = new SubjectInfoImpl();
		try {
			JSONObject meetingInfo = object.getJSONObject("ExchangeMeetingInfo");
			String ErrorMsage = meetingInfo.getString("ErrorMsage");
			int ExchangeMeetingId = meetingInfo.getInteger("ExchangeMeetingId");
			subjectInfo.setId(ExchangeMeetingId);

			JSONArray arrTags = meetingInfo.getJSONArray("Tags");
			List<SubjectTagInfoImpl> tags = new ArrayList<SubjectTagInfoImpl>();
			// setTags is called only when the Tags array exists and has at least one entry; an
			// empty or absent array leaves the tags untouched.
			if (arrTags != null && arrTags.size() > 0) {
				for (int i = 0; i < arrTags.size(); i++) {
					SubjectTagInfoImpl tagInfo = new SubjectTagInfoImpl();
					JSONObject tag = arrTags.getJSONObject(i);
					tagInfo.setName(tag.getString("TagName"));
					tagInfo.setTagId(tag.getInteger("TagId"));
					tags.add(tagInfo);
				}
				subjectInfo.setTags(tags);
			}

			// Unlike the containsKey-guarded fields below, these primitive reads need their keys
			// present; a missing key stops the parse here with only the id and tags set.
			boolean CanEditExchangeMeeting = meetingInfo.getBoolean("CanEditExchangeMeeting");
			boolean CanEditUser = meetingInfo.getBoolean("CanEditUser");
			boolean MustAcceptFirst = meetingInfo.getBoolean("MustAcceptFirst");
			// Optional keys are guarded with containsKey, so their absence leaves that field as it
			// was instead of aborting the rest of the parse.
			if (meetingInfo.containsKey("IsClose")) {
				boolean isClose = meetingInfo.getBoolean("IsClose");
				subjectInfo.isClose = isClose;
			}
			if (meetingInfo.containsKey("Title")) {
				String Title = meetingInfo.getString("Title");
				subjectInfo.setTitle(Title);
			}
			if (meetingInfo.containsKey("ImgUrl")) {
				String ImgUrl = meetingInfo.getString("ImgUrl");
				subjectInfo.ImgUrl = ImgUrl;
			}
			if (meetingInfo.containsKey("Content")) {
				String Content = meetingInfo.getString("Content");
				subjectInfo.setContent(Content);
			}

			String AddTime = meetingInfo.getString("AddTime");
			String StateName = meetingInfo.getString("StateName");
			if (meetingInfo.containsKey("IsDel")) {
				boolean isDelete = meetingInfo.getBoolean("IsDel");
				subjectInfo.isDel = isDelete;
			}
			if (meetingInfo.containsKey("IsCharge")) {
				int isChange = meetingInfo.getIntValue("IsCharge");
				subjectInfo.isChange = isChange;
			}

			JSONArray Tags = meetingInfo.getJSONArray("Tags");
			if (Tags != null && Tags.size() > 0) {
			}
			JSONArray Lives = meetingInfo.getJSONArray("Lives");
			if (Lives != null && Lives.size() > 0) {
			}

			String ServerTime = meetingInfo.getString("ServerTime");
			boolean IsFollow = meetingInfo.getBoolean("IsFollow");
			boolean IsOnlyLook = meetingInfo.getBoolean("IsOnlyLook");
			boolean UserCanTopReplys = meetingInfo.getBoolean("UserCanTopReplys");
			int RootId = meetingInfo.getInteger("RootId");
			String MobileContent = meetingInfo.getString("MobileContent");
			String MobileAttIds = meetingInfo.getString("MobileAttIds");

			int TypeId = meetingInfo.getInteger("TypeId");
			subjectInfo.setType(TypeId);
			if (meetingInfo.containsKey("TypeName")) {
				String TypeName = meetingInfo.getString("TypeName");
				subjectInfo.typename = TypeName;
			}
			String UpdateTime = meetingInfo.getString("UpdateTime");
			String CreateDate = meetingInfo.getString("CreateDate");
			subjectInfo.setCreatedate(Util.getDateString(CreateDate));
			String StartTime = meetingInfo.getString("StartTime");
			subjectInfo.starttime = Util.getDateString(StartTime);
			String EndTime = meetingInfo.getString("EndTime");
			subjectInfo.endtime = Util.getDateString(EndTime);
			if (meetingInfo.containsKey("IsDirect")) {
				int IsDirect = meetingInfo.getInteger("IsDirect");
				subjectInfo.isdirect = IsDirect;
			}
			boolean IsOpenRedPacket = meetingInfo.getBoolean("IsOpenRedPacket");
			int RedPacketId = meetingInfo.getInteger("RedPacketId");
			int GratuityTotalMoney = meetingInfo.getInteger("GratuityTotalMoney");
			int GratuityTotalNumber = meetingInfo.getInteger("GratuityTotalNumber");
			int RedPoolPercent = meetingInfo.getInteger("RedPoolPercent");
			int ComapnyPercent = meetingInfo.getInteger("ComapnyPercent");
			int ReplyPercent = meetingInfo.getInteger("ReplyPercent");
			int AuthorPercent = meetingInfo.getInteger("AuthorPercent");
			int GratuityMoney = meetingInfo.getInteger("GratuityMoney");
			int RedPacketMoney = meetingInfo.getInteger("RedPacketMoney");

			String ChargeAmount = meetingInfo.getString("ChargeAmount");
			// The amount is parsed only when it is neither empty nor the text "null". A value such
			// as "12.5" makes parseInt throw, and every field after this point stays unset.
			if (!TextUtils.isEmpty(ChargeAmount) && !ChargeAmount.equals("null")) {
				subjectInfo.ChargeAmount = Integer.parseInt(ChargeAmount);
			}
			int IsAudit = meetingInfo.getInteger("IsAudit");
			int MeetingFormat = meetingInfo.getInteger("MeetingFormat");
			subjectInfo.MeetingFormat = MeetingFormat;
			if (meetingInfo.containsKey("MeetingType")) {
				int MeetingType = meetingInfo.getInteger("MeetingType");
				subjectInfo.MeetingType = MeetingType;
			}
			int IsExtend = meetingInfo.getInteger("IsExtend");
			subjectInfo.isextend = IsExtend;
			int IsSpeak = meetingInfo.getInteger("IsSpeak");
			subjectInfo.isspeak = IsSpeak;
			String RedPacketInfo = meetingInfo.getString("RedPacketInfo");
			// 是否可以打赏
			boolean IsCanGratuity = meetingInfo.getBoolean("IsCanGratuity");
			int CategoryId = meetingInfo.getInteger("CategoryId");
			int ProjectId = meetingInfo.getInteger("ProjectId");
			String CategoryName = meetingInfo.getString("CategoryName");
			String ProjectTitle = meetingInfo.getString("ProjectTitle");
			int ProjectRank = meetingInfo.getInteger("ProjectRank");
			int ProjectSerialId = meetingInfo.getInteger("ProjectSerialId");
			String ProjectIntro = meetingInfo.getString("ProjectIntro");
			int NeedConfirm = meetingInfo.getInteger("NeedConfirm");
			subjectInfo.isconfirm = NeedConfirm;
			if (meetingInfo.containsKey("AllowSpeakOutOfTime")) {
				int AllowSpeakOutOfTime = meetingInfo.getInteger("AllowSpeakOutOfTime");
				subjectInfo.allowspeakoutoftime = AllowSpeakOutOfTime;
			}
			if (meetingInfo.containsKey("IsLianMai")) {
				boolean IsLianMai = meetingInfo.getBoolean("IsLianMai");
				subjectInfo.IsLianMai = IsLianMai;
			}
			if (meetingInfo.containsKey("LianMaiNum")) {
				int LianMaiNum = meetingInfo.getInteger("LianMaiNum");
				subjectInfo.LianMaiNum = LianMaiNum;
			}
			if (meetingInfo.containsKey("CatalogInfo")) {
				// CatalogInfo is read from meetingInfo, where its presence is checked.
				JSONObject catalogInfo = meetingInfo.getJSONObject("CatalogInfo");
				// containsKey is true even when the key maps to JSON null, so getJSONObject can
				// still return null; that case leaves catalogId unset.
				if (catalogInfo != null) {
					int catalogId = catalogInfo.getInteger("CatalogId");
					subjectInfo.catalogId = catalogId;
				}
			}

			// Attachments, the creator and participants come from the top-level object, not from
			// ExchangeMeetingInfo; the attachment array is read under the key Attachmant.
			String AttachmentIds = object.getString("AttachmentIds");
			subjectInfo.setAttachmentIds(AttachmentIds);
			JSONArray atts = object.getJSONArray("Attachmant");
			ArrayList<Attachment> attaList = new ArrayList<Attachment>();
			if (atts != null && atts.size() > 0) {
				for (int i = 0; i < atts.size(); i++) {
					JSONObject o = atts.getJSONObject(i);
					Attachment attachment = new Attachment();
					attachment.id = o.getInteger("AttachmentId");
					attachment.fileid = o.getString("AttachmentFileId");
					attachment.userId = o.getInteger("UserId");
					attachment.fileName = o.getString("AttachmentName");
					attachment.fileext = o.getString("AttachmentFileExt");
					attachment.path = o.getString("AttachmentPath");
					attachment.origin = o.getInteger("AttachmentOrigin");
					attaList.add(attachment);
				}
				// Parsed attachments are appended to attachmentAtts, so the list is created here
				// the first time any arrive.
				if (subjectInfo.attachmentAtts == null) {
					subjectInfo.attachmentAtts = new ArrayList<Attachment>();
				}
				subjectInfo.attachmentAtts.addAll(attaList);
			}

			// The user provider is fetched before the user fields are read because every
			// participant group is written to it below.
			IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			int CreateUserId = object.getInteger("CreateUserId");
			String CreateUserName = object.getString("CreateUserName");
			int CreateUserSex = object.getInteger("CreateUserSex");
			String CreateUserAvatar = object.getString("CreateUserAvatar");
			String CreateUserDepartName = object.getString("CreateUserDepartName");
			// The creator is built from the top-level CreateUser fields and passed to addUsers
			// twice: first with role 1, then, as the compere, with role 2.
			SubjectUserInfoImpl createUser = new SubjectUserInfoImpl();
			createUser.setUserId(CreateUserId);
			createUser.setUsername(CreateUserName);
			createUser.setSex(CreateUserSex);
			createUser.setAvatar(CreateUserAvatar);
			createUser.setUserroleid(1);
			ArrayList<SubjectUserInfoImpl> createUsersList = new ArrayList<SubjectUserInfoImpl>();
			createUsersList.add(createUser);
			subjectInfo.addUsers(createUsersList);
			// 主持人
			ArrayList<SubjectUserInfoImpl> compereUsersList = new ArrayList<SubjectUserInfoImpl>();
			createUser.setUserroleid(2);
			compereUsersList.add(createUser);
			subjectInfo.addUsers(compereUsersList);
			// 参与人
			JSONArray arrJoinUsers = object.getJSONArray("JoinUser");
			ArrayList<SubjectUserInfoImpl> joinUsersList = new ArrayList<SubjectUserInfoImpl>();
			if (arrJoinUsers != null && arrJoinUsers.size() > 0) {
				for (int i = 0; i < arrJoinUsers.size(); i++) {
					JSONObject o = arrJoinUsers.getJSONObject(i);
					joinUsersList.add(getSubjectUser(o));
				}
				subjectInfo.addUsers(joinUsersList);
			}
			JSONArray arrLeaderUsers = object.getJSONArray("JoinLeaderUser");
			ArrayList<SubjectUserInfoImpl> leaderUsersList = new ArrayList<SubjectUserInfoImpl>();
			if (arrLeaderUsers != null && arrLeaderUsers.size() > 0) {
				for (int i = 0; i < arrLeaderUsers.size(); i++) {
					JSONObject o = arrLeaderUsers.getJSONObject(i);
					leaderUsersList.add(getSubjectUser(o));
				}
				subjectInfo.addUsers(leaderUsersList);
			}
			// Each group in getUsers becomes a list of UserInfoImpl rows carrying id, name, sex
			// and avatar, written with one updateUsers call per group. A user present in several
			// groups is therefore written once for each.
			HashMap<Integer, List<SubjectUserInfoImpl>> usermap = subjectInfo.getUsers();
			Set<Integer> keys = usermap.keySet();
			for (Integer key : keys) {
				List<SubjectUserInfoImpl> list = usermap.get(key);
				List<UserInfoImpl> users = new ArrayList<UserInfoImpl>();
				for (SubjectUserInfoImpl user : list) {
					UserInfoImpl userInfoImpl = new UserInfoImpl();
					userInfoImpl.setUserId(user.getUserId());
					userInfoImpl.setUserName(user.getUsername());
					userInfoImpl.setSex(user.getSex());
					userInfoImpl.setAvatar(user.getAvatar());
					users.add(userInfoImpl);
				}
				dbUserProvider.updateUsers(users);
			}

			int state = object.getInteger("State");

			// The server State is stored one higher, e.g. a State of 0 is kept as 1 and 2 as 3.
			subjectInfo.setState(state + 1);
			String TagClass = object.getString("TagClass");
			String TagText = object.getString("TagText");
			// The creator name is set last, so it is present only when every earlier read
			// succeeded.
			subjectInfo.setCreateusername(CreateUserName);
		} catch (Exception e) {
			e.printStackTrace();

		}

		return subjectInfo;
	}

	/**
	 * Maps one participant entry: RealName becomes the username and IsConfirm the needconfirm
	 * flag. A missing UserId, UserRoleId, IsConfirm or Sex throws, and the catch in converTo ends
	 * the whole parse there.
	 */
	private SubjectUserInfoImpl getSubjectUser(JSONObject o) {
		SubjectUserInfoImpl user = new SubjectUserInfoImpl();
		int userid = o.getInteger("UserId");
		String userName = o.getString("RealName");
		int UserRoleId = o.getInteger("UserRoleId");
		int IsConfirm = o.getInteger("IsConfirm");
		String avatar = o.getString("Avatar");
		int sex = o.getInteger("Sex");
		user.setUserId(userid);
		user.setUserroleid(UserRoleId);
		user.setUsername(userName);
		user.setNeedconfirm(IsConfirm);
		user.setAvatar(avatar);
		user.setSex(sex);
		return user;
	}

	/**
	 * Sends a GET with no parameters through NetManager. Only onSuccess is overridden, so a failed
	 * request produces no callback to the listener.
	 */
	public void loadData() {
		final NetManager netManager = new NetManager(context);
		final String url = "/ExchangeMeeting/GetExchangeMeetingInfo/" + subjectInfoImpl.getId();
		final HashMap<String, String> params = new HashMap<>();
		netManager.get("", url, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int result = res.getResult();
				// A result of zero or below is dropped silently. On success the body is parsed
				// again as a JSONObject for converTo, and the task's own subjectInfoImpl is
				// replaced before the listener receives it.
				if (result > 0) {
					subjectInfoImpl = converTo(JSONObject.parseObject(response.body()));
					if (loadDetailListener != null) {
						loadDetailListener.onLoadDetailFinish(subjectInfoImpl, false);
					}
				}
			}

		});
	}

	/**
	 * This task calls it only from loadData's success path, and always with false for
	 * isFinishActivity.
	 */
	public interface LoadDetailListener {
		/**
		 * 获取详情成功后回调
		 * 
		 * @param subjectInfoImpl
		 * @param isFinishActivity
		 */
		public void onLoadDetailFinish(SubjectInfoImpl subjectInfoImpl, boolean isFinishActivity);
	}

}
