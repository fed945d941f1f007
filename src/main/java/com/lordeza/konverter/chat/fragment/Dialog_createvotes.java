/*
 * A dialog for building a poll in thread idvetki: the user types a question, adds any number of
 * answer rows, and can turn on three optional numeric limits with checkboxes. When Create is
 * tapped, onClick reads every value back from the dialog's views, validates it, and passes it to
 * exec_addVote, which sends it through AddGolosovanie2 on an ExecuteService. Each optional limit
 * uses a sentinel: -1 when its box is unchecked, -2 when the box is checked but the field is not a
 * plain digit string, and otherwise the parsed number. A -2 blocks submission. The handler, built
 * once, turns status codes into button updates, toasts, a result to att, or a switch to
 * LoginActivity.
 */
package com.lordeza.konverter.chat.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.LoginActivity;
import com.lordeza.konverter.chat.api.add.AddGolosovanie2;
import com.lordeza.konverter.chat.utilites.ExecuteService;
import com.lordeza.konverter.chat.utilites.InterfaceAT;
import com.lordeza.konverter.chat.utilites.MyFunctContext;

import java.util.ArrayList;

public class Dialog_createvotes extends DialogFragment implements OnClickListener
{
    /**
     * The receiver of the true result on success; onClick refuses to submit while it is null.
     */
    InterfaceAT att;
    MyFunctContext mf;
    /**
     * Thread id; it is sent as the first element of the int argument array.
     */
    int idvetki;
    Context context;
    Button dialog_ok, dialog_cancel;
    AddGolosovanie2 av;
    Handler h_av;

    /**
     * Must be called before the dialog is used; without it, onClick only dismisses.
     */
    public void init(InterfaceAT att, MyFunctContext mfunc, int idvetki)
    {
        this.mf = mfunc;
        this.idvetki = idvetki;
        this.att = att;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // This context is used both to resolve theme attributes for new answer rows and to
        // construct AddGolosovanie2.
        context = this.getDialog().getContext();
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.chat_content_createvotes, null);

        // These checkboxes stay local; onClick looks them up again through findViewById instead of
        // keeping them in fields.
        CheckBox vote_cb_closedate = (CheckBox) v
                .findViewById(R.id.chat_vote_cb_closedate);
        CheckBox vote_cb_dayinchat = (CheckBox) v
                .findViewById(R.id.chat_vote_cb_dayinchat);
        CheckBox vote_cb_rating = (CheckBox) v
                .findViewById(R.id.chat_vote_cb_rating);

        dialog_ok = (Button) v.findViewById(R.id.chat_vote_bt_create);
        dialog_cancel = (Button) v.findViewById(R.id.chat_vote_bt_cancel);
        dialog_ok.setOnClickListener(this);
        dialog_cancel.setOnClickListener(this);

        Button vote_btn_additems = (Button) v
                .findViewById(R.id.chat_vote_btn_additems);
        // Each tap appends one empty single-line EditText to the items container. onClick later
        // gathers every EditText child, so each row added here becomes a possible answer. There is
        // no upper limit on the number of rows.
        vote_btn_additems.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LinearLayout vote_lin_items = (LinearLayout) getDialog()
                        .findViewById(R.id.chat_vote_lin_items);
                if (vote_lin_items != null)
                {
                    // The order of the attributes sets the indices read below: 0 is sizeText, 1 is
                    // colorText, and 2 is selectorEdittext.
                    TypedArray array = context.obtainStyledAttributes(new int[]{
                            R.attr.sizeText,
                            R.attr.colorText,
                            R.attr.selectorEdittext
                    });

                    // The defaults apply when the theme lacks an attribute: 16 px, white, and
                    // th1_edit. getDimensionPixelSize returns an int, which is widened to float
                    // here.
                    float textSize = array.getDimensionPixelSize(0, 16);
                    int textColor = array.getColor(1, Color.parseColor("#FFFFFF"));
                    int selectorEditId = array.getResourceId(2, R.drawable.th1_edit);
                    // The values have already been copied into locals, so the TypedArray can be
                    // recycled before the view is built.
                    array.recycle();

                    EditText et = new EditText(context);
                    et.setBackgroundResource(selectorEditId);
                    et.setTextColor(textColor);
                    // The size is already in pixels from getDimensionPixelSize, so COMPLEX_UNIT_PX
                    // keeps it from being scaled a second time as sp.
                    et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    et.setSingleLine();
                    et.setHintTextColor(Color.parseColor("#858585"));
                    et.setHint(getText(R.string.chat_addvotes_variants)
                            .toString());
                    vote_lin_items.addView(et);
                }
            }
        });

        // Checking shows the rating field; unchecking hides it with GONE so it takes no space. Its
        // text is kept, but onClick ignores it while the box is unchecked.
        vote_cb_rating.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1)
            {
                EditText vote_et_rating = (EditText) getDialog().findViewById(
                        R.id.chat_vote_et_rating);
                if (vote_et_rating != null)
                {
                    if (arg1)
                    {
                        vote_et_rating.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        vote_et_rating.setVisibility(View.GONE);
                    }
                    vote_et_rating.requestFocus();
                }
            }
        });

        // Same show-or-hide pattern for the days-in-chat field; its value counts only while this
        // box is checked.
        vote_cb_dayinchat
                .setOnCheckedChangeListener(new OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean arg1)
                    {
                        EditText vote_et_dayinchat = (EditText) getDialog()
                                .findViewById(R.id.chat_vote_et_dayinchat);
                        if (vote_et_dayinchat != null)
                        {
                            if (arg1)
                            {
                                vote_et_dayinchat.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                vote_et_dayinchat.setVisibility(View.GONE);
                            }
                            vote_et_dayinchat.requestFocus();
                        }
                    }
                });

        // Same pattern for the auto-close field, which onClick reads only when this box is
        // checked.
        vote_cb_closedate
                .setOnCheckedChangeListener(new OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean arg1)
                    {
                        EditText vote_et_closedate = (EditText) getDialog()
                                .findViewById(R.id.chat_vote_et_closedate);
                        if (vote_et_closedate != null)
                        {
                            if (arg1)
                            {
                                vote_et_closedate.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                vote_et_closedate.setVisibility(View.GONE);
                            }
                            vote_et_closedate.requestFocus();
                        }
                    }
                });

        return v;
    }

    @Override
    public void onClick(View v)
    {
        if (mf == null || att == null)
        {
            // Recreated without init (e.g. after rotation): nothing to return the result to.
            dismiss();
            return;
        }
        if (v.getId() == R.id.chat_vote_bt_create)
        {
            // questions stays null unless a non-blank question is entered; -1 is the sentinel for
            // a disabled limit.
            String questions = null;
            ArrayList<String> items = new ArrayList<>();
            int val_rating = -1;
            int val_dayinchat = -1;
            int val_closedate = -1;

            LinearLayout vote_lin_items = (LinearLayout) getDialog()
                    .findViewById(R.id.chat_vote_lin_items);
            if (vote_lin_items != null)
            {
                // Children are read in layout order, so the answers keep their on-screen order.
                // Non-EditText children are skipped and blank rows are dropped: the rows "Yes", "
                // ", "No" yield [Yes, No].
                for (int i = 0; i < vote_lin_items.getChildCount(); i++)
                {
                    View temp = vote_lin_items.getChildAt(i);
                    if (temp != null && temp instanceof EditText)
                    {
                        String temp2 = ((EditText) temp).getText()
                                .toString().trim();
                        if (!TextUtils.isEmpty(temp2))
                        {
                            items.add(temp2);
                        }
                    }
                }
            }

            EditText vote_et_question = (EditText) getDialog().findViewById(
                    R.id.chat_vote_et_question);
            if (vote_et_question != null)
            {
                String temp = vote_et_question.getText().toString().trim();
                // A question of only whitespace trims to empty and leaves questions null, which
                // fails validation below.
                if (!TextUtils.isEmpty(temp))
                {
                    questions = temp;
                }
            }

            CheckBox vote_cb_rating = (CheckBox) getDialog().findViewById(
                    R.id.chat_vote_cb_rating);
            // Checking the box first sets -2. A field containing "12" replaces it with 12, while
            // "" or "1a" keeps -2. isDigitsOnly rejects a minus sign, so a negative value never
            // gets through; "0" is accepted as 0. A digit string beyond int range makes parseInt
            // throw NumberFormatException.
            if (vote_cb_rating != null && vote_cb_rating.isChecked())
            {
                val_rating = -2;
                EditText vote_et_rating = (EditText) getDialog().findViewById(
                        R.id.chat_vote_et_rating);
                if (vote_et_rating != null)
                {
                    String temp = vote_et_rating.getText().toString().trim();
                    if (!TextUtils.isEmpty(temp)
                            && TextUtils.isDigitsOnly(temp))
                    {
                        val_rating = Integer.parseInt(temp);
                    }
                }
            }
            CheckBox vote_cb_dayinchat = (CheckBox) getDialog().findViewById(
                    R.id.chat_vote_cb_dayinchat);
            // Same sentinel scheme for the days-in-chat limit: -1 unchecked, -2 checked but
            // unusable, otherwise the parsed digits.
            if (vote_cb_dayinchat != null && vote_cb_dayinchat.isChecked())
            {
                val_dayinchat = -2;
                EditText vote_et_dayinchat = (EditText) getDialog()
                        .findViewById(R.id.chat_vote_et_dayinchat);
                if (vote_et_dayinchat != null)
                {
                    String temp = vote_et_dayinchat.getText().toString().trim();
                    if (!TextUtils.isEmpty(temp)
                            && TextUtils.isDigitsOnly(temp))
                    {
                        val_dayinchat = Integer.parseInt(temp);
                    }
                }
            }
            CheckBox vote_cb_closedate = (CheckBox) getDialog().findViewById(
                    R.id.chat_vote_cb_closedate);
            // Same sentinel scheme for the auto-close limit.
            if (vote_cb_closedate != null && vote_cb_closedate.isChecked())
            {
                val_closedate = -2;
                EditText vote_et_closedate = (EditText) getDialog()
                        .findViewById(R.id.chat_vote_et_closedate);
                if (vote_et_closedate != null)
                {
                    String temp = vote_et_closedate.getText().toString().trim();
                    if (!TextUtils.isEmpty(temp)
                            && TextUtils.isDigitsOnly(temp))
                    {
                        val_closedate = Integer.parseInt(temp);
                    }
                }
            }

            // Every check runs instead of stopping at the first failure, so several toasts can
            // show for one tap; error only decides whether anything is sent.
            boolean error = false;
            if (TextUtils.isEmpty(questions))
            {
                mf.setToast(getText(R.string.chat_addvotes_enterquest)
                        .toString());
                error = true;
            }
            // A poll needs at least two non-blank answers after trimming.
            if (items.size() < 2)
            {
                mf.setToast(getText(R.string.chat_addvotes_min2variants)
                        .toString());
                error = true;
            }
            // Only the -2 sentinel is rejected; -1 means the limit is off and passes.
            if (val_rating == -2)
            {
                mf.setToast(getText(R.string.chat_addvotes_minratingordisable)
                        .toString());
                error = true;
            }
            if (val_dayinchat == -2)
            {
                mf.setToast(getText(R.string.chat_addvotes_mindaysordisable)
                        .toString());
                error = true;
            }
            if (val_closedate == -2)
            {
                mf.setToast(getText(R.string.chat_addvotes_autocloseordisable)
                        .toString());
                error = true;
            }

            if (!error)
            {
                exec_addVote(questions, items, val_rating, val_dayinchat,
                        val_closedate);
            }
        }
        else if (v.getId() == R.id.chat_vote_bt_cancel)
        {
            dismiss();
        }
    }

    /**
     * Sends a validated poll: the question, the answer list, and the three limits, each either a
     * number or -1 for off.
     */
    @SuppressLint({ "InlinedApi", "HandlerLeak" })
    private void exec_addVote(String questions, ArrayList<String> items,
                              int val_rating, int val_dayinchat, int val_closedate)
    {
        // Built lazily on the first valid submit and reused afterwards.
        if (h_av == null || av == null)
        {
            h_av = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    switch (msg.what)
                    {
                        case 0:
                            // null is passed as the progress view, because this dialog has no
                            // progress layout; codes 0 and 1 switch only the two buttons.
                            mf.updateviews(dialog_ok, null, true);
                            mf.updateviews(dialog_cancel, null, true);
                            break;
                        case 1:
                            mf.updateviews(dialog_ok, null, false);
                            mf.updateviews(dialog_cancel, null, false);
                            break;
                        case 2:
                            mf.setToast(msg.obj.toString());
                            break;
                        case 3:
                            Boolean res = (Boolean) msg.obj;
                            if (res)
                            {
                                // att was checked to be non-null in onClick before the request
                                // started; true is passed back as the result.
                                att.returnResult(true);
                                dismiss();
                            }
                            break;
                        // Code 4 opens LoginActivity with fromMain set. On HONEYCOMB and later,
                        // CLEAR_TASK together with NEW_TASK clears the existing task so the login
                        // screen becomes its root; older versions lack that flag and get NEW_TASK
                        // only.
                        case 4:
                            Intent intent = new Intent(context,
                                    LoginActivity.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            } else {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            intent.putExtra("fromMain", true);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            };
            av = new AddGolosovanie2(h_av, context);
        }

        // The order is idvetki, closedate, dayinchat, rating, which differs from this method's
        // parameter order. For example, rating 5, days 3 and auto-close off give {idvetki, -1, 3,
        // 5}.
        int[] args = new int[] { idvetki, val_closedate, val_dayinchat,
                val_rating };

        av.addPostpar(questions, items, args);

        // A new ExecuteService runs the shared request each time; the outcome arrives later
        // through h_av.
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
