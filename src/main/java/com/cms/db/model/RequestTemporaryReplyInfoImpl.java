/*
 * Reuses every field, accessor, column constant and the id-based equality of RequestReplyInfoImpl
 * for a second table, requesttemporaryreply, which has the same set of columns in a different
 * order. Its static getCreateTableSql and getUpgradeTableSql hide the parent's static methods
 * rather than override them, so the class named at the call site decides which one runs. Only
 * TABLE_NAME is redeclared. Code inside the parent still resolves TABLE_NAME to "requestreply".
 */
package com.cms.db.model;

public class RequestTemporaryReplyInfoImpl extends RequestReplyInfoImpl{

    /**
     * Declares its own UID, separate from the parent's, for serialized instances of this subclass.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 表名
     */
    public static final String TABLE_NAME = "requesttemporaryreply";

    /**
     * Same columns as the parent's table, but isdelete follows updatetime and client follows
     * agreement. A column added to one create statement is not picked up by the other.
     */
    public static String getCreateTableSql() {

        return String.format("CREATE TABLE %s (", TABLE_NAME)

                + String.format("%s INTEGER PRIMARY KEY", COLUMN_ID)

                + String.format(",%s INTEGER", COLUMN_USER_ID)

                + String.format(",%s INTEGER", COLUMN_REQUEST_ID)

                + String.format(",%s TEXT", COLUMN_CONTENT)

                + String.format(",%s TEXT", COLUMN_REF_CONTENT)

                + String.format(",%s VARCHAR(20)", COLUMN_REPLY_TIME)

                + String.format(",%s INTEGER DEFAULT 0", COLUMN_IS_TOP)

                + String.format(",%s TEXT", COLUMN_ATTIDS)

                + String.format(",%s INTEGER DEFAULT 0", COLUMN_GLOBAL_NO)

                + String.format(",%s TEXT", COLUMN_REF_IDS)

                + String.format(",%s INTEGER", COLUMN_MEDIA_ID)

                + String.format(",%s INTEGER DEFAULT 0", COLUMN_BASE_ID)
                + String.format(",%s VARCHAR(20)", COLUMN_UPDATE_TIME)

                + String.format(",%s INTEGER", CoLUMN_IS_DELETE)

                + String.format(",%s INTEGER", COLUMN_gratuitymoney)

                + String.format(",%s INTEGER", COLUMN_gratuitynumber)

                + String.format(",%s INTEGER", COLUMN_agreement)

                + String.format(",%s INTEGER NULL", COLUMN_CLIENT)
                + String.format(",%s TEXT", COLUMN_rolename)
                + String.format(",%s TEXT", CoLUMN_departname)
                + ")";
    }

    /**
     * Thresholds 56, 57 and 58 differ from the parent's, and every branch above oldVersion runs.
     * For example, oldVersion 56 adds the three reward columns and rolename and departname.
     */
    public static String getUpgradeTableSql(int oldVersion, int newVersion) {

        String updateSql = "";

        // isdelete comes at a lower threshold than the reward columns, which is the reverse of the
        // parent's order. Version 55 therefore gets isdelete, the three reward columns, rolename
        // and departname.
        if (oldVersion < 56) {

            updateSql += "ALTER TABLE requesttemporaryreply ADD isdelete INTEGER;";

        }
        if (oldVersion < 57) {

            updateSql += "ALTER TABLE requesttemporaryreply ADD gratuitymoney INTEGER;";

            updateSql += "ALTER TABLE requesttemporaryreply ADD gratuitynumber INTEGER;";

            updateSql += "ALTER TABLE requesttemporaryreply ADD agreement INTEGER;";
        }
        if (oldVersion < 58){
            updateSql += "ALTER TABLE requesttemporaryreply ADD rolename TEXT;";
            updateSql += "ALTER TABLE requesttemporaryreply ADD departname TEXT;";
        }
        // Null when oldVersion is 58 or higher. Otherwise the result holds the statements of every
        // branch that ran, each ending in ';'.
        return updateSql.length() == 0 ? null : updateSql;
    }
}
