package com.zallalin.mhmd;

/**
 * The help page: the about page's frame with the help text.
 */
public class HelpActivity extends AboutActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }
}
