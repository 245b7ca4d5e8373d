/*
 * Serializable survey record with location IDs, start and finish times, coordinates, media paths,
 * device, feedback and its answers. The answer list starts empty rather than null. LoginActivity
 * stores each survey as Gson JSON and uploads it through saveQueAns.
 */
package com.telnovex.jaldhut.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Survey implements Serializable {
    public int StateID;
    public int DistrictID;
    public int CityID;
    public int JaldootID;
    public String StartDate;
    public String FinishDate;
    public String Latitude;
    public String Longitude;
    public String PhotoPath;
    public String VideoPath;
    public String DeviceID;
    public String Feedback;
    public int CreatedByID;
    public ArrayList<SurveyAnswer> SurveyAnswers = new ArrayList<>();
}
