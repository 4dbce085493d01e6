/*
 * Collects app-wide values: server URLs, the key used to decode server replies, names of stored
 * login and profile settings, network-state codes and one shared thread pool. The progress upload
 * reads BASE_URL and HTTP_KEY from here.
 */
package com.coder.wyzc_formal_edition_mibox_tv.util;

import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 常量工具类
 */
public class Constants {

    /**
     * The two codes only need to be different from each other.
     */
    public static final int NETWORK = 1;//有网络
    public static final int NONETWORK = 2;//无网络
    /**
     * Evaluated once when the class loads, and true on API level 11 and above.
     */
    public static final boolean API_LEVEL_11 = Build.VERSION.SDK_INT >= 11;
    public static final String OAUTH_TOKEN = "oauth_token";
    public static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";
    public static final String IMG_URL = "http://www.courses.example/data/uploads/";
    public static final String DOMAIN_NAME = "http://www.courses.example/";
    /**
     * Passed to Decrypt_Utils.decode to turn each encrypted server reply into JSON text.
     */
    public static final String HTTP_KEY = "YOUR_HTTP_KEY";
    /**
     * A complete URL whose query already fixes the action and its type and m3u8 values, so no
     * parameters need to be added.
     */
    public static final String NEW_VERSION = "http://www.courses.example/index.php?a=game&m=Mobile3&c=getVersionInfo&type=3&m3u8=1";
    public static final String ISLOGIN = "is_login";
    // UID;
    public static final String UID = "uid";
    // uname;
    public static final String UNAME = "uname";
    // uface;
    public static final String UFACE = "uface";
    //SHARE_PRE_NAME
    public static String share_pre_name = "woying_config";

    public static final String REMIND = "is_remind";
    public static final String IMEI_NUM = "imei_num";
    public static final String MOTTO = "motto";
    public static final String EMAIL = "email";
    public static final String ADDRESS = "address";
    public static final String SEX = "sex";
    public static final String QQ = "qq";
    //请求服务器的公共部分
    public static final String BASE_URL="https://www.courses.example/index.php?a=game&m=Mobile3&m3u8=1&TV=1";
    //声明Executors对象，用于创建线程池
    public static ExecutorService exec = Executors.newFixedThreadPool(10);

}
