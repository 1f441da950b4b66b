// Stand-in for the Facebook SDK GraphResponse: h() = getError, g() = getConnection (answering 200 when
// there is no error).
package com.facebook;

import java.net.HttpURLConnection;

public class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException h() {
        return error;
    }

    public HttpURLConnection g() {
        return new HttpURLConnection(null) {
            {
                responseCode = error == null ? HTTP_OK : HTTP_BAD_REQUEST;
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }
}
