/*
 * Serializable city entry that links a city to its district and user IDs, with a selection flag
 * that starts false.
 */
package com.telnovex.jaldhut.model;

import java.io.Serializable;

public class CityModel implements Serializable {
    public int CityID;
    public String CityName;
    public int DistictId;
    public int UserID;
    public boolean isChecked=false;


}
