/*
 * Immutable holder for one profile row from a query: an answer symbol, a family history answer and
 * an update value. They are set once and read through getters.
 */
package ai.brarozo.medicuscore;

/*
 * Patient profile data from a query result.
 *
 */
public final class PatientProfileFHIRData {
    final String mAnswerSymbol;

    final String mFamilyhistoryAnswer;

    /**
     * A primitive double, never null; toString prints it with Double.toString, so 1700000000.0
     * appears as 1.7E9.
     */
    final double mUpdateDate;

    public PatientProfileFHIRData(
            String answerSymbol,
            String familyhistoryAnswer,
            double updateDate) {
        // No argument is checked, so either string may be null.
        this.mAnswerSymbol = answerSymbol;
        this.mFamilyhistoryAnswer = familyhistoryAnswer;
        this.mUpdateDate = updateDate;
    }

    public String getAnswerSymbol() {
        return mAnswerSymbol;
    }

    public String getFamilyhistoryAnswer() {
        return mFamilyhistoryAnswer;
    }

    public double getUpdateDate() {
        return mUpdateDate;
    }

    @Override
    public String toString() {
        return "PatientProfileFHIRData{" +
                "mAnswerSymbol=" + mAnswerSymbol +
                "," +
                "mFamilyhistoryAnswer=" + mFamilyhistoryAnswer +
                "," +
                "mUpdateDate=" + mUpdateDate +
                "}";
    }
}
