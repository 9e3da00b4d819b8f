/*
 * Single-method callback that receives an InputObject through onTextClick.
 */
package com.cms.base.widget.multiactiontextview;

public interface MultiActionTextviewClickListener {
    public void onTextClick(InputObject inputObject);
}
