/*
 * Gates the application on a device check and disables the application when the check fails. load
 * builds one cached dynamic proxy over ProInterface and FakeProt, and every call on it goes to a
 * ProInvocationHandler. The handler is a class looked up by name when it can be built, and
 * _HtcCheck otherwise. load then calls the handler's load and the proxy's check. Any throwable
 * unloads the handler and shows a non-cancelable dialog whose OK button disables the application's
 * own package. The proxy, handler and last dialog are static, so all callers share them until
 * unload clears the proxy.
 */
package com.htc.protection.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class ProEngine {

    /**
     * The printStackTrace overloads print nothing, and the stack trace is emptied at construction.
     */
    public static final class IllegalDeviceException extends RuntimeException {
        @Override
        public void printStackTrace() {
        }

        @Override
        public void printStackTrace(PrintStream s) {
        }

        @Override
        public void printStackTrace(PrintWriter s) {
        }

        @Override
        public Throwable fillInStackTrace() {
            return super.fillInStackTrace();
        }

        public IllegalDeviceException() {
            setStackTrace(new StackTraceElement[0]);
        }
    }

    /**
     * Builds and shows the dialog and keeps it in the static dialog field. title, msg, view and
     * linkView are each optional and skipped when null. setCancelable(false) stops Back from
     * dismissing the dialog without disabling the application.
     */
    public static void createAlertDialog(final Context context, final View view, View linkView, String title, String msg) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {

            // Confirming the dialog disables the whole application
            @Override
            public synchronized void onClick(DialogInterface d, int which) {
                context.getPackageManager().setApplicationEnabledSetting(context.getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            }
        }).setCancelable(false);
        // A title also brings the standard alert icon; when title is null, neither is set.
        if (title != null) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(title);
        }
        if (msg != null) {
            builder.setMessage(msg);
        }
        if (view != null) {
            builder.setView(view);
        }
        if (linkView != null) {
            // Clicking linkView opens a web page through an ACTION_VIEW intent started from the
            // given context.
            linkView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.vendor.example"));
                    context.startActivity(intent);
                }
            });
        }
       
        dialog = builder.create();
        dialog.show();
    }

    private static Object proxy = null;

    public static Object load(Context context, View view, View linkView) {
        return load(context, view, linkView, null, null);
    }

    private static ProInvocationHandler handler = null;
    public static Dialog dialog = null;

    /**
     * Later calls return the cached proxy without running the check again, so only the first
     * call's context and texts are used.
     */
    private static Object load(Context context, View view, View linkView, String title, String msg) {

        if (proxy != null) {
            return proxy;
        }

        if (handler == null) {
            try {
                // Any failure to find or construct this class, including a missing Context
                // constructor, falls back to _HtcCheck.
                Class<?> clazz = Class.forName("com.htc.protection.api.__HtcCheck");
                Constructor cons = clazz.getConstructor(new Class[] { Context.class });
                handler = (ProInvocationHandler) cons.newInstance(context);

            } catch (Exception e) {
                handler = new _HtcCheck(context);
            }

            if (handler == null) {
                handler = new _HtcCheck(context);
            }
        }

        proxy = Proxy.newProxyInstance(ProEngine.class.getClassLoader(),
                new Class[] { ProInterface.class, FakeProt.class }, handler);

        // A failing check shows the dialog that disables the application
        try {
            handler.load();
            ((ProInterface) proxy).check();
        } catch (Throwable th) {
            // The proxy stays cached, so a later load returns it without checking again.
            handler.unload();
            createAlertDialog(context, view, linkView, title, msg);
        }

        return proxy;
    }

    public static Object load(Context context, String htcMessage) {
        // Gives the dialog a "Sorry!" title with htcMessage as its text and no custom view.
        return load(context, null, null, "Sorry!", htcMessage);
    }

    /**
     * Dropping the cached proxy makes the next load build a new one and run the check again, while
     * the handler is kept and reused.
     */
    public static synchronized void unload() {
        if (proxy != null) {
            proxy = null;
        }
       
        handler.unload();
    }
     
    /**
     * load and unload bracket the check, and mContext holds the context that load was given.
     */
    protected static abstract class ProInvocationHandler implements InvocationHandler {
        abstract void load();

        abstract void unload();

        Context mContext;

        ProInvocationHandler(Context ctx) {
            mContext = ctx;
        }

    }
}
