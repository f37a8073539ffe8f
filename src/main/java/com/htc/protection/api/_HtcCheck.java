/*
 * Default check handler: every proxied method first confirms that a device-specific class can be
 * loaded by name. load and unload do nothing.
 */
package com.htc.protection.api;

import android.content.Context;

import java.lang.reflect.Method;

public class _HtcCheck extends ProEngine.ProInvocationHandler {

    _HtcCheck(Context ctx) {
        super(ctx);
    }

    @Override
    void load() {
    }

    @Override
    synchronized void unload() {
    }

    // Every call fails unless the device's resource utility class is present
    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {

         try {
             Class.forName("com.htc.util.htcresutil.resutil");
        } catch (Exception e) {
            // The exception is unchecked, so the proxy passes it straight to the caller, where
            // ProEngine.load catches it and shows the dialog.
            throw new IllegalArgumentException("");
        }

        // Returning null works for every proxied method because all of them are void.
        return null;
    }

}
