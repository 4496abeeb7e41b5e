// Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory: keeps its user agent and default request
// properties; its data sources open the URI with an HTTP GET carrying them.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private final String userAgent;
    private final Map<String, String> requestProperties = new HashMap<>();

    public DefaultHttpDataSourceFactory(String userAgent) {
        this(userAgent, null);
    }

    /**
     * The listener is ignored in this stub, unlike ExoPlayer, which passes it to each data source
     * it creates.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
    }

    public void setDefaultRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    @Override
    public HttpDataSource createDataSource() {
        return new GetDataSource(userAgent, new HashMap<>(requestProperties));
    }

    private static final class GetDataSource implements HttpDataSource {

        private final String userAgent;
        private final Map<String, String> requestProperties;
        private HttpURLConnection connection;
        private InputStream stream;

        GetDataSource(String userAgent, Map<String, String> requestProperties) {
            this.userAgent = userAgent;
            this.requestProperties = requestProperties;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            // This stub ignores the DataSpec's position and length, unlike ExoPlayer, which
            // requests that byte range.
            connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                throw new IOException("Response code: " + responseCode);
            }
            stream = connection.getInputStream();
            return connection.getContentLengthLong();
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            return stream.read(buffer, offset, readLength);
        }

        @Override
        public void close() throws IOException {
            try {
                if (stream != null) {
                    stream.close();
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                stream = null;
                connection = null;
            }
        }
    }
}
