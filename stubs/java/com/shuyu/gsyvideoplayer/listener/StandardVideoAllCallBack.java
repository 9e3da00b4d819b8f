/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves and whose ijk
 * decoder is native code: only the members the app calls. The player's event callbacks; the app
 * only ever clears them.
 */
package com.shuyu.gsyvideoplayer.listener;

public interface StandardVideoAllCallBack {
}
