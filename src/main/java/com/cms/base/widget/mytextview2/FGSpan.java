/*
 * Plain data holder pairing a foreground color with a start and end index.
 */
package com.cms.base.widget.mytextview2;

public class FGSpan {
	public int fgColor;
	public int start;
	public int end;
}
