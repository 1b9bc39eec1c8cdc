package studio.galrenia.timertodo.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import studio.galrenia.timertodo.R;

/**
 * Helpers of the gift code dialog: dialog window setup, the codes that remove ads, and the
 * feedback e-mail.
 */
public class FeedbackUtils {

    /**
     * Call before setContentView. Removes the title; with fullScreen the window fills the screen
     * and a touch outside it no longer cancels the dialog.
     */
    public static void configureDialog(Dialog dialog, boolean fullScreen) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (fullScreen) {
            Window window = dialog.getWindow();
            // Installing the decor now applies the dialog theme's wrap-content size first, so the
            // full size set here (and by the caller before setContentView) is the one that stays.
            window.getDecorView();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * The gift codes that remove ads. Such codes would come from the app's distribution; none is
     * bundled with the app and none is generated, so the list is empty and every code is refused.
     */
    public static List<String> getRemoveAdsKeys(Context context) {
        return new ArrayList<>();
    }

    /**
     * Opens a mail app (through a chooser) addressed to the given address, with a subject naming
     * the app and its version.
     */
    public static void sendFeedbackEmail(Context context, String address) {
        String version = "";
        try {
            version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject,
                context.getString(R.string.app_name), version));

        Intent chooser = Intent.createChooser(intent, context.getString(R.string.send_feedback));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
