/*
 * Nickname-change request: addPostpar rebuilds the inherited nvps_add list with the addAuthData
 * entries plus one newlogin value taken from extra[0].
 */
package com.lordeza.konverter.chat.api.set;

import android.content.Context;
import android.os.Handler;

import com.lordeza.konverter.chat.api.RequestRunnable;

import org.apache.http.message.BasicNameValuePair;

public class SetNewNickname2 extends RequestRunnable
{
    public SetNewNickname2(Handler h, Context context)
    {
        super(h, context,"http://203.0.113.10/konverter/v1/change_nick.php");
    }

    @Override
    public void addPostpar(String [] extra)
    {
        // Clearing before adding means each call sends only the current values; an empty extra
        // array throws at the index below.
        nvps_add.clear();
        addAuthData();
        nvps_add.add(new BasicNameValuePair("newlogin", extra[0]));
    }
	/*
	extra[0] =newlogin;*/
}
