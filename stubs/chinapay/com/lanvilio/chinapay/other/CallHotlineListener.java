// 支付 SDK 的替身：真正的支付 SDK 在此无法取得，这里只提供本应用调用到的部分。
package com.lanvilio.chinapay.other;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanvilio.chinapay.activity.HelpMain;

/**
 * 确认后拨打帮助页上的客服电话
 */
public class CallHotlineListener implements DialogInterface.OnClickListener {

	private HelpMain helpMain;

	public CallHotlineListener(HelpMain helpMain) {
		this.helpMain = helpMain;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String number = helpMain.telNumber.getText().toString().trim();
		helpMain.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}
}
