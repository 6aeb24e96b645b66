/*
 * Exercises the reward screen: the survey round trip through SMFeedbackActivity, the lock before
 * enough studies, and the claim that mails the results. Every test starts with consent given, a
 * study count of 4 and a GreenMail SMTP server on a free local port whose number reaches the app
 * through the "mhmd.smtp.port" property; the lock test lowers the count to 3. takeSurvey builds
 * the survey screen from the intent the reward screen started and hands its result back with
 * receiveResult, because Robolectric does not pass results between activities by itself.
 */
package com.zallalin.mhmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackActivity;
import com.zallalin.mhmd.utils.DataRequest;
import com.zallalin.mhmd.utils.DataStorer;

import java.io.File;
import java.nio.file.Files;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class RewardTest extends AppTest {
    /**
     * Started fresh before each test and stopped after it, so received mail never carries over.
     */
    private GreenMail smtp;

    @Before
    public void unlockReward() throws Exception {
        DataStorer.storeData(app, "consentGiven", "1");
        DataStorer.storeData(app, "studyCount", "4");
        // Port 0 lets the system choose a free port, read back after start; authentication is off
        // so the app can send without a password.
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        smtp.start();
        System.setProperty("mhmd.smtp.port", "" + smtp.getSmtp().getPort());
    }

    @After
    public void stopSmtp() {
        smtp.stop();
        // Both properties are cleared; the user is set only by the claim test and must not reach
        // the other tests.
        System.clearProperty("mhmd.smtp.port");
        System.clearProperty("mhmd.smtp.user");
    }

    /** Taps the star, answers the survey screen and hands its result back to the reward screen. */
    private RewardActivity takeSurvey(String answer) {
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class).setup().get();
        // This prompt only appears while the reward is unlocked, which @Before arranges with
        // consent and 4 studies.
        assertEquals("Tap the star to check out our questionnaire & claim your reward", text(reward, R.id.txtReward));
        reward.findViewById(R.id.imgRewardIcon).performClick();
        ShadowActivity.IntentForResult started = shadowOf(reward).getNextStartedActivityForResult();
        Activity survey = Robolectric.buildActivity(SMFeedbackActivity.class, started.intent).setup().get();
        // A null answer leaves the survey with back, so its result is the RESULT_CANCELED set in
        // its onCreate.
        if (answer == null) {
            survey.onBackPressed();
        } else {
            // The survey's content is one vertical LinearLayout holding question, answer box and
            // submit button in that order, so child 1 is the EditText and child 2 the button.
            ViewGroup form = (ViewGroup) ((ViewGroup) survey.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(1)).setText(answer);
            form.getChildAt(2).performClick();
        }
        // The result code and intent are read off the survey screen and delivered to the reward
        // screen with the intent it started.
        shadowOf(reward).receiveResult(started.intent, shadowOf(survey).getResultCode(), shadowOf(survey).getResultIntent());
        return reward;
    }

    @Test
    public void submittedSurveyIsSavedAndOffersTheClaim() throws Exception {
        RewardActivity reward = takeSurvey("Very useful");
        // The survey text must be written to SurveyResponses.txt in the app's files folder.
        String saved = new String(Files.readAllBytes(new File(app.getFilesDir(), "SurveyResponses.txt").toPath()), "UTF-8");
        assertTrue(saved.contains("Very useful"));
        assertEquals("true", DataStorer.retrieveData(app, "survey_complete"));
        assertEquals(View.VISIBLE, reward.findViewById(R.id.btnClaim).getVisibility());
    }

    @Test
    public void leftSurveyShowsTheErrorPromptAndNoClaim() {
        RewardActivity reward = takeSurvey(null);
        assertEquals(app.getString(R.string.error_prompt), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, reward.findViewById(R.id.btnClaim).getVisibility());
    }

    @Test
    public void lockedRewardOffersNoSurvey() {
        // Lowering the count from the 4 set in @Before to 3 keeps the reward locked.
        DataStorer.storeData(app, "studyCount", "3");
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class).setup().get();
        assertTrue(text(reward, R.id.txtReward).startsWith("Before you can complete our survey"));
        reward.findViewById(R.id.imgRewardIcon).performClick();
        // A tap on the locked star must start no activity for a result.
        assertEquals(null, shadowOf(reward).getNextStartedActivityForResult());
    }

    @Test
    public void claimMailsTheResultsAndMarksTheRewardClaimed() throws Exception {
        // studies.txt and consents.txt are prepared so their contents can be found again in the
        // mailed body.
        Files.write(new File(app.getFilesDir(), "studies.txt").toPath(), "1*Heart Study*accepted\n".getBytes("UTF-8"));
        Files.write(new File(app.getFilesDir(), "consents.txt").toPath(), "digimeFileCount: 2\n".getBytes("UTF-8"));
        // The sender address the app must put in the From header.
        System.setProperty("mhmd.smtp.user", "rewards@mhmd.example");
        RewardActivity reward = takeSurvey("Very useful");

        reward.findViewById(R.id.btnClaim).performClick();
        // The first claim runs with the email field empty and must be refused with this toast.
        assertEquals("INVALID EMAIL ADDRESS", ShadowToast.getTextOfLatestToast());
        ((EditText) reward.findViewById(R.id.etEmail)).setText("ada@example.org");
        reward.findViewById(R.id.btnClaim).performClick();

        // The mail is awaited through voucher_claimed turning "true" instead of being checked at
        // once.
        waitFor(() -> DataStorer.retrieveData(app, "voucher_claimed").equals("true"));
        MimeMessage[] sent = smtp.getReceivedMessages();
        assertEquals(1, sent.length);
        assertEquals("MHMD Survey Results", sent[0].getSubject());
        assertEquals("rewards@mhmd.example", sent[0].getFrom()[0].toString());
        String body = GreenMailUtil.getBody(sent[0]);
        // The body starts with the entered email and then the notification click count, and later
        // holds the study log, the consent line and the survey answer.
        assertTrue(body.startsWith("user_email:ada@example.org,notifications_clicked:"));
        assertTrue(body.contains("Heart Study") && body.contains("digimeFileCount: 2") && body.contains("Very useful"));
        assertEquals("true", DataStorer.retrieveData(app, "survey_sent"));
        assertEquals("Please check your email for your reward",
                text(Robolectric.buildActivity(RewardActivity.class).setup().get(), R.id.txtReward));

        // Accepting a study after the claim must leave studyCount at 4, so the count no longer
        // grows once the voucher is claimed.
        MyDataActivity.dataRequests.add(new DataRequest("7"));
        Robolectric.buildActivity(StudyActivity.class).setup().get().findViewById(R.id.button_accept).performClick();
        assertEquals("4", DataStorer.retrieveData(app, "studyCount"));
    }
}
