/*
 * Holds the server endpoint URLs the app calls. Every field except ADDRESS_PREFIX is a static
 * final string made by appending a fixed path to ADDRESS_PREFIX, so all endpoints share one base.
 * The base is read once from the system property smarthome.server, with a built-in default when
 * that property is unset. All fields are initialized when the class is first loaded, so setting
 * the property later changes none of them; it must be set before any code touches this class. The
 * prefix has no trailing slash and each path starts with "/api", so joining them gives exactly one
 * separator.
 */
package com.smarthome.ys.smarthomeapp.utils;

/**
 * Describe: the app ip address
 */

public class IpAddress {
    //服务器地址
    public static final String ADDRESS_PREFIX = System.getProperty("smarthome.server", "http://203.0.113.10:8000");
    //The registration interface
    public static final String REGISTER = ADDRESS_PREFIX + "/api/sys/register";
    //获取验证码
    public static final String GET_AUTH_CODE = ADDRESS_PREFIX + "/api/sys/appAuthCodeByType";
    //The login interface
    public static final String LOGIN = ADDRESS_PREFIX + "/api/sys/appLogin";
    //验证码校验
    public static final String CHECK_AUTH_CODE = ADDRESS_PREFIX + "/api/sys/checkAuthCode";
    //上报推送注册id
    public static final String REGISTER_ALIAS_2_SERVER = ADDRESS_PREFIX + "/api/jpush/sendRegId";
    //注销推送注册id
    public static final String UNREGISTER_ALIAS_2_SERVER = ADDRESS_PREFIX + "/api/jpush/sendUnRegId";
    //重设密码
    public static final String RESET_PASSWORD = ADDRESS_PREFIX + "/api/user/resetPass";
    //忘记密码
    public static final String FORGET_PASS = ADDRESS_PREFIX + "/api/sys/forgetPass";
    //退出登录
    public static final String LOGOUT = ADDRESS_PREFIX + "/api/sys/signOut";
    //添加智能
    public static final String ADD_SMART = ADDRESS_PREFIX + "/api/smart/add";
    //添加触发规则
    public static final String ADD_TRIGGERRULE = ADDRESS_PREFIX + "/api/triggerRule/add";
    //添加天气条件
    public static final String ADD_WEATHER = ADDRESS_PREFIX + "/api/weather/add";
    //更改智能
    public static final String UPDATE_SMART = ADDRESS_PREFIX + "/api/smart/update";
    //更改智能是否可用
    public static final String UPDATE_SMART_USABLE = ADDRESS_PREFIX + "/api/smart/updateUsable";
    //删除智能
    public static final String DELETE_SMART = ADDRESS_PREFIX + "/api/smart/delete";
    //根据设备id获取智能列表
    public static final String GET_DEVICE_SMART = ADDRESS_PREFIX + "/api/smart/getByDevice";
    //获取单个智能信息
    public static final String GET_SINGLE_SMART_INFO = ADDRESS_PREFIX + "/api/smart/getSingle";
    //获取智能详情
    public static final String GET_SMART_DETAIL = ADDRESS_PREFIX + "/api/smart/detail";
    //修改执行顺序
    public static final String EXECUTION_SORT = ADDRESS_PREFIX + "/api/execution/updateSort";
    //删除执行
    public static final String EXECUTION_DELETE = ADDRESS_PREFIX + "/api/execution/delete";
    //添加执行
    public static final String ADD_EXECUTION = ADDRESS_PREFIX + "/api/execution/add";
    //根据消息id更改消息状态
    public static final String READ_MSG = ADDRESS_PREFIX + "/api/usrMsg/updateStatus";
    //将所有的消息标为已读
    public static final String READ_ALL_MSG = ADDRESS_PREFIX + "/api/usrMsg/allSetRead";
    //获取家庭
    public static final String GET_FAMILY = ADDRESS_PREFIX + "/api/family/get";
    //获取到用户的所有的大家庭
    public static final String USER_FAMILY = ADDRESS_PREFIX + "/api/family/list";
    //获取到用户的所有的详细大家庭
    public static final String USER_FAMILY_DETAIL = ADDRESS_PREFIX + "/api/family/listDetail";
    //修改家庭信息
    public static final String FAMILY_UPDATE = ADDRESS_PREFIX + "/api/family/update";
    //根据家庭id获取到所有楼层和楼层对应的所有设备
    public static final String GET_FAMILY_DEVICE = ADDRESS_PREFIX + "/api/userDevice/listByFamily";
    //根据家庭id获取下的设备信息
    public static final String GET_FAMILY_DEVICE_DETAIL = ADDRESS_PREFIX + "/api/userDevice/listDetailByFamily";
    //根据家庭id和楼层id获取到所有房间和设备
    public static final String GET_FAMILY_HOUSE_AND_DEVICE_DETAIL = ADDRESS_PREFIX + "/api/userDevice/listDetailByFamilyHouse";
    //获取首页信息
    public static final String GET_MAIN_PAGE_INFO = ADDRESS_PREFIX + "/api/userDevice/appMain";
    //根据设备id更改楼层id、权限、以及名字
    public static final String UPDATE_DEVICE = ADDRESS_PREFIX + "/api/userDevice/update";
    //获取设备详情
    public static final String GET_DEVICE_DETAIL = ADDRESS_PREFIX + "/api/userDevice/getDetail";
    //查询房间下设备列表
    public static final String GET_HOUSE_DEVICE = ADDRESS_PREFIX + "/api/userDevice/listByHouse";
    //获取房间下的设备信息
    public static final String GET_HOUSE_DEVICE_DETAIL = ADDRESS_PREFIX + "/api/userDevice/listDetailByHouse";
    //修改房间
    public static final String UPDATE_HOUSE = ADDRESS_PREFIX + "/api/house/update";
    //查询楼层下房间列表
    public static final String GET_HOUSE_LIST = ADDRESS_PREFIX + "/api/house/list";
    //添加房间
    public static final String ADD_HOUSE = ADDRESS_PREFIX + "/api/house/add";
    //删除楼层信息
    public static final String FLOOR_DELETED = ADDRESS_PREFIX + "/api/house/floorDeleted";
    //删除房间
    public static final String DELETE_HOUSE = ADDRESS_PREFIX + "/api/house/delete";
    //查询设备种类
    public static final String GET_DEVICE_TYPE_ALL = ADDRESS_PREFIX + "/api/deviceType/list";
    //根据名称搜索型号
    public static final String DEVICE_MODEL_SEARCH_BY_NAME = ADDRESS_PREFIX + "/api/deviceMolde/search";
    //根据种类获取型号
    public static final String GET_DEVICE_MODEL_BY_TYPE = ADDRESS_PREFIX + "/api/deviceMolde/getByType";
    //获取用户邀请列表
    public static final String FAMILY_INVITATION = ADDRESS_PREFIX + "/api/usrMsg/list";
    //获取用户信息
    public static final String GET_USER_INFO = ADDRESS_PREFIX + "/api/user/getUserInfoPage";
    //设备控制
    public static final String DEVICE_CONTROL = ADDRESS_PREFIX + "/api/userDevice/control";
    /**
     * Second general control endpoint, differing from DEVICE_CONTROL only in the "_v2" path
     * suffix. The two share the same prefix, so the server tells them apart by path alone, and the
     * constant passed in decides which one a request reaches.
     */
    public static final String DEVICE_CONTROL_V2 = ADDRESS_PREFIX + "/api/userDevice/control_v2";
    //新的控制接口
    public static final String DEVICE_CONTROL_SINGLE = ADDRESS_PREFIX + "/api/userDevice/controlSingle";
    /**
     * Versioned counterpart of DEVICE_CONTROL_SINGLE, formed the same way by appending "_v2" to
     * its path; the comment above it does not cover this variant.
     */
    public static final String DEVICE_CONTROL_SINGLE_V2 = ADDRESS_PREFIX + "/api/userDevice/controlSingle_v2";
    //接受或者拒绝邀请
    public static final String FAMILY_INVITATION_REFUSE = ADDRESS_PREFIX + "/api/usrMsg/refuseInvitation";
    /**
     * Paired with FAMILY_INVITATION_REFUSE under the same /api/usrMsg base; the comment above
     * covers both, and this constant is the accept side of that pair.
     */
    public static final String FAMILY_INVITATION_AGREE = ADDRESS_PREFIX + "/api/usrMsg/agreeInvitation";
    //创建家庭
    public static final String FAMILY_ADD = ADDRESS_PREFIX + "/api/family/add";
    //分享家庭
    public static final String FAMILY_SHARE = ADDRESS_PREFIX + "/api/family/share";
    //退出家庭
    public static final String QUIT_FAMILY = ADDRESS_PREFIX + "/api/family/quit";
    //删除家庭
    public static final String DELETE_FAMILY = ADDRESS_PREFIX + "/api/family/delete";
    //踢人
    public static final String FAMILY_USER_REMOVE = ADDRESS_PREFIX + "/api/family/removeMember";
    //获取家庭详细信息
    public static final String GET_FAMILY_DETAIL = ADDRESS_PREFIX + "/api/family/getDetail";
    //根据设备类别获取家庭设备
    public static final String GET_FAMILY_DEVICE_BY_TYPE = ADDRESS_PREFIX + "/api/userDevice/listFamilyDeviceByType";
    //根据设备类别获取家庭设备详细信息
    public static final String GET_FAMILY_DEVICE_DETAIL_BY_TYPE = ADDRESS_PREFIX + "/api/userDevice/listFamilyDeviceDetailByType";
    //根据设备id更改执行成员
    public static final String UPDATE_EXECUTORS = ADDRESS_PREFIX + "/api/userDevice/updateExecutors";
    //检查设备固件升级
    public static final String CHECK_FIRMWARE = ADDRESS_PREFIX + "/api/userDevice/checkFirmWare";
    //发送固件升级指令
    public static final String UPGRADE_HARDWARE_FIRMWARE = ADDRESS_PREFIX + "/api/userDevice/sendUpgradeCmd";
    //更新灯光设备
    public static final String UPDATE_DEVICE_LIGHT = ADDRESS_PREFIX + "/api/userDevice/updateLight";
    //设备绑定
    public static final String BIND_DEVICE = ADDRESS_PREFIX + "/api/userDevice/bind";
    //检查配网进度
    public static final String CHECK_NET_ADD_PROGRESS = ADDRESS_PREFIX + "/api/userDevice/checkNetAddProgress";
    //获取通知消息
    public static final String GET_USER_MSG_PAGE = ADDRESS_PREFIX + "/api/usrMsg/listPage";
    //添加/绑定摄像头
    public static final String ADD_CAMERA = ADDRESS_PREFIX + "/api/video/addCamera";
    //获取配网绑定的设备
    public static final String GET_NET_BIND_DEVICE = ADDRESS_PREFIX + "/api/userDevice/getBindDevice";
    //删除摄像头
    public static final String DELETE_CAMERA = ADDRESS_PREFIX + "/api/video/deleteCamera";
    //获取用户绑定的摄像头信息
    public static final String GET_CAMERA_DATA = ADDRESS_PREFIX + "/api/userDevice/getBindCamera";
    //获取萤石云token
    public static final String GET_YINGSHIYUN_TOKEN = ADDRESS_PREFIX + "/api/video/getToken";
    //刷新萤石云token
    public static final String RRFRESH_YINGSHIYUN_TOKEN = ADDRESS_PREFIX + "/api/video/refreshToken";
    //摄像头翻转
    public static final String CAMERA_FLIP = ADDRESS_PREFIX + "/api/userDevice/setCameraFlip";
    //取消绑定
    public static final String UNBIND_DEVICE = ADDRESS_PREFIX + "/api/userDevice/unbind";
    //删除设备
    public static final String DELETE_DEVICE = ADDRESS_PREFIX + "/api/userDevice/delete";
    //设置窗帘电机电量
    public static final String SET_WINDOW_POWER = ADDRESS_PREFIX + "/api/userDevice/setWindowPower";
    //设置窗帘电机速度
    public static final String SET_WINDOW_SPEED = ADDRESS_PREFIX + "/api/userDevice/setWindowSpeed";
    //获取家庭设备的型号信息
    public static final String GET_DEVICE_PRO_INFO = ADDRESS_PREFIX + "/api/userDevice/getDeviceProInfo";
    //获取全部的场景和快捷开关
    public static final String GET_FAMILY_SMART = ADDRESS_PREFIX + "/api/smart/get";
    //调用场景
    public static final String HAND_EXECUTE_SMART = ADDRESS_PREFIX + "/api/smart/handExecute";
    //灯光控制
    public static final String DEVICE_CONTROL_LIGHT = ADDRESS_PREFIX + "/api/userDevice/controlLight";
    //添加设备绑定的智能条件
    public static final String DEVICE_SMART_ADD_RULE = ADDRESS_PREFIX + "/api/smart/addDeviceRule";
    //删除设备绑定的智能条件
    public static final String DEVICE_SMART_DELETE_RULE = ADDRESS_PREFIX + "/api/smart/deleteDeviceRule";
    //返回快捷打开设备列表
    public static final String GET_FAST_CONTROL_DEVICE = ADDRESS_PREFIX + "/api/userDevice/getFastControlDevice";
    //家庭安防
    public static final String GET_FAMILY_SECURITY = ADDRESS_PREFIX + "/api/security/get";
    //安防
    public static final String ADD_SECURITY_SINGLE = ADDRESS_PREFIX + "/api/security/addSingle";
    /**
     * Security update endpoint. Unlike ADD_SECURITY_SINGLE, its path is /api/security/update with
     * no "Single" part, so the constant name and the path do not mirror each other.
     */
    public static final String UPDATE_SECURITY_SINGLE = ADDRESS_PREFIX + "/api/security/update";
    /**
     * Detail update under /api/security, using the updateDetailAndroid path rather than a plain
     * update path.
     */
    public static final String UPDATE_SECURITY_DETAIL = ADDRESS_PREFIX + "/api/security/updateDetailAndroid";
    /**
     * Sits under /api/userDevice rather than /api/security, so it shares the device base path even
     * though it is grouped with the security endpoints here.
     */
    public static final String GET_SECURITY_DEVICE_BY_TYPE = ADDRESS_PREFIX + "/api/userDevice/getFamilySecurityDevice";
    /**
     * Maps to /api/security/startSecurity; code that refers to it must use the constant name
     * exactly as it is spelled here.
     */
    public static final String SETCURITY_SET_CMD = ADDRESS_PREFIX + "/api/security/startSecurity";
    /**
     * Variant of SETCURITY_SET_CMD whose path ends in startSecurityByDeviceId instead of
     * startSecurity.
     */
    public static final String SETCURITY_SET_CMD_WITH_DEVICE = ADDRESS_PREFIX + "/api/security/startSecurityByDeviceId";
    //获取可配网的设备型号
    public static final String GET_PRODUCT_INFO_BY_CODE = ADDRESS_PREFIX + "/api/userDevice/getDeviceProductInfo";
    //获取家庭下设备传感器历史信息
    public static final String GET_SENSOR_HISTORY = ADDRESS_PREFIX + "/api/userDevice/listSensorHistory";
    //按时间获取家庭下设备传感器历史信息
    public static final String GET_SENSOR_HISTORY_BY_TIME = ADDRESS_PREFIX + "/api/userDevice/listSensorHistoryByTime";
    //调试时控制设备
    public static final String DEBUG_CONTOL_DEVICE = ADDRESS_PREFIX + "/api/deviceDebug/control";
    //删除家庭下的调试信息
    public static final String DEBUG_DELETE_FAMILY = ADDRESS_PREFIX + "/api/deviceDebug/deleteByFamily";
    //删除单条调试信息
    public static final String DEBUG_DELETE_SINGLE = ADDRESS_PREFIX + "/api/deviceDebug/deleteSingle";
    //查询调试信息
    public static final String LIST_DEBUG_INFO = ADDRESS_PREFIX + "/api/deviceDebug/listDebug";
    //查询联调日志
    public static final String LIST_DEBUG_LOG = ADDRESS_PREFIX + "/api/deviceDebug/listLog";
    //查询联调日志分页
    public static final String LIST_DEBUG_LOG_PAGE = ADDRESS_PREFIX + "/api/deviceDebug/listLogByPage";
    //开始设备联调
    public static final String START_DEBUG = ADDRESS_PREFIX + "/api/deviceDebug/startDebug";
    //批量进行设备联调
    public static final String START_DEBUG_LIST = ADDRESS_PREFIX + "/api/deviceDebug/startDebugList";
    //停止设备联调
    public static final String STOP_DEBUG = ADDRESS_PREFIX + "/api/deviceDebug/stopDebug";
    //更改消息免打扰
    public static final String UPDATE_USER_MSG_NO_DISTURB = ADDRESS_PREFIX + "/api/noDisturb/update";
    //查询消息免打扰
    public static final String GET_USER_MSG_NO_DISTURB = ADDRESS_PREFIX + "/api/noDisturb/get";
}
