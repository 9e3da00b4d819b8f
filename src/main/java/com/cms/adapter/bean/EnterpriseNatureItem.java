/*
 * Pairs an enterprise nature id with its name through plain getters and setters that store and
 * return values unchanged.
 */
package com.cms.adapter.bean;

public class EnterpriseNatureItem{
    /**企业性质*/
    int EnterpriseNatureId;
    /**
     * Both fields are package-private, so same-package code may set them without the setters.
     */
    String EnterpriseNatureName;
    public int getEnterpriseNatureId() {
        return EnterpriseNatureId;
    }
    public void setEnterpriseNatureId(int enterpriseNatureId) {
        EnterpriseNatureId = enterpriseNatureId;
    }
    public String getEnterpriseNatureName() {
        return EnterpriseNatureName;
    }
    public void setEnterpriseNatureName(String enterpriseNatureName) {
        EnterpriseNatureName = enterpriseNatureName;
    }

}
