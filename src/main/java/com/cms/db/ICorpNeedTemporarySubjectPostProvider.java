package com.cms.db;

/**
 * Deprecated marker with no methods for providers to implement.
 */
@Deprecated
public interface ICorpNeedTemporarySubjectPostProvider {
}
