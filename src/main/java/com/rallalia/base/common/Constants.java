/*
 * Process-wide state kept in public static fields: server roots from the build config,
 * resource-version bookkeeping and login flags. Other classes read and assign these fields
 * directly, with no accessors.
 */
package com.rallalia.base.common;

import com.rallalia.base.BuildConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared settings and state. The server URLs are plain static fields so that a run can point them
 * at another host.
 */
public class Constants {
    public static final String LOG_TAG = "rallalia";

    // CDN 根地址（资源与版本文件）
    public static String downloadUrl = BuildConfig.CDN_URL;
    // 游戏服务器根地址
    public static String BASE_URL = BuildConfig.BASE_URL;

    // 资源版本信息
    public static boolean firstReady = false;
    public static List<String> fileList = new ArrayList<>();
    public static float fileLength = 0;
    public static int totalCount = 0;
    public static int localResVersion = 0;
    public static Map<String, Integer> localMap = new HashMap<>();
    public static int apkVersion = 0;

    // 登录状态
    public static String clientUserId = "";
    public static String tokenId = "";
    public static String uid = "";
    // The game page's folder: the CDN's base until the login gives another.
    public static String defaultUrl = downloadUrl;
    public static boolean gameIsLogin = false;
    public static boolean sdkIsLogin = false;
    public static String mChannelUid = "";
}
