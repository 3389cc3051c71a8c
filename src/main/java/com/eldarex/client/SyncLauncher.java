package com.eldarex.client;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.eldarex.ShowMapActivity;
import com.eldarex.login.SessionStore;

// Helper enumeration to launch SyncService tasks.
public enum SyncLauncher {
    /**
     * Single instance. startFullSync and startLocalMapSync synchronize on it.
     */
    INSTANCE;

    protected static final String logTag = SyncLauncher.class.getSimpleName();

    // Generic task start method
    public static void startTask(int action, Activity activity, String login, String password) {
        // Request code 4 is shared by most tasks and comes back to the activity's
        // onActivityResult. Project fetch uses 7 so its result can be told apart.
        PendingIntent pendingResult = activity.createPendingResult(4, new Intent(), 0);

        Intent serviceIntent = new Intent(activity, SyncService.class);
        serviceIntent.putExtra("username", login);
        serviceIntent.putExtra("password", password);

        // Add google play subscription id if some was bought
        String inSubscriptionId = SessionStore.readPref("insubsid");
        String inToken = SessionStore.readPref("intoken");
        // Extra keys must match the names SyncService reads, spelled exactly as here.
        serviceIntent.putExtra("subscritpionid", inSubscriptionId);
        serviceIntent.putExtra("purchasetoken", inToken);

        // task_code selects the service task: 0 login, 1 logout, 2 signup, 7 full sync, 8 purchase
        // sync, 9 local map sync.
        serviceIntent.putExtra("task_code", action);
        serviceIntent.putExtra("pending_result", pendingResult);
        activity.startService(serviceIntent);
    }

    // Fire sync to persist recent purchase
    public static void startPurchaseSync(Activity activity, String productid, String token) {
        PendingIntent pendingResult = activity.createPendingResult(4, new Intent(), 0);

        Intent serviceIntent = new Intent(activity, SyncService.class);

        // Add google play subscription id if some was bought
        serviceIntent.putExtra("subscritpionid", productid);
        serviceIntent.putExtra("purchasetoken", token);

        serviceIntent.putExtra("task_code", 8);
        serviceIntent.putExtra("pending_result", pendingResult);
        activity.startService(serviceIntent);
    }

    // Fetch list of remote projects
    public static void startProjectFetch(ShowMapActivity activity) {
        PendingIntent pendingResult = activity.createPendingResult(7, new Intent(), 0);

        Intent serviceIntent = new Intent(activity, SyncService.class);
        // The full sync is the service task that fetches the remote project list.
        serviceIntent.putExtra("task_code", 7);
        serviceIntent.putExtra("pending_result", pendingResult);
        activity.startService(serviceIntent);
    }

    // Fire full sync task
    public final synchronized void startFullSync(Activity activity) {
        PendingIntent pendingResult = activity.createPendingResult(4, new Intent(), 0);

        Intent serviceIntent = new Intent(activity, SyncService.class);
        serviceIntent.putExtra("task_code", 7);
        serviceIntent.putExtra("pending_result", pendingResult);
        activity.startService(serviceIntent);
    }

    // Start local map sync
    public final synchronized void startLocalMapSync(Activity activity, long localId) {
        PendingIntent pendingResult = activity.createPendingResult(4, new Intent(), 0);
        Intent serviceIntent = new Intent(activity, SyncService.class);
        // localmid carries the local project id, not the server map id.
        serviceIntent.putExtra("localmid", localId);
        serviceIntent.putExtra("task_code", 9);
        serviceIntent.putExtra("pending_result", pendingResult);
        activity.startService(serviceIntent);
    }
}
