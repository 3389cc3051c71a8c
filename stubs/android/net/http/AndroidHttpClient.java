package android.net.http;

/**
 * Stand-in for android.net.http.AndroidHttpClient (removed from the platform, not available
 * here): GeocodeTask only declares a field of this type and never uses it.
 */
public final class AndroidHttpClient {
    /**
     * The only member; unlike the platform class, there is no newInstance, so no client can be
     * made.
     */
    private AndroidHttpClient() {
    }
}
