/*
 * Splash screen: it shows the load layout for 1.5 seconds, then opens the device list when a
 * current home id is stored and MainActivity otherwise. It switches with the alpha_in/alpha_out
 * transition and finishes itself.
 */
package com.lanlelix.zcleaner;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlelix.zcleaner.model.HomeModel;

public class LoadActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before leaving the splash.
     */
    private final static int LOAD_DISPLAY_TIME = 1500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
//        有当前家庭时进入设备列表，否则进入主页面
        setContentView(R.layout.load);
        // Read once, before the delay starts; a home id of 0 counts as having no home.
        long homeId = HomeModel.getCurrentHome(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (homeId != 0) {
                    Intent intent = new Intent(LoadActivity.this, DeviceMgtListActivity.class);
                    startActivity(intent);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR){
                        LoadActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    }
                } else {
                    Intent intent = new Intent(LoadActivity.this, MainActivity.class);
                    startActivity(intent);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR){
                        LoadActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    }
                }
                // finish() runs after either start, so pressing back on the next screen does not
                // return to the splash.
                finish();
            }
        }, LOAD_DISPLAY_TIME);
    }
}
