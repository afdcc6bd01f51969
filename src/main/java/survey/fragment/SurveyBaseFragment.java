/*
 * Abstract base for survey page fragments hosted by SurveyActivity. When created it reads the
 * survey from the host, and initViews finds the title, content and container views. initViews also
 * flips the layout for right-to-left locales unless the subclass reports a special type.
 * showSurveyPage chooses the activity's page type from the survey type and the first question's
 * type, then swaps a new SurveyPageFragment into the page container. openNextPage and reloadSurvey
 * drive navigation through the host, and onDestroy releases TouchHelper.
 */
package survey.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import closing.ClosingPageFragment;

import com.instabug.survey.ui.SurveyActivity;
import com.jigo.driver.R;

import gesture.TouchHelper;
import navigation.PageType;
import navigation.SurveyNavigator;
import util.DeviceUtils;
import util.RtlUtils;

public abstract class SurveyBaseFragment extends ui.BaseFragment implements View.OnClickListener, TouchHelper.TouchListener {

    /**
     * Read from the host SurveyActivity in onCreate; it stays null under any other host, and most
     * methods then return early.
     */
    protected model.Survey survey;
    protected SurveyCallback callback;
    protected TextView titleView;

    protected model.SurveyQuestion question;
    protected View contentView;
    public abstract boolean isSpecialType();
    public abstract String getDisplayName();

    protected RelativeLayout container;

    @Override
    public void reloadSurvey() {
        if (survey == null) return;
        // Reloading shows the current survey again as forward navigation, not back navigation.
        showSurveyPage(survey, false);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof SurveyActivity) {
            ((SurveyActivity) getActivity()).setQuestionPageShown(false);
        }
        if (getContext() == null) return;
        contentView = findViewById(R.id.survey_content);

        titleView = view.findViewById(R.id.survey_title);
        container = (RelativeLayout) findViewById(R.id.survey_container);
        // Rotating the whole view by 180 degrees mirrors it for right-to-left locales;
        // special-type pages keep their normal orientation.
        if (getContext() != null && !isSpecialType() && RtlUtils.isRtl(getContext())) {
            view.setRotation(180);
        }
    }

    @Override
    public void openNextPage() {
        if (survey == null) {
            return;
        }
        // A cancelled survey on a closing page ends; anything else shows the next page. Both
        // calls are skipped when the host is not a SurveyNavigator.
        if (survey.isCancelled() && this instanceof ClosingPageFragment) {
            if (getActivity() instanceof SurveyNavigator) {
                ((SurveyNavigator) getActivity()).finishCancelledSurvey(survey);
            }
        } else {
            if (getActivity() instanceof SurveyNavigator) {
                ((SurveyNavigator) getActivity()).showNextPage(survey);
            }
        }
    }

    public void setCallback(SurveyCallback callback) {
        this.callback = callback;
    }

    protected void showSurveyPage(model.Survey survey, boolean isBackNavigation) {

        if (getActivity() == null || !(getActivity() instanceof SurveyActivity)) {
            return;
        }

        if (survey != null && survey.getQuestions() != null && survey.getQuestions().size() > 0) {
            // Survey type 2 or a first question of type 3 gives PRIMARY. A first question of type
            // 2 gives PRIMARY, then SECONDARY if any question is not type 2. Any other first type
            // gives SECONDARY. A survey with no questions leaves the page type as it was.
            if (survey.getType() == 2 || survey.getQuestions().get(0).getType() == 3) {
                ((SurveyActivity) getActivity()).setPageType(PageType.PRIMARY, true);
            } else if (survey.getQuestions().get(0).getType() == 2) {
                ((SurveyActivity) getActivity()).setPageType(PageType.PRIMARY, true);
                // Becomes true at the first question whose type is not 2; the loop stops there.
                boolean isOnlyPagedQuestionOfPartialType = false;
                for (model.SurveyQuestion surveyQuestion : survey.getQuestions()) {
                    if (surveyQuestion.getType() != 2) {
                        isOnlyPagedQuestionOfPartialType = true;
                        break;
                    }
                }
                if (isOnlyPagedQuestionOfPartialType) {
                    ((SurveyActivity) getActivity()).setPageType(PageType.SECONDARY, true);
                }
            } else {
                ((SurveyActivity) getActivity()).setPageType(PageType.SECONDARY, true);
            }
        }

        // The page is replaced only while the activity is resumed, so a call made in any other
        // lifecycle state shows nothing new.
        if (getActivity() != null && getActivity().getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(0, 0) // disable animation
                    .replace(R.id.survey_page_container,
                            SurveyPageFragment.newInstance(survey, isBackNavigation))
                    .commit();
        }
    }

    protected void limitTitleLines() {
        if (getActivity() == null) {
            return;
        }
        // In landscape the title is capped at three lines; in portrait its line limit is left
        // unchanged.
        if (titleView != null && DeviceUtils.isLandscape(getActivity())) {
            titleView.setMaxLines(3);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getActivity() == null) {
            return;
        }
        // The survey is read before super.onCreate runs; a host of another type leaves it null.
        if (getActivity() instanceof SurveyActivity)
            survey = ((SurveyActivity) getActivity()).getSurvey();
        super.onCreate(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Calls the static TouchHelper.release as this fragment is destroyed;
        // SurveyTouchFragment.onResume calls TouchHelper.reset.
        TouchHelper.release();
        super.onDestroy();
    }

}
