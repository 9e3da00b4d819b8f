/*
 * Plain data holder pairing the float propertion with a start and end index.
 */
package com.cms.base.widget.mytextview2;

public class RLSpan {
	public float propertion;
	public int start;
	public int end;
}
