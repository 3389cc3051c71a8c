package com.eldarex.client;

import com.github.a.a.a_2;
import com.google.a.b.a.l;
import com.google.a.f;
import com.google.a.g;
import com.google.a.r;
import com.google.a.u;
import com.eldarex.App;
import com.eldarex.R;
import com.eldarex.api.LicenseManager;
import com.eldarex.api.LicenseState;
import com.eldarex.client.model.AccountInfo;
import com.eldarex.client.model.Credentials;
import com.eldarex.client.model.ErrorInfo;
import com.eldarex.client.model.MapData;
import com.eldarex.client.model.MapDetails;
import com.eldarex.client.model.MapList;
import com.eldarex.client.model.SubscriptionInfo;
import com.eldarex.database.TrialEmailException;
import com.eldarex.login.SessionStore;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public enum  SalesMasterClient {

    INSTANCE;

    protected static final String TAG = SalesMasterClient.class.getSimpleName();

    /**
     * Both fields are volatile because the service's worker thread writes them and other threads
     * read them.
     */
    volatile String email;
    volatile String password;

    public f gson = null;

    /**
     * Set only by handleLoginResponse, and only after subscribe succeeds. Every login attempt
     * first resets it to false.
     */
    boolean loggedIn = false;

    private SalesMasterClient() {
        g gb = new g();
        List<u> hierarchyAdapters = new ArrayList<u>();
        hierarchyAdapters.addAll(gb.e);
        // Order matters: the reversed copy of the first list comes before the second list, and any
        // date adapters are appended after both.
        Collections.reverse(hierarchyAdapters);
        hierarchyAdapters.addAll(gb.f);
        final String datePattern = gb.h;
        // A non-blank date pattern takes precedence. Otherwise an adapter is built only when both
        // the date style and the time style differ from DateFormat.DEFAULT. If either is DEFAULT,
        // no date adapter is registered.
        if (datePattern != null && !"".equals(datePattern.trim())) {
            com.google.a.a_2 defaultDateTypeAdapter = new com.google.a.a_2(datePattern);
            //register the date adapter for each date type
            hierarchyAdapters.add(l.a(com.google.a.c.a_2.a(Date.class), defaultDateTypeAdapter));
            hierarchyAdapters.add(l.a(com.google.a.c.a_2.a(Timestamp.class), defaultDateTypeAdapter));
            hierarchyAdapters.add(l.a(com.google.a.c.a_2.a(java.sql.Date.class), defaultDateTypeAdapter));
        } else {
            final int dateStyle = gb.i;
            final int timeStyle = gb.j;
            if (dateStyle != DateFormat.DEFAULT && timeStyle != DateFormat.DEFAULT) {
                com.google.a.a_2 defaultDateTypeAdapter = new com.google.a.a_2(dateStyle, timeStyle);
                //register the date adapter for each date type
                hierarchyAdapters.add(l.a(com.google.a.c.a_2.a(Date.class), defaultDateTypeAdapter));
                hierarchyAdapters.add(l.a(com.google.a.c.a_2.a(Timestamp.class), defaultDateTypeAdapter));
                hierarchyAdapters.add(l.a(com.google.a.c.a_2.a(java.sql.Date.class), defaultDateTypeAdapter));
            }
        }
        this.gson = new f(gb.a, gb.c, gb.d_3, gb.g, gb.k, gb.o, gb.m, gb.n, gb.p, gb.l, gb.b, hierarchyAdapters);
        // This replaces the process-wide default cookie handler with one that accepts every
        // cookie.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    /**
     * Fetch account details from server.
     * @return object containing account details
     * @throws ApiException
     */
    private AccountInfo fetchAccountData() throws ApiException {
        AccountInfo accInfo;
        String appSessionToken = LicenseState.INSTANCE.getSessionToken();
        StringBuilder url = new StringBuilder("https://service.example");
        url.append("/account_data/");
        // The session token is appended as a path segment only when one is stored. Without it the
        // bare /account_data/ path is requested.
        if (appSessionToken != null) url.append(appSessionToken).append("/");
        a_2 response1 = a_2.a((CharSequence) url.toString());
        if (!response1.c()) {
            String errorMsg = String.format(App.getAppContext().getResources().getString(R.string.cant_get_account_data), response1.d());
            throw new ApiException(errorMsg);
        }
        // A redirect to login throws RuntimeException, not ApiException. Callers that catch only
        // ApiException therefore let it pass through.
        if (response1.b() == 302 || response1.a().getURL().toString().startsWith("https://service.example/login")) {
            throw new RuntimeException(App.getAppContext().getResources().getString(R.string.login_failed_please_register));
        } else {
            try {
                accInfo = gson.a(response1.e(), AccountInfo.class);
                return accInfo;
            } catch (r e) {
                throw new ApiException(App.getAppContext().getResources().getString(R.string.cant_process_response_1002));
            }
        }
    }

    /**
     * Authenticated GET method. Logs in again with the stored credentials if the
     * first response is not valid.
     * @throws ApiException
     */
    public final a_2 authenticatedGet(String url) throws ApiException {
        a_2 response = a_2.a((CharSequence) url);
        // Retries exactly once. It logs in again with the stored credentials, without a
        // subscription, and repeats the request. A second invalid response throws
        // RuntimeException.
        if (!isResponseValid(response)) {
            if (email == null) {
                String errorMsg = String.format(App.getAppContext().getResources().getString(R.string.login_failed_email_empty));
                throw new ApiException(errorMsg);
            }
            if (password == null) {
                throw new ApiException(App.getAppContext().getResources().getString(R.string.login_failed_password_empty));
            }
            // The stored credentials are reused, so a successful relogin does not change the
            // stored email or password.
            login(email, password, null, null);
            response = a_2.a((CharSequence) url);
            if (!isResponseValid(response)) {
                throw new RuntimeException(App.getAppContext().getResources().getString(R.string.login_failed_invalid_user_or_password));
            }
        }
        return response;
    }

    /**
     * Downloads all objects on a map.
     *
     * @throws ApiException
     */
    public final MapDetails fetchMap(int mapID) throws ApiException {
        String url = "https://service.example/m/get_map/" + mapID + "/";
        MapDetails mapDetails;
        a_2 response = authenticatedGet(url);
        if (!response.c()) {
            String errorMsg = String.format(App.getAppContext().getResources().getString(R.string.cant_get_map), response.d());
            throw new ApiException(errorMsg);
        }
        if (!isResponseValid(response)) {
            throw new RuntimeException(App.getAppContext().getResources().getString(R.string.login_failed_please_register));
        }
        try {
            mapDetails = gson.a(response.e(), MapDetails.class);
            return mapDetails;
        } catch (r e) {
            throw new ApiException(App.getAppContext().getResources().getString(R.string.cant_process_response_1002));
        }
    }

    /**
     * Uploads objects on a map and returns the server's answer.
     *
     * @throws ApiException
     */
    public final MapDetails syncMap(MapData mapData) throws ApiException {
        a_2 response;
        MapDetails mapDetails;
        // The payload is serialised before any relogin, so a relogin cannot affect what is
        // uploaded.
        String jsonData = gson.a(mapData);
        // Logs in again only when the local session flag is false. A session the server has
        // expired is not detected here.
        if (!isSessionValid()) {
            login(email, password, null, null);
        }
        response = a_2.b("https://service.example/m/sync_map/");
        response.a("application/json; charset=UTF-8");
        response.c(jsonData);
        if (!response.c()) {
            String errorMsg = String.format(App.getAppContext().getResources().getString(R.string.cant_save_map__pr), response.d());
            throw new ApiException(errorMsg);
        }
        try {
            mapDetails = gson.a(response.e(), MapDetails.class);
        } catch (r e) {
            String errMsg = String.format(App.getAppContext().getResources().getString(R.string.cant_process_response_pr), 1005);
            throw new ApiException(errMsg);
        }
        return mapDetails;
    }

    /**
     * Handle server response from the login process and subscription to any packages supplied.
     * Checked exceptions are rethrown without being declared.
     */
    final void handleLoginResponse(a_2 response, String subscriptionId, String token) {
        try {
            // Reset first, so any failure below leaves the client logged out.
            loggedIn = false;
            try {
                ErrorInfo loginInfo = gson.a(response.e(), ErrorInfo.class);
                // Any non-zero err counts as a failed login. A missing message becomes an empty
                // string, not null.
                if (loginInfo.err != 0) {
                    throw new ApiException(loginInfo.message != null ? loginInfo.message : "");
                }
                subscribe(email, subscriptionId, token);
                // Set only after subscribe returns, so failing to fetch account data also fails
                // the login.
                loggedIn = true;
            } catch (r e) {
                String errorMsg = String.format(App.getAppContext().getResources().getString(R.string.cant_parse_response_data), e.getMessage());
                throw new ApiException(errorMsg);
            }
        } catch (Throwable t) {
            // Checked ApiException and TrialEmailException leave this method without being
            // declared. Callers that catch them still receive them.
            throw SalesMasterClient.<RuntimeException>rethrowUnchecked(t);
        }
    }

    /**
     * Stores user credentials.
     * @param email
     * @param password
     */
    public final void setCredentials(String email, String password) {
        this.email = email;
        this.password = password;
    }

    /**
     * Checks if credentials are available.
     * @return true if credentials have been set
     */
    public final boolean hasCredentials() {
        return email != null && password != null;
    }

    /**
     * A response is valid if it was not redirected to a login page and the client is logged in.
     */
    public final boolean isResponseValid(a_2 response) {
        // Always false while loggedIn is false, whatever the response holds. Both login paths,
        // /login and /m/login, are rejected.
        return response.b() != 302 &&
               !response.a().getURL().toString().startsWith("https://service.example/login") &&
               !response.a().getURL().toString().startsWith("https://service.example/m/login") && loggedIn;
    }

    /**
     * Sends the subscription, if given, and stores the account data fetched from the server.
     * @throws ApiException
     * @throws TrialEmailException
     */
    final boolean subscribe(String email, String subscriptionId, String token)
            throws ApiException, TrialEmailException {
        if (subscriptionId != null && token != null && subscriptionId != null && token != null) {
            try {
                SubscriptionInfo subInfo = new SubscriptionInfo();
                subInfo.subscriptionid = subscriptionId;
                subInfo.token = token;
                String jsonData = gson.a(subInfo);
                a_2 response = a_2.b("https://service.example/subscription/");
                response.a("application/json; charset=UTF-8");
                response.c(jsonData);
                if (!response.c()) {
                    throw new ApiException(String.format(App.getAppContext().getResources().getString(R.string.cant_save_subs), response.d()));
                }
                if (!isResponseValid(response)) {
                    throw new RuntimeException(App.getAppContext().getResources().getString(R.string.login_failed_please_register));
                }
            } catch (Exception e) {
            }
        }
        AccountInfo accountInfo = fetchAccountData();
        if (accountInfo.err != 0) {
            throw new ApiException(String.format(App.getAppContext().getResources().getString(R.string.cant_get_account_data_no), accountInfo.err));
        }
        // The trial check must run before setAccountId overwrites the stored id. It applies only
        // when plan_id is 0 and a different account id is already stored.
        if (accountInfo.plan_id == 0 &&
                LicenseState.INSTANCE.getAccountId() != null &&
                LicenseState.INSTANCE.getAccountId() != null && !LicenseState.INSTANCE.getAccountId().equals(email)) {
            throw new TrialEmailException(TrialEmailException.trialEmailMessage);
        }

        LicenseState.INSTANCE.setAccountId(email);
        LicenseState.INSTANCE.setPlanName(accountInfo.plan_name);
        LicenseState.INSTANCE.licenseType = accountInfo.plan_id;
        LicenseState.INSTANCE.setExpiryDate(accountInfo.valid_to);
        LicenseState.INSTANCE.setSessionToken(accountInfo.userid);
        LicenseState.INSTANCE.mapLimit = accountInfo.maplimit;
        LicenseState.INSTANCE.itemLimit = accountInfo.markerlimit;
        // The trial expiry check runs after every licence field has been updated from the fetched
        // account data.
        LicenseManager.INSTANCE.checkTrialExpiry();

        int loginMode = SessionStore.ENABLED;
        // The account is saved last, after the licence state is complete.
        SessionStore.saveAccount();
        return true;
    }

    /**
     * Logs in with the given credentials and handles the server's response.
     * @return true if the login succeeded
     * @throws ApiException
     */
    public final boolean login(String email, String password, String subscriptionId, String token)
            throws ApiException {
        // Credentials are stored before the request, so they stay set even when this login fails.
        setCredentials(email, password);
        Credentials credentials = new Credentials();
        credentials.email = email;
        credentials.password = password;
        String jsonData = gson.a(credentials);

        a_2 response = a_2.b("https://service.example/m/login/");
        response.a("application/json; charset=UTF-8");
        response.c(jsonData);

        // Cleared before the status check, so a failed HTTP call also leaves the client logged
        // out.
        loggedIn = false;

        if (!response.c()) {
            String errorMsg = String.format(App.getAppContext().getResources().getString(R.string.intern_server_error), response.b(), response.d());
            throw new ApiException(errorMsg);
        }
        handleLoginResponse(response, subscriptionId, token);
        // True only when handleLoginResponse ran to completion.
        return loggedIn;
    }

    public final boolean isSessionValid() {
        // Checks local state only: credentials present and the last login succeeded. No request is
        // made.
        return email != null && password != null && loggedIn;
    }

    /**
     * Downloads a list of the users maps from the server.
     *
     * @return  object containing list of map ids
     * @throws ApiException
     */
    public final MapList fetchMapList() throws ApiException {
        a_2 response = authenticatedGet("https://service.example/m/get_maps/");
        if (!response.c()) {
            String errorMsg = String.format(App.getAppContext().getResources().getString(R.string.cant_get_map_list), response.d());
            throw new ApiException(errorMsg);
        }
        if (!isResponseValid(response)) {
            throw new RuntimeException(App.getAppContext().getResources().getString(R.string.login_failed_please_register));
        }
        try {
            MapList mapList = gson.a(response.e(), MapList.class);
            return mapList;
        } catch (r e) {
            throw new ApiException(App.getAppContext().getResources().getString(R.string.cant_process_server_response));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
