/*
 * Builds the action menu shown for one chat message and runs the chosen action. onCreateView
 * reveals rows according to the admin level from the Konverter application and to which of messid,
 * username, mess, links and ids_news are non-empty. onClick votes, copies, opens the mute, device
 * or muted-list dialogs, or asks for confirmation through Dialog_acceptmenu before changing a
 * temporary nick or deleting news. Network actions go through ExecuteService. Their Handler
 * callbacks show msg.obj as a toast when what is 2; when what is 3 and obj is true, they pass a
 * code to at.returnResult. init must be called before show, and context is only set in
 * onCreateView.
 */
package com.lordeza.konverter.chat.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.konverter.Konverter;
import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.api.add.AddLikeDlike;
import com.lordeza.konverter.chat.api.admins.DellNews2;
import com.lordeza.konverter.chat.api.admins.SetTemporalName2;
import com.lordeza.konverter.chat.utilites.ExecuteService;
import com.lordeza.konverter.chat.utilites.InterfaceAT;
import com.lordeza.konverter.chat.utilites.MyFunct;
import com.lordeza.konverter.chat.utilites.MyFunctContext;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class Dialog_menumess extends DialogFragment implements
		OnClickListener {
	String messid = null;
	ArrayList<String> links = null;
	String userid = null;
	String username = null;
	String mess;
	InterfaceAT at;
	MyFunctContext mf;

	/**
	 * Only set by the eight-argument init; when it stays null or empty the delete-news row is
	 * hidden.
	 */
	String ids_news = null;
	Context context;

	SetTemporalName2 stn;
	Handler h_stn;

	AddLikeDlike sv;
	Handler h_sv;

	DellNews2 dn;
	Handler h_dn;

	/**
	 * Stores ids_news first, then delegates so both overloads share one assignment path.
	 */
	public void init(InterfaceAT at, MyFunctContext mf, String messid,
			String userid, String username, ArrayList<String> links,
			String mess, String ids_news) {
		this.ids_news = ids_news;
		init(at, mf, messid, userid, username, links, mess);
	}

	public void init(InterfaceAT at, MyFunctContext mf, String messid,
			String userid, String username, ArrayList<String> links,
			String mess) {
		this.mf = mf;
		this.at = at;
		this.messid = messid;
		this.mess = mess;
		this.links = links;
		this.username = username;
		this.userid = userid;
	}

	@SuppressLint({ "InlinedApi", "InflateParams" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because copyToClipboard and the request objects built in the exec_
		// methods use it after the view is created.
		context = getDialog().getContext();
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View v = inflater.inflate(R.layout.chat_content_menumess, null);
		ImageButton menu_muteuser_list = (ImageButton) v
				.findViewById(R.id.chat_menu_muteuser_list);
		ImageButton menu_dell_temp_nick = (ImageButton) v
				.findViewById(R.id.chat_menu_dell_temp_nick);

		LinearLayout menu_like = (LinearLayout) v
				.findViewById(R.id.chat_menu_like);
		LinearLayout menu_dislike = (LinearLayout) v
				.findViewById(R.id.chat_menu_dislike);
		LinearLayout menu_copy = (LinearLayout) v
				.findViewById(R.id.chat_menu_copy);
		LinearLayout menu_muteuser = (LinearLayout) v
				.findViewById(R.id.chat_menu_muteuser);
		LinearLayout menu_fill = (LinearLayout) v
				.findViewById(R.id.chat_menu_fill);
		LinearLayout menu_getdevice = (LinearLayout) v
				.findViewById(R.id.chat_menu_getdevice);
		LinearLayout menu_temp_nick = (LinearLayout) v
				.findViewById(R.id.chat_menu_temp_nick);

		LinearLayout menu_formalinks = (LinearLayout) v
				.findViewById(R.id.chat_menu_formalinks);
		LinearLayout menu_dellnews = (LinearLayout) v
				.findViewById(R.id.chat_menu_dellnews);
		// admin only
		LinearLayout menu_lin_admins = (LinearLayout) v
				.findViewById(R.id.chat_menu_lin_admins);
		LinearLayout menu_muteuser_lin = (LinearLayout) v
				.findViewById(R.id.chat_menu_muteuser_lin);
		LinearLayout menu_temp_nick_lin = (LinearLayout) v
				.findViewById(R.id.chat_menu_temp_nick_lin);

		LinearLayout menu_rating = (LinearLayout) v
				.findViewById(R.id.chat_menu_rating);
		LinearLayout menu_linearlinks = (LinearLayout) v
				.findViewById(R.id.chat_menu_linearlinks);
		TextView menu_muteuser_tv = (TextView) v
				.findViewById(R.id.chat_menu_muteuser_tv);

		// Admin levels stack: 1 shows the admin block, 2 also allows the temp-nick row, 3 also
		// allows the device row. For example, admin 2 with a username shows the mute and temp-nick
		// rows but hides the device row.
		int admin = ((Konverter) context.getApplicationContext()).getAdmin();
		if (admin >= 1) {
			menu_lin_admins.setVisibility(View.VISIBLE);

			if (admin >= 2) {
				if (TextUtils.isEmpty(username))
					menu_temp_nick_lin.setVisibility(View.GONE);
				else
					menu_temp_nick_lin.setVisibility(View.VISIBLE);
			} else
				menu_temp_nick_lin.setVisibility(View.GONE);

			if (admin >= 3) {
				if (TextUtils.isEmpty(username))
					menu_getdevice.setVisibility(View.GONE);
				else
					menu_getdevice.setVisibility(View.VISIBLE);
			} else
				menu_getdevice.setVisibility(View.GONE);

			// Within the admin block, the fill row depends on a message id and the mute row
			// depends on a username.
			if (TextUtils.isEmpty(messid))
				menu_fill.setVisibility(View.GONE);
			else
				menu_fill.setVisibility(View.VISIBLE);

			if (TextUtils.isEmpty(username))
				menu_muteuser_lin.setVisibility(View.GONE);
			else {
				// The username is inserted into the string resource as bold blue HTML, and
				// Html.fromHtml renders it.
				menu_muteuser_tv.setText(Html.fromHtml(getString(
						R.string.chat_adm_muteuser, "<b><font color='#31b6e6'>"
								+ username + "<font></b>")));
				menu_muteuser_lin.setVisibility(View.VISIBLE);
			}
		} else {
			menu_lin_admins.setVisibility(View.GONE);
		}

		// Checked outside the admin block, so it needs level 2 and a news id even though it shares
		// the admin check.
		if (admin >= 2 && !TextUtils.isEmpty(ids_news))
			menu_dellnews.setVisibility(View.VISIBLE);
		else
			menu_dellnews.setVisibility(View.GONE);

		// One button is built per link; an empty or null list hides the whole links section.
		if (links != null && links.size() != 0) {
			menu_formalinks.setVisibility(View.VISIBLE);
			// Clears buttons left in the container before adding this message's links.
			menu_linearlinks.removeAllViews();

			// Reads text size, colour and background from the current theme; the fallbacks are 16
			// px, white and th1_button when an attribute is absent.
			TypedArray array = context.obtainStyledAttributes(new int[] {
					R.attr.sizeText, R.attr.colorText, R.attr.selectorButton });
			float textSize = array.getDimensionPixelSize(0, 16);
			int textColor = array.getColor(1, Color.parseColor("#FFFFFF"));
			int selectorButtonId = array.getResourceId(2,
					R.drawable.th1_button);
			array.recycle();

			for (int i = 0; i < links.size(); i++) {
				LinearLayout.LayoutParams linLayParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						mf.DPtoPX(40.0F) );
				Button links_btn = new Button(context);
				links_btn.setBackgroundResource(selectorButtonId);
				links_btn.setTextColor(textColor);
				links_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize);
				links_btn.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);

				links_btn.setText(links.get(i));
				links_btn.setSingleLine();
				links_btn.setLines(1);
				links_btn.setEllipsize(TruncateAt.END);

				// The listener reads the URL back from the clicked button's text, so no index has
				// to be captured from the loop.
				links_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View clicked) {
						if (clicked != null && clicked instanceof Button) {
							if (!TextUtils.isEmpty(((Button) clicked)
									.getText().toString())) {
								mf.startURL(((Button) clicked).getText()
										.toString());
							}
						}
					}
				});
				menu_linearlinks.addView(links_btn, linLayParams);
			}
		} else {
			menu_formalinks.setVisibility(View.GONE);
		}
		// The copy row appears only when there is message text to copy, and rating only when there
		// is a message id.
		if (TextUtils.isEmpty(mess))
			menu_copy.setVisibility(View.GONE);
		else
			menu_copy.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(messid))
			menu_rating.setVisibility(View.GONE);
		else
			menu_rating.setVisibility(View.VISIBLE);

		menu_like.setOnClickListener(this);
		menu_dislike.setOnClickListener(this);
		menu_copy.setOnClickListener(this);
		menu_muteuser.setOnClickListener(this);
		menu_muteuser_list.setOnClickListener(this);
		menu_fill.setOnClickListener(this);
		menu_temp_nick.setOnClickListener(this);
		menu_dell_temp_nick.setOnClickListener(this);
		menu_getdevice.setOnClickListener(this);
		menu_dellnews.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		// Like and dislike close the menu even when MyFunct.isvalue rejects messid and no vote is
		// sent.
		if (v.getId() == R.id.chat_menu_like) {
			if (MyFunct.isvalue(messid))
				exec_setVote(messid, true);
			dismiss();
		}else if (v.getId() == R.id.chat_menu_dislike) {
			if (MyFunct.isvalue(messid))
				exec_setVote(messid, false);
			dismiss();
		}else if (v.getId() == R.id.chat_menu_copy) {
			// тут копирование в буфер
			if (copyToClipboard(mess)) {
				mf.setToast(getText(R.string.chat_textcopy).toString());
			} else {
				mf.setToast(getText(R.string.chat_errorcopy).toString());
			}
			dismiss();

		}else if (v.getId() == R.id.chat_menu_muteuser) {
			// диалог с вопросом о бане вводом времени

			FragmentManager fm = ((FragmentActivity) getDialog()
					.getOwnerActivity()).getSupportFragmentManager();
			Dialog_mute dlg1 = new Dialog_mute();
			dlg1.init(mf, username, userid);
			dlg1.show(fm, "");
			dismiss();

		}else if (v.getId() == R.id.chat_menu_getdevice) {
			FragmentManager fm = ((FragmentActivity) getDialog()
					.getOwnerActivity()).getSupportFragmentManager();
			Dialog_viewdeviceusers dlg1 = new Dialog_viewdeviceusers();
			dlg1.init(mf,  userid);
			dlg1.show(fm, "");
			dismiss();

		}
		else if (v.getId() == R.id.chat_menu_muteuser_list) {
			FragmentManager fm = ((FragmentActivity) getDialog()
					.getOwnerActivity()).getSupportFragmentManager();
			Dialog_viewmuted dlg1 = new Dialog_viewmuted();
			dlg1.init(mf, username, userid);
			dlg1.show(fm, "");
			dismiss();
		}else if (v.getId() == R.id.chat_menu_fill) {

			dismiss();

		}else if (v.getId() == R.id.chat_menu_temp_nick) {

			// This local listener shadows the field at. On true it sets the temp nick and closes
			// the menu; on false the menu stays open.
			InterfaceAT at = new InterfaceAT() {
				@Override
				public void returnResult(Object result) {
					// The cast assumes Dialog_acceptmenu returns a Boolean; any other type would
					// throw ClassCastException.
					if ((Boolean) result) {
						exec_setTempNick(username, true);
						dismiss();
					} 
				}
			};

			FragmentManager fm = ((FragmentActivity) getDialog()
					.getOwnerActivity()).getSupportFragmentManager();
			Dialog_acceptmenu dlg1 = new Dialog_acceptmenu();
			dlg1.init( at,
					getString(
							R.string.chat_question_changenicktotemp, username));
			dlg1.show(fm, "");

		}
		else if (v.getId() == R.id.chat_menu_dellnews) {

			// Confirmation is required before deleting; only a true answer runs exec_dellnews and
			// closes the menu.
			InterfaceAT at = new InterfaceAT() {
				@Override
				public void returnResult(Object result) {
					if ((Boolean) result) {
						exec_dellnews(ids_news);
						dismiss();
					} 
				}
			};

			FragmentManager fm = ((FragmentActivity) getDialog()
					.getOwnerActivity()).getSupportFragmentManager();
			Dialog_acceptmenu dlg1 = new Dialog_acceptmenu();
			dlg1.init( at, getText(R.string.chat_question_dellnews)
					.toString());
			dlg1.show(fm, "");

		}else if (v.getId() == R.id.chat_menu_dell_temp_nick) {

			// Same confirmation flow as setting the nick, but it passes false to reset the
			// temporary nick.
			InterfaceAT at = new InterfaceAT() {
				@Override
				public void returnResult(Object result) {
					if ((Boolean) result) {
						exec_setTempNick(username, false);
						dismiss();
					} 
				}
			};

			FragmentManager fm = ((FragmentActivity) getDialog()
					.getOwnerActivity()).getSupportFragmentManager();
			Dialog_acceptmenu dlg1 = new Dialog_acceptmenu();
			dlg1.init( at,
					getString(R.string.chat_question_resettempnick,
									username));
			dlg1.show(fm, "");

		}

	}

	/**
	 * Picks the clipboard API by SDK level: the older text ClipboardManager before HONEYCOMB, and
	 * ClipData with the label "message" from then on.
	 */
	@SuppressLint("NewApi")
	public boolean copyToClipboard(String text) {
		boolean copied = false;
		try {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("message", text);
				clipboard.setPrimaryClip(clip);
			}
			copied = true;
		} catch (Exception e) {
		}
		return copied;
	}

	@SuppressLint("HandlerLeak")
	private void exec_setVote(String idmess, boolean plus) {
		// The Handler and request object are created on first use and reused on later votes; each
		// call adds new post parameters and starts a fresh ExecuteService.
		if (h_sv == null || sv == null) {
			// Created on the calling UI thread, so handleMessage runs on that thread's Looper and
			// may touch mf and at directly.
			h_sv = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 2:
						mf.setToast(msg.obj.toString());
						break;
					case 3:
						if ((Boolean) msg.obj) {
							if (at != null) {
								// Vote success reports 1, news deletion 0 and the temp-nick change
								// 2, so the receiver of at.returnResult can tell the actions
								// apart.
								at.returnResult(1);
							}
						}
						break;
					default:
						break;
					}
				}
			};
			sv = new AddLikeDlike( h_sv,
					context);
		}
		// Parameter order is the vote direction first, then the message id.
		sv.addPostpar(new String[] { String.valueOf(plus), String.valueOf(idmess) });

		ExecuteService es = new ExecuteService( sv);
		es.startExecutor();
	}

	@SuppressLint("HandlerLeak")
	private void exec_dellnews(String idnews) {
		if (h_dn == null || dn == null) {
			h_dn = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 2:
						mf.setToast(msg.obj.toString());
						break;
					case 3:
						if ((Boolean) msg.obj) {
							if (at != null)
								at.returnResult(0);
						}
						break;
					default:
						break;
					}
				}
			};
			dn = new DellNews2( h_dn, context);
		}
		// Sends only the news id string collected by the eight-argument init.
		dn.addPostpar(new String[] { idnews });

		ExecuteService es = new ExecuteService( dn);
		es.startExecutor();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@SuppressLint("HandlerLeak")
	private void exec_setTempNick(String nick, boolean set) {
		// Same lazy create-once pattern as exec_setVote, with its own Handler and request pair.
		if (h_stn == null || stn == null) {
			h_stn = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 2:
						mf.setToast(msg.obj.toString());
						break;
					case 3:
						if ((Boolean) msg.obj) {
							if (at != null)
								at.returnResult(2);
						}
						break;
					default:
						break;
					}
				}
			};
			stn = new SetTemporalName2( h_stn,
					context);
		}
		// Sends the userid field and the set flag; true applies the temporary nick and false
		// resets it.
		stn.addPostpar(new String[] { userid, String.valueOf(set) });

		ExecuteService es = new ExecuteService( stn);
		es.startExecutor();
	}

}
