/*
 * Builds the app under Robolectric with the service in place before the activity binds, then runs
 * the main looper so all queued start-up work has run when the constructor returns.
 */
package com.selvonor.maria_qahdan;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts MainActivity under Robolectric and does the host's part that Robolectric leaves to the
 * starter: the system would create music_service when onStart binds it, and the device would
 * decode the audio.
 */
final class AppHost {

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final music_service service;

    AppHost() {
        // Every data source reports 180,000 ms of audio and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class).create();
        service = Robolectric.buildService(music_service.class).create().get();
        // Registered before start(), because start() is when the activity binds; the binder then
        // reaches its connection.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, music_service.class), service.onBind(new Intent()));
        controller.start().postCreate(null).resume().visible();
        // Runs the connection callbacks and any other posted work.
        shadowOf(getMainLooper()).idle();
        activity = controller.get();
    }
}
