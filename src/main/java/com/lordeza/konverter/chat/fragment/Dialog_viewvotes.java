/*
 * Builds the poll screen in two asynchronous steps. First, onCreateView inflates the layout and
 * starts GetVote2 through ExecuteService. Then its handler fills the view through create_vote_at.
 * A tap on an enabled answer sends AddGolos2; when that answers true, the poll is read again and
 * the buttons are rebuilt with the new counts and the user's mark. Both requests report to
 * main-thread handlers with message codes 0 to 4, and code 4 sends the user to LoginActivity.
 */
package com.lordeza.konverter.chat.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.LoginActivity;
import com.lordeza.konverter.chat.api.add.AddGolos2;
import com.lordeza.konverter.chat.api.get.GetVote2;
import com.lordeza.konverter.chat.utilites.ExecuteService;
import com.lordeza.konverter.chat.utilites.MyFunct;
import com.lordeza.konverter.chat.utilites.MyFunctContext;

import java.util.ArrayList;

/**
 * A poll of a theme: its question, who started it and when, its conditions and its answers with
 * their votes (get/GetVote2). While the user may vote, a tap on an answer votes for it
 * (add/AddGolos2) and the poll is read again; the user's answer is marked. init must be called
 * before the dialog is shown.
 */
public class Dialog_viewvotes extends DialogFragment {
	MyFunctContext mf;
	Context context;
	int idvotes;
	View view;

	/**
	 * Handlers and requests are made on first use and reused for every later read and vote.
	 */
	Handler h_gv;
	GetVote2 gv;
	Handler h_ag;
	AddGolos2 ag;

	public void init(MyFunctContext mf, int idvotes) {
		this.mf = mf;
		this.idvotes = idvotes;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Since init alone sets mf, a dialog recreated without it closes itself and shows nothing.
		if (mf == null) {
			dismiss();
			return null;
		}
		// Kept for building the buttons, for the requests and for the login intent.
		context = getDialog().getContext();
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		view = inflater.inflate(R.layout.chat_content_viewvotes, null);
		view.findViewById(R.id.chat_votes_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// This only starts the read. The texts and buttons appear once code 3 of the answer
		// reaches h_gv.
		exec_getVote();
		return view;
	}

	/**
	 * ret as GetVote2 reads it: {question, created, author id, author, least rating, least days in
	 * the chat, closing date, the user has the rating ("1"), the user has the days ("1"), the poll
	 * is open ("1"), the answer the user voted for ("0" for none)}; items {id, answer, votes}.
	 */
	void create_vote_at(String[] ret, ArrayList<String[]> items) {
		((TextView) view.findViewById(R.id.chat_votes_question)).setText(ret[0]);
		((TextView) view.findViewById(R.id.chat_votes_info)).setText(getString(R.string.chat_votes_info, ret[3], ret[1]));

		// Only the conditions that apply are listed, one per line. If none apply, the text is left
		// empty.
		ArrayList<String> conditions = new ArrayList<String>();
		if (MyFunct.tovalue(ret[4], 0) > 0) conditions.add(getString(R.string.chat_votes_rating, ret[4]));
		if (MyFunct.tovalue(ret[5], 0) > 0) conditions.add(getString(R.string.chat_votes_dayinchat, ret[5]));
		if (!TextUtils.isEmpty(ret[6])) conditions.add(getString(R.string.chat_votes_closedate, ret[6]));
		if ("0".equals(ret[9])) conditions.add(getString(R.string.chat_votes_closed));
		((TextView) view.findViewById(R.id.chat_votes_conditions)).setText(TextUtils.join("\n", conditions));

		// Parsed with a default of 0, so a missing or unparsable value counts as no vote yet.
		int voted = MyFunct.tovalue(ret[10], 0);
		// Example: voted = 0 with ret[7], ret[8] and ret[9] all "1" allows voting. Once the user
		// has voted, or any of the three is "0", every button is disabled.
		boolean canVote = voted == 0 && !"0".equals(ret[7]) && !"0".equals(ret[8]) && !"0".equals(ret[9]);
		LinearLayout lin = (LinearLayout) view.findViewById(R.id.chat_votes_items);
		// Each read rebuilds the buttons, so the old ones are removed first.
		lin.removeAllViews();
		for (final String[] item : items) {
			Button bt = new Button(context);
			// The default of -1 keeps an unparsable id from matching voted = 0, the value for no
			// vote. Example: voted = 7 marks only the answer whose id is 7.
			String mark = MyFunct.tovalue(item[0], -1) == voted ? "\u2713 " : "";
			bt.setText(getString(R.string.chat_votes_item, mark + item[1], item[2]));
			bt.setEnabled(canVote);
			bt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the answer's id, or 0 when the id does not parse.
					exec_addGolos(MyFunct.tovalue(item[0], 0));
				}
			});
			lin.addView(bt);
		}
	}

	void toLogin() {
		Intent intent = new Intent(context, LoginActivity.class);
		// FLAG_ACTIVITY_CLEAR_TASK does not exist below API 11, so only the new-task flag is set
		// there.
		if (Build.VERSION.SDK_INT >= 11) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("fromMain", true);
		startActivity(intent);
	}

	@SuppressLint("HandlerLeak")
	private void exec_getVote() {
		if (h_gv == null || gv == null) {
			h_gv = new Handler() {
				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					// Message codes: 0 and 1 show and hide the progress, 2 toasts msg.obj, 3
					// carries Object[]{String[] ret, ArrayList items}, and 4 asks for a new login.
					switch (msg.what) {
					case 0:
						view.findViewById(R.id.chat_votes_progress).setVisibility(View.VISIBLE);
						break;
					case 1:
						view.findViewById(R.id.chat_votes_progress).setVisibility(View.GONE);
						break;
					case 2:
						mf.setToast(msg.obj.toString());
						break;
					case 3:
						Object[] retres = (Object[]) msg.obj;
						create_vote_at((String[]) retres[0], (ArrayList<String[]>) retres[1]);
						break;
					case 4:
						toLogin();
						break;
					default:
						break;
					}
				}
			};
			gv = new GetVote2(h_gv, context);
		}
		gv.addPostpar(new int[] { idvotes });
		// A new ExecuteService is made for every read, while the GetVote2 object itself is reused.
		new ExecuteService(gv).startExecutor();
	}

	@SuppressLint("HandlerLeak")
	private void exec_addGolos(int iditem) {
		if (h_ag == null || ag == null) {
			h_ag = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Only results matter here. No progress is shown for a vote, so codes 0 and 1
					// fall through to default.
					switch (msg.what) {
					case 2:
						mf.setToast(msg.obj.toString());
						break;
					case 3:
						// A refused vote (false) leaves the screen as it was; only an accepted
						// vote reads the poll again.
						if ((Boolean) msg.obj) {
							exec_getVote();
						}
						break;
					case 4:
						toLogin();
						break;
					default:
						break;
					}
				}
			};
			ag = new AddGolos2(h_ag, context);
		}
		ag.addPostpar(new int[] { iditem });
		new ExecuteService(ag).startExecutor();
	}
}
