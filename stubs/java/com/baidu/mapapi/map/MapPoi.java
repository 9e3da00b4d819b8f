/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map), which no registry serves and whose native
 * renderer cannot load here: only the members the app calls. A point of interest tapped on the map; the stand-in map has none.
 */
package com.baidu.mapapi.map;

public final class MapPoi {
}
