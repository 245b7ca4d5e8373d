/*
 * Column names of the state table, used by DBHelper's state methods.
 */
package com.telnovex.jaldhut.database;

public class DBState {
    public static final String id = "StateID";
    public static final String name = "StateName";
}
