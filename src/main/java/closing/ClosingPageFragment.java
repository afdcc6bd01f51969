package closing;

import survey.fragment.SurveyTouchFragment;

/**
 * The survey's closing (thank-you) page. The host shows none of these here; the pages check for the type.
 */
public abstract class ClosingPageFragment extends SurveyTouchFragment {
}
