/*
 * Simulates incoming data requests. It builds a fixed catalogue of seventeen DataRequest studies,
 * then posts a notification about every 30 seconds and moves each announced study into a list
 * owned by the caller. The constructor seeds the catalogue, replays the stored "studyCount" to
 * pre-fill that list, and starts the chain. sendNewStudyNotification then reschedules itself
 * through an Android Handler until the counter limit is reached. The counter and the shared sent
 * list together decide which study goes next and when the chain stops.
 */
package com.zallalin.mhmd.utils;

import android.content.Context;
import android.os.Handler;

import java.util.LinkedList;

public class FakeNotificationGenerator {
    /**
     * Catalogue in delivery order, filled once by seedStudies. Its size of 17 bounds which stored
     * counts are replayed.
     */
    LinkedList<DataRequest> studyNotifications;
    /**
     * Same list object the caller passed in, so every study added here is visible to the caller.
     * Its size is the index of the next study to announce.
     */
    LinkedList<DataRequest> studyNotificationsSent;
    /**
     * Number of studies counted as sent, including ones replayed from storage. This counter, not
     * the list size, decides whether another send is scheduled.
     */
    int counter = 0;
    /**
     * Used both for reading the stored count and for posting notifications, so it must be set
     * before the first send.
     */
    Context con = null;

    /**
     * Must run on a thread that has a Looper, because the send creates a Handler. The first
     * notification is posted synchronously, before the constructor returns.
     */
    public FakeNotificationGenerator(LinkedList<DataRequest> _studies,Context _con) {
        this.studyNotificationsSent = _studies;
        con = _con;
        this.studyNotifications = new LinkedList<DataRequest>();
        // Seeding must come before the replay below, which reads catalogue entries by index.
        seedStudies();
        //retrieve the stored studyCount number
        int val = 0;
        // An empty stored value means no count was saved, so val stays 0 and nothing is replayed.
        if(!DataStorer.retrieveData(con,"studyCount").equals("")){
            val = Integer.parseInt(DataStorer.retrieveData(con,"studyCount"));
        }
        // Only counts from 1 to 16 are replayed. A count of 0, or of 17 or more, is ignored and
        // counter stays 0. Example: a stored 3 moves entries 0 to 2 into the sent list and sets
        // counter to 3, so the next send announces entry 3.
        if(val > 0 && val < this.studyNotifications.size()){
            for(int i = 0; i < val; i++){
                this.studyNotificationsSent.add(studyNotifications.get(i));
                counter++;
            }
        }
        // Sends the next study immediately and starts the 30-second chain.
        sendNewStudyNotification();
    }

    /**
     * Announces the study whose index equals the sent list size, records it as sent, and
     * reschedules itself while counter is below 4. From a fresh start, the calls at counter 0
     * through 3 each schedule another call, and the fifth call sees 4 and stops, so entries 0 to 4
     * are announced. With a replayed count of 4 to 16, exactly one notification is sent.
     */
    private void sendNewStudyNotification(){
        //context must already be set
        DataRequest dr = studyNotifications.get(studyNotificationsSent.size());
        // The notification carries the same fixed text for every study; only the context is
        // passed, not the chosen study's fields.
        AlarmReceiver.sendStudyNotification(con,"New Data Request");
        // Adding after the lookup advances the index that the next call will use.
        studyNotificationsSent.add(dr);
        // A new Handler is bound to the calling thread's Looper, so the rescheduled call runs on
        // that same thread.
        Handler handler = new Handler();
        Runnable r = new Runnable(){
            @Override
            public void run() {
                sendNewStudyNotification();
            }};
        //schedule the next notification in 30 seconds
        if(counter < 4 &&  counter < studyNotifications.size()){
            handler.postDelayed(r, 30000);
        }
        // Incremented after the check, so the check sees the count from before this send. This is
        // why five sends happen from zero, not four.
        counter++;
    }

    /**
     * Builds seventeen requests with ids "0" to "16". They share the same date range, requested
     * data and status 0, and differ only in title, organisation and details text.
     */
    private void seedStudies(){
        // The id goes through the constructor; the contract fields are then assigned directly on
        // the object.
        DataRequest study1 = new DataRequest("0");
        study1.contractTitle = "Uni of Navarra Virtual Cohort Study";
        study1.contractDateRange = "16 Dec 19 - 15 Feb 20";
        study1.contractRequestedData = "Medical History";
        study1.contractStatusID = 0;
        study1.contractOrganisation = "University of Navarra Medical School";

        study1.contractDetails = "Hi, the School of Medicine, University of Navarra, is interested in your health data for research on root causes of cancer. If you want to help new discoveries on your personal health conditions, please accept. Also be sure to allow 'virtual cohort composition' when you next register your data.";

        DataRequest study2 = new DataRequest("1");
        study2.contractTitle = "Uni of Freiburg Scientific Study";
        study2.contractDateRange = "16 Dec 19 - 15 Feb 20";
        study2.contractRequestedData = "Medical History";
        study2.contractStatusID = 0;
        study2.contractOrganisation = "University of Freiburg Medical Center";

        study2.contractDetails = "Hi, the Medical Center – University of Freiburg is interested in your health data for research on asthma. If you want to support scientific research, please accept. Also be sure to give permission to secondary use content for the requested study when you next register your data.";

        DataRequest study3 = new DataRequest("2");
        study3.contractTitle = "Ospedale San Raffaele Eye Disease Study";
        study3.contractDateRange = "16 Dec 19 - 15 Feb 20";
        study3.contractRequestedData = "Medical History";
        study3.contractStatusID = 0;
        study3.contractOrganisation = "Ospedale San Raffaele";

        study3.contractDetails = "Hi. Ospedale San Raffaele is interested in your health data for a study on eye diseases. As a reward for sharing your health data, you will gain feedback on your health conditions as research will be performed on your data. If you want to join the study, please accept";

        DataRequest study4 = new DataRequest("3");
        study4.contractTitle = "Rome European Hospital Heart Study";
        study4.contractDateRange = "16 Dec 19 - 15 Feb 20";
        study4.contractRequestedData = "Medical History";
        study4.contractStatusID = 0;
        study4.contractOrganisation = "Rome European Hospital";

        study4.contractDetails = "Hi. Rome European Hospital is interested in your health data for a study on hearth diseases. As reward for sharing your health data, you will gain 100 euros. If you want to join the study, please accept";

        DataRequest study5 = new DataRequest("4");
        study5.contractTitle = "Charité Berlin Heart Study";
        study5.contractDateRange = "16 Dec 19 - 15 Feb 20";
        study5.contractRequestedData = "Medical History";
        study5.contractStatusID = 0;
        study5.contractOrganisation = "Charité Berlin";

        study5.contractDetails = "Hi. Charité Berlin is interested in using your health data for a study on heart diseases. As reward for sharing your health data, you will gain 10 euros. If you want to join the study, please accept";

        DataRequest study6 = new DataRequest("5");
        study6.contractTitle = "Leuven University Hospital Stroke Study";
        study6.contractDateRange = "16 Dec 19 - 15 Feb 20";
        study6.contractRequestedData = "Medical History";
        study6.contractStatusID = 0;
        study6.contractOrganisation = "Leuven University Hospital";

        study6.contractDetails = "Hi. Leuven University Hospital is interested in your social media data for a study on stokes. As a reward for sharing your social media data, you will gain feedback on your health conditions as research will be performed on your data. If you want to join the study, please accept";

        DataRequest study7 = new DataRequest("6");
        study7.contractTitle = "Klinik Hirslanden Zurich Stroke Study";
        study7.contractDateRange = "16 Dec 19 - 15 Feb 20";
        study7.contractRequestedData = "Medical History";
        study7.contractStatusID = 0;
        study7.contractOrganisation = "Klinik Hirslanden Zurich";

        study7.contractDetails = "Hi. Klinik Hirslanden Zurich is interested in your social media data for a study on strokes. As a reward for sharing your social media data, you will gain 100 euros. If you want to join the study, please accept";

        DataRequest study8 = new DataRequest("7");
        study8.contractTitle = "European Heart Health Institute Stroke Study";
        study8.contractDateRange = "16 Dec 19 - 15 Feb 20";
        study8.contractRequestedData = "Medical History";
        study8.contractStatusID = 0;
        study8.contractOrganisation = "European Heart Health Institute";

        study8.contractDetails = "Hi, European Heart Health Institute is interested in your social media data for a study on strokes, As reward for sharing your social media data, you will gain 10 euros. If you want to join the study, please accept";

        DataRequest study9 = new DataRequest("8");
        study9.contractTitle = "Roche Mental Health Trial";
        study9.contractDateRange = "16 Dec 19 - 15 Feb 20";
        study9.contractRequestedData = "Medical History";
        study9.contractStatusID = 0;
        study9.contractOrganisation = "Roche";

        study9.contractDetails = "Hi. Roche (a Pharma company) is interested in your health data for a clinical trial to improve drugs for mental health treatment (study). If you want to join the study, please accept. If you want to receive requests for specific research purposes only, be sure to fill in “for specific diseases” or “not for” research options and to select “specific research type options” when you next register your data.";

        DataRequest study10 = new DataRequest("9");
        study10.contractTitle = "Boston Scientific Heart Project";
        study10.contractDateRange = "16 Dec 19 - 15 Feb 20";
        study10.contractRequestedData = "Medical History";
        study10.contractStatusID = 0;
        study10.contractOrganisation = "Boston Scientific";

        study10.contractDetails = "Hi. Boston Scientific (a private company) is interested in your data for developing a new medical device for heart failure diagnostic (industrial usage). If you want to join the study, please accept. If you want to receive requests for specific research purposes only, be sure to fill in “for specific diseases” or “not for” research options and to select “specific research type options” when you next register your data.";

        DataRequest study11 = new DataRequest("10");
        study11.contractTitle = "Istituto Europeo di Oncologia Heart Project";
        study11.contractDateRange = "16 Dec 19 - 15 Feb 20";
        study11.contractRequestedData = "Medical History";
        study11.contractStatusID = 0;
        study11.contractOrganisation = "Istituto Europeo di Oncologia";

        study11.contractDetails = "Hi. Istituto Europeo di Oncologia (a public research center) has requested to access your data for a study on cancer (study). If you want to join the study, please accept. If you want to receive requests for specific research purposes only, be sure to fill in “for specific diseases” or “not for” research options and to select “specific research type options” when you next register your data. ";

        DataRequest study12 = new DataRequest("11");
        study12.contractTitle = "Università Cattolica Cancer Study";
        study12.contractDateRange = "16 Dec 19 - 15 Feb 20";
        study12.contractRequestedData = "Medical History";
        study12.contractStatusID = 0;
        study12.contractOrganisation = "Università Cattolica";

        study12.contractDetails = "Hi. Università Cattolica (a private research center) is interested in your data for a study on cancer (study). If you want to join the study, please accept. If you want to receive requests for specific research purposes only, be sure to fill in “for specific diseases” or “not for” research options and to select “specific research type options” when you next register your data.";

        DataRequest study13 = new DataRequest("12");
        study13.contractTitle = "Institut Gustav Roussy Statistical Analysis";
        study13.contractDateRange = "16 Dec 19 - 15 Feb 20";
        study13.contractRequestedData = "Medical History";
        study13.contractStatusID = 0;
        study13.contractOrganisation = "Institut Gustav Roussy";

        study13.contractDetails = "Hi. Institut Gustav Roussy (a public research organization/hospital) has requested to perform statistical analysis on your data on assurance policy (industrial usage). If you want to allow statistical analysis, please accept. / If you want to join the study, please accept. Also, be sure to allow “statistical analysis” when you next register your data.";

        DataRequest study14 = new DataRequest("13");
        study14.contractTitle = "Medicine for Europe Statistical Analysis";
        study14.contractDateRange = "16 Dec 19 - 15 Feb 20";
        study14.contractRequestedData = "Medical History";
        study14.contractStatusID = 0;
        study14.contractOrganisation = "Medicine for Europe";

        study14.contractDetails = "Hi. Medicine for Europe (a no profit organization) has requested to perform statistical analysis on your data for clinical research participation (industrial usage). If you want to allow statistical analysis, please accept / If you want to join the study, please accept. Also, be sure to allow “statistical analysis” when you next register your data.";

        DataRequest study15 = new DataRequest("14");
        study15.contractTitle = "Novartis Data Profiling";
        study15.contractDateRange = "16 Dec 19 - 15 Feb 20";
        study15.contractRequestedData = "Medical History";
        study15.contractStatusID = 0;
        study15.contractOrganisation = "Novartis";

        study15.contractDetails = "Hi. Novartis (a Pharma company) has requested to profile your data on drug consumption (industrial usage). If you want to allow profiling, please accept / If you want to join the study, please accept. Also, be sure to allow “profiling” when you next register your data.";

        DataRequest study16 = new DataRequest("15");
        study16.contractTitle = "Danish Pain Research Center Contact Request";
        study16.contractDateRange = "16 Dec 19 - 15 Feb 20";
        study16.contractRequestedData = "Medical History";
        study16.contractStatusID = 0;
        study16.contractOrganisation = "Danish Pain Research Center";

        study16.contractDetails = "Hi. The Danish Pain Research Center (a public research organization) has requested to contact you for a study on pain management. If you want to consent to contact you, please accept / If you want to join the study, please accept. Also, be sure to allow “consent to contact you” when you next register your data.";

        DataRequest study17 = new DataRequest("16");
        study17.contractTitle = "Pharma Company Contact Request";
        study17.contractDateRange = "16 Dec 19 - 15 Feb 20";
        study17.contractRequestedData = "Medical History";
        study17.contractStatusID = 0;
        study17.contractOrganisation = "Pharma Company";

        study17.contractDetails = "Hi. A Pharma company has requested to contact you for a study on pain management. If you want to consent to contact you, please accept / If you want to join the study, please accept. Also, be sure to allow “consent to contact you” when you next register your data.";

        // Insertion order, not creation order or id, sets delivery order. Position 1 holds study4
        // (id "3") and position 4 holds study2 (id "1"), so a fresh run announces study1, study4,
        // study10, study13 and study2.
        studyNotifications.add(study1);
        studyNotifications.add(study4);
        studyNotifications.add(study10);
        studyNotifications.add(study13);
        studyNotifications.add(study2);
        studyNotifications.add(study5);
        studyNotifications.add(study11);
        studyNotifications.add(study14);
        studyNotifications.add(study3);
        studyNotifications.add(study6);
        studyNotifications.add(study12);
        studyNotifications.add(study15);
        studyNotifications.add(study7);
        studyNotifications.add(study16);
        studyNotifications.add(study8);
        studyNotifications.add(study17);
        // study9 sits last, at position 16, so it is reached only when 16 entries are already in
        // the sent list.
        studyNotifications.add(study9);
    }
}
