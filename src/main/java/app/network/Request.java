/*
 * Built through Builder, with the method defaulting to GET. Parameters and headers keep the order
 * in which they were added. build hands the Builder's own lists to the Request, so adding to the
 * same Builder after build also changes every Request already built from it.
 */
package app.network;

import java.util.ArrayList;
import java.util.List;

/**
 * A call to the SDK's server: endpoint, method, query parameters and headers.
 */
public class Request {

    /**
     * T is the success result type and E the error type, each supplied by whoever makes the call.
     */
    public interface Callbacks<T, E> {
        void onSucceeded(T result);

        void onFailed(E error);
    }

    private final String endpoint;
    private final String method;
    private final List<RequestParameter<?>> parameters;
    private final List<RequestParameter<?>> headers;

    private Request(Builder builder) {
        endpoint = builder.endpoint;
        method = builder.method;
        // This is the Builder's list itself, shared with the Builder, not a copy.
        parameters = builder.parameters;
        headers = builder.headers;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getMethod() {
        return method;
    }

    public List<RequestParameter<?>> getParameters() {
        return parameters;
    }

    public List<RequestParameter<?>> getHeaders() {
        return headers;
    }

    public static class Builder {
        private String endpoint;
        /**
         * GET applies unless method is called.
         */
        private String method = "GET";
        private final List<RequestParameter<?>> parameters = new ArrayList<>();
        private final List<RequestParameter<?>> headers = new ArrayList<>();

        public Builder endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        /**
         * Nothing reads the request type, so it is not kept.
         */
        public Builder requestType(int requestType) {
            return this;
        }

        public Builder addParameter(RequestParameter<?> parameter) {
            parameters.add(parameter);
            return this;
        }

        public Builder addHeader(RequestParameter<?> header) {
            headers.add(header);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
