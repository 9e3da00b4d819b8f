package com.cms.db;

/**
 * Deprecated and declares nothing, so it constrains no provider.
 */
@Deprecated
public interface ICorpNeedSubjectProvider{
}
