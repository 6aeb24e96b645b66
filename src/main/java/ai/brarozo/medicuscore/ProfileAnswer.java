/*
 * Pairs one patient profile row with its answer row; both references are stored as given and
 * returned unchanged by the getters.
 */
package ai.brarozo.medicuscore;

/*
 * Data representing a patient profile value and its attributing answer from
 * the query.
 *
 */
public final class ProfileAnswer {
    final PatientProfileFHIRData mPatientProfile;

    final AnswerFHIRData mAnswer;

    /**
     * Neither argument is checked, so either half may be null, and toString then prints null for
     * it.
     */
    public ProfileAnswer(
            PatientProfileFHIRData patientProfile,
            AnswerFHIRData answer) {
        this.mPatientProfile = patientProfile;
        this.mAnswer = answer;
    }

    public PatientProfileFHIRData getPatientProfile() {
        return mPatientProfile;
    }

    public AnswerFHIRData getAnswer() {
        return mAnswer;
    }

    @Override
    public String toString() {
        return "ProfileAnswer{" +
                "mPatientProfile=" + mPatientProfile +
                "," +
                "mAnswer=" + mAnswer +
                "}";
    }
}
