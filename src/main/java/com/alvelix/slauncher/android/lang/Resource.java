/*
 * Resolves resource ids by name and type against the app's package, so code can refer to resources
 * without compile-time R constants. The Resources object and package name are cached in static
 * fields from the first Context passed in and are reused for every later call, whatever Context
 * that call supplies.
 */
package com.alvelix.slauncher.android.lang;

import android.content.Context;
import android.content.res.Resources;

public final class Resource {
    private static Resources mResource=null;
    private static String mPackageName=null;

    private static final int read(Context ctx, String id,String type){
        if(mResource==null)
            mResource=ctx.getResources();
        if(mPackageName==null)
            mPackageName=ctx.getPackageName();
        // getIdentifier returns 0 when no resource of that name and type exists, and callers must
        // treat 0 as not found.
        return mResource.getIdentifier(id,type,mPackageName);
    }

    public static final int getString(Context ctx, String id){
        // Each public getter only fixes the resource type string passed to read.
        return read(ctx,id,"string");
    }

    public static final int getBool(Context ctx, String id){
        return read(ctx,id,"bool");
    }

    public static final int getDrawable(Context ctx, String id){
        return read(ctx,id,"drawable");
    }

    public static final int getId(Context ctx, String id){
        return read(ctx,id,"id");
    }

    public static final int getLayout(Context ctx, String id){
        return read(ctx,id,"layout");
    }

    public static final int getMenu(Context ctx, String id){
        return read(ctx,id,"menu");
    }

    public static final int getStyle(Context ctx, String id){
        return read(ctx,id,"style");
    }
}
