package survey.fragment;

/**
 * Told by a survey page about the survey's progress.
 */
public interface SurveyCallback {
}
