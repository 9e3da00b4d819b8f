/*
 * Pairs an enterprise type id with its name behind plain getters and setters.
 */
package com.cms.adapter.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; editing members
 * changes it and older serialized copies stop loading.
 */
public class EnterpriTypeItem implements Serializable {

    /**企业类型*/
    int EnterpriseTypeId;
    String EnterpriseTypeName;
    public int getEnterpriseTypeId() {
        return EnterpriseTypeId;
    }
    public void setEnterpriseTypeId(int enterpriseTypeId) {
        EnterpriseTypeId = enterpriseTypeId;
    }
    public String getEnterpriseTypeName() {
        return EnterpriseTypeName;
    }
    public void setEnterpriseTypeName(String enterpriseTypeName) {
        EnterpriseTypeName = enterpriseTypeName;
    }
    
}
