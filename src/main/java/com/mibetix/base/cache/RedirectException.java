/*
 * Carries the Location target of an HTTP redirect out of one fetch attempt so the loop can retry
 * there.
 */
package com.mibetix.base.cache;

public final class RedirectException extends Exception {

    String location;


    public RedirectException(String location) {
        this.location = location;
    }

}
