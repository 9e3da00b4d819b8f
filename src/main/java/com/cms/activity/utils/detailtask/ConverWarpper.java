package com.cms.activity.utils.detailtask;

/**
 * 转换包装
 *
 * @param <T> 源类型
 * @param <R> 目标类型
 */
public abstract class ConverWarpper<T,R> {
	
	/**
	 * The source value, which subclasses convert in get().
	 */
	protected T t;

	protected ConverWarpper(T t) {
		this.t = t;
	}
	
	public abstract R get();
}
