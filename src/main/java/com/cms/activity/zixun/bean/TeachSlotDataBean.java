/*
 * Holds a code, a message and a list of Slot days. Each Slot carries its day strings, an Index, a
 * list of SlotItem entries and a list of BespeaksItem entries. Every class here implements
 * Serializable, so the whole nested graph can go through Java serialization, and the ArrayList
 * defaults are serializable too. All lists start empty and are returned and replaced by reference.
 * BespeaksItem is nested directly in TeachSlotDataBean, not inside Slot, although only Slot holds
 * lists of it.
 */
package com.cms.activity.zixun.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeachSlotDataBean implements Serializable {

    private int code;
    private String msg;
    /**
     * setSlotList accepts any List; serialization then succeeds only if that list and its elements
     * are serializable.
     */
    private List<Slot> SlotList = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Slot> getSlotList() {
        return SlotList;
    }

    public void setSlotList(List<Slot> slotList) {
        SlotList = slotList;
    }

    /**
     * One day's entry; SlotDay and SlotDayStr are independent strings, and Index is an int with no
     * range check.
     */
    public static class Slot implements Serializable {

        private String SlotDay;
        private String SlotDayStr;
        private int Index;
        /**
         * Slots and Bespeaks are separate lists, and nothing here cross-checks their contents.
         */
        private List<SlotItem> Slots = new ArrayList<>();
        private List<BespeaksItem> Bespeaks = new ArrayList<>();

        public List<SlotItem> getSlots() {
            return Slots;
        }

        public void setSlots(List<SlotItem> slots) {
            Slots = slots;
        }

        public String getSlotDay() {
            return SlotDay;
        }

        public void setSlotDay(String slotDay) {
            SlotDay = slotDay;
        }

        public String getSlotDayStr() {
            return SlotDayStr;
        }

        public void setSlotDayStr(String slotDayStr) {
            SlotDayStr = slotDayStr;
        }

        public int getIndex() {
            return Index;
        }

        public void setIndex(int index) {
            Index = index;
        }

        public List<BespeaksItem> getBespeaks() {
            return Bespeaks;
        }

        public void setBespeaks(List<BespeaksItem> bespeaks) {
            Bespeaks = bespeaks;
        }

        /**
         * Referenced as TeachSlotDataBean.Slot.SlotItem because it is nested two levels deep.
         */
        public static class SlotItem implements Serializable {
            private int SlotConfigId;
            private int Sort;
            private int TeacherSetId;
            /**
             * StartTime and EndTime are ints stored beside StartTimeStr and EndTimeStr; nothing
             * here converts between them, so the two forms can disagree unless both are set.
             */
            private int StartTime;
            private String StartTimeStr;
            private int EndTime;
            private String EndTimeStr;
            /**
             * Read with getIsBespeak and written with setIsBespeak; an unset value reads as false.
             */
            private boolean IsBespeak;
            private int TeacherConfigId;

            public int getSlotConfigId() {
                return SlotConfigId;
            }

            public void setSlotConfigId(int slotConfigId) {
                SlotConfigId = slotConfigId;
            }

            public int getSort() {
                return Sort;
            }

            public void setSort(int sort) {
                Sort = sort;
            }

            public int getTeacherSetId() {
                return TeacherSetId;
            }

            public void setTeacherSetId(int teacherSetId) {
                TeacherSetId = teacherSetId;
            }

            public int getStartTime() {
                return StartTime;
            }

            public void setStartTime(int startTime) {
                StartTime = startTime;
            }

            public String getStartTimeStr() {
                return StartTimeStr;
            }

            public void setStartTimeStr(String startTimeStr) {
                StartTimeStr = startTimeStr;
            }

            public int getEndTime() {
                return EndTime;
            }

            public void setEndTime(int endTime) {
                EndTime = endTime;
            }

            public String getEndTimeStr() {
                return EndTimeStr;
            }

            public void setEndTimeStr(String endTimeStr) {
                EndTimeStr = endTimeStr;
            }

            public boolean getIsBespeak() {
                return IsBespeak;
            }

            public void setIsBespeak(boolean bespeak) {
                IsBespeak = bespeak;
            }

            public int getTeacherConfigId() {
                return TeacherConfigId;
            }

            public void setTeacherConfigId(int teacherConfigId) {
                TeacherConfigId = teacherConfigId;
            }
        }
    }

    public static class BespeaksItem implements Serializable {
        private int StartTime;
        private int EndTime;
        /**
         * SlotConfigIds is a single String while SlotItem.SlotConfigId is an int, so matching them
         * needs the string to be parsed, which this class does not do.
         */
        private String SlotConfigIds;

        public int getStartTime() {
            return StartTime;
        }

        public void setStartTime(int startTime) {
            StartTime = startTime;
        }

        public int getEndTime() {
            return EndTime;
        }

        public void setEndTime(int endTime) {
            EndTime = endTime;
        }

        public String getSlotConfigIds() {
            return SlotConfigIds;
        }

        public void setSlotConfigIds(String slotConfigIds) {
            SlotConfigIds = slotConfigIds;
        }
    }
}
