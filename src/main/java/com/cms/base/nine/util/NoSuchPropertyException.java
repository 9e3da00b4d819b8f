/*
 * Unchecked exception type that only passes a detail message on to RuntimeException.
 */
package com.cms.base.nine.util;

/**
 * 没有这个属性的异常
 */
public class NoSuchPropertyException extends RuntimeException {

    private static final long serialVersionUID = 7535904226056569902L;

    public NoSuchPropertyException(String detailMessage) {
        super(detailMessage);
    }

}
