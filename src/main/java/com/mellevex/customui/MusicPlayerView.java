/*
 * Media card that shows and controls whichever app's media session is active. Attaching calls
 * initSessions, which snapshots active controllers and listens for changes;
 * refreshActiveController picks one, registers ControllerCallback on it, and feeds metadata and
 * playback state to the title, artwork, seek bar and MusicTimeView, whose per-second redraws
 * report back through onTimeChanged to move the seek bar. Buttons send media key pairs through the
 * controller or, without one, as broadcasts to the player's media-button receiver; the volume bar
 * drives the music stream. A pause starts a three-minute SleepTimer that drops the session, and
 * detaching clears it too.
 */
package com.mellevex.customui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.mellevex.notification.R;
import com.mellevex.service.NotificationListener;
import com.mellevex.view.NotificationLockView;
import ads.util.AppLabels;
import core.common.state.ScreenFlags;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayerView extends ConstraintLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, MusicTimeView.MusicTimeUpdateListener {
    /**
     * Used for system services, the package manager and Glide; resources supply the paddings,
     * margins and corner radius.
     */
    public Context context;
    public Resources resources;

    // Receiver
    public String packageName;
    /**
     * Package of the chosen player and its MEDIA_BUTTON receiver class, used by dispatchMediaKey
     * when no controller is available; receiverName is null if the package declares no such
     * receiver.
     */
    public String receiverName;
    public AudioManager audioManager;

    // Media Session
    public MediaSessionManager sessionManager;
    /**
     * Controller currently shown; null until a session is picked, and set back to null when its
     * session is destroyed or the sleep timer ends.
     */
    public MediaController mediaController;
    /**
     * Playback position and track duration in milliseconds; duration comes from metadata and is
     * reused by every later playback-state update.
     */
    public long position;
    public long duration;
    /**
     * Latest snapshot of active sessions, replaced by each sessions-changed event and reset to an
     * empty list by clearSession so a later clear does not unregister the same controllers again.
     */
    public List<MediaController> activeControllers;
    /**
     * One ControllerCallback is created lazily and shared; it is registered only on the chosen
     * controller.
     */
    public MediaController.Callback controllerCallback;
    public MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;

    /**
     * Runs for three minutes after a pause; its one-minute ticks do nothing, so only its finish
     * matters.
     */
    public final CountDownTimer sleepTimer = new SleepTimer(3 * 60 * 1000, 60 * 1000);
    /**
     * Reused buffer for getLocationOnScreen; locationX and locationY stay -1 until setBlurBitmap
     * first measures the view.
     */
    public int[] location = new int[2];
    public int locationX = -1;
    public int locationY = -1;

    /**
     * Set by setBlurBitmap; the scroll listener updates it only once it exists.
     */
    public BlurDrawable blurDrawable;
    public final ScrollListener scrollListener = new ScrollListener();

    // views
    public AppCompatImageView artImage;
    public TextViewCustomFont appLabel;
    public TextViewCustomFont titleView;
    public TextViewCustomFont artistView;
    public MusicTimeView timeView;
    public SeekBar timeSeekBar;
    public SeekBar volumeSeekBar;
    public MusicControlClickAnimation playPauseButton;
    /**
     * Music stream maximum as read by the last VolumeSyncTask, used to map the bar's 300-step
     * scale back to stream steps.
     */
    public int maxVolume;

    public MusicPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        resources = getResources();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            removeAllViews();
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
        } catch (Throwable t) {
        }
        // Inflated with attachToRoot true, so the layout's children become direct children of this
        // ConstraintLayout and the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.music_player_view, this, true);
        this.setBackgroundResource(R.drawable.music_background);
        artImage = findViewById(R.id.music_art);
        appLabel = findViewById(R.id.music_player);
        titleView = findViewById(R.id.music_title);
        artistView = findViewById(R.id.music_artist);
        timeView = findViewById(R.id.music_current_time);

        timeSeekBar = findViewById(R.id.music_seek_bar_time);
        // Both seek bars share this view as listener; the callbacks tell them apart by view id.
        timeSeekBar.setOnSeekBarChangeListener(this);

        volumeSeekBar = findViewById(R.id.music_seekbar_volume);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.music_next).setOnClickListener(this);
        findViewById(R.id.music_previous).setOnClickListener(this);
        playPauseButton = findViewById(R.id.music_play_pause);
        playPauseButton.setOnClickListener(this);

        // MusicTimeView calls back on every redraw, which keeps the time seek bar moving between
        // playback updates.
        timeView.setOnMusicTimeUpdate(this);
        titleView.setSelected(true);
    }

    /**
     * Returns the class name of the first MEDIA_BUTTON receiver found in the given package, or
     * null when none matches.
     */
    public final String findReceiverClass(String packageName) {
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(mediaButtonIntent, 0);

        for (int i = 0; i < receivers.size(); i++) {
            ResolveInfo receiverResolveInfo = receivers.get(i);
            if (receiverResolveInfo.activityInfo.packageName.equals(packageName)) {
                return receiverResolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    /**
     * Copies a playback state into the view: position to the seek bar in whole seconds, and play
     * or pause to the countdown and button icon. It uses the duration already stored, so metadata
     * must be applied first for the countdown to be right. Example: position 125400 ms sets
     * progress 125. A null state changes nothing.
     */
    public final synchronized void updatePlaybackState(final PlaybackState state) {
        if (state != null) {
            position = state.getPosition();
            timeSeekBar.setProgress((int) (position / 1000));

            final boolean playing = state.getState() == PlaybackState.STATE_PLAYING;
            timeView.updateTime(position, duration, playing);
            playPauseButton.setImageResource(playing ? R.drawable
                            .ic_playing :
                            R.drawable.ic_play);
        }
    }

    /**
     * Sends one key press as a down event then an up event, as a hardware button would. A missing
     * controller first triggers initSessions; if that still finds none and both package and
     * receiver names are known, the pair goes out as explicit ordered broadcasts to that receiver,
     * otherwise the key is dropped.
     */
    public final void dispatchMediaKey(final int mediaKey) {
        if (mediaController == null) {
            initSessions();
        }
        if (mediaController != null) {
            long eventTime = SystemClock.uptimeMillis();
            KeyEvent downEvent = new KeyEvent(eventTime, eventTime,
                    KeyEvent.ACTION_DOWN, mediaKey, 0);
            mediaController.dispatchMediaButtonEvent(downEvent);

            eventTime = SystemClock.uptimeMillis();
            KeyEvent upEvent = new KeyEvent(eventTime, eventTime,
                    KeyEvent.ACTION_UP, mediaKey, 0);
            mediaController.dispatchMediaButtonEvent(upEvent);
        } else {
            if (packageName != null && receiverName != null &&
                    !packageName.isEmpty() && !receiverName.isEmpty()) {

                ComponentName musicPlayerComponentName =
                        new ComponentName(packageName, receiverName);

                Intent intentKeyDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
                long eventTime = SystemClock.uptimeMillis();
                KeyEvent downEvent = new KeyEvent(eventTime, eventTime,
                        KeyEvent.ACTION_DOWN, mediaKey, 0);
                intentKeyDown.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
                intentKeyDown.setComponent(musicPlayerComponentName);
                context.sendOrderedBroadcast(intentKeyDown, null);

                Intent intentKeyUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
                eventTime = SystemClock.uptimeMillis();
                KeyEvent upEvent = new KeyEvent(eventTime, eventTime,
                        KeyEvent.ACTION_UP, mediaKey, 0);
                intentKeyUp.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
                intentKeyUp.setComponent(musicPlayerComponentName);
                context.sendOrderedBroadcast(intentKeyUp, null);
            }
        }
    }

    /**
     * Stops listening for session changes and unregisters the shared callback from every
     * controller in the last snapshot. mediaController itself is left as is; callers that need it
     * gone null it first. Any error is swallowed.
     */
    public void clearSession() {
        try {
            if (sessionManager != null) {
                if (sessionsListener != null) {
                    sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
                }
                synchronized (this) {
                    unregisterCallbacks();
                    activeControllers = new ArrayList<>();
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Walks activeControllers; a null list or a controller that throws ends the loop silently.
     */
    public final void unregisterCallbacks() {
        if (controllerCallback != null) {
            try {
                for (MediaController controller : activeControllers) {
                    controller.unregisterCallback(controllerCallback);
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Detaches the shared callback from the current controller; it runs before switching
     * controllers so updates from the old one stop reaching this view.
     */
    public final void unregisterControllerCallback() {
        if ((controllerCallback != null) &&
                (mediaController != null)) {
            try {
                mediaController.unregisterCallback(controllerCallback);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Fills the card from track metadata. A missing or zero duration leaves the seek bar max and
     * countdown untouched; otherwise, e.g. 245000 ms, the bar max becomes 245 and the countdown
     * restarts from 0, running only if the controller reports playing. An empty title or artist
     * keeps the previous text. Artwork is posted to artImage's queue and loaded there.
     */
    public final void updateMetadata(final MediaMetadata metadata) {
        if (metadata != null) {
            try {
                final String title
                        = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                final String artist
                        = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);

                duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
                if (duration > 0) {
                    timeView.updateTime(0, duration, mediaController != null && mediaController.getPlaybackState() != null && mediaController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING);
                    timeSeekBar.setMax((int) (duration / 1000));
                }

                final MediaDescription description = metadata.getDescription();
                if (mediaController != null) {
                    // The label comes from the controller's package, and its current playback
                    // state is applied after the duration above so the countdown uses the new
                    // length.
                    appLabel.setText(AppLabels.getAppLabel(context, mediaController.getPackageName()));
                    updatePlaybackState(mediaController.getPlaybackState());
                }
                if (title != null && !title.isEmpty()) {
                    titleView.setText(title);
                }
                if (artist != null && !artist.isEmpty()) {
                    artistView.setText(artist);
                }
                artImage.post(new ArtworkTask(description));
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Each attach sets padding to twice padding_item and both side margins to margin_item, then
     * syncs the volume bar and picks a session.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("alex", "onAttachedToWindow: music panel");
        int padding = resources.getDimensionPixelSize(R.dimen.padding_item) * 2;
        setPadding(padding, padding, padding, padding);
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        if (lp != null) {
            lp.leftMargin = lp.rightMargin = resources.getDimensionPixelSize(R.dimen.margin_item);
            setLayoutParams(lp);
        }
        if (volumeSeekBar != null) {
            // Posted so the sync runs on the UI thread after the current attach pass.
            volumeSeekBar.post(new VolumeSyncTask());
        }
        initSessions();
    }

    /**
     * Detaching drops the session listener and callbacks; attaching again rebuilds them through
     * initSessions.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearSession();
    }

    /**
     * Visibility follows the shared musicPlayerShown flag, which refreshActiveController sets once
     * a controller is chosen.
     */
    public void updateVisibility() {
        this.setVisibility(ScreenFlags.musicPlayerShown ? View.VISIBLE : View.GONE);
    }

    /**
     * Converts MusicTimeView's elapsed milliseconds to whole seconds, e.g. 65000 becomes 65.
     */
    @Override
    public void onTimeChanged(long time) {
        if (timeSeekBar != null) {
            timeSeekBar.setProgress((int) (time / 1000));
        }
    }

    /**
     * Only user moves of the volume bar act here; the time bar seeks in onStopTrackingTouch, so a
     * drag seeks once on release rather than on every step.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && seekBar != null) {
            if (seekBar.getId() == R.id.music_seekbar_volume) {
                volumeSeekBar.post(new VolumeChangeTask(progress));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Bar progress is in seconds, so 125 seeks to 125000 ms. Errors from the controller are
     * ignored.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            if (seekBar != null && seekBar.getId() == R.id.music_seek_bar_time && mediaController != null) {
                MediaController.TransportControls tc = mediaController.getTransportControls();
                tc.seekTo(seekBar.getProgress() * 1000);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onClick(final View view) {
        // Without a controller, dispatchMediaKey looks for a session again or falls back to the
        // player's media-button receiver.
        if (view != null) {
            int keyCode = -1;
            switch (view.getId()) {
                // Play and pause share the headset-hook key, leaving the player to toggle between
                // them.
                case R.id.music_play_pause:
                    keyCode = KeyEvent.KEYCODE_HEADSETHOOK;
                    break;
                case R.id.music_next:
                    keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
                    break;
                case R.id.music_previous:
                    keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                    break;
            }
            if (keyCode != -1) {
                dispatchMediaKey(keyCode);
            }
        }
    }

    /**
     * Wraps the bitmap in a BlurDrawable with the card's corner radius, sets it as background and
     * hands it this view's screen position as offsets. The volume bar is synced again afterwards.
     */
    public void setBlurBitmap(Bitmap bitmap) {
        blurDrawable = new BlurDrawable(bitmap,
                resources.getDimensionPixelSize(R.dimen.card_round_corner));
        this.setBackground(blurDrawable);
        try {
            if (blurDrawable != null && location != null && location.length != 0) {
                this.getLocationOnScreen(location);
                locationX = location[0];
                blurDrawable.offsetX = locationX;
                blurDrawable.invalidateSelf();
                locationY = location[1];
                blurDrawable.offsetY = locationY;
                blurDrawable.invalidateSelf();
            }
            if (volumeSeekBar != null) {
                volumeSeekBar.post(new VolumeSyncTask());
            }
        } catch (Throwable t) {
        }
        // One scroll listener is kept however often this is called. It tracks only the vertical
        // position.
        this.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        this.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    /**
     * Builds the guide dialog on first use and reuses it later. From Android O it uses the
     * application-overlay window type, earlier the system-alert type, so it can show outside an
     * activity. Below Android M nothing is shown.
     */
    public void showWriteSettingsGuide() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (guideDialog == null) {
                guideDialog = new Dialog(getContext());
                guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                guideDialog.setContentView(R.layout.write_system_setting_guide_layout);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    guideDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    guideDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                // OK closes the dialog, broadcasts the lock view's dismiss action, and opens this
                // app's write-settings screen if the permission is still missing;
                // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                // non-activity context.
                guideDialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        guideDialog.dismiss();
                        Intent i = new Intent();
                        i.setAction(NotificationLockView.DISMISS_ACTION);
                        getContext().sendBroadcast(i);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(getContext())) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                        Uri.parse("package:" + getContext().getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(intent);
                            }
                        }
                    }
                });
            }
            guideDialog.show();
        }
    }

    /**
     * Each start counts three minutes from the beginning, so the cancel-then-start in
     * ControllerCallback resets a timer that is already running.
     */
    public class SleepTimer extends CountDownTimer {

        public SleepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Cleared as on a destroyed session, so the next media key chooses a controller and
            // registers the callback again.
            mediaController = null;
            clearSession();
        }
    }

    /**
     * Reads the music stream level and scales it to the bar's 0 to 300 range with integer
     * division, e.g. level 7 of 15 gives 140.
     */
    public class VolumeSyncTask implements Runnable {
        @Override
        public void run() {
            if (audioManager != null) {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 300 / maxVolume);
            }
        }
    }

    public class ControllerCallback
            extends MediaController.Callback {

        /**
         * Playing restarts the countdown from the new position and cancels the sleep timer; paused
         * freezes the time and restarts the three-minute sleep timer. Buffering and other states
         * change nothing here. None or stopped drops the callbacks and session listener, while
         * mediaController stays set.
         */
        @Override
        public void onPlaybackStateChanged(final PlaybackState state) {
            if (state.getState() == PlaybackState.STATE_PLAYING) {
                position = state.getPosition();
                timeView.updateTime(position, duration, true);
                playPauseButton.setImageResource(R.drawable.ic_playing);
                sleepTimer.cancel();
            } else if (state.getState() == PlaybackState.STATE_PAUSED) {
                position = state.getPosition();
                timeView.updateTime(position, duration, false);
                playPauseButton.setImageResource(R.drawable.ic_play);
                sleepTimer.cancel();
                sleepTimer.start();
            }
            if (state.getState() == PlaybackState.STATE_NONE || state.getState() == PlaybackState.STATE_STOPPED) {
                clearSession();
            }
        }

        @Override
        public void onSessionEvent(String event, Bundle extras) {
            super.onSessionEvent(event, extras);
        }

        @Override
        public void onQueueChanged(final List<MediaSession.QueueItem> queue) {
        }

        @Override
        public void onMetadataChanged(final MediaMetadata metadata) {
            updateMetadata(metadata);
            Log.d("alex", "onMetadataChanged");
        }

        /**
         * The dead controller is forgotten so the next media key or attach looks for a new
         * session.
         */
        @Override
        public void onSessionDestroyed() {
            mediaController = null;
            clearSession();
            super.onSessionDestroyed();
        }
    }

    /**
     * Replaces the snapshot with the new list and picks a controller again.
     */
    public class SessionsListener
            implements MediaSessionManager.OnActiveSessionsChangedListener {
        @Override
        public void onActiveSessionsChanged(final List<MediaController> controllers) {
            synchronized (this) {
                activeControllers = controllers;
                refreshActiveController();
            }
        }
    }

    /**
     * Chooses the first non-null controller with a playback state that is playing or buffering;
     * once musicPlayerShown is true, any controller with a state qualifies. Example: [A paused, B
     * playing] picks B when the flag is false but A when it is true. The choice gets the shared
     * callback and its metadata, the card becomes visible, the flag is set, and the method
     * returns. With no match the card hides unless the flag is already set.
     */
    public final void refreshActiveController() {
        try {
            if (controllerCallback == null) {
                controllerCallback = new ControllerCallback();
            }
            for (MediaController controller : activeControllers) {
                if (controller == null) continue;
                if (controller.getPlaybackState() == null) continue;
                if (controller.getPlaybackState().getState() == PlaybackState.STATE_PLAYING ||
                        controller.getPlaybackState().getState() == PlaybackState.STATE_BUFFERING || ScreenFlags.musicPlayerShown) {
                    unregisterControllerCallback();
                    mediaController = controller;
                    packageName = mediaController.getPackageName();
                    receiverName = findReceiverClass(packageName);
                    updateMetadata(mediaController.getMetadata());
                    mediaController.registerCallback(controllerCallback);
                    if (this.getVisibility() != VISIBLE || ScreenFlags.musicPlayerShown) {
                        this.setVisibility(VISIBLE);
                    }
                    ScreenFlags.musicPlayerShown = true;
                    return;
                }
            }
            if (!ScreenFlags.musicPlayerShown) {
                this.setVisibility(GONE);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Gets the session manager, registers a fresh SessionsListener and picks from the current
     * sessions. Both session calls name NotificationListener; without notification access they
     * throw SecurityException, which is swallowed, leaving mediaController null.
     */
    public void initSessions() {
        try {
            sessionManager =
                    (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);

            ComponentName notificationListener =
                    new ComponentName(context, NotificationListener.class);

            sessionsListener = new SessionsListener();

            sessionManager.addOnActiveSessionsChangedListener(sessionsListener, notificationListener);


            synchronized (this) {
                activeControllers = sessionManager.getActiveSessions(notificationListener);
                refreshActiveController();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Compares with the last stored Y, so the drawable is invalidated only when the card has
     * actually moved vertically.
     */
    public class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            if (blurDrawable != null) {
                getLocationOnScreen(location);
                if (location[1] != locationY) {
                    locationY = location[1];
                    blurDrawable.offsetY = locationY;
                    blurDrawable.invalidateSelf();
                }
            }
        }
    }

    /**
     * Applies a volume bar value to the music stream with flag 0, so no system volume UI appears.
     * On Android M and later, a missing write-settings permission shows the guide instead and
     * leaves the volume unchanged. The conversion uses maxVolume from the last VolumeSyncTask,
     * e.g. 140 with maximum 15 gives 7.
     */
    public class VolumeChangeTask implements Runnable {

        public final int volume;

        public VolumeChangeTask(int volume) {
            this.volume = volume;
        }

        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(getContext())) {
                    showWriteSettingsGuide();
                    return;
                }
            }
            try {
                if (audioManager != null) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume * maxVolume / 300, 0);
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Shows the description's bitmap if present, else loads its icon URI with Glide, else the
     * default music icon; any error, including a null description, falls back to the default icon.
     */
    public class ArtworkTask implements Runnable {

        public final MediaDescription description;

        public ArtworkTask(MediaDescription description) {
            this.description = description;
        }

        @Override
        public void run() {
            try {
                if (description.getIconBitmap() != null) {
                    artImage.setImageBitmap(description.getIconBitmap());
                } else if (description.getIconUri() != null) {
                    Glide.with(context)
                            .load(description.getIconUri())
                            .into(artImage);
                } else {
                    artImage.setImageResource(R.drawable.ic_music);
                }
            } catch (Throwable t) {
                artImage.setImageResource(R.drawable.ic_music);
            }
        }
    }

    /**
     * Write-settings guide, created once by showWriteSettingsGuide and reused.
     */
    Dialog guideDialog;
}
