/*
 * Immutable holder for one patient row from a query: an int id and text for number, name, email,
 * phone number and language. They are set once and read through getters.
 */
package ai.brarozo.medicuscore;

/*
 * Data from a query result describing a patient.
 *
 */
public final class PatientRecordFHIRData {
    /**
     * A primitive int, so the only field that cannot be null; mNumber is a separate String and is
     * not derived from it.
     */
    final int mId;

    final String mNumber;

    final String mName;

    final String mEmail;

    final String mPhoneNumber;

    final String mLanguage;

    public PatientRecordFHIRData(
            int id,
            String number,
            String name,
            String email,
            String phoneNumber,
            String language) {
        this.mId = id;
        this.mNumber = number;
        this.mName = name;
        this.mEmail = email;
        this.mPhoneNumber = phoneNumber;
        this.mLanguage = language;
    }

    public int getId() {
        return mId;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getLanguage() {
        return mLanguage;
    }

    /**
     * Includes every field, email and phone number among them, so anything that logs this text
     * writes those values out; nulls print as null.
     */
    @Override
    public String toString() {
        return "PatientRecordFHIRData{" +
                "mId=" + mId +
                "," +
                "mNumber=" + mNumber +
                "," +
                "mName=" + mName +
                "," +
                "mEmail=" + mEmail +
                "," +
                "mPhoneNumber=" + mPhoneNumber +
                "," +
                "mLanguage=" + mLanguage +
                "}";
    }
}
