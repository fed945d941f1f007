/*
 * Login and registration run as LoginUser2 and RegisterUser2 tasks through ExecuteService. Each
 * task reports back through its own Handler with codes 0 (busy), 1 (idle), 2 (toast text) and 3
 * (result). Handlers and tasks are created on first use and then reused. The nick and password
 * typed at the click are kept in account and saved only when a login succeeds.
 */
package com.lordeza.konverter.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.lordeza.konverter.Konverter;
import com.lordeza.konverter.R;
import com.lordeza.konverter.chat.api.auth.LoginUser2;
import com.lordeza.konverter.chat.api.auth.RegisterUser2;
import com.lordeza.konverter.chat.utilites.ExecuteService;
import com.lordeza.konverter.chat.utilites.MyFunctContext;
import com.lordeza.konverter.components.AndroidUtils;

/**
 * Log-in to the chat: nick and password, log in or register. The server checks both; on success
 * the account and the admin level the server gives are kept in Konverter and the themes open.
 * The chat screens send the user here with the extra fromMain when the server no longer takes the
 * stored account: that account is dropped, its nick stays in the field.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends FragmentActivity {
	MyFunctContext mf = new MyFunctContext(this);
	EditText et_nick;
	EditText et_pass;
	String[] account;

	Handler h_lu;
	LoginUser2 lu;
	Handler h_ru;
	RegisterUser2 ru;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidUtils.applyTheme(this);
		setContentView(R.layout.chat_content_login);
		et_nick = (EditText) findViewById(R.id.chat_login_nick);
		et_pass = (EditText) findViewById(R.id.chat_login_pass);

		Konverter app = (Konverter) getApplicationContext();
		et_nick.setText(app.getNick());
		if (getIntent().getBooleanExtra("fromMain", false)) {
			app.clearAccVariable();
		} else {
			et_pass.setText(app.getPass());
		}
		// The screen starts in the same idle state the handlers return to on code 1.
		lock(false);
	}

	public void onClick(View v) {
		// The nick is trimmed and the password is taken as typed. Both are captured before the
		// request, so the handler later saves exactly what was sent.
		account = new String[] { et_nick.getText().toString().trim(), et_pass.getText().toString() };
		if (v.getId() == R.id.chat_login_enter) {
			exec_login();
		}
		if (v.getId() == R.id.chat_login_register) {
			exec_register();
		}
	}

	/** While the server answers, the buttons give way to the progress and the fields are locked. */
	void lock(boolean start) {
		mf.updateviews(new int[] { R.id.chat_login_buttons }, new int[] { R.id.chat_login_pb },
				new int[] { R.id.chat_login_nick, R.id.chat_login_pass }, start);
	}

	private void exec_login() {
		if (h_lu == null || lu == null) {
			h_lu = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						lock(true);
						break;
					case 1:
						lock(false);
						break;
					case 2:
						mf.setToast(msg.obj.toString());
						break;
					case 3:
						Konverter app = (Konverter) getApplicationContext();
						app.setNick(account[0]);
						app.setPass(account[1]);
						// msg.obj must be an Integer here, or the cast throws a
						// ClassCastException.
						app.setAdmin((Integer) msg.obj);
						startActivity(new Intent(LoginActivity.this, ThemesActivity.class));
						// Finishing keeps the back button on the themes screen from returning to
						// the login.
						finish();
						break;
					default:
						break;
					}
				}
			};
			lu = new LoginUser2(h_lu, this);
		}
		// The current account is passed on every call because the task object is reused between
		// clicks.
		lu.addPostpar(account);
		new ExecuteService(lu).startExecutor();
	}

	/** A new account is logged in as soon as the server has taken it. */
	private void exec_register() {
		if (h_ru == null || ru == null) {
			h_ru = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						lock(true);
						break;
					case 1:
						lock(false);
						break;
					case 2:
						mf.setToast(msg.obj.toString());
						break;
					case 3:
						// The registration result is a Boolean. On true, the same account array is
						// used to log in, so a new user goes straight to the themes.
						if ((Boolean) msg.obj) {
							exec_login();
						}
						break;
					default:
						break;
					}
				}
			};
			ru = new RegisterUser2(h_ru, this);
		}
		ru.addPostpar(account);
		new ExecuteService(ru).startExecutor();
	}
}
