/*
 * Holds one server response for this feature: a status code and message, a list of PageData rows
 * with a record count, a message count, tags, a single HarvestInfo item and a follow flag. The
 * detail activity reads HarvestInfo for the title and owner id, and passes the whole bean in a
 * Bundle as a Serializable. For that to work, PageData and the ZiXunBean element types held in its
 * lists must stay serializable too.
 */
package com.cms.activity.chengguozhanshi;

import com.cms.activity.zixun.bean.ZiXunBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 成果展示列表JSON解析
 * 
 */
public class ChengGuoListBean implements Serializable {
	private int code; // 操作结果状态码
	private String msg; // 服务器端返回的消息通知
	/**
	 * The field shares its name with the nested type. It starts empty, so getPageData is non-null
	 * unless setPageData is given null.
	 */
	private List<PageData> PageData = new ArrayList<PageData>(); // 返回的列表
	private int recoedCount; // 记录总数
	private int messageCount; // 信息数量
	private List<ZiXunBean.Tag> tags = new ArrayList<ZiXunBean.Tag>();
	/**
	 * Starts as an empty PageData, so getHarvestInfo is non-null until setHarvestInfo replaces it.
	 * The default item has a null Title and a UserId of 0.
	 */
	private PageData HarvestInfo = new PageData();
	private boolean IsFollow; // 是否在关注范围
	
	

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Follows a getIsFollow naming pattern rather than isIsFollow, so callers must use this name.
	 */
	public boolean getIsFollow() {
		return IsFollow;
	}

	public void setIsFollow(boolean isFollow) {
		this.IsFollow = isFollow;
	}

	public List<ZiXunBean.Tag> getTags() {
		return tags;
	}

	public void setTags(List<ZiXunBean.Tag> tags) {
		this.tags = tags;
	}

	public PageData getHarvestInfo() {
		return HarvestInfo;
	}

	public void setHarvestInfo(PageData harvestInfo) {
		HarvestInfo = harvestInfo;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getRecoedCount() {
		return recoedCount;
	}

	public void setRecoedCount(int recoedCount) {
		this.recoedCount = recoedCount;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public List<PageData> getPageData() {
		return PageData;
	}

	public void setPageData(List<PageData> pageData) {
		PageData = pageData;
	}
	
	/**
	 * One item, used both as a list row and as the single detail item. It is serialized with its
	 * parent bean.
	 */
	public static class PageData implements Serializable
	{
		private int HarvestId;
		private int Client;

		private String Title;
		private String CreateTime; // 创建时间
		private String UpdateTime; // 更新时间
		/**
		 * The detail activity compares this with the logged-in user's id to decide whether the
		 * action menu is offered.
		 */
		private int UserId; // 责任人
		private int Badge;
		private String RealName; // 负责人名称
		private String Avatar;// 负责人头像
		
		private String HarvestIdStr;
		private int Sex; // 性别
		private String Icon;// 发布人头像
		private String Contents; // PC版本文本内容
		private String MobileContents; // 移动端的内容
		private List<ZiXunBean.Attachmant> Attachmant = new ArrayList<ZiXunBean.Attachmant>(); // 附件列表
		private boolean CanEditHarvest;

		/**
		 * 一个type 代表是无限滚动时是否有往上的出现footer进行分页加载的
		 * 
		 */
		public int itemType;

		/**
		 * loading_state 代表的是往下滑动时的状态
		 */
		public int loadingState;

		/**
		 * loading_text 代表的是往下滑动文字的变化状态
		 */
		public String loadingText;

		public String getHarvestIdStr() {
			return HarvestIdStr;
		}

		public void setHarvestIdStr(String harvestIdStr) {
			HarvestIdStr = harvestIdStr;
		}

		public int getBadge() {
			return Badge;
		}
		public void setBadge(int badge) {
			Badge = badge;
		}
		public int getHarvestId() {
			return HarvestId;
		}
		public void setHarvestId(int harvestId) {
			HarvestId = harvestId;
		}
		public int getClient() {
			return Client;
		}
		public void setClient(int client) {
			Client = client;
		}

		/**
		 * The detail activity strips newlines from this value for the header. If the title is too
		 * wide, it shows only the first 5 and last 4 characters.
		 */
		public String getTitle() {
			return Title;
		}

		/**
		 * The detail activity's state refresh writes a new title here before redrawing the header.
		 */
		public void setTitle(String title) {
			Title = title;
		}

		public String getCreateTime() {
			return CreateTime;
		}

		public void setCreateTime(String createTime) {
			CreateTime = createTime;
		}

		public String getUpdateTime() {
			return UpdateTime;
		}

		public void setUpdateTime(String updateTime) {
			UpdateTime = updateTime;
		}

		public int getUserId() {
			return UserId;
		}

		public void setUserId(int userId) {
			UserId = userId;
		}

		public String getRealName() {
			return RealName;
		}

		public void setRealName(String realName) {
			RealName = realName;
		}

		public String getAvatar() {
			return Avatar;
		}

		public void setAvatar(String avatar) {
			Avatar = avatar;
		}

		public int getSex() {
			return Sex;
		}

		public void setSex(int sex) {
			Sex = sex;
		}

		public String getIcon() {
			return Icon;
		}

		public void setIcon(String icon) {
			Icon = icon;
		}

		public String getContents() {
			return Contents;
		}

		public void setContents(String contents) {
			Contents = contents;
		}

		/**
		 * Starts as an empty list, so it is non-null unless setAttachmant is given null.
		 */
		public List<ZiXunBean.Attachmant> getAttachmant() {
			return Attachmant;
		}

		public void setAttachmant(List<ZiXunBean.Attachmant> attachmant) {
			Attachmant = attachmant;
		}

		public String getMobileContents() {
			return MobileContents;
		}
		
		public void setMobileContents(String mobileContents) {
			MobileContents = mobileContents;
		}

		public boolean isCanEditHarvest() {
			return CanEditHarvest;
		}

		public void setCanEditHarvest(boolean canEditHarvest) {
			CanEditHarvest = canEditHarvest;
		}
	}
	
}
