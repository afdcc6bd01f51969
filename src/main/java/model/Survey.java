package model;

import java.io.Serializable;
import java.util.List;

/**
 * A survey the SDK shows: its title, its type, whether the user may close it, its questions, and
 * what became of it (cancelled by the user, shown expanded).
 */
public class Survey implements Serializable {

    private final String title;
    private final int type;
    private final boolean dismissible;
    private final List<SurveyQuestion> questions;
    private boolean cancelled;
    private boolean expanded;

    public Survey(String title, int type, boolean dismissible, List<SurveyQuestion> questions) {
        this.title = title;
        this.type = type;
        this.dismissible = dismissible;
        this.questions = questions;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public List<SurveyQuestion> getQuestions() {
        return questions;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
