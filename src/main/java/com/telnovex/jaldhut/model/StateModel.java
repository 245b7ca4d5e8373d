/*
 * State entry pairing an ID with a display name.
 */
package com.telnovex.jaldhut.model;

public class StateModel {
    public int StateID;
    public String StateName;

}
