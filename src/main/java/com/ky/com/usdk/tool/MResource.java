/*
 * Looks up a resource id by name at runtime in the calling app's package.
 */
package com.ky.com.usdk.tool;

import android.content.Context;

/**
 * Finds a resource by type and name in the app's own package, for library code that has no R.
 */
public class MResource {

    /**
     * Returns 0 when no resource of that type and name exists, so callers must check for it before
     * use.
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
