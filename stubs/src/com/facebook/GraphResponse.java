// Stand-in for the Facebook SDK's GraphResponse: the answer to a graph request, with its error if it failed.
package com.facebook;

public class GraphResponse {

    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
