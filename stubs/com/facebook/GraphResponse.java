// Stand-in for the Facebook SDK's GraphResponse: the answer to a Graph request (the JSON goes to the callback).
package com.facebook;

public final class GraphResponse {
    GraphResponse() {
    }
}
