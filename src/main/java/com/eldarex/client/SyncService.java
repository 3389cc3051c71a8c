/*
 * Runs account and sync work on the IntentService worker thread, picking the task from the integer
 * task_code extra and answering through the PendingIntent in pending_result. Login, logout and
 * signup send their own reply and return. Sync and subscription tasks fall through to a shared
 * success reply or to the catch blocks. Those turn failures into result code 2 with an error
 * extra, or 3 with an error list. Map sync runs under the shared DatabaseLock and is skipped when
 * another holder has it.
 */
package com.eldarex.client;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import com.github.kevinsawicki.http.HttpRequest;
import com.eldarex.App;
import com.eldarex.R;
import com.eldarex.api.LicenseState;
import com.eldarex.client.model.Credentials;
import com.eldarex.database.DatabaseLock;
import com.eldarex.database.TrialEmailException;
import com.eldarex.login.SessionStore;

import java.net.ConnectException;

public class SyncService extends IntentService {

    private static final String TAG = SyncService.class.getSimpleName();

    public SyncService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    /**
     * Build error descriptions for common errors and return generic error messages as
     * a fallback.
     * @param e  exception
     * @return  user friendly error message
     */
    private String describeError(Exception e) {
        String errMsg;
        // Only exceptions caused by ConnectException get specific text, chosen by a substring of
        // the message. A refused or unreachable connection gets its own string; any other
        // connection failure gets the generic sync error with the localized message filled in.
        // Other exceptions keep their own message.
        if (e.getCause() instanceof ConnectException) {
            if (e.getMessage().contains("Connection refused")) {
                errMsg = getString(R.string.sync_failed_connection_refused);
            } else if (e.getMessage().contains("Network is unreachable")) {
                errMsg = getString(R.string.sync_failed_network_unreachable);
            } else {
                errMsg = String.format(
                        getString(R.string.sync_failed_error), e.getLocalizedMessage());
            }
        } else {
            errMsg = e.getMessage();
        }
        return errMsg;
    }

    private synchronized void syncAll()
            throws ErrorListException, ApiException, TrialEmailException {
        // tryLock does not wait. If another thread holds the database lock, the sync is skipped
        // and the caller still sends a success reply.
        if (!DatabaseLock.INSTANCE.lock.tryLock()) return;
        try {
            MapSync.syncMaps(getBaseContext());
        } finally {
            // Reached only after tryLock succeeded, so the unlock always matches a held lock.
            DatabaseLock.INSTANCE.lock.unlock();
        }
    }

    private synchronized void syncMap(long mid) throws ApiException, TrialEmailException {
        if (!DatabaseLock.INSTANCE.lock.tryLock()) return;
        try {
            MapSync.syncProject(getBaseContext(), mid);
        } finally {
            DatabaseLock.INSTANCE.lock.unlock();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PendingIntent reply = intent.getParcelableExtra("pending_result");
        try {
            try {
                // A missing task_code gives -1, which falls to default and gets the plain success
                // reply.
                switch (intent.getIntExtra("task_code", -1)) {

                    // Login task: replies with login set to 1 on success, or 0 plus loginmsg with
                    // the error text.
                    case 0: {

                        Intent response = new Intent();
                        boolean sessionValid = false;
                        String username = intent.getStringExtra("username");
                        String password = intent.getStringExtra("password");
                        String subscriptionId = intent.getStringExtra("subscritpionid");
                        String token = intent.getStringExtra("purchasetoken");
                        String serverError = null;

                        try {
                            SalesMasterClient client = SalesMasterClient.INSTANCE;
                            // login either returns true or throws, so sessionValid stays false on
                            // any failure.
                            sessionValid = client.login(username, password, subscriptionId, token);
                        } catch (ApiException e) {
                            serverError = e.getMessage();
                        } catch (Exception e) {
                            // TrialEmailException is caught separately after Exception below, so
                            // it is not an Exception subclass. It escapes this block and is
                            // answered by the outer handler with code 2.
                            serverError = describeError(e);
                        }

                        if (sessionValid) {
                            response.putExtra("login", "1");
                            reply.send(this, 0, response);
                        } else {
                            response.putExtra("login", "0");
                            response.putExtra("loginmsg", serverError);
                            reply.send(this, 0, response);
                        }
                        // Returning here keeps the shared success reply below from being sent a
                        // second time.
                        return;
                    }

                    // Logout task: clears the stored credentials, asks the server to end the
                    // session, and drops the logged-in flag.
                    case 1: {
                        SalesMasterClient client = SalesMasterClient.INSTANCE;
                        client.setCredentials(null, null);

                        // Calling code() makes HttpRequest send the request and wait for the
                        // status; the value itself is not used.
                        HttpRequest.get("https://service.example/logout").code();
                        client.loggedIn = false;

                        Intent response = new Intent();
                        reply.send(this, 0, response);
                        return;
                    }

                    // Signup task, with the same reply contract as login. The stored account id is
                    // compared with the email the client held before this signup. The new
                    // credentials are then posted and the answer goes through handleLoginResponse,
                    // so a successful signup also subscribes and fills LicenseState.
                    case 2: {
                        String errMsg = null;
                        String username = intent.getStringExtra("username");
                        String password = intent.getStringExtra("password");
                        String subscriptionId = intent.getStringExtra("subscritpionid");
                        String token = intent.getStringExtra("purchasetoken");

                        try {
                            SalesMasterClient client = SalesMasterClient.INSTANCE;
                            if (LicenseState.INSTANCE.getAccountId() != null && LicenseState.INSTANCE.getAccountId() != null && !LicenseState.INSTANCE.getAccountId().equals(client.email)) {
                                throw new TrialEmailException(TrialEmailException.trialEmailMessage);
                            }
                            client.setCredentials(username, password);

                            Credentials credentials = new Credentials();
                            credentials.email = username;
                            credentials.password = password;
                            String jsonData = client.gson.toJson(credentials);
                            HttpRequest request = HttpRequest.post("https://service.example/m/signup/");
                            request.contentType("application/json; charset=UTF-8");
                            request.send(jsonData);

                            if (!request.ok()) {
                                String errorMsg = String.format(App.getAppContext().getResources()
                                        .getString(R.string.intern_server_error), request.code(), request.message());
                                throw new ApiException(errorMsg);
                            }
                            client.handleLoginResponse(request, subscriptionId, token);
                        } catch (ApiException e) {
                            errMsg = e.getMessage();
                        } catch (Exception e) {
                            errMsg = describeError(e);
                        }

                        if (errMsg == null) {
                            Intent response = new Intent();
                            response.putExtra("login", "1");
                            reply.send(this, 0, response);
                        } else {
                            Intent response = new Intent();
                            response.putExtra("login", "0");
                            response.putExtra("loginmsg", errMsg);
                            reply.send(this, 0, response);
                        }
                        return;
                    }

                    // ErrorListException from MapSync leaves here and is answered with code 3.
                    case 7: {
                        syncAll();
                        break;
                    }

                    // Purchase task: without a valid session, it logs in with the held credentials
                    // and passes the purchase along. Otherwise it calls subscribe directly. When
                    // no credentials are held, SessionStore.syncCredentials runs before the login.
                    case 8: {
                        String subscriptionId = intent.getStringExtra("subscritpionid");
                        String token = intent.getStringExtra("purchasetoken");
                        SalesMasterClient client = SalesMasterClient.INSTANCE;
                        if (!client.isSessionValid()) {
                            if (!client.hasCredentials()) {
                                int loginMode = SessionStore.ENABLED;
                                SessionStore.syncCredentials();
                            }
                            client.login(client.email, client.password, subscriptionId, token);
                        } else {
                            client.subscribe(client.email, subscriptionId, token);
                        }
                        break;
                    }

                    case 9: {
                        // -1 means no map id was sent; nothing is synced and a plain success reply
                        // follows.
                        long mid = intent.getLongExtra("localmid", -1L);
                        if (mid != -1L) {
                            syncMap(mid);
                        }
                        break;
                    }

                    default:
                        break;
                }
                // Shared success reply, code 0 with no extras, for tasks 7, 8, 9 and unknown
                // codes.
                reply.send(this, 0, new Intent());
            } catch (ApiException e) {
                Intent response = new Intent();
                response.putExtra("error", e.getMessage());
                reply.send(this, 2, response);
            } catch (Exception e) {
                Intent response = new Intent();
                String errMsg;
                // Connection failures get a generic try-again text instead of the raw exception
                // message.
                if (e.getCause() instanceof ConnectException) {
                    errMsg = getString(R.string.sync_failed_try_again);
                } else {
                    errMsg = e.getMessage();
                }
                response.putExtra("error", errMsg);
                reply.send(this, 2, response);
            } catch (TrialEmailException e) {
                Intent response = new Intent();
                response.putExtra("error", e.getMessage());
                reply.send(this, 2, response);
            } catch (ErrorListException e) {
                Intent response = new Intent();
                response.putExtra("errorlist", e.errors);
                reply.send(this, 3, response);
            }
        } catch (PendingIntent.CanceledException e) {
            // the pending result was cancelled
        }
    }

}
