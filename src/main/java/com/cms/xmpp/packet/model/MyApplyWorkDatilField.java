/*
 * Describes one form field of an approval work item and serializes it as a self-closing field XML
 * element. toXML emits each string attribute only when non-null and each int attribute only when
 * positive, so a zero flag such as isrequired or isreadonly is represented by its absence. A field
 * can hold nested child fields in mlist, but toXML writes neither them nor icon and detailnum, so
 * those stay on the Java object only. setSort also copies its value into detailnum, which links
 * the two unless setDetailnum is called afterwards.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyApplyWorkDatilField extends BaseModel implements Serializable {

    public static final String ELEMENT_NAME = "field";

    public static final String ATTRIBUTE_VALUE = "value";
    public static final String ATTRIBUTE_TITLE = "title";
    public static final String ATTRIBUTE_DESCRIBE = "describe";
    public static final String ATTRIBUTE_DETAIL = "detail";
    public static final String ATTRIBUTE_ISREQUIRED = "isrequired";
    public static final String ATTRIBUTE_TYPE = "type";
    public static final String ATTRIBUTE_SUBTYPE = "subtype";
    public static final String ATTRIBUTE_OPTIONS = "options";
    public static final String ATTRIBUTE_CANELSE = "canelse";
    public static final String ATTRIBUTE_LAYOUT = "layout";
    public static final String ATTRIBUTE_SIZE = "size";
    public static final String ATTRIBUTE_OPTIONLAYOUT = "optionlayout";
    public static final String ATTRIBUTE_ISREADONLY = "isreadonly";
    public static final String ATTRIBUTE_SORT = "sort";
    public static final String ATTRIBUTE_worktitle = "worktitle";

    private String value;
    private String title;
    private String describe;// 描述
    private int detail;// 查看详情
    private int isrequired;// 是否为必填
    private String type;// 字段类型
    private String subtype;// 字段子类型
    private String options;// 选项
    private int canelse;
    private int layout;// 在界面中的布局
    private int size;// 字数限制
    private int optionlayout;
    private int isreadonly;// 是否只读
    private int sort;// 排序

    /**
     * Mirrors sort after each setSort call and changes on its own only through setDetailnum.
     */
    private int detailnum;
    /**
     * An int held only on this object; toXML does not write it.
     */
    private int icon;// 图标
    private String worktitle;

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s", ELEMENT_NAME));
        // Attributes come out in this fixed order, which differs from the declaration order:
        // layout and size are written before type, so a field with a title, size 20 and type
        // "text" gives title, size, type in that sequence.
        if (value != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_VALUE, value);
        }
        if (title != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TITLE, title);
        }
        if (describe != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DESCRIBE, describe);
        }
        // Int attributes use > 0, so 0 and negative values are both dropped and a reader cannot
        // tell 0 from unset.
        if (detail > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DETAIL, detail);
        }
        if (isrequired > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISREQUIRED, isrequired);
        }
        if (layout > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_LAYOUT, layout);
        }
        if (size > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SIZE, size);
        }
        if (type != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TYPE, type);
        }
        if (subtype != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SUBTYPE, subtype);
        }
        if (options != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_OPTIONS, options);
        }
        if (canelse > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CANELSE, canelse);
        }
        if (optionlayout > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_OPTIONLAYOUT, optionlayout);
        }
        if (isreadonly > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISREADONLY, isreadonly);
        }
        if (sort > 0) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SORT, sort);
        }
        if (worktitle != null) {
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_worktitle, worktitle);
        }
        // The element never has a body, so anything in mlist is lost when this object is
        // serialized.
        sb.append("/>");
        return sb.toString();
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getDetail() {
        return detail;
    }

    public void setDetail(int detail) {
        this.detail = detail;
    }

    public int getIsrequired() {
        return isrequired;
    }

    public void setIsrequired(int isrequired) {
        this.isrequired = isrequired;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public int getCanelse() {
        return canelse;
    }

    public void setCanelse(int canelse) {
        this.canelse = canelse;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getOptionlayout() {
        return optionlayout;
    }

    public void setOptionlayout(int optionlayout) {
        this.optionlayout = optionlayout;
    }

    public int getIsreadonly() {
        return isreadonly;
    }

    public void setIsreadonly(int isreadonly) {
        this.isreadonly = isreadonly;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
        // Setting sort overwrites detailnum as well: setDetailnum(5) followed by setSort(2) leaves
        // detailnum at 2, while the reverse order leaves it at 5.
        detailnum = sort;
    }

    /**
     * Child fields of this field; the list starts empty and grows only through addMlist, since
     * there is no setter that replaces it.
     */
    private List<MyApplyWorkDatilField> mlist = new ArrayList<MyApplyWorkDatilField>();

    /**
     * Returns the live list, so changes the caller makes alter this object's children.
     */
    public List<MyApplyWorkDatilField> getMlist() {
        return mlist;
    }

    public void addMlist(MyApplyWorkDatilField mField) {
        this.mlist.add(mField);
    }

    public int getDetailnum() {
        return detailnum;
    }

    public void setDetailnum(int detailnum) {
        this.detailnum = detailnum;
    }

    public String getWorktitle() {
        return worktitle;
    }

    public void setWorktitle(String worktitle) {
        this.worktitle = worktitle;
    }

}
