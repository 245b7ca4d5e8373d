/*
 * String constants for city record fields; lowercase names map to mixed-case values, for example
 * id is "CityID".
 */
package com.telnovex.jaldhut.database;

public class DBCity {
    public static final String id = "CityID";
    public static final String name = "CityName";
    public static final String districtId = "DistrictID";
    public static final String userId = "UserId";
    public static final String checked = "IsChecked";


}
