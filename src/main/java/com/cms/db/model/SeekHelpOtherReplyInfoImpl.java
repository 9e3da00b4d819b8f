/*
 * Describes a second reply table, seekhelpotherreply. Its rows use the reply model and column
 * names inherited from SeekHelpReplyInfoImpl, and only TABLE_NAME and getCreateTableSql are
 * redeclared here.
 */
package com.cms.db.model;

public class SeekHelpOtherReplyInfoImpl extends SeekHelpReplyInfoImpl {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "seekhelpotherreply";

    /**
     * Creates only the first fourteen reply columns, ending at isdelete. It has no roleName,
     * departName, isenshrined, baseid, gratuitymoney, gratuitynumber or agreement column, so those
     * reply fields have nowhere to be stored in this table.
     */
    public static String getCreateTableSql() {
        String sql = String.format("CREATE TABLE %s (", TABLE_NAME)
                + String.format("%s INTEGER PRIMARY KEY", COLUMN_ID)
                + String.format(",%s INTEGER", COLUMN_USER_ID)
                + String.format(",%s INTEGER", COLUMN_ASK_HELP_ID)
                + String.format(",%s TEXT", COLUMN_CONTENT)
                + String.format(",%s VARCHAR(20)", COLUMN_REPLY_TIME)
                + String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_TOP)
                + String.format(",%s TEXT", COLUMN_ATTIDS)
                + String.format(",%s INTEGER DEFAULT 0", COLUMN_GLOBAL_NO)
                + String.format(",%s TEXT", COLUMN_REF_IDS)
                + String.format(",%s INTEGER DEFAULT 0", COLUMN_TOP_FROM_ID)
                + String.format(",%s VARCHAR(20)", COLUMN_UPDATE_TIME)
                + String.format(",%s TEXT", COLUMN_SYSTEM_CONTENTS)
                + String.format(",%s INTEGER NULL", COLUMN_CLIENT)
                + String.format(",%s INTEGER NULL", CoLUMN_IS_DELETE) + ")";
        return sql;
    }
}
