/*
 * Holds a result code, a message and a list of PageData rows; the list starts empty and is
 * returned and replaced by reference.
 */
package com.cms.activity.zixun.bean;

import java.util.ArrayList;
import java.util.List;

public class YugaoBean {

    private int Result;
    private String Message;
    private List<PageData> PageData = new ArrayList<>();

    public List<PageData> getPageData() {
        return PageData;
    }

    public void setPageData(List<PageData> pageData) {
        PageData = pageData;
    }

    public static class PageData {
    }
}
