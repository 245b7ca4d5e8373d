/*
 * String constants for district fields, for example stateId maps to "StateID".
 */
package com.telnovex.jaldhut.database;

public class DBDistrict {
    public static final String id = "DistrictID";
    public static final String name = "DistrictName";
    public static final String stateId = "StateID";

}
