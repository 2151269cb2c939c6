/*
 * Static helpers for the permission adapters. They read a system property through the getprop
 * command and start settings screens, turning any failure into a false return.
 */
package app.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import util.IoUtils;
import util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PermissionUtils {
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            // Only the first output line is read; empty output gives null, as does an IOException.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            Logger.error("BaseFloatPermissionAdapter", ex);
            return null;
        } finally {
            // Runs on every path, closing the reader and ending the process.
            IoUtils.close(input);
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    public static boolean openAppDetails(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return PermissionUtils.startIntent(context, intent);
    }

    public static boolean startComponent(Context context, ComponentName componentName) {
        try {
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // NEW_TASK lets a non-activity context, such as the application, start the screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("BaseOpenPermissionActivityAdapter", e);
            return false;
        }
    }

    public static boolean startIntent(Context context, Intent intent) {
        try {
            // Adds the flag to the caller's intent object itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("BaseOpenPermissionActivityAdapter", e);
            return false;
        }
    }
}
