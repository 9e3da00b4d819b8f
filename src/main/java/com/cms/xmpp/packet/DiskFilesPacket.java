/*
 * Builds the child XML of an IQ query in the mos:iq:disk namespace for disk file requests. Setters
 * fill request fields such as action, keyword, folder, disk type, sort, paging values and stamps.
 * getChildElementXML reads those fields only when the packet is serialized, and writes each one
 * that is set as an attribute of a single diskfiles element inside query. Entries added through
 * addDiskFilesInfos become the children of diskfiles, each rendered by its own toXML in the order
 * added. String attributes pass through escapeXml before they are written.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.DiskFilesInfo;

import java.util.ArrayList;
import java.util.List;

public class DiskFilesPacket extends BaseIQ<DiskFilesInfo> {

	/**
	 * Written into the xmlns of the query element and also passed to the base class constructor.
	 */
	public static final String NAME_SPACE = "mos:iq:disk";
	public static final String ELEMENT_NAME = "query";
	/**
	 * Name of the single element nested in query; every request attribute is placed on this
	 * element, not on query.
	 */
	public static final String ELEMENT_DISK_FILES = "diskfiles";
	public static final String ELEMENT_FILE = "file";
	public static final String ATTRIBUTE_ACTION = "action";
	public static final String ATTRIBUTE_KEYWORD = "keyword";
	public static final String ATTRIBUTE_FOLDER_ID = "folderid";
	public static final String ATTRIBUTE_DISK_TYPE = "disktype";
	public static final String ATTRIBUTE_TIME_STAMP = "timestamp";
	public static final String ATTRIBUTE_SIZE_STAMP = "sizestamp";
	public static final String ATTRIBUTE_TYPE = "type";
	public static final String ATTRIBUTE_SORT = "sort";
	public static final String ATTRIBUTE_ROW_ID = "rowid";
	public static final String ATTRIBUTE_NUMS = "nums";
	/**
	 * Like the request fields, message and result are written as diskfiles attributes whenever
	 * they are non-null.
	 */
	public static final String ATTRIBUTE_message = "message";
	public static final String ATTRIBUTE_result = "result";
	public static final String ATTRIBUTE_ROOT_ID = "rootid";

	// 文件信息
	public static final String ATTRIBUTE_DISK_ID = "id";
	public static final String ATTRIBUTE_FILE_ID = "fileid";
	public static final String ATTRIBUTE_FILE_NAME = "filename";
	public static final String ATTRIBUTE_FILE_URL = "fileurl";
	public static final String ATTRIBUTE_FILE_SIZE = "filesize";
	public static final String ATTRIBUTE_FILE_TYPE = "filetype";
	public static final String ATTRIBUTE_UPLOAD_USERID = "uploaduserid";
	public static final String ATTRIBUTE_UPLOAD_USERNAME = "uploadusername";
	public static final String ATTRIBUTE_TEAM_USERS = "teamusers";

	public static final String ATTRIBUTE_UPLOAD_DATE = "uploaddate";

	private String message;
	private String result;

	private String action;
	private String keyword;
	/**
	 * Defaults to 0, and getChildElementXML skips only negative values, so folderid="0" is sent
	 * unless a negative id is set.
	 */
	private int folderid;
	private int disktype;
	private String type;
	private String timestamp;
	private String sizestamp;
	/**
	 * Starts at 1, so the sort attribute is written by default; only 0 or a negative value drops
	 * it.
	 */
	private int sort = 1;
	/**
	 * rowid and nums have setters only here and are each written only when above 0.
	 */
	private int rowid;
	private int nums;
	private int rootid;

	private int id;
	private int fileid;
	private String filename;
	private String fileurl;
	private int filesize;
	/**
	 * Holds a single file's type, which is separate from the request-level type field that backs
	 * the type attribute.
	 */
	private String filetype;
	private int uploaduserid;
	private String uploadusername;
	private String teamusers;
	private String uploaddate;
	/**
	 * Created here so the serializer and addDiskFilesInfos never meet a null list.
	 */
	private List<DiskFilesInfo> diskFilesInfos = new ArrayList<DiskFilesInfo>();

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getFolderId() {
		return folderid;
	}

	public void setFolderId(int folderid) {
		this.folderid = folderid;
	}

	public int getDisktype() {
		return disktype;
	}

	public void setDisktype(int disktype) {
		this.disktype = disktype;
	}

	/**
	 * Reads the field behind the type attribute of diskfiles, not filetype.
	 */
	public String getRequestFileType() {
		return type;
	}

	public void setRequestFileType(String type) {
		this.type = type;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getSizeStamp() {
		return sizestamp;
	}

	public void setSizeStamp(String sizestamp) {
		this.sizestamp = sizestamp;
	}

	public String getTimeStamp() {
		return timestamp;
	}

	public void setTimeStamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFileId() {
		return fileid;
	}

	public void setFileId(int fileid) {
		this.fileid = fileid;
	}

	public String getFileName() {
		return filename;
	}

	public void setFileName(String filename) {
		this.filename = filename;
	}

	public String getFileUrl() {
		return fileurl;
	}

	public void setFileUrl(String fileurl) {
		this.fileurl = fileurl;
	}

	public int getFileSize() {
		return filesize;
	}

	public void setFileSize(int filesize) {
		this.filesize = filesize;
	}

	public String getFileType() {
		return filetype;
	}

	public void setFileType(String filetype) {
		this.filetype = filetype;
	}

	public int getUploadUserId() {
		return uploaduserid;
	}

	public void setUploadUserId(int uploaduserid) {
		this.uploaduserid = uploaduserid;
	}

	public String getUploadUserName() {
		return uploadusername;
	}

	public void setUploadUserName(String uploadusername) {
		this.uploadusername = uploadusername;
	}

	public String getTeamUsers() {
		return teamusers;
	}

	public void setTeamUsers(String teamusers) {
		this.teamusers = teamusers;
	}

	public String getUploadDate() {
		return uploaddate;
	}

	public void setUploadDate(String uploaddate) {
		this.uploaddate = uploaddate;
	}
	
	public int getRootId() {
		return rootid;
	}
	public void setRootId(int rootid) {
		this.rootid = rootid;
	}

	/**
	 * Returns the list itself rather than a copy, so a caller's changes appear in the next
	 * serialization.
	 */
	public List<DiskFilesInfo> getDiskFilesInfos() {
		return diskFilesInfos;
	}

	/**
	 * Appends without checking for duplicates or null; a null entry makes getChildElementXML throw
	 * when it calls toXML.
	 */
	public void addDiskFilesInfos(DiskFilesInfo diskFilesInfo) {
		this.diskFilesInfos.add(diskFilesInfo);
	}

	public void setRowid(int rowid) {
		this.rowid = rowid;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

	public DiskFilesPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		// The query wrapper is written here directly, so query and diskfiles are opened in this
		// method and must be closed in reverse order at its end.
		sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
		sb.append(">");

		sb.append(String.format("<%s", ELEMENT_DISK_FILES));
		// Each optional attribute is written only when it is set: strings when non-null, numbers
		// by their own threshold. The order of these checks is the attribute order in the output.
		if (action != null) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_ACTION, escapeXml(action)));
		}
		if (keyword != null) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_KEYWORD, escapeXml(keyword)));
		}
		if (sizestamp != null) {
			sb.append(String
					.format(" %s=\"%s\"", ATTRIBUTE_SIZE_STAMP, escapeXml(sizestamp)));
		}
		if (timestamp != null) {
			sb.append(String
					.format(" %s=\"%s\"", ATTRIBUTE_TIME_STAMP, escapeXml(timestamp)));
		}
		// This check uses >= 0 while the other numbers use > 0. With folderid 0 and disktype 0 the
		// element gets folderid="0" but no disktype.
		if (folderid >= 0) {
			sb.append(String
					.format(" %s=\"%s\"", ATTRIBUTE_FOLDER_ID, folderid));
		}
		if (disktype > 0) {
			sb.append(String
					.format(" %s=\"%s\"", ATTRIBUTE_DISK_TYPE, disktype));
		}
		if (type != null) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_TYPE, escapeXml(type)));
		}
		if (sort > 0) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_SORT, sort));
		}
		if (rowid > 0) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_ROW_ID, rowid));
		}
		if (nums > 0) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_NUMS, nums));
		}
		if (message != null) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_message, escapeXml(message)));
		}
		if (result != null) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_result, escapeXml(result)));
		}
		// The client attribute is written on every call with the fixed value 3, after all optional
		// attributes.
		sb.append(String.format(" %s=\"%s\"", "client", 3));
		sb.append(">");
		// With default fields and an empty list the output is <query
		// xmlns="mos:iq:disk"><diskfiles folderid="0" sort="1" client="3"></diskfiles></query>.
		if (diskFilesInfos.size() > 0) {
			for (DiskFilesInfo entity : diskFilesInfos) {
				sb.append(entity.toXML());
			}
		}
		sb.append(String.format("</%s>", ELEMENT_DISK_FILES));
		sb.append(String.format("</%s>", ELEMENT_NAME));
		return sb.toString();
	}

	/**
	 * Escapes the five XML special characters, so a"b becomes a&quot;b and cannot end the
	 * attribute early. The value must be non-null, and every caller checks for null first.
	 */
	private static String escapeXml(String value) {
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			// Apostrophes are escaped as well, so the result also fits inside single-quoted
			// attributes.
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

}
