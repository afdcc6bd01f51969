package model;

import java.io.Serializable;

/**
 * One question of a survey: its text, its type and the user's answer (null until answered).
 */
public class SurveyQuestion implements Serializable {

    private final String title;
    private final int type;
    private String answer;

    public SurveyQuestion(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
