/*
 * Server shape for one fetched survey, with the survey list and its answers kept side by side.
 */
package com.telnovex.jaldhut.model;

import java.util.ArrayList;

public class SurveyLatest {
    public ArrayList<Survey> Survey;
    public ArrayList<SurveyAnswer> SurveyAnswers;
}
