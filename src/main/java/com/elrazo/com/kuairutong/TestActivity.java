/*
 * Shows the activity_test layout and adds no behaviour beyond inflating that view on creation.
 */
package com.elrazo.com.kuairutong;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
