package com.cms.db;

/**
 * Declares no members; any use draws a deprecation warning from the compiler.
 */
@Deprecated
public interface ICorporateServiceTemporarySubjectPostProvider {

}
