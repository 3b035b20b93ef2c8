/*
 * Builds one centred TextView page per entry of the ready_steps array and gives the pages to the
 * ViewPager. The ready button carries this screen's own extras on to the control screen, and the
 * return button closes this screen.
 */
package com.lanlelix.zcleaner;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanlelix.zcleaner.model.ReadyoptionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the steps that get the robot ready, then opens the control screen with the extras that
 * this screen was opened with (deviceId, modeStr, workState).
 */
public class ReadyOptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ready_option);

        List<View> views = new ArrayList<>();
        // Each string becomes one page, so the page count equals the array length; an empty array
        // gives a pager with no pages.
        for (String step : getResources().getStringArray(R.array.ready_steps)) {
            TextView page = new TextView(this);
            page.setText(step);
            // setTextSize with a single float uses sp units, so the text scales with the user's
            // font setting.
            page.setTextSize(20);
            page.setGravity(Gravity.CENTER);
            views.add(page);
        }
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ReadyoptionAdapter(views));

        findViewById(R.id.readyBtn).setOnClickListener(view -> {
            Intent intent = new Intent(this, DeviceMgtControlActivity.class);
            // Copies every extra of the incoming intent, so any key that arrived missing is also
            // missing on the control screen.
            intent.putExtras(getIntent());
            // This screen is not finished, so Back from the control screen returns here.
            startActivity(intent);
        });
        findViewById(R.id.returnBtn).setOnClickListener(view -> finish());
    }
}
