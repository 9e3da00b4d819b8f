/*
 * Holds ten int fields, mostly ids and counts, each with a plain getter and setter, and every
 * field reads 0 until set. Unlike HuiyuanQuanItem, it does not implement Serializable.
 */
package com.cms.activity.zixun.bean;

public class XingjiBean{
    private int GradeId;
    private int UserId;
    private int AppraiseNum;
    /**
     * AvgScore is an int, so an average with a fractional part cannot be stored exactly here.
     */
    private int AvgScore;
    private int ConsultNum;
    /**
     * GradeType and Grade are separate ints with no range check, so any value given to their
     * setters is kept as is.
     */
    private int GradeType;
    private int Nums;
    private int ScoreNum;
    private int Years;
    private int Grade;

    public int getGradeId() {
        return GradeId;
    }

    public void setGradeId(int gradeId) {
        GradeId = gradeId;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getAppraiseNum() {
        return AppraiseNum;
    }

    public void setAppraiseNum(int appraiseNum) {
        AppraiseNum = appraiseNum;
    }

    public int getAvgScore() {
        return AvgScore;
    }

    public void setAvgScore(int avgScore) {
        AvgScore = avgScore;
    }

    public int getConsultNum() {
        return ConsultNum;
    }

    public void setConsultNum(int consultNum) {
        ConsultNum = consultNum;
    }

    public int getGradeType() {
        return GradeType;
    }

    public void setGradeType(int gradeType) {
        GradeType = gradeType;
    }

    public int getNums() {
        return Nums;
    }

    public void setNums(int nums) {
        Nums = nums;
    }

    public int getScoreNum() {
        return ScoreNum;
    }

    public void setScoreNum(int scoreNum) {
        ScoreNum = scoreNum;
    }

    public int getYears() {
        return Years;
    }

    public void setYears(int years) {
        Years = years;
    }

    public int getGrade() {
        return Grade;
    }

    public void setGrade(int grade) {
        Grade = grade;
    }
}
