/*
 * Holds the app's one custom permission string as a constant.
 */
package com.velneren.watch;

public final class Manifest {

    public static final class permission {
        public static final String watch = "getui.permission.GetuiService.com.velneren.watch";
    }
}
