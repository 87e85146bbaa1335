/*
 * Launch step that sets up app-wide services, then opens BottomNavigationActivity and finishes. It
 * gives UserInfo and ActionLogManager the application context, starts log monitoring, initializes
 * PRDownloader, and turns a logged-out user into a guest before leaving.
 */
package com.renriro.knshAudioBook.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.renriro.knshAudioBook.service.logmanager.ActionLogManager;
import com.renriro.knshAudioBook.user.UserInfo;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;

public class StartActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // The application context is passed because it outlives this activity, which finishes
        // right away.
        UserInfo.setContext(getApplicationContext());
        ActionLogManager.setContextAndConnectivityManager(getApplicationContext(), manager);
        ActionLogManager.getInstance().monitor();

        // Read and connect timeouts are 30_000 ms, which is 30 seconds; enabling the database lets
        // PRDownloader keep download progress so downloads can resume.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(30_000)
                .setConnectTimeout(30_000)
                .setDatabaseEnabled(true)
                .build();
        PRDownloader.initialize(getApplicationContext(), config);

        if (!UserInfo.getInstance().isLogin()) {
            // A logged-out user is reset, marked as a guest and given the email "Guest".
            UserInfo.getInstance().reset();
            UserInfo.getInstance().setGuest(true);
            UserInfo.getInstance().setEmail("Guest");
        }

        startActivity(new Intent(this, BottomNavigationActivity.class));
        // Finishing removes this screen from the back stack, so pressing back on the main screen
        // does not return here.
        finish();
    }
}
