/*
 * The two HTTP request methods, GET and POST, as plain constants.
 */
package com.mibetix.base.utils;

public enum HttpMethod {
    GET,
    POST
}
