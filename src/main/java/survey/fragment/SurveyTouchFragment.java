/*
 * Adds close-button, click and touch handling on top of SurveyBaseFragment. initViews shows the
 * close button and enables container touches only for dismissible surveys. Clicking close finishes
 * or closes the survey through SurveyActivity. Clicking the container, or the title when the page
 * is not SECONDARY, shows the survey page again. Container touches hide the keyboard, go to
 * TouchHelper, and feed a lazily built GestureDetector: a swipe up reloads the survey and a swipe
 * down opens the next page.
 */
package survey.fragment;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import choice.ChoiceQuestionFragment;
import closing.ClosingPageFragment;

import com.instabug.survey.ui.SurveyActivity;
import com.jigo.driver.R;

import gesture.GestureAdapter;
import gesture.TouchHelper;
import input.KeyboardUtils;
import navigation.PageType;
import app.survey.ui.SurveyQuestionFragment;
import rating.RatingFragment;
import split.SplitQuestionFragment;

public abstract class SurveyTouchFragment extends SurveyBaseFragment implements View.OnTouchListener {

    private GestureDetector gestureDetector;
    protected ImageView closeButton;

    @Override
    public boolean isSpecialType() {
        // The split, rating, survey question and choice fragments count as special; they skip the
        // RTL rotation and are flagged as such to TouchHelper.
        return this instanceof SplitQuestionFragment
                || this instanceof RatingFragment
                || this instanceof SurveyQuestionFragment
                || this instanceof ChoiceQuestionFragment;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        closeButton = (ImageView) findViewById(R.id.survey_close);
        if (closeButton != null) {
            // With a null survey the close button keeps the visibility it was inflated with.
            if (survey != null) {
                if (survey.isDismissible()) {
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.setOnClickListener(this);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
            }
        }

        if (container != null) {
            if (survey != null) {
                if (survey.isDismissible()) {
                    // Only dismissible surveys get touch, and so swipe, handling; the click
                    // listener is set in either case.
                    container.setOnTouchListener(this);
                }
            }
            container.setOnClickListener(this);
        }
    }

    /**
     * Reached from onClick only after its null check, so the survey passed in is non-null there.
     */
    protected void handleSurveyAction(model.Survey survey) {
        if (getActivity() == null) {
            return;
        }
        // The survey must be non-null here. Cancelled surveys on a closing page are finished, all
        // others closed.
        if (survey.isCancelled() && this instanceof ClosingPageFragment) {
            ((SurveyActivity) getActivity()).finishCancelledSurvey(survey);
        } else {
            ((SurveyActivity) getActivity()).closeSurvey(survey);
        }
    }


    @Override
    public void onClick(View v) {
        //avoid clicking for null surveys
        if (survey == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.survey_close) { // close button
            handleSurveyAction(survey);
        } else if (id == R.id.survey_container) { // container
            showSurveyPage(survey, false);
        } else if (id == R.id.survey_title && getActivity() != null
                && ((SurveyActivity) getActivity()).getPageType() != PageType.SECONDARY) {
            showSurveyPage(survey, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (survey == null) {
            return;
        }
        if (getActivity() != null && getActivity() instanceof SurveyActivity) {
            // Only split questions set the page type here: expanded gives PRIMARY with true,
            // collapsed gives PARTIAL with false.
            if (this instanceof SplitQuestionFragment) {
                if (survey.isExpanded()) {
                    ((SurveyActivity) getActivity()).setPageType(PageType.PRIMARY, true);
                } else {
                    ((SurveyActivity) getActivity()).setPageType(PageType.PARTIAL, false);
                }
            }
        } else {
            // With any host other than SurveyActivity the method returns before TouchHelper is
            // reset.
            return;
        }
        // Reached only with a survey and a SurveyActivity host.
        TouchHelper.reset();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getActivity() == null) {
            return false;
        }
        KeyboardUtils.hide(getActivity());
        // Every touch goes to TouchHelper with this fragment as listener before gesture detection
        // runs.
        TouchHelper.handleTouch(v, event, isSpecialType(), false, this);
        // The detector is built on the first touch that has a context and is reused after that;
        // right and left swipes and single taps do nothing.
        if (gestureDetector == null && getContext() != null) {
            gestureDetector = new GestureDetector(getContext(), new GestureAdapter(new GestureAdapter.GestureCallback() {
                @Override
                public void onSwipeRight() {

                }

                @Override
                public void onSwipeUp() {
                    SurveyTouchFragment.this.reloadSurvey();
                }

                @Override
                public void onSwipeLeft() {

                }

                @Override
                public void onSingleTap() {

                }

                @Override
                public void onSwipeDown() {
                    SurveyTouchFragment.this.openNextPage();
                }
            }));
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        // Returns true whenever an activity is attached, so the container keeps receiving the rest
        // of each gesture's events.
        return true;
    }
}
