package navigation;

import model.Survey;

/**
 * The survey host's moves between pages.
 */
public interface SurveyNavigator {
    /** Ends a survey that the user cancelled. */
    void finishCancelledSurvey(Survey survey);

    /** Shows the page after the current one, or ends the survey after the last. */
    void showNextPage(Survey survey);
}
