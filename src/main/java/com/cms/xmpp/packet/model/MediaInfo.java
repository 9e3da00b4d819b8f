/*
 * Plain data holder for one media-file record: id, owning user, media type, path, duration,
 * creation time, file name and extension. Each field has a getter and a setter. Unlike the other
 * models in this package, it does not extend BaseModel and defines no XML output.
 */
package com.cms.xmpp.packet.model;

public class MediaInfo {
	private int id;
	private int userid;	
	private int mediatype;
	private String mediapath;
	private int timelength;
	private String createtime;
	private String filename;
	private String fileext;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}
	
	public int getMediaType() {
		return mediatype;
	}

	public void setMediaType(int mediatype) {
		this.mediatype = mediatype;
	}
	
	public String getMediaPath() {
		return mediapath;
	}

	public void setMediaPath(String mediapath) {
		this.mediapath = mediapath;
	}

	public int getTimeLength() {
		return timelength;
	}
	
	public void setTimeLength(int timelength) {
		this.timelength = timelength;
	}
	
	public String getCreateTime() {
		return createtime;
	}
	
	public void setCreateTime(String createtime) {
		this.createtime = createtime;
	}
	
	public String getFileName() {
		return filename;
	}
	
	public void setFileName(String filename) {
		this.filename = filename;
	}
	
	public String getFileExt() {
		return fileext;
	}
	
	public void setFileExt(String fileext) {
		this.fileext = fileext;
	}
}
