/*
 * Empty Activity subclass that adds no behavior of its own.
 */
package com.cms.base.widget.mytextview2;

import android.app.Activity;

public class MainActivity extends Activity {
}
