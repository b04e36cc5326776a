/* Stand-in for the two-stage rating prompt library (com.morsebyte.shailesh.twostagerating): a small
 * working replacement. Stage 1 asks for stars; 4 or 5 stars leads to "rate us on the store?", fewer
 * to a feedback dialog. Counters live in the "two_stage_rate" preferences. Not the real library. */
package com.morsebyte.shailesh.twostagerating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class TwoStageRate {
    private static final String PREFS = "two_stage_rate";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_LAUNCHES = "launch_count";
    private static final String KEY_EVENTS = "event_count";
    private static final String KEY_RATED = "rated";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Context context;
    private final SharedPreferences prefs;
    private int installDays = 3;
    private int launchTimes = 5;
    private int eventsTimes = 5;
    private boolean resetOnDismiss = false;
    private boolean resetOnFeedBackDeclined = false;
    private boolean resetOnRatingDeclined = false;
    private FeedbackReceivedListener feedbackListener;

    private TwoStageRate(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_INSTALL_TIME)) {
            prefs.edit().putLong(KEY_INSTALL_TIME, System.currentTimeMillis()).apply();
        }
    }

    /** Counts one event (a screen setting up the prompt). */
    public static TwoStageRate with(Context context) {
        TwoStageRate rate = new TwoStageRate(context);
        rate.increment(KEY_EVENTS);
        return rate;
    }

    public TwoStageRate setInstallDays(int days) {
        installDays = days;
        return this;
    }

    public TwoStageRate setLaunchTimes(int times) {
        launchTimes = times;
        return this;
    }

    public TwoStageRate setEventsTimes(int times) {
        eventsTimes = times;
        return this;
    }

    public TwoStageRate resetOnDismiss(boolean reset) {
        resetOnDismiss = reset;
        return this;
    }

    public TwoStageRate resetOnFeedBackDeclined(boolean reset) {
        resetOnFeedBackDeclined = reset;
        return this;
    }

    public TwoStageRate resetOnRatingDeclined(boolean reset) {
        resetOnRatingDeclined = reset;
        return this;
    }

    public TwoStageRate setFeedbackReceivedListener(FeedbackReceivedListener listener) {
        feedbackListener = listener;
        return this;
    }

    /** Counts one launch, then shows the prompt if the user never rated and all thresholds are met. */
    public void showIfMeetsConditions() {
        increment(KEY_LAUNCHES);
        long days = (System.currentTimeMillis() - prefs.getLong(KEY_INSTALL_TIME, 0)) / DAY_MILLIS;
        if (!prefs.getBoolean(KEY_RATED, false)
                && days >= installDays
                && prefs.getInt(KEY_LAUNCHES, 0) >= launchTimes
                && prefs.getInt(KEY_EVENTS, 0) >= eventsTimes) {
            showRatePromptDialog();
        }
    }

    /** Stage 1, shown at once. Submitting 0 stars, "Not now" or cancelling counts as a dismissal. */
    public void showRatePromptDialog() {
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        LinearLayout frame = new LinearLayout(context);
        frame.setGravity(Gravity.CENTER_HORIZONTAL);
        frame.addView(ratingBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ask("How would you rate this app?", frame, "Submit", new Runnable() {
            @Override
            public void run() {
                int stars = Math.round(ratingBar.getRating());
                if (stars <= 0) {
                    declined(resetOnDismiss);
                    return;
                }
                prefs.edit().putBoolean(KEY_RATED, true).apply();
                if (stars >= 4) {
                    ask("Thank you! Would you rate us on the store?", null, "Rate now", new Runnable() {
                        @Override
                        public void run() {
                            openStore();
                        }
                    }, resetOnRatingDeclined);
                } else {
                    showFeedbackDialog();
                }
            }
        }, resetOnDismiss);
    }

    private void showFeedbackDialog() {
        final EditText input = new EditText(context);
        input.setHint("Your feedback");
        input.setMinLines(3);
        ask("What could be better?", input, "Send", new Runnable() {
            @Override
            public void run() {
                if (feedbackListener != null) {
                    feedbackListener.onFeedbackReceived(input.getText().toString());
                }
            }
        }, resetOnFeedBackDeclined);
    }

    /** A dialog whose positive button runs onYes; leaving it any other way is a decline. */
    private void ask(String title, View view, String yes, final Runnable onYes, final boolean resetOnNo) {
        final boolean[] chosen = {false};
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chosen[0] = true;
                        onYes.run();
                    }
                })
                .setNegativeButton("Not now", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!chosen[0]) {
                            declined(resetOnNo);
                        }
                    }
                })
                .show();
    }

    private void openStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void declined(boolean reset) {
        if (reset) {
            prefs.edit()
                    .putInt(KEY_LAUNCHES, 0)
                    .putInt(KEY_EVENTS, 0)
                    .putLong(KEY_INSTALL_TIME, System.currentTimeMillis())
                    .apply();
        }
    }

    private void increment(String key) {
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
