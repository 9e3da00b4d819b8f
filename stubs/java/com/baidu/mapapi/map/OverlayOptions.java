/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no registry serves and whose native
 * renderer cannot load here: only the members the app calls. What an overlay is made from.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
