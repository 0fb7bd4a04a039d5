/*
 * Shared constants: two language display names, and unmodifiable language and country lists for
 * pickers.
 */
package com.smarthome.ys.smarthomeapp.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Constants {
    //语言，保存的是显示名
    public static final String LANGUAGE_CHINESE = "简体中文";
    public static final String LANGUAGE_ENGLISH = "English";

    //第一个为默认值
    public static final List<String> languageList = Collections.unmodifiableList(
            Arrays.asList(LANGUAGE_CHINESE, LANGUAGE_ENGLISH));

    /**
     * Unmodifiable: add or set calls throw UnsupportedOperationException.
     */
    public static final List<String> countryList = Collections.unmodifiableList(
            Arrays.asList("中国", "美国", "英国", "日本", "韩国"));
}
