package com.surveymonkey.surveymonkeyandroidsdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the SurveyMonkey SDK, which no registry reachable here serves. A survey service is
 * not rebuilt: the survey is this stand-in's plain screen, SMFeedbackActivity.
 */
public class SurveyMonkey {

    /**
     * The SDK decides here whether to prompt the user for the survey; the stand-in prompts no one.
     */
    public void onStart(Activity activity, String appName, int requestCode, String surveyHash) {
    }

    public void startSMFeedbackActivityForResult(Activity activity, int requestCode, String surveyHash) {
        Intent intent = new Intent(activity, SMFeedbackActivity.class);
        intent.putExtra(SMFeedbackActivity.SURVEY_HASH, surveyHash);
        activity.startActivityForResult(intent, requestCode);
    }
}
