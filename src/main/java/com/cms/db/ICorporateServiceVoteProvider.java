/*
 * Declares an empty, deprecated provider interface that has no methods to implement.
 */
package com.cms.db;

@Deprecated
public interface ICorporateServiceVoteProvider {

}
