/*
 * Holds screen width and height statically; both stay 0 until their setters run.
 */
package com.cms.base;

public class Config {
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	public static void setScreenWidth(int screenWidth) {
		SCREEN_WIDTH = screenWidth;
	}

	public static void setScreenHeight(int screenHeight) {
		SCREEN_HEIGHT = screenHeight;
	}
}
