/*
 * Column names of the survey table, shared by DBHelper's survey queries and updates so that
 * selections and ContentValues keys use the same names.
 */
package com.telnovex.jaldhut.database;

public class DBSurvey {
    /**
     * Primary key column, matched by getSurveyBySurveyId and the update methods.
     */
    public static final String id = "_id";
    public static final String JaldootID = "JaldootID";
    public static final String StateID = "StateID";
    public static final String DistrictID = "DistrictID";
    public static final String CityID = "CityID";
    public static final String ImageLocal = "ImageLocal";
    public static final String ImageLive = "ImageLive";
    public static final String VideoLocal = "VideoLocal";
    public static final String VideoLive = "VideoLive";
    /**
     * Holds the Survey serialized as JSON bytes.
     */
    public static final String model = "model";
    public static final String IsSync = "IsSync";
    public static final String ImageUploaded = "ImageUploaded";
    public static final String VideoUploaded = "VideoUploaded";
}
