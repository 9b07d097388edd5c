/*
 * Builds an AlertDialog from a Notice. One constructor inflates a custom view with the notice's
 * image and content and adds OK and Cancel buttons. The other sets a plain title and message with
 * only OK when btnCnt is 1, or with OK and Cancel otherwise. Every button forwards its click to
 * the OnDialogClickListener set through setDialogClickListener, which each handler reads at click
 * time, so the listener must be set before the dialog is used.
 */
package com.callevex.piano.delight.play.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.piano.delight.R;

public class NoticeAlertDialogBuilder extends AlertDialog.Builder {

    private Context mContext;
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Read when a button is clicked rather than at construction, so it may be set any time before
     * the dialog is shown.
     */
    private OnDialogClickListener mClickListener;

    public NoticeAlertDialogBuilder(Context context, Activity activity, Notice notice) {
        super(context);
        mContext = context;
        mActivity = activity;
        initializeImageBuilder(context, activity, notice);
    }

    /**
     * A btnCnt of 1 gives an OK-only dialog; any other value adds Cancel.
     */
    public NoticeAlertDialogBuilder(Context context, Notice notice, int btnCnt) {
        super(context);
        mContext = context;
        if (1 == btnCnt) {
            initializeNormal1Builder(context, notice);
        } else {
            initializeNormal2Builder(context, notice);
        }
    }

    public void setDialogClickListener(OnDialogClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Inflates dialog_notice_content with the activity's ll_notice_root view passed as parent,
     * then fills the icon and text from the notice and sets the result as the dialog's custom
     * view.
     */
    public void initializeImageBuilder(final Context context, Activity activity, Notice notice) {
        ImageView mIcon;
        TextView mContent;
        View layout;
        mInflater = activity.getLayoutInflater();
        layout = mInflater.inflate(R.layout.dialog_notice_content, (ViewGroup) activity
                .findViewById(R.id.ll_notice_root));

        mIcon = (ImageView) layout.findViewById(R.id.iv_nIcon);
        mIcon.setImageBitmap(notice.getImage());

        mContent = (TextView) layout.findViewById(R.id.tv_nContent);
        mContent.setText(notice.getContent());
        setTitle(notice.getTitle());
        setView(layout);
        setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mClickListener.onOkClick(dialog, which);
            }
        });
        setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mClickListener.onCancelClick(dialog, which);
                    }
                });
    }

    /**
     * Plain-message variant whose OK and Cancel clicks go to the listener's onOkClick and
     * onCancelClick.
     */
    public void initializeNormal2Builder(final Context context, Notice notice) {
        setTitle(notice.getTitle());
        setMessage(notice.getContent());
        setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mClickListener.onOkClick(dialog, which);
                    }
                });
        setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mClickListener.onCancelClick(dialog, which);
                    }
                });
    }

    /**
     * Same as the two-button variant but without Cancel, so onCancelClick is never called.
     */
    public void initializeNormal1Builder(final Context context, Notice notice) {
        setTitle(notice.getTitle());
        setMessage(notice.getContent());
        setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mClickListener.onOkClick(dialog, which);
                    }
                });
    }

    /**
     * Receives the dialog and the button constant that AlertDialog passes to its click handlers.
     */
    public interface OnDialogClickListener {
        public void onOkClick(DialogInterface dialog, int which);

        public void onCancelClick(DialogInterface dialog, int which);
    }
}
