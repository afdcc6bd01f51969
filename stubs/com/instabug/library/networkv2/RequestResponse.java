/*
 * Stand-in for the feedback SDK's network answer (not served): the status code, the body text and
 * the headers of one answer.
 */
package com.instabug.library.networkv2;

import java.util.Map;

public class RequestResponse {

    private final int responseCode;
    private final String responseBody;
    private final Map<String, String> headers;

    RequestResponse(int responseCode, String responseBody, Map<String, String> headers) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
        this.headers = headers;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Object getResponseBody() {
        return responseBody;
    }

    public String getHeader(String name) {
        return headers.get(name.toLowerCase());
    }
}
