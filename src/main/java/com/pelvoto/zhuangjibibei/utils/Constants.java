/*
 * Shared status codes, a timeout and server endpoints. The listing endpoints all call one API
 * handler with a different action query parameter, while UPGRADE is that handler's base address
 * itself. SUC and SUCCESS_CODE both hold 200, and FAILURE holds 201.
 */
package com.pelvoto.zhuangjibibei.utils;

public class Constants {
    public static final int SUC = 200;
    public static final int FAILURE = 201;
    public static final int CONNECTION_TIMEOUT = 30000;
    private static final String HOST_URL = "http://data.apphost.example/api.ashx";
    public static final String APP_LIST_BY_CATEGORY = "http://data.apphost.example/api.ashx?action=getcpappsbycategory";
    public static final String APP_DETAIL = "http://data.apphost.example/api.ashx?action=getcpappbyid";
    public static final String CATEGORY_LIST = "http://data.apphost.example/api.ashx?action=cpappgetcategories";
    public static final String MAIN_APP = "http://data.apphost.example/api.ashx?action=getcpappsindex";
    
    /**
     * A message text, not an address.
     */
    public static final String ERROR_URL = "url is null";
    public static final String UPGRADE =  HOST_URL;
    
    //获取发送签名公钥
    public static final String GETRSAKEY = "http://www.keyhost.example/api/GetRsaKey";
    
    public static final int SUCCESS_CODE = 200;
    
    public static final String WEB_VIEW_URL = "http://portal.example/?client=android";
}
