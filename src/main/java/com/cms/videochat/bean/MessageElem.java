/*
 * Holds one parsed part of a message: four custom_elem_ strings and an int elem_type, with
 * getters, setters and a toString for logging. It is Serializable so it can travel inside a
 * serialized Message.
 */
package com.cms.videochat.bean;

import java.io.Serializable;

/**
 * 消息元素解析后对象
 */
public class MessageElem implements Serializable{
	/**
	 * Strings default to null, which toString prints inside quotes as 'null'.
	 */
	String custom_elem_data;
	String custom_elem_desc;
	String custom_elem_ext;
	String custom_elem_sound;

	public String getCustom_elem_data() {
		return custom_elem_data;
	}

	public void setCustom_elem_data(String custom_elem_data) {
		this.custom_elem_data = custom_elem_data;
	}

	public String getCustom_elem_desc() {
		return custom_elem_desc;
	}

	public void setCustom_elem_desc(String custom_elem_desc) {
		this.custom_elem_desc = custom_elem_desc;
	}

	public String getCustom_elem_ext() {
		return custom_elem_ext;
	}

	public void setCustom_elem_ext(String custom_elem_ext) {
		this.custom_elem_ext = custom_elem_ext;
	}

	public String getCustom_elem_sound() {
		return custom_elem_sound;
	}

	public void setCustom_elem_sound(String custom_elem_sound) {
		this.custom_elem_sound = custom_elem_sound;
	}

	public int getElem_type() {
		return elem_type;
	}

	public void setElem_type(int elem_type) {
		this.elem_type = elem_type;
	}

	/**
	 * Defaults to 0 when unset; this class gives no meaning to particular values.
	 */
	int elem_type;

	@Override
	public String toString() {
		return "MessageElem{" +
				"custom_elem_data='" + custom_elem_data + '\'' +
				", custom_elem_desc='" + custom_elem_desc + '\'' +
				", custom_elem_ext='" + custom_elem_ext + '\'' +
				", custom_elem_sound='" + custom_elem_sound + '\'' +
				", elem_type=" + elem_type +
				'}';
	}
}
