/*
 * User profile with name, address lines, education, gender and agency, plus state, district and
 * user IDs.
 */
package com.telnovex.jaldhut.model;

public class UserProfile {

    public String LastName;
    public String FirstName;
    public String Addressline1;
    public String Addressline2;
    public String Addressline3;
    public String Education;
    public String Gender;
    public String Agency;
    public int DistrictID;
    public int StateID;
    public int UserID;

}
