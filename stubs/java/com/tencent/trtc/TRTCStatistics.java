/*
 * Stand-in for the TRTC / LiteAV SDK (com.tencent.trtc, com.tencent.rtmp): the served build
 * (LiteAVSDK_Professional) needs its native libraries, which cannot load here. Only the members the
 * app calls. The call statistics; the stand-in sends none.
 */
package com.tencent.trtc;

public class TRTCStatistics {
}
