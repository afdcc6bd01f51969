/*
 * Stand-in for the feedback SDK's survey host activity (outside code, not served): it shows the
 * survey it is given (Intent extra "survey") page by page in its container, sized by the page type.
 * The first page is the first question; the next is the survey page; after it the survey ends.
 */
package com.instabug.survey.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.jigo.driver.R;

import app.survey.ui.SurveyQuestionFragment;
import model.Survey;
import navigation.PageType;
import navigation.SurveyNavigator;
import survey.fragment.SurveyPageFragment;

public class SurveyActivity extends FragmentActivity implements SurveyNavigator {

    private Survey survey;
    private PageType pageType = PageType.PARTIAL;
    private boolean questionPageShown;
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        survey = (Survey) getIntent().getSerializableExtra("survey");
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        container = new FrameLayout(this);
        container.setId(R.id.survey_page_container);
        root.addView(container);
        setContentView(root);
        setPageType(pageType, false);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.survey_page_container, SurveyQuestionFragment.newInstance(survey)).commit();
        }
    }

    public Survey getSurvey() {
        return survey;
    }

    /** Told by each page as it shows whether it is the question page. */
    public void setQuestionPageShown(boolean shown) {
        questionPageShown = shown;
    }

    public PageType getPageType() {
        return pageType;
    }

    public void setPageType(PageType type, boolean animate) {
        pageType = type;
        survey.setExpanded(type == PageType.PRIMARY);
        if (animate) {
            TransitionManager.beginDelayedTransition(container);
        }
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                type == PageType.PRIMARY ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /** The close button: the user leaves the survey unfinished. */
    public void closeSurvey(Survey survey) {
        survey.setCancelled(true);
        finishCancelledSurvey(survey);
    }

    @Override
    public void finishCancelledSurvey(Survey survey) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void showNextPage(Survey survey) {
        if (questionPageShown) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.survey_page_container, SurveyPageFragment.newInstance(survey, false)).commit();
        } else {
            setResult(Activity.RESULT_OK, new Intent().putExtra("survey", survey));
            finish();
        }
    }
}
