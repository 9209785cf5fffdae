/*
 * Shows short toast-like messages as a centred PopupWindow over the window in front, through one
 * lazily created shared instance. toastMessage anchors the popup to a dialog registered with
 * setDialog while that dialog is showing, otherwise to the current activity, and dismisses it
 * after 1500 ms.
 */
package com.caltanix.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltanix.sdk.ContextConstantUtils;

public class ToastUtil {

    /**
     * Set by setDialog and used only while it is showing, so a dismissed dialog falls back to the
     * activity window.
     */
    private Dialog mDialog;

    /**
     * The holder class defers creating the instance until getInstance first runs, and JVM class
     * initialisation makes that creation happen only once.
     */
    private static class ToastUtilHolder {
        private static final ToastUtil toastUtil = new ToastUtil();
    }

    public static ToastUtil getInstance() {
        return ToastUtilHolder.toastUtil;
    }

    public void toastMessage(final String message) {
        final Activity currentActivity = ContextConstantUtils.getCurrentActivity();
        Window window = null;
        // A showing dialog covers the activity, so the popup attaches to the dialog's window to
        // appear above it.
        if (mDialog != null && mDialog.isShowing()) {
            window=mDialog.getWindow();
        } else {
            window=currentActivity.getWindow();
        }
        try {
            LayoutInflater inflater = (LayoutInflater)
                    currentActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(ResourceUtils.getLayoutId(
                    ContextConstantUtils.getCurrentActivity(), "toast_show_view"), null);
            TextView textView = view.findViewById(
                    ResourceUtils.getId(ContextConstantUtils.getCurrentActivity(), "textItem"));
            textView.setText(message);
            final PopupWindow toast = new PopupWindow(view);
            toast.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            toast.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            toast.setAnimationStyle(ResourceUtils.getStyleId(
                    currentActivity, "toast_center_anim"));
            // new Handler() binds to the calling thread's Looper, so toastMessage must be called
            // from a thread that has one, normally the main thread. The isShowing check makes the
            // dismiss a no-op if the popup was never shown or is already closed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (toast != null && toast.isShowing()) {
                        toast.dismiss();
                    }
                }
            }, 1500);
            Rect rect = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            View popview = window.getDecorView().findViewById(android.R.id.content);

            // Posting defers the show until the content view's message queue runs it, when the
            // view can supply a window token.
            popview.post(new Runnable() {
                @Override
                public void run() {
                    // The host window may have closed since; its token is then no longer valid.
                    try {
                        toast.showAtLocation(popview, Gravity.CENTER, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDialog(Dialog dialog) {
        this.mDialog = dialog;
    }

}
