/*
 * Sets the first element of a shared boolean array to true when run; SplashAdListener checks that
 * element before showing a loaded splash ad.
 */
package com.mibetix.base.core;

final class SplashFlagTask implements Runnable {

    final boolean[] flags;

    SplashFlagTask(boolean[] flags) {
        this.flags = flags;
    }

    @Override
    public final void run() {
        this.flags[0] = true;
    }

}
