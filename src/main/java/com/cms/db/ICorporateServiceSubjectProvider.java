package com.cms.db;

/**
 * Deprecated and empty, so implementing it adds no provider methods.
 */
@Deprecated
public interface ICorporateServiceSubjectProvider {
}
