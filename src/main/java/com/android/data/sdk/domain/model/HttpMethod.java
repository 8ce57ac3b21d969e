/*
 * The two HTTP verbs a request can use, GET and POST.
 */
package com.android.data.sdk.domain.model;

public enum HttpMethod {
    GET,
    POST
}
