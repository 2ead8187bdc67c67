/*
 * Shared static settings: the WeChat app id, plus a mutable code and the upload-result path.
 */
package com.renlalio.game;

public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static String CODE = "";

    public static String PATH = "";
}
