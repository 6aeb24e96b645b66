package com.surveymonkey.surveymonkeyandroidsdk.utils;

import java.io.Serializable;

/**
 * Part of the SurveyMonkey stand-in: why a survey ended without a response.
 */
public class SMError implements Serializable {
    private final String description;

    public SMError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
