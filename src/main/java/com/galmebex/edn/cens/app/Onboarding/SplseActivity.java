/*
 * Splash screen that plays a frame animation and, after five seconds, opens either the onboarding
 * guide or the main screen. The choice depends on the isfirst flag in the "guide" preferences:
 * false or absent opens GuideActivity, and true opens MainActivity. The splash finishes on either
 * path. onDestroy cancels the timer, and getLocale records the device language in AppConfig before
 * it reads the saved app language.
 */
package com.galmebex.edn.cens.app.Onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.BaseActivity;
import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SplseActivity extends BaseActivity {

    private ImageView iv;
    private AnimationDrawable frameAnimation;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_first_layout);


        iv = (ImageView) findViewById(R.id.iv);
        iv.setImageResource(R.drawable.splse);

        // The cast holds only while R.drawable.splse is a frame-animation drawable; any other
        // drawable type throws ClassCastException here.
        frameAnimation = (AnimationDrawable)iv.getDrawable();
        frameAnimation.start();

        // The Timer is cancelled in onDestroy, so the task does not run if the activity is closed
        // within the 5 seconds.
        timer = new Timer();
        // Runs once, 5 × 1000 = 5000 ms after it is scheduled.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // 取得相應的值，如果沒有該值，說明還未寫入，用false作為默認值
                SharedPreferences sp = getSharedPreferences("guide",
                        Context.MODE_PRIVATE);

                // Defaults to false, so a fresh install, with nothing stored yet, goes to the
                // guide.
                boolean isFirstIn = sp.getBoolean("isfirst", false);

                if (!isFirstIn) {
                    frameAnimation.stop();
                    // 使用intent用以activity間跳轉
                    startActivity(new Intent(SplseActivity.this,
                            GuideActivity.class));
                    // The guide itself sets the flag to true, so the next launch takes the other
                    // branch.
                    SplseActivity.this.finish();
                } else {
                    frameAnimation.stop();
                    startActivity(new Intent(SplseActivity.this,
                            MainActivity.class));
                    SplseActivity.this.finish();
                }
            }
        }, 5 * 1000);

    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Compares the configuration locale with three exact Locale constants and stores the matching
     * code and display name in AppConfig. Because equals also compares country, en_US does not
     * match Locale.ENGLISH and leaves AppConfig unchanged. The returned Locale comes from the
     * saved lang_in_app preference, not from the device locale.
     */
    @Override
    protected Locale getLocale() {
        Log.d("SplseActivity", "Locale = " + Locale.getDefault().toLanguageTag());
        /*
        依目前的語系設定App的語言代碼與名稱
        */
        Locale curLocale = getResources().getConfiguration().locale;
        Log.d("SplseActivity", "curLocale:" + curLocale);
        if (curLocale.equals(Locale.TRADITIONAL_CHINESE)) {
            AppConfig.LanguageConfig.setLanguageCode("zh");
            AppConfig.LanguageConfig.setLanguageName("繁體中文");
            Log.d("SplseActivity", "判斷:1");
        } else if (curLocale.equals(Locale.ENGLISH)) {
            AppConfig.LanguageConfig.setLanguageCode("en");
            AppConfig.LanguageConfig.setLanguageName("English");
            Log.d("SplseActivity", "判斷:2");
        } else if (curLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
            AppConfig.LanguageConfig.setLanguageCode("gb");
            AppConfig.LanguageConfig.setLanguageName("简体中文");
            Log.d("SplseActivity", "判斷:3");
        }

        Log.d("SplseActivity", AppUtils.getPref(this, "lang_in_app",
                AppConfig.LanguageConfig.DEFAULT_LANGUAGE));
        String language = AppUtils.getPref(this, "lang_in_app",
                AppConfig.LanguageConfig.DEFAULT_LANGUAGE);

        switch (language) {
            case "en":
                return Locale.ENGLISH;
            case "zh":
                return Locale.TRADITIONAL_CHINESE;
            case "gb":
                return Locale.SIMPLIFIED_CHINESE;
            default:
                // 回傳預設語系
                return null;
        }


    }
}
