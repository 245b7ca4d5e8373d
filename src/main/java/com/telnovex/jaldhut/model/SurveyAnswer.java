/*
 * Serializable answer to one question: the chosen option ID, the answer text and the required
 * input text.
 */
package com.telnovex.jaldhut.model;

import java.io.Serializable;

public class SurveyAnswer implements Serializable {
    public int QuestionID;
    public int QuePossAnsID;
    public String QueAnswerText;
    public String RequiredInputText;

}
