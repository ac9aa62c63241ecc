/*
 * Holds the fixed server addresses the app talks to: a base server address, full page addresses
 * for the agreement and FAQ pages, a media prefix for image paths, and a long set of action
 * endpoints built by appending a path to URL. Callers pick a constant and pass it with form
 * parameters to HttpUtil.doPost, as SelectUserNameActivity does with URL_46 and URL_100. The
 * numeric suffixes on the names are identifiers only; they follow neither the order of declaration
 * nor the order of the paths.
 */
package teacher.com.cn.common.http;

/**
 * Every field is a static final String built only from literals and other such constants, so each
 * one is a compile-time constant that Java copies into the classes that use it; changing a value
 * here means recompiling those callers too. Some constants resolve to the same path (URL_53 and
 * URL_65, URL_50 and URL_57), so editing one leaves the other unchanged. URL_IMG ends with a slash
 * because callers append a relative photo path straight onto it.
 */
public class HttpUrlConstants {

    // 服务器地址
    public static final String URL = "http://server.hiring.example";

    // 协议地址
    public static final String URL_AGREE = "http://server.hiring.example/agreementTC.html";
    // FAQ地址
    public static final String URL_FAQ = "http://server.hiring.example/FAQTC.html";

    // 图片地址
    public static final String URL_IMG = "http://media.hiring.example/";

    // 更新职位结束时间
    public static final String URL_103 = URL + "/positionExt/savaRevertDate.do";
    // 获取职位完成度
    public static final String URL_104 = URL
            + "/position/getPositionDateDiffsByUserId.do";
    // 全职Or兼职职位完成度
    public static final String URL_105 = URL
            + "/position/getPositionsByUserId.do";
    // 根据猎人朋友返回获取当前金豆信息
    public static final String URL_106 = URL + "/share/getSharesByShareId.do";
    // 获取提醒设置信息
    public static final String URL_107 = URL
            + "/remindSet/getRemindSetByUserId.do";
    // 保存提醒设置信息
    public static final String URL_102 = URL + "/remindSet/saveRemindSet.do";
    // 保存兑换记录
    public static final String URL_101 = URL
            + "/exchangeRecord/saveExchangeRecord.do";
    // 根据猎人朋友返回保存对应猎人信息
    public static final String URL_99 = URL + "/resume/saveMyResumeByOne.do";
    // 同步职信境
    public static final String URL_98 = URL + "/exchange/synchronousPosition.do";
    // 删除联系人
    public static final String URL_100 = URL + "/friends/deleteFriends.do";
    // 自动搜索职位
    public static final String URL_97 = URL + "/search/searchPositionByAuto.do";
    // 保存第三步基础信息公司
    public static final String URL_96 = URL
            + "/company/saveMyCompanyByThirdStep.do";

    // 猎人搜索
    public static final String URL_1 = URL + "/search/searchPosition.do";

    // 职位详情
    public static final String URL_2 = URL + "/position/getPositionDetail.do";

    // 收藏列表
    public static final String URL_3 = URL
            + "/favorite/getPositionFavoriteListByPage.do";

    // 收藏职位
    public static final String URL_4 = URL
            + "/favorite/savePositionFavorite.do";

    // 猎脉
    public static final String URL_5 = URL + "/friends/saveMakeFriends.do";

    // 获取个人基本信息
    public static final String URL_6 = URL + "/resume/getUserBaseInfo.do";

    // 获取个人基本信息-相关经历
    public static final String URL_7 = URL + "/resume/getUserBaseExp.do";

    // 新增个人信息-工作经验
    public static final String URL_8 = URL + "/workExp/saveMyWorkExp.do";

    // 个人信息-教育经历
    public static final String URL_9 = URL + "/education/saveEducation.do";

    // 新增-项目经历
    public static final String URL_10 = URL + "/project/saveMyProject.do";

    // 删除工作经验
    public static final String URL_11 = URL + "/workExp/deleteMyWorkExp.do";

    // 删除教育经历
    public static final String URL_12 = URL
            + "/education/deleteMyEducation.do";

    // 删除项目经历
    public static final String URL_13 = URL + "/project/deleteMyProject.do";

    // 上传简历头像
    public static final String URL_14 = URL + "/pic/androidUpload.do";

    // 获取个人风采照片
    public static final String URL_108 = URL + "/pic/getPicList.do";

    // 删除个人风采照片
    public static final String URL_109 = URL + "/pic/deletePic.do";

    // 修改个人简历新增（无变更经历）
    public static final String URL_15 = URL + "/resume/saveMyResume.do";

    // 修改求职意向
    public static final String URL_16 = URL + "/resume/updateJobIntention.do";

    // 修改工作状态
    public static final String URL_17 = URL + "/resume/updateWorkStatus.do";

    // 修改自我介绍
    public static final String URL_18 = URL + "/resume/updateSelfIntroduce.do";

    // 更新高亮属性标签
    public static final String URL_19 = URL
            + "/resume/updateHighLightLable.do";

    // 简历中亮点描述
    public static final String URL_20 = URL + "/resume/updateHighLightDes.do";

    // 动态控制隐私属性-切换简历显示状态
    public static final String URL_21 = URL + "/resume/updateHideOrOpen.do";

    // 修改密码
    public static final String URL_22 = URL + "/user/updatePassword.do";

    // 意见反馈
    public static final String URL_23 = URL + "/feedback/saveFeedback.do";

    // 我喜欢的动态,猎说
    public static final String URL_24 = URL
            + "/talkCircle/getTalkCircleListByPage.do";

    // 动态圈
    public static final String URL_25 = URL + "/getUserCircle.do";

    // 发送消息
    public static final String URL_26 = URL + "/sendShuoshuo.do";

    // 点赞
    public static final String URL_27 = URL + "/talkPraise/saveTalkPraise.do";

    // 评论
    public static final String URL_28 = URL + "/talkReply/saveTalkReply.do";

    // 新人动态
    public static final String URL_29 = URL + "/getNewDynamics.do";

    // 我的动态
    public static final String URL_30 = URL + "/getMyDynamics.do";

    // 信境动态 最近联系人
    public static final String URL_31 = URL
            + "/getMyLatestContacts.do";

    // 信境动态 我的所有好友
    public static final String URL_32 = URL + "/getMyContacts.do";

    // 企业基本信息
    public static final String URL_33 = URL + "/company/getMyCompanyBaseInfo.do";

    // 发布职位
    public static final String URL_34 = URL + "/position/savePosition.do";

    // 企业工作环境，上传
    public static final String URL_35 = URL
            + "/uploadCompanyPhoto.do";

    // 修改公司信息
    public static final String URL_36 = URL + "/company/updateMyCompany.do";

    // 保存修改公司信息
    public static final String URL_37 = URL + "/company/saveMyCompany.do";

    // 修改公司亮点
    public static final String URL_38 = URL
            + "/company/updateCompanyHighLight.do";

    // 公司亮点字典
    public static final String URL_39 = URL
            + "/dic/getCompanyDicHighLightsList.do";

    // 人才搜索
    public static final String URL_40 = URL + "/search/searchResume.do";

    // 简历收藏列表
    public static final String URL_41 = URL
            + "/resumeFav/getResumeFavoriteListByPage.do";

    // 根据用户id获取公司信息
    public static final String URL_42 = URL + "/company/getMyCompany.do";

    // 对方经历
    public static final String URL_43 = URL + "/getPersonExperience.do";

    // 对方信息
    public static final String URL_44 = URL + "/getPersonInfo.do";

    // 用户搜索
    public static final String URL_45 = URL + "/searchPerson.do";

    // 猎脉列表 用户列表，包含已投职位猎人id
    public static final String URL_46 = URL
            + "/friends/getMakeFriendsListByPage.do";

    // 用户注册接口
    public static final String URL_47 = URL + "/user/userRegister.do";

    // app用户登录接口
    public static final String URL_48 = URL + "/user/userLogin.do";

    // 职位高亮属性
    public static final String URL_49 = URL + "/dic/getDicHighLightsList.do";

    // 职位-城市
    public static final String URL_50 = URL + "/dic/getDicCityList.do";

    // 根据接口查询所有行业
    public static final String URL_51 = URL + "/dic/getDicJobSortList.do";

    // 教育程度
    public static final String URL_52 = URL + "/dic/getDicDegreeList.do";

    // 下架职位
    public static final String URL_53 = URL + "/position/deletePosition.do";

    // 获取有效的职位根据用户id
    public static final String URL_54 = URL
            + "/position/getValidPositionListByUserId.do";

    // 删除收藏职位
    public static final String URL_55 = URL
            + "/favorite/deletePositionFavorite.do";

    // 设置推送token为无效数据 退出登录清除手机端保存的token信息
    public static final String URL_56 = URL
            + "/send/deleteSendDeviceToken.do";

    // 获取所有城市
    public static final String URL_57 = URL + "/dic/getDicCityList.do";

    // 是否收藏简历
    public static final String URL_58 = URL
            + "/resumeFav/isResumeFavoriteExis.do";

    // 收藏简历
    public static final String URL_59 = URL + "/resumeFav/saveResumeFavorite.do";

    // 删除收藏简历
    public static final String URL_60 = URL
            + "/resumeFav/deleteResumeFavorite.do";

    // 发送短信验证（猎人端）
    public static final String URL_61 = URL
            + "/message/sendMessageTeacher.do";

    // 全部行业
    public static final String URL_62 = URL + "/dic/getDicCallingsList.do";

    // 用户投递简历变更
    public static final String URL_63 = URL + "/resume/updateMyResume.do";

    // 获取猎人完成度
    public static final String URL_64 = URL + "/user/getStatFulfillPer.do";

    // 下架职位
    public static final String URL_65 = URL + "/position/deletePosition.do";

    // 修改招聘职位状态
    public static final String URL_66 = URL + "/position/updatePosStatus.do";

    // BOSS相关部署刷新接口（猎人）
    public static final String URL_67 = URL + "/boss/saveBossHistory.do";

    // 求职个人信息刷新相关接口（boss）
    public static final String URL_68 = URL
            + "/boss/saveBossHistoryByPublishPos.do";

    // 根据用户id和简历类型获取简历刷新记录个数（猎人）
    public static final String URL_69 = URL
            + "/history/getPersonalHistoryListCount.do";

    // 根据用户id和简历类型获取简历刷新记录列表（猎人）
    public static final String URL_70 = URL
            + "/history/getPersonalHistoryListByPage.do";

    // 个人信息刷新接口（猎人）
    public static final String URL_71 = URL
            + "/history/savePersonalHistory.do";

    // 根据用户id和刷新时间获取简历刷新记录列表（boss）
    public static final String URL_72 = URL
            + "/boss/getBossHistoryListByPage.do";

    // 求职个人信息刷新相关接口（boss）
    public static final String URL_73 = URL
            + "/history/savePersonalHistoryByPublishPos.do";

    // 根据用户id和简历类型获取简历刷新记录个数(boss)
    public static final String URL_74 = URL
            + "/boss/getBossHistoryListCount.do";

    // 获取所有职位根据Id
    public static final String URL_75 = URL
            + "/position/getPositionListByUserId.do";

    // get用户所从事过的行业
    public static final String URL_76 = URL
            + "/dic/getDicJobSortNewListByTeacher.do";

    // 信境登录
    public static final String URL_77 = URL
            + "/exchange/oldUserLogin.do";

    // 兑换接口
    public static final String URL_78 = URL
            + "/exchange/exchangeResume.do";

    // 上传实名认证图片
    public static final String URL_79 = URL + "/authReal/upload.do";

    // 信境同步
    public static final String URL_80 = URL
            + "/resume/updateEXChangeMyResume.do";

    // 简历详情
    public static final String URL_81 = URL
            + "/resume/getResumeInfoDetail.do";

    // 职位详情
    public static final String URL_82 = URL
            + "/position/getPositionInfoDetail.do";

    // 企业详情
    public static final String URL_83 = URL
            + "/company/getMyCompanyDetail.do";

    // 手机号码是否存在
    public static final String URL_84 = URL
            + "/user/checkMobileExist.do";

    // 密码短信服务
    public static final String URL_85 = URL
            + "/message/sendPasswordMessageTeacher.do";

    // 修改验证密码
    public static final String URL_86 = URL + "/user/checkPassword.do";

    // 重置密码
    public static final String URL_87 = URL + "/user/resetPassword.do";

    // 版本号更新接口
    public static final String URL_88 = URL + "/dic/getVersionSet.do";

    // 登录次数更新接口 （每登录含有一次）
    public static final String URL_89 = URL
            + "/user/updateLoginCount.do";
    // 保存分享记录
    public static final String URL_90 = URL
            + "/share/saveShareHistory.do";

    // 保存修改基本信息返回id
    public static final String URL_91 = URL + "/resume/saveMyResumeByFirstStep.do";

    // 修改关注重点
    public static final String URL_92 = URL + "/resume/saveMyResumeBySecondStep.do";

    // 修改亮点描述
    public static final String URL_93 = URL + "/resume/saveMyResumeByThirdStep.do";

    // 保存第一步基础信息公司
    public static final String URL_94 = URL + "/company/saveMyCompanyByFirstStep.do";

    // 保存第二步基础信息公司
    public static final String URL_95 = URL + "/company/saveMyCompanyBySecondStep.do";
}
