package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

/**
 * STAND-IN for the platform's legacy android.net.http.AndroidHttpClient, which the current Android
 * jar no longer has: the members the SDK calls, handing on to Apache httpclient.
 */
public final class AndroidHttpClient {

    private final DefaultHttpClient client = new DefaultHttpClient();

    private AndroidHttpClient(String userAgent) {
        // Only the user agent is set; the platform client also sets timeouts and turns redirects
        // off.
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        client.getConnectionManager().shutdown();
    }
}
