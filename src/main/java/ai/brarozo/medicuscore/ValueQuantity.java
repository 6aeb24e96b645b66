/*
 * Immutable holder of a value with its unit, system and code, all as strings, set once and read
 * through getters.
 */
package ai.brarozo.medicuscore;

/*
 * Quantitative value of a reference range.
 *
 */
public final class ValueQuantity {
    /**
     * Kept as text rather than a number, so arithmetic or range checks need a parse by the caller,
     * and a malformed value is stored without complaint.
     */
    final String mValue;

    final String mUnit;

    final String mSystem;

    final String mCode;

    public ValueQuantity(
            String value,
            String unit,
            String system,
            String code) {
        this.mValue = value;
        this.mUnit = unit;
        this.mSystem = system;
        this.mCode = code;
    }

    public String getValue() {
        return mValue;
    }

    public String getUnit() {
        return mUnit;
    }

    public String getSystem() {
        return mSystem;
    }

    public String getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return "ValueQuantity{" +
                "mValue=" + mValue +
                "," +
                "mUnit=" + mUnit +
                "," +
                "mSystem=" + mSystem +
                "," +
                "mCode=" + mCode +
                "}";
    }
}
