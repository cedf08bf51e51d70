package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import java.io.IOException;

/**
 * STAND-IN for the platform's legacy android.net.http.AndroidHttpClient, which the current Android
 * jar no longer has: the members the SDK calls, handing on to Apache httpclient.
 */
public final class AndroidHttpClient {

    private final CloseableHttpClient client;

    private AndroidHttpClient(String userAgent) {
        client = HttpClientBuilder.create().setUserAgent(userAgent).build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
