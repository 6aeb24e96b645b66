/*
 * Declares a screen with only AppCompatActivity's own behaviour.
 */
package com.zallalin.mhmd;

import android.support.v7.app.AppCompatActivity;

public class TourActivity extends AppCompatActivity {
}
