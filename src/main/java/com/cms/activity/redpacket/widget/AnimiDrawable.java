/*
 * Holds an empty, deprecated marker class that has no fields or methods.
 */
package com.cms.activity.redpacket.widget;

@Deprecated
public class AnimiDrawable {
}
