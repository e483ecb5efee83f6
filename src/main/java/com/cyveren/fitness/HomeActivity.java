/*
 * Shows the home screen by using the view built by HomeItemWidget as the activity's whole content;
 * free has nothing to release.
 */
package com.cyveren.fitness;

import android.os.Bundle;

import com.cyveren.fitness.widget.HomeItemWidget;

public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeItemWidget home = new HomeItemWidget(this);
        setContentView(home.getView());
    }

    @Override
    public void free() {

    }
}
