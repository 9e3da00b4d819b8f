/*
 * Integer ids that tell club modules apart; all fifteen values are distinct but not contiguous, so
 * code must compare against these names rather than numeric ranges.
 */
package com.cms.activity.corporate_club_versign;

public class CorClubModule {

    public static final int MODULE_GONGGAO = 8;    // 公告
    public static final int MODULE_REVIEW = 21;    // 评审
    public static final int MODULE_YANTAO = 23;    // 研讨
    public static final int MODULE_ZIXUN = 35;    // 资讯
    public static final int MODULE_FUWU = 27;    // 服务

    public static final int MODULE_SHANGTAN = 29;    // 上谈
    public static final int MODULE_XUYAO = 30;    // 需要
    public static final int MODULE_MEIRIYIJU = 31;    // 每日一句
    public static final int MODULE_YIQIBA = 32;    // 议起吧
    public static final int MODULE_PEIXUN = 38;    // 培训

    public static final int MODULE_GUAGOULIANXIKA = 43;    // 挂购联系卡
    public static final int MODULE_ZIXUN_NEW = 47;    // 资讯新加模块

    public static final int MODULE_JIAOLIUHUI = 48;    // 法规

    public static final int MODULE_HUATI = 65;    // 话题

    public static final int MODULE_JIAOLIUHUI_NEW = 69;    // 交流会
}
