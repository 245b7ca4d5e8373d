/*
 * String constants naming the fields of a stored file record; each value equals its constant's
 * name.
 */
package com.telnovex.jaldhut.database;

public class DBFile {
    public static final String id = "id";
    public static final String surveyId = "surveyId";
    public static final String localPath = "localPath";
    public static final String fileName = "fileName";
    public static final String isImage = "isImage";


}
