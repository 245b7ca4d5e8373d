/*
 * Server reply to a save call, carrying a status code, a message, a village ID and a success flag.
 */
package com.telnovex.jaldhut.model;

public class CommonResponse {
    public String StatusCode;
    public String Message;
    public int VillageID;
    public boolean IsSuccess;
}
