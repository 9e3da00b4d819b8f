package com.cms.db;

/**
 * 提供需求回复的数据库接口
 *
 */
public interface IRequestOtherReplyProvider extends IRequestReplyProvider {

}
