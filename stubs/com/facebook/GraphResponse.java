// Stand-in for the Facebook SDK's GraphResponse: handed to the callback with the stand-in's answer; nothing reads it.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
