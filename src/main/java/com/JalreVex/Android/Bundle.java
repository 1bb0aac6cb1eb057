package com.JalreVex.Android;

import android.content.Context;

public class Bundle
{
    // Returns the version name of this app's package, or "" if it can't be read.
    public static String getMainBundleVersion()
    {
        Context activity = ApplicationContext.getEntryActivity();
        // Returns "" rather than null, both before ApplicationContext.initialize has run and when
        // the package lookup throws.
        if(activity == null)
            return "";
        
        String pkversion = "";
        try
        {
            pkversion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
            
        }
        
        return pkversion;
        
    }
}
