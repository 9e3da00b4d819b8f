package com.cms.activity.corporate_club_versign.fragment.menus;

/**
 * Fields in an interface are implicitly public static final, so implementers use them unqualified.
 * Values used as case labels in MenuEvent must stay distinct, or its switch will not compile.
 */
public interface MenusContant {

    /** 公告*/
    public int MODULE_GONGGAO = 8;
    /** 交流会*/
    public int MODULE_JIAOLIUHUI = 133;//菜单显示：会议
    public int MODULE_DATE = 141;
    /** 研讨*/
    public int MODULE_YANTAO = 23;//菜单显示：讨论
    /** 会员圈*/
    public int MODULE_HYQ = 7;
    /** 企思妙想*/
    public int MODULE_QSMX = 31;
    /** 论坛*/
    public int MODULE_FORUM = 14;
    /** 设置*/
    public int MODULE_SETTING = 10;
    /** 服务*/
    public int MODULE_FUWU = 24;
    /** 个人空间*/
    public int MODULE_GRKJ = 117;
    /** 聊天*/
    public int MODULE_LIAOTIAN = 2;

    /** 商城*/
    public int MODULE_SHANGCHENG = 114;
    /** 需求*/
    public int MODULE_XUQIU = 26;
    /** 讨论区*/
    public int MODULE_SHANGTAN = 29;
    /** 收藏*/
    public int MODULE_SHOUCANG = 113;
    /** 新闻行业*/
    public int MODULE_XMXX = 22;//菜单 行业资讯
    /** 展示*/
    public int MODULE_ZHANSHI = 110;//菜单 展示
    public int MODULE_XSHC = 106;
    public int MODULE_PZSH = 21;
    /** 微资讯*/
    public int MODULE_ZIXUN = 19;
    /** 咨询*/
    public int MODULE_ZXUN = 35;
    /** 一起吧*/
    public int MODULE_YIQIBA = 32;
    /** 名片*/
    public int MODULE_MINGPIAN = 123;
    /** 专家库 */
    public int MODULE_ZHUANJIA = 142;//微信模块id
    /** 培训，跳转微信 */
    public int MODULE_PEIXUN_wx = 143;
    public int MODULE_JLBGK = 105;
    /** 平台介绍*/
    public int MODULE_JULEBUYUANDI = 118;
    /** 微领大学*/
    public int MODULE_WEILINGDAXUE = 119;
    /** 瓜购卡*/
    public int MODULE_guagouka = 138;
    /**公益讲座*/
    public int MODULE_GONGYIJIANGUO = 134;
    /** 签到有奖*/
    public int MODULE_QIANDAOYOUJIANG = 125;
    /** 直播*/
    public int MODULE_zhibo = 126;
    /** 企业推介会*/
    public int MODULE_qiyetuijiehui = 127;
    /** 课程*/
    public int MODULE_kecheng = 128;
    /** 金普水平测试*/
    public int MODULE_jinpushuipinceshi = 129;
    /**通知*/
    public int MODULE_tongzhi = 130;
    /**钱包*/
    public int MODULE_qianbao = 131;
    /**抢福利*/
    public int MODULE_qiangfuli = 122;
    /**令盘*/
    public int MODULE_lingpan = 124;
    /**报修*/
    public int MODULE_baoxiu = 121;
    /**会员动态*/
    public int MODULE_huiyuandongtai = 120;
    /**直播讲堂*/
    public int MODULE_zhibojiangtang = 132;
    /** 话题*/
    public int MODULE_HUATI = 140;

    /**
     * A nested enum in an interface is implicitly public and static. COMMON and QUANGUO have no
     * dedicated menus and use the factory's fallback.
     */
    enum MenuType{
        COMMON,  // 协会级别
        YUNNAN, // 云南
        QUANGUO, // 全国六主体
        ZHUAN_JIA, //  专家人员
        ZHUAN_JIA_Other //  专家人员  其他状态

    }
}
