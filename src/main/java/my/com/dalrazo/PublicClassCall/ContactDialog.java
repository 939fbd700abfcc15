/*
 * Builds parallel lists of labels and intents from the static contact fields of MainActivity,
 * skipping blank ones, and shows the labels as an AlertDialog item list. Picking an item starts
 * the intent at the same index through the activity, while the context supplies the label strings
 * and the dialog.
 */
package my.com.dalrazo.PublicClassCall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

import my.com.dalrazo.MainActivity;
import my.com.dalrazo.R;

/**
 * Offers the merchant's contacts from the settings (call, e-mail, WhatsApp, Messenger; only the
 * ones set) and opens the chosen one.
 */
public class ContactDialog
{
    private Activity activity;
    private Context context;

    public ContactDialog(Activity activity, Context context)
    {
        this.activity = activity;
        this.context = context;
    }

    public void onDialogShow()
    {
        // labels and intents stay index-aligned: every branch below adds to both, so the position
        // picked in the dialog selects the matching intent.
        final ArrayList<String> labels = new ArrayList<>();
        final ArrayList<Intent> intents = new ArrayList<>();

        if (isSet(MainActivity.contact_call))
        {
            labels.add(context.getString(R.string.contact_dialog_call));
            intents.add(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + MainActivity.contact_call)));
        }
        if (isSet(MainActivity.contact_email))
        {
            labels.add(context.getString(R.string.contact_dialog_email));
            intents.add(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + MainActivity.contact_email)));
        }
        if (isSet(MainActivity.contact_whatsapp))
        {
            labels.add(context.getString(R.string.contact_dialog_whatsapp));
            // Every non-digit is stripped from the WhatsApp value, e.g. "+60 12-345" becomes
            // "6012345", since the phone parameter takes digits only.
            intents.add(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone="
                    + MainActivity.contact_whatsapp.replaceAll("[^\\d]", ""))));
        }
        if (isSet(MainActivity.contact_messenger))
        {
            labels.add(context.getString(R.string.contact_dialog_messenger));
            intents.add(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.me/" + MainActivity.contact_messenger)));
        }

        // With no contact set, the dialog shows only its title and an empty list.
        new AlertDialog.Builder(context)
                .setTitle(R.string.contact_us_title)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // which is the position in labels, so it indexes the intent built in the
                        // same branch.
                        activity.startActivity(intents.get(which));
                    }
                })
                .show();
    }

    /**
     * Null, empty and whitespace-only values all count as not set.
     */
    private static boolean isSet(String value)
    {
        return value != null && !value.trim().isEmpty();
    }
}
