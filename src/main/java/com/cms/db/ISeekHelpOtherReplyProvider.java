/*
 * Marks a separate reply store that adds nothing to the inherited ISeekHelpReplyProvider
 * operations.
 */
package com.cms.db;

public interface ISeekHelpOtherReplyProvider extends ISeekHelpReplyProvider{
}
