package rating;

import survey.fragment.SurveyTouchFragment;

/**
 * The survey's star-rating page. The host shows none of these here; the pages check for the type.
 */
public abstract class RatingFragment extends SurveyTouchFragment {
}
