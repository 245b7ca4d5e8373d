/*
 * Serializable record of one village assigned to a user, which LoginActivity writes into the local
 * database after an online login.
 */
package com.telnovex.jaldhut.model;

import java.io.Serializable;

public class AssignedVillageModel implements Serializable {

    public int StateID;
    public int DistrictID;
    public int CityID;
    public int JaldootID;
    public String VillageName;
}
