/*
 * Immutable holder pairing a phone number block and an email block. Both are TelecomBlock
 * instances set once in the constructor and read through getters.
 */
package ai.brarozo.medicuscore;

public final class Telecom {
    final TelecomBlock mPhoneNumber;

    final TelecomBlock mEmail;

    /**
     * Either block may be null; nothing is checked.
     */
    public Telecom(
            TelecomBlock phoneNumber,
            TelecomBlock email) {
        this.mPhoneNumber = phoneNumber;
        this.mEmail = email;
    }

    public TelecomBlock getPhoneNumber() {
        return mPhoneNumber;
    }

    public TelecomBlock getEmail() {
        return mEmail;
    }

    @Override
    public String toString() {
        return "Telecom{" +
                "mPhoneNumber=" + mPhoneNumber +
                "," +
                "mEmail=" + mEmail +
                "}";
    }
}
