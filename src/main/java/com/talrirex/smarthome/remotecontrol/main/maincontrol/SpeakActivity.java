/*
 * Shows a speak screen with a white status bar, a toolbar whose navigation arrow finishes the
 * activity, and a speak image button. setContentView must run before initViews, which looks up the
 * toolbar and the button.
 */
package com.talrirex.smarthome.remotecontrol.main.maincontrol;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.talrirex.smarthome.common.utils.StatusBarUtil;
import com.talrirex.smarthome.remotecontrol.R;

public class SpeakActivity extends AppCompatActivity {
    private Toolbar toolbar;

    private ImageView speakButton;

    private void initViews(){
        toolbar = findViewById(R.id.mc_toolbar);
        toolbar.setNavigationIcon(R.drawable.menu_back_arrow);

        // The toolbar becomes the action bar with its title hidden, leaving the arrow and the
        // layout's own content.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        speakButton = findViewById(R.id.speak_iv);
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context.getColor exists only from API 23 onward.
        StatusBarUtil.setStatusBarColor(this,this.getColor(R.color.colorWhite));
        setContentView(R.layout.activity_speak);
        initViews();
    }
}
