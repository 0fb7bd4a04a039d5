package com.smarthome.ys.smarthomeapp.utils.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * 自定义 JCommonService
 */
public class PushService extends JCommonService {
}
