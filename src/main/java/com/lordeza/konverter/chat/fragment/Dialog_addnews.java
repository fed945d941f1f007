/*
 * A dialog that collects a news headline and body, checks their lengths and submits them through
 * AddNews2 run by an ExecuteService. init must be called before the dialog is shown, because
 * onCreateView and the handler use mf without a null check. The handler built in exec_addNews
 * reacts to status codes: 0 and 1 call updateviews on both buttons with true and false, 2 shows a
 * toast, and 3 with true reports to at and closes the dialog. The handler and request are created
 * on the first submit and reused by every later one.
 */
package com.lordeza.konverter.chat.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.api.admins.AddNews2;
import com.lordeza.konverter.chat.utilites.ExecuteService;
import com.lordeza.konverter.chat.utilites.InterfaceAT;
import com.lordeza.konverter.chat.utilites.MyFunctContext;

public class Dialog_addnews extends DialogFragment implements OnClickListener
{
    MyFunctContext mf;
    EditText addnews_name, addnews_mess;
    Button addnews_ok, addnews_cancel;
    LinearLayout addnews_progress;
    InterfaceAT at;

    Context context;
    AddNews2 an;
    Handler h_an;

    /**
     * Call this before showing the dialog; att may be null, and then a successful submit only
     * dismisses.
     */
    public void init(InterfaceAT att, MyFunctContext mfunc)
    {
        this.mf = mfunc;
        this.at = att;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The dialog's context is kept so exec_addNews can construct AddNews2 with it.
        context = this.getDialog().getContext();
        // A window feature has to be requested before content is set, so this runs before the view
        // is inflated and returned.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.chat_content_addnews, null);

        addnews_ok = (Button) v.findViewById(R.id.chat_addnews_ok);
        addnews_cancel = (Button) v.findViewById(R.id.chat_addnews_cancel);
        addnews_progress = (LinearLayout) v
                .findViewById(R.id.chat_addnews_progress);
        addnews_name = (EditText) v.findViewById(R.id.chat_addnews_name);
        addnews_mess = (EditText) v.findViewById(R.id.chat_addnews_mess);

        addnews_ok.setOnClickListener(this);
        addnews_cancel.setOnClickListener(this);

        // Both buttons start in updateviews' false state, the same state that handler code 1
        // restores.
        mf.updateviews(addnews_ok, addnews_progress, false);
        mf.updateviews(addnews_cancel, addnews_progress, false);
        return v;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.chat_addnews_cancel)
        {
            dismiss();
        }
        else if (v.getId() == R.id.chat_addnews_ok)
        {
            String temp_name = addnews_name.getText().toString();
            String temp_mess = addnews_mess.getText().toString();
            // The headline must be 2 to 90 characters inclusive and the body 10 to 900. The
            // headline is checked first, so a 1-character headline shows only the headline toast,
            // whatever the body holds.
            if (temp_name.length() >= 2 && temp_name.length() <= 90)
            {
                if (temp_mess.length() >= 10 && temp_mess.length() <= 900)
                {
                    exec_addNews(temp_name, temp_mess);
                }
                else
                {
                    mf.setToast(getText(R.string.chat_error_minmax_lengnewsbody)
                            .toString());
                }
            }
            else
            {
                mf.setToast(getText(R.string.chat_error_minmax_lengnewshead)
                        .toString());
            }
        }
    }

    @SuppressLint({ "InlinedApi", "HandlerLeak" })
    private void exec_addNews(String name, String mess)
    {
        // Built lazily on the first submit; later submits reuse the same handler and the same
        // AddNews2 instance.
        if (h_an == null || an == null)
        {
            h_an = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // Codes sent to this handler: 0 and 1 switch the buttons against the progress
                    // layout, 2 carries toast text in obj, and 3 carries a Boolean outcome.
                    switch (msg.what)
                    {
                        case 0:

                            mf.updateviews(addnews_ok, addnews_progress, true);
                            mf.updateviews(addnews_cancel, addnews_progress, true);
                            break;
                        case 1:
                            mf.updateviews(addnews_ok, addnews_progress, false);
                            mf.updateviews(addnews_cancel, addnews_progress, false);
                            break;
                        case 2:
                            mf.setToast(msg.obj.toString());
                            break;
                        case 3:
                            // Unboxing throws if obj is null; false leaves the dialog open so the
                            // user can edit and submit again.
                            Boolean res = (Boolean) msg.obj;
                            if (res)
                            {
                                if (at != null)
                                {
                                    // Passes null, so the receiver learns only that a news item
                                    // was added.
                                    at.returnResult(null);
                                }
                                dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            an = new AddNews2(h_an, context);
        }

        // The values are passed by position: headline first, then body.
        String[] args = new String[] { name, mess };

        an.addPostpar(args);

        // A new ExecuteService wraps the shared request on every submit; the outcome comes back
        // later through h_an.
        ExecuteService es = new ExecuteService(an);
        es.startExecutor();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
    }
}
