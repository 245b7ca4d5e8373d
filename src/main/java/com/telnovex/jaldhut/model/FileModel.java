/*
 * Describes one locally stored file of a survey, flagged as image or not.
 */
package com.telnovex.jaldhut.model;

public class FileModel {
    public int id;
    public int surveyId;
    public String localPath;
    public String fileName;
    public boolean isImage;

}
