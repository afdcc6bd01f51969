package choice;

import survey.fragment.SurveyTouchFragment;

/**
 * The survey's multiple-choice question page. The host shows none of these here; the pages check for the type.
 */
public abstract class ChoiceQuestionFragment extends SurveyTouchFragment {
}
