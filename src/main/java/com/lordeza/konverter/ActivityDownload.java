/*
 * Screen with two buttons that both go to onClick, which switches on the view id: the back control
 * closes the screen, and the download button opens the other app's store page through a view
 * intent.
 */
package com.lordeza.konverter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lordeza.konverter.components.AndroidUtils;

/**
 * Предлагает установить справочник по математике (подсказка главного меню).
 */
public class ActivityDownload extends AppCompatActivity {

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.download_button:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.lordeza.sparavochnick")));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the layout is inflated with it.
        AndroidUtils.applyTheme(this);
        setContentView(R.layout.activity_download);
    }
}
