/*
 * Starts an Intent for a result from any Activity and delivers the result to a callback without
 * the Activity overriding onActivityResult. A headless ResultFragment is configured with the
 * Intent, a request code and callbacks, then added to the Activity; attaching it starts the
 * Intent, and its onActivityResult hands the matching result on. The static requestCode counter
 * gives each call a fresh code. The wrapping callback removes the fragment once the result is
 * delivered.
 */
package com.norvinor.library.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

public class ActivityResultHelper {

    public static void startForResult(final Activity activity, Intent intent, final ResultCallback callback,
                                      final Runnable onFailure) {
        if (activity == null) {
            return;
        }
        final ResultFragment fragment = new ResultFragment();
        // Pre-increment means the first call uses request code 1, the second 2, and so on. setup
        // must run before the add transaction below, because the Intent is launched as soon as the
        // fragment attaches.
        fragment.setup(++requestCode, intent, new ResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (callback != null) {
                    callback.onResult(resultCode, data);
                }
                // Removing the fragment after delivery keeps it from staying on the Activity;
                // commitAllowingStateLoss lets this commit go through even after the Activity has
                // saved its state.
                activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }, onFailure);
        // Adding the fragment is what triggers the launch, through its onAttach callbacks.
        activity.getFragmentManager().beginTransaction().add(fragment, ResultFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    // Headless fragment that launches the intent once it is attached and relays the result.
    public static class ResultFragment extends Fragment {
        private Intent intent;
        private int requestCode = -1;
        private ResultCallback callback;
        private Runnable onFailure;
        /**
         * Both onAttach overloads can run for one attach, so this flag makes the Intent start at
         * most once per fragment.
         */
        private boolean started = false;

        private void launchIntent() {
            try {
                if (!started) {
                    started = true;
                    if (intent != null) {
                        startActivityForResult(intent, requestCode);
                    }
                }
            } catch (Exception e) {
                // A launch error is caught here and reported through onFailure instead of
                // propagating to the caller.
                e.printStackTrace();
                if (onFailure != null) {
                    onFailure.run();
                }
            }
        }

        public void setup(int requestCode, Intent intent, ResultCallback callback,
                          Runnable onFailure) {
            this.requestCode = requestCode;
            this.intent = intent;
            this.callback = callback;
            this.onFailure = onFailure;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results carrying another request code are ignored.
            if (requestCode == this.requestCode && callback != null) {
                callback.onResult(resultCode, data);
            }
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            launchIntent();
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            launchIntent();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // After detach the callback is null, so any result arriving later is dropped.
            intent = null;
            callback = null;
        }
    }

    private static int requestCode;

    public interface ResultCallback {
        void onResult(int resultCode, Intent data);
    }
}
