/*
 * Shows a lock screen made of a draggable swipe button, a notification list, a camera shortcut and
 * a passcode screen. resetState reads the passcode settings and starts loadBackground, which sets
 * a wallpaper or default image as the background and a blurred copy behind the passcode screen.
 * Dragging the swipe button fades it, and once it is fully faded dismissLock runs: it shows the
 * passcode screen when a passcode is set, otherwise it calls dismissCallback. A tapped
 * notification is kept in pendingNotification until onCorrectPass sends its intent, and dismiss
 * requests go to actionListener. A broadcast receiver, registered only while the view is attached,
 * also calls dismissLock.
 */
package com.mellevex.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.VibrationEffect;
import android.provider.MediaStore;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.model.NotificationGroup;
import app.model.NotificationItem;
import app.listener.Callback;
import app.notification.adapter.NotificationAdapter;
import ads.util.AppLabels;
import ads.util.PrefsHelper;

import com.mellevex.adapter.expandable.CustomLinearLayoutManager;
import com.mellevex.customui.NotificationBarView;
import com.mellevex.customui.PassCodeScreen;
import com.mellevex.notification.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own touch and long-click handler, its own passcode listener and its own adapter
 * listener, so every user action ends up in a method of this class.
 */
public class NotificationLockView extends ConstraintLayout implements View.OnLongClickListener, OnTouchListener, PassCodeScreen.OnWrongPassListener, NotificationAdapter.NotificationActionListener {
    /**
     * The receiver handles this action by calling dismissLock; from API 33 the receiver is
     * registered as not exported.
     */
    public static String DISMISS_ACTION = "com.mellevex.notification.intent.DISMIS";
    private SystemEventReceiver systemEventReceiver;
    public SwipeButton swipeButton;
    public DismissCallback dismissCallback;
    public View passCodeBackground;
    /**
     * The list handed to the adapter; refreshNotifications wraps the real groups between two empty
     * placeholder groups.
     */
    private ArrayList<NotificationGroup> notificationItems;
    public TextView hintText;
    /**
     * Loaded by resetState and passed to the passcode screen each time it is shown.
     */
    public String passCodeSaved = "";
    /**
     * True until resetState runs; resetState then sets it from the stored flag, and it stays false
     * when no passcode is saved.
     */
    private boolean usePassCode = true;
    public RecyclerView notificationList;
    private NotificationAdapter notificationAdapter;
    /**
     * The notification tapped while a passcode is needed; onCorrectPass opens it, and resetState
     * clears it.
     */
    private NotificationItem pendingNotification;
    /**
     * Set once a drag has called dismissLock, so later MOVE events in the same gesture are
     * swallowed and dismissLock runs once per gesture; DOWN and UP clear it.
     */
    public boolean swipeInProgress = false;
    /**
     * Raw Y at touch-down minus the button's current translation, so a drag that starts on a
     * button that is still displaced continues from where it is.
     */
    public float touchStartY;
    private PassCodeScreen passCodeScreen;
    public Callback actionListener;
    /**
     * Started by onCorrectPass only when no pendingNotification is set; resetState clears it.
     */
    private Intent pendingLaunchIntent;
    public Vibrator vibrator;
    public NotificationBarView notificationBar;
    /**
     * Counts repeats of the swipe button animation and picks which repeats replay the hint text.
     */
    public int hintAnimationCount;

    /**
     * Posted with a 1868 ms delay by startHintAnimation and onFadeEnd, and removed again by
     * stopHintAnimation on touch-down.
     */
    private Runnable hintAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the run if the views were not found during inflation.
            if (NotificationLockView.this.hintText != null && NotificationLockView.this.swipeButton != null) {
                // The hint text slides from 5% of the parent height below its place back into
                // place over 989 ms.
                final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.05f, Animation.RELATIVE_TO_PARENT, 0.0f);
                translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                translateAnimation.setDuration(989);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The text fades in over 668 ms while it slides, and fades out over 568 ms
                        // once the slide ends.
                        NotificationLockView.this.hintText.animate().alpha(1.0f).setDuration(668).start();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        NotificationLockView.this.hintText.animate().alpha(0.0f).setDuration(568).setInterpolator(new AccelerateInterpolator()).start();
                    }
                });
                // This animation drives the whole hint sequence. Each pass lifts the swipe button
                // by 2% of the parent height. Reversing on each repeat, a repeat count of 5 gives
                // six passes of 868 ms, about 5.2 s in all.
                TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.02f);
                translateAnimation2.setRepeatMode(Animation.REVERSE);
                translateAnimation2.setInterpolator(new AccelerateDecelerateInterpolator());
                translateAnimation2.setDuration(868);
                translateAnimation2.setRepeatCount(5);
                translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // onAnimationStart plays the hint text once. Each repeat sees the count
                        // before it is incremented: the five repeats see 0 to 4, so the text
                        // replays on the second and fourth repeats, about 1736 ms and 3472 ms in.
                        // That leaves time for each 989 ms slide to finish.
                        if (NotificationLockView.this.hintAnimationCount % 2 != 0) {
                            NotificationLockView.this.hintText.startAnimation(translateAnimation);
                        }
                        NotificationLockView.this.hintAnimationCount++;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        NotificationLockView.this.hintAnimationCount = 0;
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        NotificationLockView.this.hintAnimationCount = 0;
                        NotificationLockView.this.hintText.startAnimation(translateAnimation);
                    }
                });
                NotificationLockView.this.swipeButton.startAnimation(translateAnimation2);
            }
        }
    };

    public NotificationLockView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflation must come before the findViewById calls. The camera button gets only a long-click
     * listener, and the swipe button only a touch listener.
     */
    public void initViews() {
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        LayoutInflater.from(this.getContext()).inflate(R.layout.lock_screen_layout, this, true);
        this.swipeButton = this.findViewById(R.id.swipe_btn);
        this.notificationList = this.findViewById(R.id.recycler_notifications);
        this.hintText = this.findViewById(R.id.press_to_unlock);
        this.notificationBar = this.findViewById(R.id.notification_bar);
        this.passCodeBackground = this.findViewById(R.id.pass_code_bg);
        this.passCodeScreen = this.findViewById(R.id.pass_code_layout_view);
        this.findViewById(R.id.camera_btn).setOnLongClickListener(this);
        // false keeps the list in normal order.
        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        this.notificationList.setNestedScrollingEnabled(false);
        this.notificationList.setLayoutManager(customLinearLayoutManager);
        // With change animations off, the notifyItemRangeChanged in refreshNotifications rebinds
        // rows in place without a crossfade.
        RecyclerView.ItemAnimator itemAnimator = this.notificationList.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        this.notificationItems = new ArrayList<NotificationGroup>();
        // A single empty group gives the adapter an entry before the first refresh arrives.
        this.notificationItems.add(new NotificationGroup(new NotificationItem(), new ArrayList<NotificationItem>()));
        this.notificationAdapter = new NotificationAdapter(this.notificationItems);
        this.notificationAdapter.listener = this;
        this.notificationList.setAdapter(this.notificationAdapter);
        // Created once here; it is registered and unregistered with the window attach and detach
        // calls.
        this.systemEventReceiver = new SystemEventReceiver();
        this.swipeButton.setOnTouchListener(this);
        this.passCodeBackground.setBackgroundResource(R.drawable.default_background);
        this.passCodeScreen.setOnWrongPassListener(this);
    }


    /**
     * Any exception while starting is swallowed, and onCorrectPass still dismisses the lock
     * afterwards.
     */
    private void startActivityFromIntent(final Intent intent) {
        try {
            // Required when starting an activity from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getContext().startActivity(intent);
        } catch (Throwable t) {
        }
    }

    /**
     * Returns true when there is nothing to send or the send succeeds, and false only when send
     * throws. Callers dismiss the notification only on true, so a notification with no content
     * intent is still dismissed.
     */
    private boolean sendPendingIntent(final PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            try {
                pendingIntent.send();
                return true;
            } catch (Throwable t) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes the pending runnable, stops both running animations and fades the hint text out over
     * 168 ms.
     */
    private void stopHintAnimation() {
        this.removeCallbacks(this.hintAnimationRunnable);
        if (this.hintText != null && this.swipeButton != null) {
            this.hintText.clearAnimation();
            this.swipeButton.clearAnimation();
            this.hintText.animate().alpha(0.0f).setDuration(168).start();
        }
    }

    /**
     * Brings a view back to full alpha and zero translation over 255 ms; onTouch uses it to return
     * the swipe button to its place.
     */
    public final void fadeInView(final View view) {
        if (view != null) {
            view.animate().alpha(1.0f).translationY(0.0f).setDuration(255).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    super.onAnimationEnd(animator);
                }
            }).start();
        }
    }

    public void updateNotificationBar(int level) {
        if (this.notificationBar != null) {
            this.notificationBar.updateSignalIcon(level);
        }
    }

    /**
     * If the passcode screen is not showing, this vibrates when the stored flag is set, then
     * either shows the passcode screen with an offset or calls dismissCallback. If the screen is
     * already showing, it asks the screen to fade out instead.
     */
    public void dismissLock() {
        Log.d("devlog", "dismiss");
        if (passCodeScreen.getVisibility() != View.VISIBLE) {
            if (PrefsHelper.getRecorderFlagOrTrue(getContext(), "vibrate_check")) {
                // onWrongPass is reused here only for its short vibration.
                onWrongPass();
            }
            if (this.usePassCode) {
                this.animatePassCode(true, true);
                return;
            } else if (this.dismissCallback != null) {
                this.dismissCallback.dismiss();
            }
        } else {
            this.passCodeScreen.startFadeOut();
        }
    }

    public void startNotificationBarAnimation() {
        if (this.notificationBar != null) {
            this.notificationBar.refreshBattery();
        }
    }

    public void stopNotificationBarAnimation() {
        if (this.notificationBar != null) {
            this.notificationBar.onBatteryUpdate();
        }
    }

    public void resetScrollPosition() {
        this.scrollToTop();
    }


    /**
     * Runs the hint sequence 1868 ms later, on the next animation frame after that delay.
     */
    public void startHintAnimation() {
        this.postOnAnimationDelayed(hintAnimationRunnable, 1868);
    }

    /**
     * Builds a new list with an empty group at each end, so three groups give five entries. The
     * compact flag is read again from the "hide_content" setting on each refresh, before the rows
     * are rebound.
     */
    public void refreshNotifications(List<NotificationGroup> notifications) {
        Log.d("devlog", "refreshView NotificationLayout :" + notifications.size());
        notificationItems = new ArrayList<>();
        this.notificationItems.add(new NotificationGroup(new NotificationItem(), new ArrayList<NotificationItem>()));
        this.notificationItems.addAll(notifications);
        this.notificationItems.add(new NotificationGroup(new NotificationItem(), new ArrayList<NotificationItem>()));
        notificationAdapter.setGroups(this.notificationItems);
        notificationAdapter.compact = PrefsHelper.getRecorderFlag(getContext(), "hide_content");

        this.notificationAdapter.notifyItemRangeChanged(0, this.notificationAdapter.getItemCount());
    }

    /**
     * Clears pending actions, hides the passcode screen and makes its background transparent.
     * Passcode use needs both the stored flag and a non-empty saved code: a flag of true with an
     * empty code still leaves usePassCode false.
     */
    public void resetState() {
        this.pendingNotification = null;
        this.pendingLaunchIntent = null;
        this.passCodeScreen.setVisibility(GONE);
        this.passCodeBackground.setAlpha(0.0f);
        loadBackground();
        this.usePassCode = PrefsHelper.getRecorderFlag(this.getContext(), "use_passcode");
        this.passCodeSaved = PrefsHelper.getRecorderString("passcode_bar", this.getContext());
        if (this.passCodeSaved == null || this.passCodeSaved.length() == 0) {
            this.usePassCode = false;
        }
    }

    /**
     * Offset 0 at position 0 puts the leading empty placeholder group at the very top.
     */
    public void scrollToTop() {
        ((LinearLayoutManager) this.notificationList.getLayoutManager()).scrollToPositionWithOffset(0, 0);
    }

    /**
     * Two AsyncTasks run one after the other. The first picks the wallpaper when the "_background"
     * setting is 2 (it defaults to 3), otherwise the default image, and sets it as this view's
     * background. The second blurs that drawable for the passcode background.
     */
    public void loadBackground() {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(final Object[] array) {
                try {
                    Drawable drawable = null;
                    if (PrefsHelper.getRecorderInt("_background", 3, NotificationLockView.this.getContext()) == 2) {
                        drawable = WallpaperManager.getInstance(NotificationLockView.this.getContext()).getDrawable();
                    }
                    // Also covers the case where the wallpaper lookup returns null.
                    if (drawable == null) {
                        drawable = new BitmapDrawable(NotificationLockView.this.getResources(), BitmapFactory.decodeResource(NotificationLockView.this.getResources(), R.drawable.default_background));
                    }
                    return drawable;
                } catch (Throwable t) {
                    t.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(final Object o) {
                final Drawable background = (Drawable) o;
                if (background != null) {
                    NotificationLockView.this.setBackground(background);
                }
                super.onPostExecute(o);
                // Started from onPostExecute, so the blur works on the drawable the first task
                // produced and runs only after it is set.
                new AsyncTask<Object, Object, Object>() {
                    public float scale;
                    public int radius;

                    {
                        // Passed to AppLabels.blurBitmap with the bitmap.
                        this.scale = 0.02f;
                        this.radius = 3;
                    }

                    @Override
                    protected Object doInBackground(final Object[] array) {
                        try {
                            // The cast assumes a BitmapDrawable. If it throws, the catch returns
                            // null and the passcode background is left unchanged.
                            if (background != null) {
                                final Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
                                if (bitmap == null) {
                                    return null;
                                }
                                final Bitmap blurred = AppLabels.blurBitmap(bitmap, this.scale, this.radius);
                                if (blurred != null) {
                                    return new BitmapDrawable(NotificationLockView.this.getResources(), blurred);
                                }
                                // When blurring yields nothing, the unblurred drawable is used
                                // instead.
                                return background;
                            }
                            return background;
                        } catch (Throwable t) {
                            t.getMessage();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        final Drawable drawable = (Drawable) o;
                        if (drawable != null) {
                            NotificationLockView.this.passCodeBackground.setBackground(drawable);
                        }
                        super.onPostExecute(o);
                    }
                }.execute();
            }
        }.execute();
    }

    /**
     * show selects show or hide, and withOffset adds a start offset when showing. Each branch acts
     * only when the current visibility differs from the target, so repeated calls do nothing.
     */
    public final void animatePassCode(final boolean show, final boolean withOffset) {
        if (this.passCodeScreen == null || this.passCodeBackground == null) {
            return;
        }
        if (show && this.passCodeScreen.getVisibility() != View.VISIBLE) {
            if (withOffset) {
                // Raises the screen by one eleventh of this view's measured height: a height of
                // 2200 px gives a translation of -200 px. This method does not reset the
                // translation when showing without the offset.
                this.passCodeScreen.setTranslationY(-this.getMeasuredHeight() / 11.0f);
            }
            this.passCodeScreen.setVisibility(View.VISIBLE);
            this.passCodeScreen.setPassCodeSaved(this.passCodeSaved);
            // The background fades from 0 to 1 over 368 ms, and the listener pins its alpha at
            // both ends of the fade.
            this.passCodeBackground.animate().alpha(1.0f).setDuration(368).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    NotificationLockView.this.passCodeBackground.setAlpha(1.0f);
                    super.onAnimationEnd(animator);
                }

                @Override
                public void onAnimationStart(final Animator animator) {
                    NotificationLockView.this.passCodeBackground.setAlpha(0.0f);
                    super.onAnimationStart(animator);
                }
            }).start();
        } else if (!show && this.passCodeScreen.getVisibility() == View.VISIBLE) {
            // The screen is hidden at once, while its background fades out over 189 ms.
            this.passCodeScreen.setVisibility(View.GONE);
            this.passCodeBackground.animate().alpha(0.0f).setDuration(189).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    super.onAnimationEnd(animator);
                    NotificationLockView.this.passCodeBackground.setAlpha(0.0f);
                }
            }).start();
        }
    }

    @Override
    public void onFadeStart() {
    }

    /**
     * Copies the key of each child into an array sized to the number of children. The header key
     * and the child keys are sent in two separate calls.
     */
    @Override
    public void onGroupDeleted(NotificationGroup group) {
        final String[] keys = new String[group.getChildren().size()];
        int i = 0;
        for (NotificationItem notificationItem : group.getChildren()) {
            keys[i] = notificationItem.key;
            ++i;
        }
        if (this.actionListener != null) {
            this.actionListener.dismissNotification(group.getHeader().key);
        }
        if (this.actionListener != null) {
            this.actionListener.dismissNotifications(keys);
        }

    }

    /**
     * A pending notification takes priority over a pending launch intent. The lock is dismissed
     * even when sending the intent fails.
     */
    @Override
    public void onCorrectPass() {
        if (this.pendingNotification != null) {
            if (this.sendPendingIntent(this.pendingNotification.contentIntent) && this.actionListener != null) {
                this.actionListener.dismissNotification(this.pendingNotification.key);
            }
        } else if (this.pendingLaunchIntent != null) {
            this.startActivityFromIntent(this.pendingLaunchIntent);
        }
        if (this.dismissCallback != null) {
            this.dismissCallback.dismiss();
        }

    }

    @Override
    public void onClearRequested() {
        if (this.actionListener != null) {
            this.actionListener.dismissAllNotifications();
        }
    }

    /**
     * Hides the passcode screen and queues the hint sequence again after 1868 ms.
     */
    @Override
    public void onFadeEnd() {
        this.animatePassCode(false, false);
        if (this.hintAnimationRunnable != null) {
            this.postOnAnimationDelayed(this.hintAnimationRunnable, 1868);
        }

    }

    @Override
    public void onWrongPass() {
        // Runs on a new thread. In the pattern, the first value is the delay before vibrating,
        // then vibrate, pause and vibrate, in ms; -1 means the pattern plays once. From API 26 the
        // pattern is wrapped in a VibrationEffect.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long[] array = {0L, 28L, 38L, 28L};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationLockView.this.vibrator.vibrate(VibrationEffect.createWaveform(array, -1));
                } else {
                    NotificationLockView.this.vibrator.vibrate(array, -1);
                }
            }
        }).start();
    }

    @Override
    public void onChildCleared(NotificationItem item) {
        if (this.actionListener != null) {
            this.actionListener.dismissNotification(item.key);
        }

    }

    @Override
    public void onChildClicked(NotificationItem notificationItem) {
        // Stored first, so that when the passcode screen is shown, onCorrectPass can open this
        // notification later.
        this.pendingNotification = notificationItem;
        if (this.usePassCode) {
            this.animatePassCode(true, false);
        } else {
            if (this.sendPendingIntent(this.pendingNotification.contentIntent) && this.actionListener != null) {
                this.actionListener.dismissNotification(this.pendingNotification.key);
            }
            if (this.dismissCallback != null) {
                this.dismissCallback.dismiss();
            }
        }
    }

    /**
     * Each attach registers the same receiver instance, and the matching detach unregisters it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(DISMISS_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.getContext().registerReceiver(this.systemEventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.getContext().registerReceiver(this.systemEventReceiver, intentFilter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.getContext().unregisterReceiver(this.systemEventReceiver);
    }

    /**
     * Tries the camera app saved in the "camera_package" setting first. If there is no launch
     * intent, addFlags throws and the catch falls back to an image-capture intent. Afterwards
     * dismissLock runs, so the passcode screen appears when enabled.
     */
    @Override
    public boolean onLongClick(final View view) {
        if (view.getId() == R.id.camera_btn) {
            final String cameraPackage = PrefsHelper.getRecorderString("camera_package", this.getContext());
            Intent intent = null;
            if (cameraPackage != null) {
                final PackageManager packageManager = this.getContext().getPackageManager();
                try {
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(cameraPackage);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getContext().startActivity(launchIntent);
                } catch (Exception e) {
                    // the saved camera app could not be launched: fall back to the image capture intent
                    try {
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } catch (Exception e2) {
                        intent = null;
                    }
                }
            } else {
                try {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } catch (Exception e) {
                    intent = null;
                }
            }
            if (intent != null) {
                try {
                    this.getContext().startActivity(intent);
                } catch (Exception e) {
                }
            }
            this.dismissLock();
        }
        // Returning false does not consume the long click.
        return false;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        if (this.swipeInProgress && action == MotionEvent.ACTION_MOVE) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                this.swipeInProgress = false;
                this.touchStartY = motionEvent.getRawY() - view.getTranslationY();
                this.stopHintAnimation();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                final float drag = motionEvent.getRawY() - this.touchStartY;
                // AccelerateInterpolator with factor 0.15 maps 0.39 to 0.39^0.3, about 0.754. That
                // is below the 0.9 cap, so the button moves about 24.6% of the finger's drag: a
                // 400 px drag gives about 98 px.
                final float offset = (1.0f - Math.min(new AccelerateInterpolator(0.15f).getInterpolation(0.39f), 0.9f)) * drag;
                view.setTranslationY(offset);
                // The button fades with distance in either direction. With a width of 999 px the
                // divisor is 200, so an offset of 98 px gives an alpha of about 0.51, and alpha
                // reaches 0 at 200 px, about 813 px of drag.
                final float alpha = 1.0f - Math.abs(offset) / ((view.getMeasuredWidth() + 1) * 0.2f);
                view.setAlpha(alpha);
                // While any alpha remains, the button just follows the finger.
                if (!(alpha <= 0.0f)) {
                    return true;
                }
                // Once fully faded, this dismisses once per gesture and then falls through to
                // fadeInView, which brings the button back.
                this.dismissLock();
                this.swipeInProgress = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // On release the button returns to its place through fadeInView below.
                this.swipeInProgress = false;
                break;
            }
            // Other actions, such as cancel, are consumed without calling fadeInView.
            default:
                return true;
        }
        this.fadeInView(view);
        return true;
    }

    /**
     * Calls dismissLock on a close-system-dialogs broadcast whose reason is "homekey" or
     * "recentapps", or on DISMISS_ACTION; it ignores everything else and swallows exceptions.
     */
    private class SystemEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                String reason;
                if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    reason = intent.getStringExtra("reason");
                    // The && binds before the ||, so this returns when the reason is null or
                    // matches neither value.
                    if (reason == null || !reason.equals("homekey") && !reason.equals("recentapps")) {
                        return;
                    }
                } else if (action == null || !action.equals(NotificationLockView.DISMISS_ACTION)) {
                    return;
                }

                NotificationLockView.this.dismissLock();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Set by whoever hosts the view. It is called when the lock should close, either directly when
     * no passcode is set or after a correct passcode.
     */
    public interface DismissCallback {
        void dismiss();
    }
}
