/*
 * Each call to onSetNoticeDialogTitle builds and shows a new AlertDialog. The cancel action is
 * read only when that dialog closes, so one set after showing still runs, and a null one is
 * skipped.
 */
package my.com.dalrazo.PublicClassCall;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A notice with a title, a message and an OK button; however it is closed, the cancel action
 * set by the caller runs.
 */
public class NoticeDialog
{
    private Context context;
    private onSetCancelAction cancelAction;

    public interface onSetCancelAction
    {
        void onCancelHandleListener();
    }

    public NoticeDialog(Context context)
    {
        this.context = context;
    }

    public void onGetCancelActionInterface(onSetCancelAction cancelAction)
    {
        this.cancelAction = cancelAction;
    }

    public void onSetNoticeDialogTitle(String title, String message)
    {
        // OK has a null listener, so pressing it only closes the dialog, which then goes through
        // the dismiss listener like any other close.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        if (cancelAction != null)
                        {
                            cancelAction.onCancelHandleListener();
                        }
                    }
                })
                .show();
    }
}
