// Stand-in for the Facebook SDK's GraphResponse: no Graph host here, so none is ever made.
package com.facebook;

public class GraphResponse {
    private GraphResponse() {
    }
}
