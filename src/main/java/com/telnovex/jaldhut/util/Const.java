/*
 * Compile-time constants: the web service base URL, AWS Cognito and S3 bucket settings, and the
 * string keys used for intent extras and for values kept through Remember.
 */
package com.telnovex.jaldhut.util;

import com.amazonaws.regions.Regions;

public class Const {

    /**
     * WS_URL is picked from this flag when the class is initialised.
     */
    public static final boolean IS_RELEASE = false;
    public static final String WS_URL = IS_RELEASE ? "https://www.survey-portal.example/API/" : "https://www.survey-portal.example/API/";

    public static final String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";
    public static final String BUCKET_NAME = "YOUR_BUCKET_NAME";

    /**
     * Regions.getName gives the region identifier string; the identity pool and the bucket both
     * use US_WEST_2.
     */
    public static final String COGNITO_POOL_REGION = Regions.US_WEST_2.getName();
    public static final String BUCKET_REGION = Regions.US_WEST_2.getName();

    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_STATE = "extra_state";
    public static final String EXTRA_DISTRICT = "extra_district";
    public static final String EXTRA_IMAGE = "extra_image";
    public static final String EXTRA_COMMON = "extra_common";
    public static final String EXTRA_VIDEO = "extra_video";
    /**
     * These two also serve as Remember keys: LocationFetchService writes the last fix under them
     * and LoginActivity reads them when logging in.
     */
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_VERSION = "versionName";

    /**
     * The SP_ keys name values that LoginActivity stores through Remember after an online login;
     * the user name and password hash are read back for offline login.
     */
    public static final String SP_USER_ID = "user_id";
    public static final String SP_USER_NAME = "user_name";
    public static final String SP_USER_PASSWORD = "user_password";
    public static final String SP_AUTHORIZATION = "Authorization";

    public static final String SP_FIRST_NAME = "first_name";
    public static final String SP_LAST_NAME = "last_name";
    public static final String SP_StateID = "StateID";
    public static final String SP_DistrictID = "DistrictID";
    public static final String SP_CityID = "CityID";
    public static final String SP_Gender = "Gender";
    public static final String SP_Addressline1 = "Addressline1";
    public static final String SP_Addressline2 = "Addressline2";
    public static final String SP_Addressline3 = "Addressline3";
    public static final String SP_Agency = "Agency";
    public static final String SP_Education = "Education";

}
