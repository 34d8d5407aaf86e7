/*
 * Turns exceptions into feedback for the user, with a connectivity check choosing the message. A
 * device-id exception while online gets a modal dialog; every other case gets a short,
 * horizontally centered toast with a localized message.
 */
package com.calletro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calletro.identityservice.exception.APDeviceIdException;
import com.calletro.util.ui.Toaster;

public class GeneralExceptionHandler {
    public static void handleDeviceIdException(final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(StringUtil.getTextFromKey("device_id_exception_title"))
                .setMessage(StringUtil.getTextFromKey("device_id_exception_message"))
                .setPositiveButton(StringUtil.getTextFromKey("ok_btn"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only an Activity can be finished; for other contexts the button does
                        // nothing more here.
                        if (context instanceof Activity ) {
                            dialog.dismiss();
                            ((Activity) context).finish();
                        }
                    }
                });

        // If showing the dialog throws, the error is printed and the caller carries on.
        try {
            builder.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void handleException(Context context, Exception exception)
    {
        String genericMessageKey = "no_connection";

        boolean isNetworkConnected = OSUtil.hasNetworkConnection(context);

        // Without a connection, the "no_connection" message is used even for a device-id
        // exception; the exception type is checked only when online.
        if(isNetworkConnected)
        {
            if(exception instanceof APDeviceIdException){
                GeneralExceptionHandler.handleDeviceIdException(context);
                return;
            }
            genericMessageKey = "general_error";
        }
        else{
            genericMessageKey = "no_connection";
        }
        String genericMessage = StringUtil.getTextFromKeyWithFallback(genericMessageKey);
        showToast(context, genericMessage);
    }

    private static void showToast(Context context, String message) {
        try {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            ((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).setGravity(Gravity.CENTER_HORIZONTAL);
            toast.show();

        } catch (Exception e) {
            // Fallback to our toast in case of any crash with toast properties
            Toaster.toast(context, message);
        }
    }
}
