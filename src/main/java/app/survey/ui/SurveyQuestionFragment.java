/*
 * Shows the first question of a survey as a fragment. newInstance stores the survey and its first
 * question in the arguments, and onCreate reads the survey back from them. After the base setup,
 * initViews marks the hosting activity as showing a question page and makes the question visible.
 * In landscape it also sets 8-pixel top and bottom margins on the rating view. A rating change
 * records the whole-number rating as the first question's answer and moves on to the survey page.
 */
package app.survey.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import model.Survey;
import model.SurveyQuestion;
import app.survey.question.QuestionFragment;
import util.DeviceUtils;

import com.instabug.survey.ui.SurveyActivity;


public class SurveyQuestionFragment extends QuestionFragment {

    /**
     * The survey needs at least one question, or get(0) throws.
     */
    public static SurveyQuestionFragment newInstance(Survey survey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("survey", survey);
        bundle.putSerializable("question", survey.getQuestions().get(0));
        SurveyQuestionFragment fragment = new SurveyQuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        // Returns early when no activity is attached, because the cast to SurveyActivity below
        // needs a host.
        if (getActivity() == null) {
            return;
        }

        ((SurveyActivity) getActivity()).setQuestionPageShown(true);

        if (contentContainer != null && questionView != null) {
            questionView.setVisibility(View.VISIBLE);

            if (DeviceUtils.isLandscape(getActivity()) && ratingView != null) {
                // The cast requires the rating view's parent to be a RelativeLayout; any other
                // parent raises ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ratingView.getLayoutParams();
                layoutParams.setMargins(0, 8, 0, 8);
                ratingView.setLayoutParams(layoutParams);
                ratingView.requestLayout();
            }
        }
    }

    @Override
    public void onRatingChanged(com.instabug.survey.ui.custom.RatingView ratingBar, float rating, boolean fromUser) {
        if (ratingView != null && survey != null && survey.getQuestions() != null && survey.getQuestions().size() != 0) {
            ratingView.setRating(rating, false);
            SurveyQuestion surveyQuestion = survey.getQuestions().get(0);
            // The float is truncated, not rounded: a rating of 4.7 is stored as "4".
            surveyQuestion.setAnswer(String.valueOf((int) rating));
            showSurveyPage(survey, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            survey = (Survey) getArguments().getSerializable("survey");
        }
    }
}
