/*
 * Local survey row with local and live media paths, a sync flag and the full Survey. CityName and
 * the two upload flags are transient, so Java serialization and Gson's default settings skip them.
 */
package com.telnovex.jaldhut.model;

import java.io.Serializable;

public class SyncModel implements Serializable {
    public int id;
    public int StateID;
    public int DistrictID;
    public int CityID;
    public int JaldootID;
    public String ImageLocal;
    public String VideoLocal;
    public String ImageLive;
    public String VideoLive;
    public boolean IsSync;
    public transient String CityName;
    public transient boolean ImageUploaded;
    public transient boolean VideoUploaded;
    public Survey survey;
}
