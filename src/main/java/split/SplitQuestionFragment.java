package split;

import survey.fragment.SurveyTouchFragment;

/**
 * The survey's split (two-part) question page. The host shows none of these here; the pages check for the type.
 */
public abstract class SplitQuestionFragment extends SurveyTouchFragment {
}
