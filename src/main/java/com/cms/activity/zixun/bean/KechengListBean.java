/*
 * Holds a result code, a message and a list of PageData rows, each describing one course by id,
 * name, times, price and teacher. The list starts as an empty ArrayList and is returned and
 * replaced by reference, so callers that mutate it change this bean. Each row mixes ints, one
 * boolean and strings; unset ints read as 0, IsBuy reads as false and strings read as null.
 */
package com.cms.activity.zixun.bean;

import java.util.ArrayList;
import java.util.List;

public class KechengListBean {

    private int Result;
    private String Message;
    /**
     * Eager initialisation keeps getPageData non-null unless setPageData is given null.
     */
    private List<PageData> PageData = new ArrayList<>();

    public List<PageData> getPageData() {
        return PageData;
    }

    public void setPageData(List<PageData> pageData) {
        PageData = pageData;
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

    public static class PageData {

        private int CourseId;
        private String CourseName;
        private String StartTime;
        /**
         * ActualStartTime is stored beside StartTime, and neither is computed from the other here.
         */
        private String ActualStartTime;
        private String EndTime;
        /**
         * Price is an int, so it cannot hold a fractional amount, and this class does not fix its
         * unit.
         */
        private int Price;
        private int BuyUserCount;
        private String TeacherRealName;
        private int TeacherUserId;
        /**
         * AvgScore is also an int, so a fractional average cannot be held in this field.
         */
        private int AvgScore;
        /**
         * Accessed through isBuy and setBuy, with the Is prefix dropped from the field name.
         */
        private boolean IsBuy;
        private String ImgUrl;
        /**
         * statetext is the only lowercase field in the row, with accessors getStatetext and
         * setStatetext; it is a free string with no link to the time fields.
         */
        private String statetext;

        public int getCourseId() {
            return CourseId;
        }

        public void setCourseId(int courseId) {
            CourseId = courseId;
        }

        public String getCourseName() {
            return CourseName;
        }

        public void setCourseName(String courseName) {
            CourseName = courseName;
        }

        public String getStartTime() {
            return StartTime;
        }

        public void setStartTime(String startTime) {
            StartTime = startTime;
        }

        public String getActualStartTime() {
            return ActualStartTime;
        }

        public void setActualStartTime(String actualStartTime) {
            ActualStartTime = actualStartTime;
        }

        public String getEndTime() {
            return EndTime;
        }

        public void setEndTime(String endTime) {
            EndTime = endTime;
        }

        public int getPrice() {
            return Price;
        }

        public void setPrice(int price) {
            Price = price;
        }

        public int getBuyUserCount() {
            return BuyUserCount;
        }

        public void setBuyUserCount(int buyUserCount) {
            BuyUserCount = buyUserCount;
        }

        public String getTeacherRealName() {
            return TeacherRealName;
        }

        public void setTeacherRealName(String teacherRealName) {
            TeacherRealName = teacherRealName;
        }

        public int getTeacherUserId() {
            return TeacherUserId;
        }

        public void setTeacherUserId(int teacherUserId) {
            TeacherUserId = teacherUserId;
        }

        public int getAvgScore() {
            return AvgScore;
        }

        public void setAvgScore(int avgScore) {
            AvgScore = avgScore;
        }

        public boolean isBuy() {
            return IsBuy;
        }

        public void setBuy(boolean buy) {
            IsBuy = buy;
        }

        public String getImgUrl() {
            return ImgUrl;
        }

        public void setImgUrl(String imgUrl) {
            ImgUrl = imgUrl;
        }

        public String getStatetext() {
            return statetext;
        }

        public void setStatetext(String statetext) {
            this.statetext = statetext;
        }
    }
}
