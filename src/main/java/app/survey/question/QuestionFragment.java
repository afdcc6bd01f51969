/*
 * Shows one survey question page. onCreate reads the question from the fragment arguments, and
 * initViews binds the survey title, the question text and the rating bar, then registers this page
 * as the rating listener so that subclasses handle ratings. The question, survey and titleView
 * fields are inherited from SurveyTouchFragment, since they are not declared here.
 */
package app.survey.question;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.instabug.survey.ui.custom.RatingView;
import com.jigo.driver.R;

import model.SurveyQuestion;
import survey.fragment.SurveyTouchFragment;

/**
 * A page that asks one question (argument "question") with a star rating; subclasses decide what a
 * rating does.
 */
public abstract class QuestionFragment extends SurveyTouchFragment implements RatingView.OnRatingChangeListener {

    protected View contentContainer;
    protected TextView questionView;
    protected RatingView ratingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, question stays null: getDisplayName then gives an empty title and
            // initViews leaves the question text unset.
            question = (SurveyQuestion) getArguments().getSerializable("question");
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.survey_question_page;
    }

    @Override
    public String getDisplayName() {
        return question == null ? "" : question.getTitle();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        contentContainer = findViewById(R.id.survey_question_content);
        questionView = (TextView) findViewById(R.id.survey_question);
        ratingView = (RatingView) findViewById(R.id.survey_rating);
        // Registering here, once the rating bar exists, sends each rating change to this page's
        // listener method, which a subclass supplies.
        ratingView.setOnRatingChangeListener(this);
        // This class never assigns survey, so the title is set only when the superclass has one.
        if (survey != null) {
            titleView.setText(survey.getTitle());
        }
        if (question != null) {
            questionView.setText(question.getTitle());
        }
    }
}
