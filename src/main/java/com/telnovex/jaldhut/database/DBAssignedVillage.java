/*
 * String constants naming the fields of an assigned-village record; each value matches its
 * constant's name.
 */
package com.telnovex.jaldhut.database;

public class DBAssignedVillage {
    public static final String CityID = "CityID";
    public static final String VillageName = "VillageName";
    public static final String DistrictID = "DistrictID";
    public static final String StateID = "StateID";
    public static final String JaldootID = "JaldootID";
}
