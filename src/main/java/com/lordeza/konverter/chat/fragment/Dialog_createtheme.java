/*
 * A dialog that collects a thread title and its first message, checks their lengths and creates
 * the thread through AddVetka2 run by an ExecuteService. init supplies mf and at; if mf is
 * missing, onCreateView closes the dialog at once. exec_addVetka builds one handler and one
 * request on first use and reuses them. The handler maps status codes to button updates (0 and 1),
 * a toast (2), or a final Boolean (3) that, when true, notifies at and dismisses.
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
import com.lordeza.konverter.chat.api.add.AddVetka2;
import com.lordeza.konverter.chat.utilites.ExecuteService;
import com.lordeza.konverter.chat.utilites.InterfaceAT;
import com.lordeza.konverter.chat.utilites.MyFunctContext;

public class Dialog_createtheme extends DialogFragment implements
        OnClickListener
{
    MyFunctContext mf;
    EditText createtheme_nametheme, createtheme_firstmess;
    Button createtheme_ok, createtheme_cancel;
    LinearLayout createtheme_progress;
    InterfaceAT at;

    Context context;
    AddVetka2 av;
    Handler h_av;

    /**
     * Must run before the dialog is shown; att may be null, and then success only closes the
     * dialog.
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
        // Without init, mf is null. Dismissing and returning null here prevents the updateviews
        // calls below from dereferencing it.
        if (mf == null)
        {
            dismiss();
            return null;
        }
        // Kept so exec_addVetka can construct AddVetka2 with the dialog's context.
        context = this.getDialog().getContext();
        // The feature request must come before any content is attached, so it runs before
        // inflation.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.chat_content_createtheme, null);

        createtheme_ok = (Button) v.findViewById(R.id.chat_createtheme_ok);
        createtheme_cancel = (Button) v
                .findViewById(R.id.chat_createtheme_cancel);
        createtheme_progress = (LinearLayout) v
                .findViewById(R.id.chat_createtheme_progress);
        createtheme_nametheme = (EditText) v
                .findViewById(R.id.chat_createtheme_nametheme);
        createtheme_firstmess = (EditText) v
                .findViewById(R.id.chat_createtheme_firstmess);

        createtheme_ok.setOnClickListener(this);
        createtheme_cancel.setOnClickListener(this);

        // Both buttons start in updateviews' false state, which handler code 1 also restores after
        // a request.
        mf.updateviews(createtheme_ok, createtheme_progress, false);
        mf.updateviews(createtheme_cancel, createtheme_progress, false);
        return v;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.chat_createtheme_cancel)
        {
            dismiss();
        }
        else if (v.getId() == R.id.chat_createtheme_ok)
        {
            String temp_nameVetk = createtheme_nametheme.getText().toString();
            String temp_firstMess = createtheme_firstmess.getText().toString();
            // The title must be 5 to 90 characters and the first message 1 to 9990. The title is
            // tested first: a 4-character title shows the title toast even when the message is
            // empty.
            if (temp_nameVetk.length() >= 5 && temp_nameVetk.length() <= 90)
            {
                if (temp_firstMess.length() >= 1
                        && temp_firstMess.length() <= 9990)
                {
                    exec_addVetka(temp_nameVetk, temp_firstMess);
                }
                else
                {
                    mf.setToast(getText(R.string.chat_error_minmax_lengvetkamess)
                            .toString());
                }
            }
            else
            {
                mf.setToast(getText(R.string.chat_error_minmax_lengvetkahead)
                        .toString());
            }
        }
    }

    @SuppressLint({ "InlinedApi", "HandlerLeak" })
    private void exec_addVetka(String name, String firstmess)
    {
        // The handler and request are created once; every later tap on OK reuses them.
        if (h_av == null || av == null)
        {
            h_av = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // Codes 0 and 1 call updateviews with true and false on both buttons, 2 shows
                    // obj as a toast, and 3 delivers the Boolean result.
                    switch (msg.what)
                    {
                        case 0:

                            mf.updateviews(createtheme_ok,
                                    createtheme_progress, true);
                            mf.updateviews(createtheme_cancel,
                                    createtheme_progress, true);
                            break;
                        case 1:

                            mf.updateviews(createtheme_ok,
                                    createtheme_progress, false);
                            mf.updateviews(createtheme_cancel,
                                    createtheme_progress, false);
                            break;
                        case 2:
                            mf.setToast(msg.obj.toString());
                            break;
                        case 3:
                            // A null or non-Boolean obj would throw here; false keeps the dialog
                            // open for another attempt.
                            Boolean res = (Boolean) msg.obj;
                            if (res)
                            {
                                if (at != null)
                                {
                                    // Only a completion signal is sent; no data about the new
                                    // thread is passed back.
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
            av = new AddVetka2(h_av, context);
        }

        // The array order is first message, then title, which is the reverse of this method's
        // parameter order; swapping it sends each value under the other's position.
        String[] args = new String[] { firstmess, name };

        av.addPostpar(args);

        // Each submit gets a fresh ExecuteService around the shared request, and the result comes
        // back later via h_av.
        ExecuteService es = new ExecuteService(av);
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
