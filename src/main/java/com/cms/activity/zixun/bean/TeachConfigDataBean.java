/*
 * Wraps a code, a message and one TeacherConfig, which holds settings as nullable Integer and
 * String fields plus a few primitives. The fastjson WriteMapNullValue feature on the nullable
 * fields makes fastjson write those keys with a null value when serializing, instead of leaving
 * them out, so an unset setting still appears in the output. TeacherConfig is created eagerly, so
 * getTeacherConfig is non-null until setTeacherConfig is passed null.
 */
package com.cms.activity.zixun.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class TeachConfigDataBean {

    private int code;
    private String msg;
    private TeacherConfig TeacherConfig = new TeacherConfig();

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

    public TeacherConfig getTeacherConfig() {
        return TeacherConfig;
    }

    public void setTeacherConfig(TeacherConfig teacherConfig) {
        TeacherConfig = teacherConfig;
    }

    /**
     * Static, so it can be built on its own. The Integer fields tell unset (null) apart from 0.
     * ConfigId, TeacherConfigId and IsEnable are primitives, so they have no unset state, and they
     * carry no annotation.
     */
    public static class TeacherConfig {

        /**
         * The explicit null equals Java's default for a field, so removing the initialiser would
         * change nothing.
         */
        @JSONField(serialzeFeatures = SerializerFeature.WriteMapNullValue)
        private Integer Manner = null;
        @JSONField(serialzeFeatures = SerializerFeature.WriteMapNullValue)
        private Integer ReplyMinute = null;
        @JSONField(serialzeFeatures = SerializerFeature.WriteMapNullValue)
        private Integer WordMoney = null;
        @JSONField(serialzeFeatures = SerializerFeature.WriteMapNullValue)
        private Integer AudioMoney = null;
        @JSONField(serialzeFeatures = SerializerFeature.WriteMapNullValue)
        private Integer VideoMoney = null;
        @JSONField(serialzeFeatures = SerializerFeature.WriteMapNullValue)
        private Integer BespeakMinute = null;
        private int ConfigId;
        private int TeacherConfigId;
        /**
         * startTime and endTime begin lowercase, unlike the other fields; they are plain strings
         * with no format check.
         */
        @JSONField(serialzeFeatures = SerializerFeature.WriteMapNullValue)
        private String startTime = null;
        @JSONField(serialzeFeatures = SerializerFeature.WriteMapNullValue)
        private String endTime = null;
        @JSONField(serialzeFeatures = SerializerFeature.WriteMapNullValue)
        private Integer SlotMoney = null;
        private boolean IsEnable;

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public int getConfigId() {
            return ConfigId;
        }

        public void setConfigId(int configId) {
            ConfigId = configId;
        }

        public int getTeacherConfigId() {
            return TeacherConfigId;
        }

        public void setTeacherConfigId(int teacherConfigId) {
            TeacherConfigId = teacherConfigId;
        }

        /**
         * Maps null to 0, so unboxing the result never throws. The field itself keeps null, so
         * after setSlotMoney(null) this getter returns 0 while the stored value stays null.
         */
        public Integer getSlotMoney() {
            return SlotMoney == null ? 0 : SlotMoney;
        }

        public void setSlotMoney(Integer slotMoney) {
            SlotMoney = slotMoney;
        }

        /**
         * Unlike getSlotMoney, this getter and the other Integer getters return null when unset,
         * and assigning such a result to an int throws NullPointerException.
         */
        public Integer getBespeakMinute() {
            return BespeakMinute;
        }

        public void setBespeakMinute(Integer bespeakMinute) {
            BespeakMinute = bespeakMinute;
        }

        public Integer getManner() {
            return Manner;
        }

        public void setManner(Integer manner) {
            Manner = manner;
        }

        public Integer getReplyMinute() {
            return ReplyMinute;
        }

        public void setReplyMinute(Integer replyMinute) {
            ReplyMinute = replyMinute;
        }

        public Integer getWordMoney() {
            return WordMoney;
        }

        public void setWordMoney(Integer wordMoney) {
            WordMoney = wordMoney;
        }

        public Integer getAudioMoney() {
            return AudioMoney;
        }

        public void setAudioMoney(Integer audioMoney) {
            AudioMoney = audioMoney;
        }

        public Integer getVideoMoney() {
            return VideoMoney;
        }

        public void setVideoMoney(Integer videoMoney) {
            VideoMoney = videoMoney;
        }

        /**
         * A boolean getter named getIsEnable rather than isEnable, paired with setIsEnable.
         */
        public boolean getIsEnable() {
            return IsEnable;
        }

        public void setIsEnable(boolean enable){
            IsEnable=enable;
        }
    }
}
