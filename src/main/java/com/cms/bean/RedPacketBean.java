/*
 * Wraps a red-packet query result: a result code, message and counts, plus the list of packets
 * that can be grabbed. Each RedPacket holds its id and number and a nested Source that says where
 * it came from, by module id or text, data id, title and tab. The list and each nested Source
 * start as new empty objects, so a fresh bean can be walked without null checks unless a setter
 * stores null.
 */
package com.cms.bean;

import java.util.ArrayList;
import java.util.List;

public class RedPacketBean {
    /**
     * Starts empty, so getCanGrabList on a new bean yields a list of size zero rather than null.
     */
    private List<RedPacket> CanGrabList = new ArrayList<RedPacket>();

    /**
     * The outer Number is separate from each RedPacket's Number; nothing here relates them.
     */
    private int Number;
    private int Result;
    private String Message;
    private int RecoedCount;

    public List<RedPacket> getCanGrabList() {
        return CanGrabList;
    }

    public void setCanGrabList(List<RedPacket> canGrabList) {
        CanGrabList = canGrabList;
    }

    public int getNumber() {
        return Number;
    }

    public void setNumber(int number) {
        Number = number;
    }

    public int getResult() {
        return Result;
    }

    public void setResult(int result) {
        Result = result;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public int getRecoedCount() {
        return RecoedCount;
    }

    public void setRecoedCount(int recoedCount) {
        RecoedCount = recoedCount;
    }

    public static class RedPacket {

        private int RedPackeId;
        private int Number;
        /**
         * Created eagerly, so getSorce on a new RedPacket returns an empty Source whose strings
         * are null and whose ints are 0.
         */
        private Source Sorce = new Source();

        public int getNumber() {
            return Number;
        }

        public void setNumber(int number) {
            Number = number;
        }

        public int getRedPackeId() {
            return RedPackeId;
        }

        public void setRedPackeId(int redPackeId) {
            RedPackeId = redPackeId;
        }

        public Source getSorce() {
            return Sorce;
        }

        public void setSorce(Source sorce) {
            Sorce = sorce;
        }

        /**
         * Static, so it needs no enclosing RedPacket instance and can be built on its own.
         */
        public static class Source {
            private String Title;
            private int FromId;
            private String FromStr;
            private int DataId;
            /**
             * DataIdStr sits beside the int DataId; neither setter fills the other.
             */
            private String DataIdStr;
            private String TabUrl;
            private String TabName;

            public String getTitle() {
                return Title;
            }

            public void setTitle(String title) {
                Title = title;
            }

            public int getFromId() {
                return FromId;
            }

            public void setFromId(int fromId) {
                FromId = fromId;
            }

            public String getFromStr() {
                return FromStr;
            }

            public void setFromStr(String fromStr) {
                FromStr = fromStr;
            }

            public int getDataId() {
                return DataId;
            }

            public void setDataId(int dataId) {
                DataId = dataId;
            }

            public String getDataIdStr() {
                return DataIdStr;
            }

            public void setDataIdStr(String dataIdStr) {
                DataIdStr = dataIdStr;
            }

            public String getTabUrl() {
                return TabUrl;
            }

            public void setTabUrl(String tabUrl) {
                TabUrl = tabUrl;
            }

            public String getTabName() {
                return TabName;
            }

            public void setTabName(String tabName) {
                TabName = tabName;
            }
        }
    }
}
