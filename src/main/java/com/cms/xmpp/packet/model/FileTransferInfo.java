/*
 * Describes a file being transferred and renders it as a file element. Name, size, type, md5, path
 * and file id become attributes, while the description and the base64 content become child
 * elements. toXML decides only structure and order; each attribute and child is written by the
 * inherited GenerateSimpleXmlAttribute and GenerateSimpleXmlChild helpers.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class FileTransferInfo extends BaseModel {

	public static final String ELEMENT_NAME = "file";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_SIZE = "size";
	public static final String ATTRIBUTE_TYPE = "type";
	public static final String ATTRIBUTE_MD5 = "md5";
	public static final String ATTRIBUTE_PATH = "path";
	public static final String ATTRIBUTE_FILE_ID = "fileid";
	public static final String FIELD_DESCRIPTION = "desc";
	public static final String FIELD_BASE64_DATA = "base64";

	private String name;
	/**
	 * Sizes of 0 or below are left out of the XML.
	 */
	private int size;
	/**
	 * Passed to the attribute helper as the object itself, so its rendered text depends on that
	 * helper and on FileTransferType.
	 */
	private FileTransferType type;
	private String description;
	private String base64Data;
	private String md5;
	private String path;
	private long fileId;

	public FileTransferInfo() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public FileTransferType getType() {
		return type;
	}

	public void setType(FileTransferType type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBase64Data() {
		return base64Data;
	}

	public void setBase64Data(String base64Data) {
		this.base64Data = base64Data;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	@Override
	public String toXML() {
		StringBuilder xml = new StringBuilder();
		xml.append(String.format("<%s", ELEMENT_NAME));
		if (name != null) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_NAME, name);
		}
		if (size > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_SIZE, size);
		}
		if (type != null) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_TYPE, type);
		}
		if (md5 != null) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_MD5, md5);
		}
		if (path != null) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_PATH, path);
		}
		// A fileId of 0 is treated as absent and skipped.
		if (fileId > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_FILE_ID, fileId);
		}
		// The element gets a body if either child is present; when both are null, it closes as a
		// self-closing tag. When both are set, desc is written before base64.
		if (description != null || base64Data != null) {
			xml.append(">");
			if (description != null) {
				this.GenerateSimpleXmlChild(xml, FIELD_DESCRIPTION, description);
			}
			if (base64Data != null) {
				this.GenerateSimpleXmlChild(xml, FIELD_BASE64_DATA, base64Data);
			}
			xml.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			xml.append("/>");
		}
		return xml.toString();
	}
}
