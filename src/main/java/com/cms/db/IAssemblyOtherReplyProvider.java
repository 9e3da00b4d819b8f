/*
 * Adds no methods of its own and only inherits the IAssemblyReplyProvider contract.
 */
package com.cms.db;

public interface IAssemblyOtherReplyProvider extends IAssemblyReplyProvider {
}
