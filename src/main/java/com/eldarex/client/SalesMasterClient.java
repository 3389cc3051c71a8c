/*
 * Talks to the remote service over HTTP as a single enum instance. It logs in with a stored email
 * and password, keeps the session in a process-wide cookie store, and fetches or uploads map data
 * as JSON through Gson. A successful login runs subscribe, which may post a purchase token, then
 * pulls account data and copies it into LicenseState and SessionStore. The loggedIn flag is part
 * of every response check, so authenticatedGet logs in again whenever the flag is false or the
 * server answered from a login page. Failures surface as ApiException with localized text, or as
 * RuntimeException when a login is rejected.
 */
package com.eldarex.client;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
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

public enum  SalesMasterClient {

    INSTANCE;

    protected static final String TAG = SalesMasterClient.class.getSimpleName();

    /**
     * Credentials from the last setCredentials call, declared volatile so a login on one thread is
     * seen by other threads. authenticatedGet, syncMap and the sync service read them again when
     * they need to log in again.
     */
    volatile String email;
    volatile String password;

    public Gson gson = null;

    /**
     * Set to false at the start of every login and set to true only after the server accepted it
     * and subscribe returned. isResponseValid and isSessionValid both require it.
     */
    boolean loggedIn = false;

    private SalesMasterClient() {
        this.gson = new GsonBuilder().create();
        // Installing an accept-all CookieManager as the JVM default lets HttpURLConnection, which
        // HttpRequest uses underneath, keep the session cookie from login and send it on later
        // requests. As an enum constructor, this runs once.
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
        // The session token, when present, becomes an extra path segment. With a null token, the
        // request goes to the bare account-data path.
        if (appSessionToken != null) url.append(appSessionToken).append("/");
        HttpRequest response1 = HttpRequest.get(url.toString());
        if (!response1.ok()) {
            String errorMsg = String.format(App.getAppContext().getResources().getString(R.string.cant_get_account_data), response1.message());
            throw new ApiException(errorMsg);
        }
        // Even a successful answer counts as a login rejection when the connection ended on the
        // login page, because then the body is a page and not account JSON.
        if (response1.code() == 302 || response1.getConnection().getURL().toString().startsWith("https://service.example/login")) {
            throw new RuntimeException(App.getAppContext().getResources().getString(R.string.login_failed_please_register));
        } else {
            try {
                accInfo = gson.fromJson(response1.body(), AccountInfo.class);
                return accInfo;
            } catch (JsonSyntaxException e) {
                throw new ApiException(App.getAppContext().getResources().getString(R.string.cant_process_response_1002));
            }
        }
    }

    /**
     * Authenticated GET method. Logs in again with the stored credentials if the
     * first response is not valid.
     * @throws ApiException
     */
    public final HttpRequest authenticatedGet(String url) throws ApiException {
        // The first attempt relies on whatever session cookie is already stored.
        HttpRequest response = HttpRequest.get(url);
        // Because isResponseValid also requires loggedIn, the first call after start-up or logout
        // always takes this branch and logs in once before repeating the GET.
        if (!isResponseValid(response)) {
            if (email == null) {
                String errorMsg = String.format(App.getAppContext().getResources().getString(R.string.login_failed_email_empty));
                throw new ApiException(errorMsg);
            }
            if (password == null) {
                throw new ApiException(App.getAppContext().getResources().getString(R.string.login_failed_password_empty));
            }
            // login stores the credentials again and may throw ApiException, or any other error
            // unchecked through handleLoginResponse.
            login(email, password, null, null);
            response = HttpRequest.get(url);
            // A second invalid answer right after a fresh login means the stored credentials were
            // not accepted.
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
        HttpRequest response = authenticatedGet(url);
        // authenticatedGet has already logged in again if needed, so a non-OK code here is a
        // server failure. A login redirect now is reported as a registration problem.
        if (!response.ok()) {
            String errorMsg = String.format(App.getAppContext().getResources().getString(R.string.cant_get_map), response.message());
            throw new ApiException(errorMsg);
        }
        if (!isResponseValid(response)) {
            throw new RuntimeException(App.getAppContext().getResources().getString(R.string.login_failed_please_register));
        }
        try {
            mapDetails = gson.fromJson(response.body(), MapDetails.class);
            return mapDetails;
        } catch (JsonSyntaxException e) {
            throw new ApiException(App.getAppContext().getResources().getString(R.string.cant_process_response_1002));
        }
    }

    /**
     * Uploads objects on a map and returns the server's answer.
     *
     * @throws ApiException
     */
    public final MapDetails syncMap(MapData mapData) throws ApiException {
        HttpRequest response;
        MapDetails mapDetails;
        String jsonData = gson.toJson(mapData);
        // Logs in again only when credentials are missing or loggedIn is false. Unlike
        // authenticatedGet, the answer is not checked for a login redirect.
        if (!isSessionValid()) {
            login(email, password, null, null);
        }
        response = HttpRequest.post("https://service.example/m/sync_map/");
        response.contentType("application/json; charset=UTF-8");
        response.send(jsonData);
        if (!response.ok()) {
            String errorMsg = String.format(App.getAppContext().getResources().getString(R.string.cant_save_map__pr), response.message());
            throw new ApiException(errorMsg);
        }
        try {
            mapDetails = gson.fromJson(response.body(), MapDetails.class);
        } catch (JsonSyntaxException e) {
            String errMsg = String.format(App.getAppContext().getResources().getString(R.string.cant_process_response_pr), 1005);
            throw new ApiException(errMsg);
        }
        return mapDetails;
    }

    /**
     * Handle server response from the login process and subscription to any packages supplied.
     * Checked exceptions are rethrown without being declared.
     */
    final void handleLoginResponse(HttpRequest response, String subscriptionId, String token) {
        // The server answers login and signup with an ErrorInfo body whose err is 0 on success,
        // with message explaining a failure. Any throwable, including the checked ApiException and
        // TrialEmailException from subscribe, leaves through rethrowUnchecked, so callers see it
        // although none is declared.
        try {
            // Cleared first, so a failed parse, a server error or a failing subscribe leaves the
            // client logged out.
            loggedIn = false;
            try {
                ErrorInfo loginInfo = gson.fromJson(response.body(), ErrorInfo.class);
                if (loginInfo.err != 0) {
                    throw new ApiException(loginInfo.message != null ? loginInfo.message : "");
                }
                subscribe(email, subscriptionId, token);
                // Reached only after subscribe has fetched and stored the account data.
                loggedIn = true;
            } catch (JsonSyntaxException e) {
                String errorMsg = String.format(App.getAppContext().getResources().getString(R.string.cant_parse_response_data), e.getMessage());
                throw new ApiException(errorMsg);
            }
        } catch (Throwable t) {
            throw SalesMasterClient.<RuntimeException>rethrowUnchecked(t);
        }
    }

    /**
     * Stores user credentials.
     * @param email
     * @param password
     */
    public final void setCredentials(String email, String password) {
        // No validation is done. Passing nulls clears the credentials, as the logout task does.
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
    public final boolean isResponseValid(HttpRequest response) {
        // For example, a 200 answer whose connection ended on either login page counts as invalid,
        // and so does any answer while loggedIn is false.
        return response.code() != 302 &&
               !response.getConnection().getURL().toString().startsWith("https://service.example/login") &&
               !response.getConnection().getURL().toString().startsWith("https://service.example/m/login") && loggedIn;
    }

    /**
     * Sends the subscription, if given, and stores the account data fetched from the server.
     * @throws ApiException
     * @throws TrialEmailException
     */
    final boolean subscribe(String email, String subscriptionId, String token)
            throws ApiException, TrialEmailException {
        // The subscription is posted only when both id and token are given. Any exception thrown
        // inside this block is caught here, so the account data below is fetched either way.
        if (subscriptionId != null && token != null && subscriptionId != null && token != null) {
            try {
                SubscriptionInfo subInfo = new SubscriptionInfo();
                subInfo.subscriptionid = subscriptionId;
                subInfo.token = token;
                String jsonData = gson.toJson(subInfo);
                HttpRequest response = HttpRequest.post("https://service.example/subscription/");
                response.contentType("application/json; charset=UTF-8");
                response.send(jsonData);
                if (!response.ok()) {
                    throw new ApiException(String.format(App.getAppContext().getResources().getString(R.string.cant_save_subs), response.message()));
                }
                if (!isResponseValid(response)) {
                    throw new RuntimeException(App.getAppContext().getResources().getString(R.string.login_failed_please_register));
                }
            } catch (Exception e) {
            }
        }
        AccountInfo accountInfo = fetchAccountData();
        // A non-zero err in the account data is reported with its number filled into the localized
        // message.
        if (accountInfo.err != 0) {
            throw new ApiException(String.format(App.getAppContext().getResources().getString(R.string.cant_get_account_data_no), accountInfo.err));
        }
        // When plan_id is 0 and the device already stores an account id that differs from this
        // email, the account data is not applied and TrialEmailException is raised.
        if (accountInfo.plan_id == 0 &&
                LicenseState.INSTANCE.getAccountId() != null &&
                LicenseState.INSTANCE.getAccountId() != null && !LicenseState.INSTANCE.getAccountId().equals(email)) {
            throw new TrialEmailException(TrialEmailException.trialEmailMessage);
        }

        // The plan, expiry, user id and limits are copied into the shared LicenseState before
        // checkTrialExpiry runs, then saved through SessionStore.
        LicenseState.INSTANCE.setAccountId(email);
        LicenseState.INSTANCE.setPlanName(accountInfo.plan_name);
        LicenseState.INSTANCE.licenseType = accountInfo.plan_id;
        LicenseState.INSTANCE.setExpiryDate(accountInfo.valid_to);
        LicenseState.INSTANCE.setUserId(accountInfo.userid);
        LicenseState.INSTANCE.mapLimit = accountInfo.maplimit;
        LicenseState.INSTANCE.itemLimit = accountInfo.markerlimit;
        LicenseManager.INSTANCE.checkTrialExpiry();

        int loginMode = SessionStore.ENABLED;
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
        // Stored before the request, so even a failed login leaves these credentials for later
        // retries by authenticatedGet and syncMap.
        setCredentials(email, password);
        Credentials credentials = new Credentials();
        credentials.email = email;
        credentials.password = password;
        String jsonData = gson.toJson(credentials);

        HttpRequest response = HttpRequest.post("https://service.example/m/login/");
        response.contentType("application/json; charset=UTF-8");
        response.send(jsonData);

        loggedIn = false;

        // A non-OK code is reported with both the status code and its message.
        if (!response.ok()) {
            String errorMsg = String.format(App.getAppContext().getResources().getString(R.string.intern_server_error), response.code(), response.message());
            throw new ApiException(errorMsg);
        }
        handleLoginResponse(response, subscriptionId, token);
        // handleLoginResponse either throws or ends with loggedIn set to true, so a normal return
        // yields true.
        return loggedIn;
    }

    public final boolean isSessionValid() {
        // A local check only: no request is made, and an expired server session still counts as
        // valid until a response shows otherwise.
        return email != null && password != null && loggedIn;
    }

    /**
     * Downloads a list of the users maps from the server.
     *
     * @return  object containing list of map ids
     * @throws ApiException
     */
    public final MapList fetchMapList() throws ApiException {
        // Same pattern as fetchMap: authenticate or re-login, check the status, reject a login
        // redirect, then parse.
        HttpRequest response = authenticatedGet("https://service.example/m/get_maps/");
        if (!response.ok()) {
            String errorMsg = String.format(App.getAppContext().getResources().getString(R.string.cant_get_map_list), response.message());
            throw new ApiException(errorMsg);
        }
        if (!isResponseValid(response)) {
            throw new RuntimeException(App.getAppContext().getResources().getString(R.string.login_failed_please_register));
        }
        try {
            MapList mapList = gson.fromJson(response.body(), MapList.class);
            return mapList;
        } catch (JsonSyntaxException e) {
            throw new ApiException(App.getAppContext().getResources().getString(R.string.cant_process_server_response));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is erased at run time,
        // so the original throwable, checked or not, is thrown unchanged. The RuntimeException
        // return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }

}
