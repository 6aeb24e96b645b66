/*
 * Immutable holder for one biomarker row from a query: identity and naming strings, the measured
 * value and range as text, unit details, optional numeric bounds, and optional panel and sample
 * links. Everything is set in the constructor and read through getters; the class performs no
 * parsing, comparison or validation.
 */
package ai.brarozo.medicuscore;

/*
 * Biomarker instance from a query results.
 *
 */
public final class PatientBiomarkerFHIRData {
    final int mId;

    final String mSymbol;

    final String mName;

    final String mFullName;

    /**
     * Kept as text, like mRange, so comparing it with mMinValue or mMaxValue first needs a parse
     * by the caller; the class does no conversion.
     */
    final String mValue;

    final String mRange;

    final String mLingualReading;

    final String mUnit;

    final String mUnitName;

    /**
     * A boxed Double, so it may be null; unboxing a null result of getMinValue into a double
     * throws NullPointerException.
     */
    final Double mMinValue;

    final Double mMaxValue;

    /**
     * A boxed Integer and so nullable, unlike the primitive mId and mFraction, which always hold
     * some int.
     */
    final Integer mPanelId;

    final int mFraction;

    /**
     * Nullable like mPanelId; the class does not tie it to mSampleName, so either may be set
     * without the other.
     */
    final Integer mSampleId;

    final String mSampleName;

    public PatientBiomarkerFHIRData(
            int id,
            String symbol,
            String name,
            String fullName,
            String value,
            String range,
            String lingualReading,
            String unit,
            String unitName,
            Double minValue,
            Double maxValue,
            Integer panelId,
            int fraction,
            Integer sampleId,
            String sampleName) {
        this.mId = id;
        this.mSymbol = symbol;
        this.mName = name;
        this.mFullName = fullName;
        this.mValue = value;
        this.mRange = range;
        this.mLingualReading = lingualReading;
        this.mUnit = unit;
        this.mUnitName = unitName;
        this.mMinValue = minValue;
        this.mMaxValue = maxValue;
        this.mPanelId = panelId;
        this.mFraction = fraction;
        this.mSampleId = sampleId;
        this.mSampleName = sampleName;
    }

    public int getId() {
        return mId;
    }

    public String getSymbol() {
        return mSymbol;
    }

    public String getName() {
        return mName;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getValue() {
        return mValue;
    }

    public String getRange() {
        return mRange;
    }

    public String getLingualReading() {
        return mLingualReading;
    }

    public String getUnit() {
        return mUnit;
    }

    public String getUnitName() {
        return mUnitName;
    }

    public Double getMinValue() {
        return mMinValue;
    }

    public Double getMaxValue() {
        return mMaxValue;
    }

    public Integer getPanelId() {
        return mPanelId;
    }

    public int getFraction() {
        return mFraction;
    }

    public Integer getSampleId() {
        return mSampleId;
    }

    public String getSampleName() {
        return mSampleName;
    }

    /**
     * Null boxed values print as null, and a Double prints with a decimal point, so a bound of 5
     * shows as mMinValue=5.0.
     */
    @Override
    public String toString() {
        return "PatientBiomarkerFHIRData{" +
                "mId=" + mId +
                "," +
                "mSymbol=" + mSymbol +
                "," +
                "mName=" + mName +
                "," +
                "mFullName=" + mFullName +
                "," +
                "mValue=" + mValue +
                "," +
                "mRange=" + mRange +
                "," +
                "mLingualReading=" + mLingualReading +
                "," +
                "mUnit=" + mUnit +
                "," +
                "mUnitName=" + mUnitName +
                "," +
                "mMinValue=" + mMinValue +
                "," +
                "mMaxValue=" + mMaxValue +
                "," +
                "mPanelId=" + mPanelId +
                "," +
                "mFraction=" + mFraction +
                "," +
                "mSampleId=" + mSampleId +
                "," +
                "mSampleName=" + mSampleName +
                "}";
    }
}
