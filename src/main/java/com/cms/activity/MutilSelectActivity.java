/*
 * Empty activity whose behaviour all comes from BaseFragmentActivity.
 */
package com.cms.activity;

import com.cms.base.BaseFragmentActivity;

public class MutilSelectActivity extends BaseFragmentActivity {
}
