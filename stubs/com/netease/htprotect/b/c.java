// Stand-in for the anti-cheat SDK's check base class (com.netease.htprotect.b.c), which is not
// served by any registry. The host SDK runs each check's a(); here the check base is all there is.
package com.netease.htprotect.b;

public class c {

    /**
     * One environment check: a() answers true when the check finds what it looks for.
     */
    public static abstract class a_2 {
        public abstract boolean a();
    }
}
