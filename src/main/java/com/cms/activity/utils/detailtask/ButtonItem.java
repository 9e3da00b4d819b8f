/*
 * Describes one button: id becomes the view id and the click dispatch key, and name becomes the
 * label.
 */
package com.cms.activity.utils.detailtask;

import java.io.Serializable;

/**
 * 按钮单元
 */
public class ButtonItem implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * id
     */
    public int id;
    /**
     * 名称
     */
    public String name;

    public ButtonItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
