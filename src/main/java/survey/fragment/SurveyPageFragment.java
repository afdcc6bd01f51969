/*
 * Builds a page from a Survey carried in the fragment's arguments. newInstance stores it under
 * "survey", onCreate reads it back into the inherited survey field, and initViews fills the
 * inherited title view and the answers text view from it. With no survey, the display name is
 * empty and the views stay as the layout has them.
 */
package survey.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jigo.driver.R;

import model.Survey;
import model.SurveyQuestion;

/**
 * The survey page: the survey's title and each question with the user's answer so far.
 */
public class SurveyPageFragment extends SurveyTouchFragment {

    /** Pages here change without animation, so coming back or forward shows the same page. */
    public static Fragment newInstance(Survey survey, boolean isBackNavigation) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("survey", survey);
        SurveyPageFragment fragment = new SurveyPageFragment();
        // The fragment manager keeps arguments, so a fragment recreated after a configuration
        // change reads the same survey again in onCreate.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            survey = (Survey) getArguments().getSerializable("survey");
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.survey_page;
    }

    @Override
    public String getDisplayName() {
        return survey == null ? "" : survey.getTitle();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        if (survey == null) {
            return;
        }
        titleView.setText(survey.getTitle());
        StringBuilder answers = new StringBuilder();
        for (SurveyQuestion question : survey.getQuestions()) {
            // An unanswered question shows survey_no_answer. Each line is survey_answer formatted
            // with the question's title and answer, and trim drops the last line's newline.
            String answer = question.getAnswer() == null ? getString(R.string.survey_no_answer) : question.getAnswer();
            answers.append(getString(R.string.survey_answer, question.getTitle(), answer)).append('\n');
        }
        ((TextView) findViewById(R.id.survey_answers)).setText(answers.toString().trim());
    }
}
