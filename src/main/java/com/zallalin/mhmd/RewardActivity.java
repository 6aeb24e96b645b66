/*
 * Runs the rewards screen, gating a questionnaire on values saved through DataStorer and then
 * letting the user claim a reward by email. showSurveyButton reads "consentGiven", "studyCount"
 * and "voucher_claimed" on every resume to decide whether tapping the star opens the survey SDK's
 * feedback screen. onActivityResult writes the returned responses to an app-private file and sets
 * "survey_complete", which reveals the email field and claim button. Claiming sends a message
 * whose body getEmailBodyText assembles from that file plus the studies and consents files. The
 * toolbar and navigation drawer link this screen to the app's other activities.
 */
package com.zallalin.mhmd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.surveymonkey.surveymonkeyandroidsdk.SurveyMonkey;
import com.surveymonkey.surveymonkeyandroidsdk.utils.SMError;
import com.zallalin.mhmd.utils.DataStorer;
import com.zallalin.mhmd.utils.Email;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardActivity extends AppCompatActivity{

    private DrawerLayout mDrawerLayout;
    private EditText etEmail;
    private ImageView imgReward;
    /**
     * Passed both to survey.onStart and to startSMFeedbackActivityForResult, so the survey result
     * arrives in onActivityResult with this code.
     */
    public static final int SM_REQUEST_CODE = 0;
    public static final String SAMPLE_APP = "MHMD";
    public static final String SURVEY_HASH = "85DH9CS";

    private Button btnClaim;
    private TextView txtClaim, txtReward;

    /**
     * Keys read from the result intent and its JSON; only SM_RESPONDENT, SM_ERROR and RESPONSES
     * are looked up in this class.
     */
    public static final String SM_RESPONDENT = "smRespondent";
    public static final String SM_ERROR = "smError";
    public static final String RESPONSES = "responses";
    public static final String QUESTION_ID = "question_id";
    public static final String ANSWERS = "answers";
    public static final String ROW_ID = "row_id";
    private SurveyMonkey survey = new SurveyMonkey();
    public static final String FEEDBACK_QUESTION_ID = "813797519";
    public static final String FEEDBACK_POSITIVE_ROW_ID_2 = "9082377274";
    public static final String FEEDBACK_FIVE_STARS_ROW_ID = "9082377273";
    /**
     * Shared by saveSurveyDataToFile and getEmailBodyText, so the email body carries whatever the
     * last successful save wrote.
     */
    private static String savedSurveyFilename = "SurveyResponses.txt";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);

        txtReward = (TextView) findViewById (R.id.txtReward);
        imgReward = (ImageView) findViewById(R.id.imgRewardIcon);
        etEmail = (EditText) findViewById (R.id.etEmail);
        btnClaim = (Button) findViewById (R.id.btnClaim);

        btnClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; any other text, including spaces, is accepted
                // as the address.
                if(etEmail.getText().toString().equals("")){
                    Toast.makeText(RewardActivity.this,"INVALID EMAIL ADDRESS", Toast.LENGTH_LONG).show();
                } else{

                    Email email = new Email();
                    // The mail account is a setting of the installation, like the SMTP server.
                    String _user = System.getProperty("mhmd.smtp.user", "sender@mailer.example");
                    String _pass = System.getProperty("mhmd.smtp.password", "PASSWORD_PLACEHOLDER");
                    String _subject = "MHMD Survey Results";
                    String _recipient = "results@survey.example";
                    String _body = getEmailBodyText();

                    // The claim controls below are hidden as soon as this call returns, and the
                    // reward text is replaced.
                    email.sendMessage(getApplicationContext(), _user, _pass, _subject, _body, _recipient);

                    btnClaim.setVisibility(View.GONE);
                    etEmail.setVisibility(View.GONE);
                    txtClaim.setVisibility(View.GONE);
                    txtReward.setText("Congratulations, please check your email inbox. You will receive your reward in the next few days");
                }

            }});

        // Assigned after the click listener is attached; that is fine because the listener only
        // reads txtClaim when tapped, after onCreate has finished.
        txtClaim = (TextView) findViewById(R.id.txtEmail);

            // A stored "true" means a survey was already saved, so the claim controls are shown
            // again when the screen is recreated.
            String claimed = DataStorer.retrieveData(RewardActivity.this,"survey_complete");
            if (claimed.equals("true"))
            {
                etEmail.setVisibility(View.VISIBLE);
                btnClaim.setVisibility(View.VISIBLE);
                txtClaim.setVisibility(View.VISIBLE);

            }



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);     //Find renamed action bar
        setSupportActionBar(toolbar);      //Setting actionbar to toolbar from support library

        ActionBar actionBar = getSupportActionBar();     //Now get refrance to action bar


        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp); // Set white menu icon
        actionBar.setDisplayHomeAsUpEnabled(true);     //Now we can display toggle button
        mDrawerLayout = (DrawerLayout) findViewById (R.id.drawer_layout);

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        View header = navigationView.getHeaderView(0);

        LinearLayout ll1 = (LinearLayout) header.findViewById(R.id.ll1);
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountActivity();

            }
        });


        TextView tvFullName = (TextView) header.findViewById (R.id.txtFullNameHeader);
        tvFullName.setText(DataStorer.retrieveData(getApplicationContext(), "firstName") + " " + DataStorer.retrieveData(getApplicationContext(), "lastName"));

        TextView tv_data = (TextView) header.findViewById (R.id.txtData);
        // Only the never-uploaded case sets text here; otherwise the header keeps the text from
        // its layout.
        if(DataStorer.retrieveData(getApplicationContext(), "lastUploadDate").equals("")) {
            tv_data.setText("Last data registered: NEVER");
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                menuItem.setChecked(true); // change row color
                mDrawerLayout.closeDrawers(); // close drawer when item is tapped
                moveToSelectedPage(menuItem.getTitle());
                return true;

            }
        });
        navigationView.setItemIconTintList(null);

        // Also called from onResume, so on first launch the gating logic runs twice; both runs
        // give the same result for unchanged stored data.
        showSurveyButton();


    }

    /**
     * Reward gating: an empty stored number counts as 0, and a non-numeric one makes
     * Integer.parseInt throw. The survey is offered only when consentGiven > 0, studyCount > 3 and
     * no voucher is claimed, e.g. consent "1" with studyCount "4" qualifies but studyCount "3"
     * does not.
     */
    private void showSurveyButton(){

        if(txtReward==null) return;

        String consentGivenString = DataStorer.retrieveData(this, "consentGiven");
        int consentGiven = 0;
        if(consentGivenString.length()!=0)
            consentGiven = Integer.parseInt(consentGivenString);
        String studyCountString =DataStorer.retrieveData(this, "studyCount");
        int studyCount = 0;
        if(studyCountString.length()!=0)
            studyCount = Integer.parseInt(studyCountString);

        boolean voucher_claimed;

        voucher_claimed = DataStorer.retrieveData(RewardActivity.this,"voucher_claimed").equals("true");

        if(consentGiven>0 && studyCount>3 && !voucher_claimed)
        {

            imgReward.setImageResource(R.drawable.ic_rewards_icon_large_active);

            txtReward.setText("Tap the star to check out our questionnaire & claim your reward");

            // Called on every qualifying resume with the same request code and hash that the
            // star's tap handler uses.
            survey.onStart(RewardActivity.this, SAMPLE_APP, SM_REQUEST_CODE, SURVEY_HASH);

            imgReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The inactive icon shows while the survey runs; the failure path in
                    // onActivityResult restores the active icon so the user can tap again.
                    imgReward.setImageResource(R.drawable.ic_rewards_icon_large);

                    survey.startSMFeedbackActivityForResult(RewardActivity.this, SM_REQUEST_CODE, SURVEY_HASH);


                }
            });

        }
        else
        {

            txtReward.setText("Before you can complete our survey & claim your reward, you must have a look at 'My Studies' and attempt to sync Your Data from 'My Data'");
        }

        // Checked after the branch above, so a claimed voucher overrides whichever text that
        // branch set and hides the claim controls.
        if (voucher_claimed)
        {
            etEmail.setVisibility(View.GONE);
            btnClaim.setVisibility(View.GONE);
            txtClaim.setVisibility(View.GONE);

            // Disabling the image stops taps on the star once the tick icon is shown.
            imgReward.setEnabled(false);
            imgReward.setImageResource(R.drawable.ic_tick_icon);
            txtReward.setText("Please check your email for your reward");
        }


    }




    @Override

    public boolean onOptionsItemSelected (MenuItem item){ // Listen tap on toolbar icons
        // Only the home/up icon is handled here; it opens the drawer instead of navigating up, and
        // other items go to the superclass.
        int id = item.getItemId();

        switch (id){

            case android.R.id.home:

                mDrawerLayout.openDrawer(GravityCompat.START);

                return true;

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Matches the drawer item's title exactly, so renaming a menu title breaks its navigation.
     * "Rewards" does nothing because this is the current screen, and an unmatched title also does
     * nothing.
     */
    private void moveToSelectedPage(CharSequence title){

        if ( title.equals("My Dashboard")){

            Intent i = new Intent(this, DashboardActivity.class);
            startActivity(i);

        } else if ( title.equals("My Data")){

            Intent i = new Intent(this, MyDataActivity.class);
            startActivity(i);

        } else if ( title.equals("Rewards")){

        } else if ( title.equals("Latest News")){
            Intent i = new Intent(this, NewsActivity.class);
            startActivity(i);

        } else if ( title.equals("About MHMD")){
            Intent i = new Intent(this, AboutActivity.class);
            startActivity(i);

        } else if ( title.equals("Help & Support")){
            Intent i = new Intent(this, HelpActivity.class);
            startActivity(i);

        } else if ( title.equals("My Studies")){
            Intent i = new Intent(this, MyStudiesActivity.class);
            startActivity(i);

        }

    }

    private void openAccountActivity(){

        Intent i = new Intent(this, AccountActivity.class);
        startActivity(i);

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so every activity result from this screen is handled as
        // a survey result.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                String smRespondent = data.getStringExtra(SM_RESPONDENT);
                Log.d("SM", smRespondent);
                // The respondent extra is parsed as a JSON object, and only its "responses" array
                // is kept.
                JSONObject smRespondentObj = new JSONObject(smRespondent);
                JSONArray responses = smRespondentObj.getJSONArray(RESPONSES);
                boolean saved;
                saved = saveSurveyDataToFile(this,responses.toString());

                // "survey_complete" is stored only after the file write succeeds, so the flag
                // never points at a survey that was not saved.
                if (saved)
                {
                    DataStorer.storeData(RewardActivity.this, "survey_complete", "true");

                    etEmail.setVisibility(View.VISIBLE);
                    btnClaim.setVisibility(View.VISIBLE);
                    txtClaim.setVisibility(View.VISIBLE);

                }



            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        } else {
            // Any result other than RESULT_OK, including the user backing out, shows the error
            // prompt and logs the SMError description from the intent.
            Toast t = Toast.makeText(this, getString(R.string.error_prompt), Toast.LENGTH_LONG);
            t.show();
            SMError smError = (SMError) data.getSerializableExtra(SM_ERROR);
            Log.d("SM-ERROR", smError.getDescription());
            imgReward.setImageResource(R.drawable.ic_rewards_icon_large_active);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showSurveyButton();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    public static boolean saveSurveyDataToFile(Context context, String textString)
    {
        boolean saved = false;
        try {
            File file = new File(context.getFilesDir(), savedSurveyFilename);
            // The second FileWriter argument is false, so each save overwrites the file rather
            // than appending, and the writer closes before saved is set.
            try(FileWriter fw = new FileWriter(file.getAbsoluteFile(), false))
            {
                fw.write(textString);

            }
            // Reached only when both the write and the close succeed; any exception leaves the
            // method returning false.
            saved = true;

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Reads a file from the app's files directory as one string.
     */
    public static String getSurveyDataFromFile(Context context, String filename)
    {
        BufferedReader reader = null;
        String file_string="";
        //try to read file into list only when available
        File file = new File(context.getFilesDir(),filename);

        String filenameTagList = file.getPath();
        try
        {
            reader = new BufferedReader(new FileReader(filenameTagList));
            String line;

            // readLine strips line endings, so lines are joined with no separator; a three-line
            // file comes back as one run of text.
            while ((line = reader.readLine()) != null) {  // while there is content on the current line
                file_string+=line;
            }

        }
        catch (Exception e)
        {
            // A missing file or a read error is caught here, so the method returns whatever was
            // read before the failure, which is "" when the file is absent.
            e.printStackTrace();
        }
        finally {
            if (reader != null) {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return  file_string;
    }

    /**
     * Builds the claim email body. The first line holds "user_email:<field
     * text>,notifications_clicked:<stored value>", followed in order by the studies file, the
     * consents file and the saved survey responses, each ending with a newline. A missing file
     * leaves an empty line in its place.
     */
    private String getEmailBodyText()
    {

        String data = new String();
        data+="user_email:"+etEmail.getText()+",";
        data+="notifications_clicked:"+DataStorer.retrieveData(RewardActivity.this,"notificationsClicked")+"\n";
        data+=getSurveyDataFromFile(getApplicationContext(),"studies.txt")+"\n";
        data+=getSurveyDataFromFile(getApplicationContext(),"consents.txt")+"\n";
        data+=getSurveyDataFromFile(getApplicationContext(),savedSurveyFilename)+"\n";

        return data;
    }
}
