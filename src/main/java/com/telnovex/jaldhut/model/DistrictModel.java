/*
 * District entry tying a district ID and name to its state.
 */
package com.telnovex.jaldhut.model;

public class DistrictModel {
    public int DistrictID;
    public int StateID;
    public String DistrictName;

}
