/*
 * Shared constants: the request base URL and the name of the preferences file.
 */
package com.normetix.serviceutils;

public class Constant {

    //数据请求地址
    public static final String SERVERHOST = "https://service.example/v1/";

    //默认存储文件
    public static final String SHARE_NAME = "GREACE";

}
