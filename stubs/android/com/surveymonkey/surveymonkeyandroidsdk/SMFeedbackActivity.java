/*
 * Shows one fixed question built in code, unlike the SurveyMonkey SDK, whose screen loads the
 * survey from its servers; the survey hash extra is only printed in the question text.
 */
package com.surveymonkey.surveymonkeyandroidsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The survey screen of the SurveyMonkey stand-in: one question, answered and submitted. Submitting
 * returns RESULT_OK with the respondent JSON under "smRespondent"; leaving without submitting
 * returns RESULT_CANCELED with an SMError under "smError".
 */
public class SMFeedbackActivity extends Activity {
    public static final String SURVEY_HASH = "surveyHash";
    public static final String QUESTION_ID = "1";

    private EditText answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView question = new TextView(this);
        question.setText("Survey " + getIntent().getStringExtra(SURVEY_HASH) + "\n\nWhat do you think of the MHMD app?");
        answer = new EditText(this);
        Button submit = new Button(this);
        submit.setText("SUBMIT");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(question);
        layout.addView(answer);
        layout.addView(submit);
        setContentView(layout);

        setResult(RESULT_CANCELED, new Intent().putExtra("smError", new SMError("The survey was left before it was submitted")));
    }

    private void submit() {
        try {
            JSONObject response = new JSONObject();
            response.put("question_id", QUESTION_ID);
            response.put("answers", new JSONArray().put(new JSONObject().put("text", answer.getText().toString())));
            JSONObject respondent = new JSONObject().put("responses", new JSONArray().put(response));
            setResult(RESULT_OK, new Intent().putExtra("smRespondent", respondent.toString()));
        } catch (JSONException e) {
            setResult(RESULT_CANCELED, new Intent().putExtra("smError", new SMError(e.toString())));
        }
        finish();
    }
}
