package com.vivo.mobilead.appstorePlugin;

import android.content.Context;

import com.vivo.mobilead.util.VADLog;

/**
 * Helper class to check that the Plugin Provider is properly registered.
 */
public class PluginProviderInitializer {
    
    private static final String TAG = "PluginProviderInit";
    
    /**
     * Check if the plugin provider is registered in the manifest.
     * 
     * @param context The application context
     * @return true if the provider is registered, false otherwise
     */
    public static boolean isProviderRegistered(Context context) {
        // Null falls back to PluginProviderClient.getAuthority(context).
        return isProviderRegistered(context, null);
    }
    
    /**
     * Check if the plugin provider is registered with a specific authority.
     * 
     * @param context The application context
     * @param authority The custom authority to check (null or empty = use default)
     * @return true if the provider is registered, false otherwise
     */
    public static boolean isProviderRegistered(Context context, String authority) {
        // A null context returns false before any package manager access.
        if (context == null) {
            VADLog.e(TAG, "isProviderRegistered: context is null");
            return false;
        }
        
        // Use provided authority or default
        String targetAuthority = (authority != null && !authority.isEmpty()) 
            ? authority 
            : PluginProviderClient.getAuthority(context);
        
        // Any exception from the package manager lookup counts as not registered, so callers get
        // false and never a throw.
        try {
            // Try to resolve the provider
            if (context.getPackageManager().resolveContentProvider(targetAuthority, 0) != null) {
                VADLog.d(TAG, "Provider registered with authority: " + targetAuthority);
                return true;
            } else {
                VADLog.w(TAG, "Provider not found with authority: " + targetAuthority);
                return false;
            }
        } catch (Exception e) {
            VADLog.e(TAG, "Error checking provider registration", e);
            return false;
        }
    }
    
    /**
     * Validate that the plugin provider is properly configured.
     * Logs helpful error messages if configuration is missing.
     * 
     * @param context The application context
     * @return true if properly configured, false otherwise
     */
    public static boolean validateProvider(Context context) {
        return validateProvider(context, null);
    }
    
    /**
     * Validate with a specific authority.
     * 
     * @param context The application context
     * @param authority The custom authority to validate (null or empty = use default)
     * @return true if properly configured, false otherwise
     */
    public static boolean validateProvider(Context context, String authority) {
        if (context == null) {
            VADLog.e(TAG, "validateProvider: context is null");
            return false;
        }
        
        // Uses the same fallback as isProviderRegistered so the snippet logged below names the
        // exact authority that was checked.
        String targetAuthority = (authority != null && !authority.isEmpty()) 
            ? authority 
            : PluginProviderClient.getAuthority(context);
        
        // The authority passed on is never empty when the default is non-empty, so the same
        // fallback is not applied twice. A miss also logs a warning there before the errors below.
        if (isProviderRegistered(context, targetAuthority)) {
            VADLog.d(TAG, "PluginProvider is properly registered with authority: " + targetAuthority);
            return true;
        }
        
        // The manifest snippet is logged one line per call, in XML order, so the lines must stay
        // in this sequence to be copied back together.
        VADLog.e(TAG, "PluginProvider is not registered in AndroidManifest.xml");
        VADLog.e(TAG, "Please add the following to your app's AndroidManifest.xml:");
        VADLog.e(TAG, "<provider");
        VADLog.e(TAG, "    android:name=\"com.vivo.mobilead.adappstoreplugin.provider.PluginProvider\"");
        VADLog.e(TAG, "    android:authorities=\"" + targetAuthority + "\"");
        VADLog.e(TAG, "    android:exported=\"true\"");
        VADLog.e(TAG, "    android:grantUriPermissions=\"true\" />");
        
        return false;
    }
}
