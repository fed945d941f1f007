/*
 * Color-change request: addPostpar rebuilds the inherited nvps_add list with the addAuthData
 * entries plus one newcolor value taken from extra[0].
 */
package com.lordeza.konverter.chat.api.set;

import android.content.Context;
import android.os.Handler;

import com.lordeza.konverter.chat.api.RequestRunnable;

import org.apache.http.message.BasicNameValuePair;

public class SetNewFColor2 extends RequestRunnable
{
    public SetNewFColor2(Handler handler, Context context)
    {
        super(handler, context, "http://203.0.113.10/konverter/v1/change_fcolor.php");
    }

    @Override
    public void addPostpar(String [] extra)
    {
        // Clearing first keeps values from an earlier call on a reused instance out of this
        // request; extra needs at least one element, or indexing throws.
        nvps_add.clear();
        addAuthData();
        nvps_add.add(new BasicNameValuePair("newcolor", extra[0]));
    }
	/*
	extra[0] =new color;*/
}
