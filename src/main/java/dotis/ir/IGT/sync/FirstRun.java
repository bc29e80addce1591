package dotis.ir.IGT.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import dotis.ir.IGT.chat.helper.ChatMasterCheckRunning;
import dotis.ir.IGT.chat.helper.ChatMessageCheckRunning;
import dotis.ir.IGT.chat.helper.CustomerCheckRunning;
import dotis.ir.IGT.utils.Util;
import dotis.ir.IGT.view.Constant;

/**
 * Resets the three sync flags on construction, then either runs the one-time first sync or starts
 * the repeating background sync.
 */
public class FirstRun {

    private Context _context;
    /**
     * Static, so one polling loop runs per process: an instance built later (for example on each
     * screen creation) replaces the loop that an earlier one started.
     */
    private static Handler loopHandler;
    private static Runnable runnableCode;
    private final SharedPreferences.Editor editor;
    private final Handler handler;
    private boolean running;
    private View view;
    private SyncController syncController;
    private CustomerCheckRunning customerCheckRunning;
    private ChatMasterCheckRunning chatMasterCheckRunning;
    private ChatMessageCheckRunning chatMessageCheckRunning;


    @SuppressLint("CommitPrefEdits")
    public FirstRun(final Context context) {
        // The application context, so the endless polling loop keeps no screen alive.
        this._context = context.getApplicationContext();
        handler = new Handler();

        if (customerCheckRunning == null) {
            customerCheckRunning = new CustomerCheckRunning(context);
        }

        if (chatMasterCheckRunning == null) {
            chatMasterCheckRunning = new ChatMasterCheckRunning(context);
        }

        if (chatMessageCheckRunning == null) {
            chatMessageCheckRunning = new ChatMessageCheckRunning(context);
        }

        if (syncController == null) {
            syncController = new SyncController(_context);
        }

        // Reading from SharedPreferences
        SharedPreferences pref = context.getSharedPreferences("FirstTimeRun", Context.MODE_PRIVATE);
        editor = pref.edit();
        // Defaults to true, so a preferences file without the "FIRSTRUN" key counts as a first
        // run.
        final boolean FIRSTRUN = pref.getBoolean("FIRSTRUN", true);


        // Flags are cleared before any sync starts so that a flag still set to true does not make
        // SyncController.sync skip its request.
        clearSyncSemaphores();
        //run on the first run after app installed or updated
        if (FIRSTRUN) {
            FirstRun(true);
        } else {
            // start background service
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startBackGroundSync(_context);
                }
            });

        }
    }

    private void clearSyncSemaphores() {
        customerCheckRunning.setRunning(false);
        chatMasterCheckRunning.setRunning(false);
        chatMessageCheckRunning.setRunning(false);
        running = false;
    }


    /**
     * The handler was created in the constructor, so posted work runs on the looper of the thread
     * that built this object.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }


    /**
     * Each call removes the loop started before and starts the one loop of the process. Every
     * 10000 ms (10 s) it queues an "all" sync, but only when a network is available. The flags are
     * left as they are, so a sync still running makes that one skip its request.
     */
    private void startBackGroundSync(final Context context) {
        if (loopHandler == null) {
            loopHandler = new Handler();
        }
        loopHandler.removeCallbacks(runnableCode);

        runnableCode = new Runnable() {
            @Override
            public void run() {

                if (Util.isNetworkAvailable(context)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            syncController.sync(Constant.URL, Constant.Acc_system, Constant.URLImage, Constant.URLImgProduct, "all");
                        }
                    });

                }
                // Reposts itself whether or not the network was available, so polling continues
                // until the handler's callbacks are removed.
                loopHandler.postDelayed(runnableCode, 10000);
            }
        };
        // Start the initial runnable task by posting through the handler
        loopHandler.post(runnableCode);
    }


    /**
     * Does nothing without a network. In that case "FIRSTRUN" stays true and the next construction
     * tries again.
     */
    public void FirstRun(boolean firstrun) {
        if (Util.isNetworkAvailable(_context)) {

            clearSyncSemaphores();

            // run once
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    running = true;
                    startBackGroundSync(_context);

                    // check to see if all downloads are already finished and do not set running to false them
                    if (chatMasterCheckRunning.isRunning() || customerCheckRunning.isRunning() || chatMessageCheckRunning.isRunning()) {

                    } else {
                        running = false;
                    }

                }
            });


            if (firstrun) {
                // commit() writes synchronously. After this, later constructions take the
                // background-sync branch.
                editor.putBoolean("FIRSTRUN", false);

                editor.commit();

            }

        }


    }
}
