/*
 * Holds one parsed chat message as plain fields with getters, setters and no logic. The fields
 * carry a conversation type and id, the sender, client and server times as ints, read and origin
 * flags, a status, id and sequence numbers, custom values and a list of MessageElem parts. It
 * implements Serializable, so instances can be written whole to streams or intents, and
 * serializing the list needs each MessageElem to be Serializable too. toString prints every field
 * for logging.
 */
package com.cms.videochat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 消息解析后对象
 */
public class Message implements Serializable{
	public List<MessageElem> getMessage_elem_array() {
		return message_elem_array;
	}

	public void setMessage_elem_array(List<MessageElem> message_elem_array) {
		this.message_elem_array = message_elem_array;
	}

	public int getMessage_conv_type() {
		return message_conv_type;
	}

	public void setMessage_conv_type(int message_conv_type) {
		this.message_conv_type = message_conv_type;
	}

	public String getMessage_conv_id() {
		return message_conv_id;
	}

	public void setMessage_conv_id(String message_conv_id) {
		this.message_conv_id = message_conv_id;
	}

	public String getMessage_sender() {
		return message_sender;
	}

	public void setMessage_sender(String message_sender) {
		this.message_sender = message_sender;
	}

	public int getMessage_priority() {
		return message_priority;
	}

	public void setMessage_priority(int message_priority) {
		this.message_priority = message_priority;
	}

	public int getMessage_client_time() {
		return message_client_time;
	}

	public void setMessage_client_time(int message_client_time) {
		this.message_client_time = message_client_time;
	}

	public int getMessage_server_time() {
		return message_server_time;
	}

	public void setMessage_server_time(int message_server_time) {
		this.message_server_time = message_server_time;
	}

	public boolean isMessage_is_from_self() {
		return message_is_from_self;
	}

	public void setMessage_is_from_self(boolean message_is_from_self) {
		this.message_is_from_self = message_is_from_self;
	}

	public boolean isMessage_is_read() {
		return message_is_read;
	}

	public void setMessage_is_read(boolean message_is_read) {
		this.message_is_read = message_is_read;
	}

	public boolean isMessage_is_online_msg() {
		return message_is_online_msg;
	}

	public void setMessage_is_online_msg(boolean message_is_online_msg) {
		this.message_is_online_msg = message_is_online_msg;
	}

	public boolean isMessage_is_peer_read() {
		return message_is_peer_read;
	}

	public void setMessage_is_peer_read(boolean message_is_peer_read) {
		this.message_is_peer_read = message_is_peer_read;
	}

	public int getMessage_status() {
		return message_status;
	}

	public void setMessage_status(int message_status) {
		this.message_status = message_status;
	}

	public int getMessage_unique_id() {
		return message_unique_id;
	}

	public void setMessage_unique_id(int message_unique_id) {
		this.message_unique_id = message_unique_id;
	}

	public int getMessage_rand() {
		return message_rand;
	}

	public void setMessage_rand(int message_rand) {
		this.message_rand = message_rand;
	}

	public int getMessage_seq() {
		return message_seq;
	}

	public void setMessage_seq(int message_seq) {
		this.message_seq = message_seq;
	}

	public int getMessage_custom_int() {
		return message_custom_int;
	}

	public void setMessage_custom_int(int message_custom_int) {
		this.message_custom_int = message_custom_int;
	}

	public String getMessage_custom_str() {
		return message_custom_str;
	}

	public void setMessage_custom_str(String message_custom_str) {
		this.message_custom_str = message_custom_str;
	}

	/**
	 * May be null if never set; toString then prints null, so callers should check before
	 * iterating. No serialVersionUID is declared, so the JVM computes one from the class shape,
	 * and adding or removing fields stops older serialized objects from being read.
	 */
	List<MessageElem> message_elem_array;

	/**
	 * Fields have default access, so classes in com.cms.videochat.bean can read and set them
	 * without the accessors.
	 */
	int message_conv_type;
	String message_conv_id;
	String message_sender;
	int message_priority;
	/**
	 * Both times are 32-bit ints, with a maximum of 2147483647.
	 */
	int message_client_time;
	int message_server_time;
	/**
	 * The four flags default to false until a setter runs.
	 */
	boolean message_is_from_self;
	boolean message_is_read;
	boolean message_is_online_msg;
	boolean message_is_peer_read;
	int message_status;
	/**
	 * These ints default to 0, so an unset id or sequence cannot be told apart from a real 0.
	 */
	int message_unique_id;
	int message_rand;
	int message_seq;
	int message_custom_int;
	String message_custom_str;

	@Override
	public String toString() {
		// message_custom_str is printed without quotes, unlike the other strings, and the list
		// prints each element through MessageElem.toString.
		return "Message{" +
				"elems=" + message_elem_array +
				", message_conv_type=" + message_conv_type +
				", message_conv_id='" + message_conv_id + '\'' +
				", message_sender='" + message_sender + '\'' +
				", message_priority=" + message_priority +
				", message_client_time=" + message_client_time +
				", message_server_time=" + message_server_time +
				", message_is_from_self=" + message_is_from_self +
				", message_is_read=" + message_is_read +
				", message_is_online_msg=" + message_is_online_msg +
				", message_is_peer_read=" + message_is_peer_read +
				", message_status=" + message_status +
				", message_unique_id=" + message_unique_id +
				", message_rand=" + message_rand +
				", message_seq=" + message_seq +
				", message_custom_int=" + message_custom_int +
				", message_custom_str=" + message_custom_str +
				'}';
	}
}
