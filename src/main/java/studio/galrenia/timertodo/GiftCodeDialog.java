/*
 * A full-screen dialog where the user types a code to turn off ads. It also lets the user share
 * the app's store link and send a feedback email. The constructor does all the setup: it applies
 * the dialog theme, stretches the window, inflates the layout and wires the click handlers. When a
 * code matches, it stores the ISREMOVEAD flag in BatteryPrefs, and VibratorActivity checks that
 * flag before loading its banner ad.
 */
package studio.galrenia.timertodo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import studio.galrenia.timertodo.common.BatteryPrefs;
import studio.galrenia.timertodo.common.FeedbackUtils;

@SuppressWarnings("ALL")
public class GiftCodeDialog extends Dialog {

    /**
     * Read only when the confirm button is tapped; nothing checks the text while it is typed.
     */
    private EditText etCode;
    /**
     * Guide panel that the tvShowMore handler switches between VISIBLE and GONE.
     */
    private View layoutGuilde;

    public GiftCodeDialog(Context mContext) {
        super(mContext, R.style.Theme_Dialog);
        FeedbackUtils.configureDialog(this, true);
        // MATCH_PARENT in both directions makes the dialog cover the whole screen instead of using
        // the theme's wrap-sized window.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        // The content view must be set before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.dialog_giftcode);
        etCode = (EditText) this.findViewById(R.id.etCode);
        layoutGuilde = this.findViewById(R.id.layoutGuilde);

        this.findViewById(R.id.tvShowMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than VISIBLE, including INVISIBLE, counts as hidden, so the tap
                // opens the guide.
                if(layoutGuilde.getVisibility()==View.VISIBLE)
                    layoutGuilde.setVisibility(View.GONE);
                else
                    layoutGuilde.setVisibility(View.VISIBLE);
            }
        });

        this.findViewById(R.id.lnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Below Honeycomb only the older text ClipboardManager exists; from Honeycomb
                    // on, the content ClipboardManager takes a ClipData.
                    int sdk = android.os.Build.VERSION.SDK_INT;
                    if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText("https://play.google.com/store/apps/details?id=studio.galrenia.timertodo");
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        android.content.ClipData clip = android.content.ClipData
                                .newPlainText("Copied Text", "https://play.google.com/store/apps/details?id=studio.galrenia.timertodo");
                        clipboard.setPrimaryClip(clip);
                    }
                } catch (Exception ex) {ex.printStackTrace();}

                // Kept in a separate try so the share sheet below still opens when copying the
                // link fails.
                try
                {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    String text = "Schedule everything on phone https://play.google.com/store/apps/details?id=studio.galrenia.timertodo";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    shareIntent.setType("text/plain");

                    // ACTION_SEND is started directly rather than through a chooser; if no app
                    // handles it, the exception is printed and the dialog stays open.
                    getContext().startActivity(shareIntent);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        this.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is compared exactly as typed, without trimming, so surrounding spaces
                // make it fail; only letter case is ignored.
                String code = etCode.getText().toString();
                boolean kq = false;
                // The loop stops at the first matching key; if the list yields no keys, the error
                // toast is shown.
                for (String tmp : FeedbackUtils.getRemoveAdsKeys(getContext())) {
                    if (tmp.equalsIgnoreCase(code)) {
                        // VibratorActivity reads this flag to skip loading its banner ad.
                        BatteryPrefs.getInstance().putBoolean("ISREMOVEAD", true);
                        kq = true;
                        Toast.makeText(getContext(), getContext().getString(R.string.removeads_success), Toast.LENGTH_SHORT).show();
                        dismiss();
                        break;
                    }
                }
                // kq stays false when no key matched; only then does the error toast appear, and
                // the dialog stays open for another try.
                if (!kq)
                    Toast.makeText(getContext(), getContext().getString(R.string.removeads_error), Toast.LENGTH_SHORT).show();
            }
        });

        this.findViewById(R.id.lnSendMail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Composing and launching the email is left to FeedbackUtils.
                FeedbackUtils.sendFeedbackEmail(getContext(),"feedback@app.example");
            }
        });
    }

    /**
     * Adds nothing, because all setup already happens in the constructor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
