package studio.galrenia.timertodo.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import studio.galrenia.timertodo.PickAppActivity;
import studio.galrenia.timertodo.R;
import studio.galrenia.timertodo.entites.GsonHelper;
import studio.galrenia.timertodo.entites.PInfo;

/**
 * Edits a run-app action, stored as PInfo JSON (app name and package). The app is chosen in
 * PickAppActivity, started from the activity given to bindContent with request code 500; the
 * activity's result handler passes the choice to setAppInfo.
 */
public class AppView extends RelativeLayout {

    private Activity activity;
    private PInfo appInfo;
    private TextView appNameText;
    private ImageView appIconView;

    public AppView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.action_app, this, true);
        appNameText = (TextView) findViewById(R.id.tvAppName);
        appIconView = (ImageView) findViewById(R.id.ivAppIcon);
        appIconView.setVisibility(GONE);
        findViewById(R.id.layoutPickApp).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(activity, PickAppActivity.class), 500);
            }
        });
    }

    /**
     * Keeps the activity that starts the picker and shows the stored app. Null, malformed content
     * and JSON without a package (another type's content) show no app.
     */
    public void bindContent(String content, Activity activity) {
        this.activity = activity;
        if (content == null) {
            return;
        }
        try {
            PInfo info = GsonHelper.getInstance().fromJson(content, PInfo.class);
            if (info != null && info.getPname() != null) {
                setAppInfo(info);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Shows the app's name, and its icon when the package manager still knows the package.
     */
    public void setAppInfo(PInfo info) {
        appInfo = info;
        appNameText.setText(info.getAppname());
        try {
            appIconView.setImageDrawable(getContext().getPackageManager().getApplicationIcon(info.getPname()));
            appIconView.setVisibility(VISIBLE);
        } catch (Exception ex) {
            appIconView.setVisibility(GONE);
        }
    }

    /**
     * Null until an app has been chosen.
     */
    public String getContent() {
        if (appInfo == null) {
            return null;
        }
        return GsonHelper.getInstance().toJson(appInfo);
    }
}
