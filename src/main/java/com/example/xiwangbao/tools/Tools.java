/*
 * Static helpers for the UI: a short toast, dialog builders, format checks and string helpers.
 * Custom-layout dialogs are plain Dialogs without a title bar, while the others use
 * AlertDialog.Builder with the shared dialog_title. The static dialog field is overwritten by each
 * initLoginAccount call, so it refers to the latest saved-account dialog.
 */
package com.example.xiwangbao.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xiwangbao.Iinterface.ILoginAccount;
import com.example.xiwangbao.ui.activity.R;
import com.example.xiwangbao.ui.adapter.LoginAccountAdapter;

import java.util.ArrayList;

/**
 * 公共工具：提示、对话框、格式校验
 */
public class Tools {
	/** 已保存账号列表对话框，删除账号后由登录界面关闭 */
	public static Dialog dialog;

	/**
	 * 显示短提示
	 */
	public static void initToast(Context ctx, String message) {
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 两个按钮的提示框
	 * 
	 * @param positive 确定按钮文字
	 * @param negative 取消按钮文字
	 */
	public static void alertDialog(Context ctx, String message, String positive, String negative,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		// Either listener may be null, in which case its button just closes the dialog.
		new AlertDialog.Builder(ctx).setTitle(R.string.dialog_title).setMessage(message)
				.setPositiveButton(positive, positiveListener)
				.setNegativeButton(negative, negativeListener).show();
	}

	/**
	 * 只有确定按钮的提示框
	 */
	public static void alertDialog(Context ctx, String message,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(ctx).setTitle(R.string.dialog_title).setMessage(message)
				.setPositiveButton(R.string.confirm, listener).show();
	}

	/**
	 * 只做提示的对话框，确定后关闭
	 */
	public static void alertDialogCustom(Context ctx, String message) {
		alertDialog(ctx, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 首页公告
	 */
	public static void alertDialogNotice(Context ctx, String title, String message) {
		final Dialog notice = new Dialog(ctx);
		notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must contain tv_ntice_title, tv_ntice_message and btn_ntice_cancel, or the
		// lookups below return null and throw.
		notice.setContentView(R.layout.ntice);
		((TextView) notice.findViewById(R.id.tv_ntice_title)).setText(title);
		((TextView) notice.findViewById(R.id.tv_ntice_message)).setText(message);
		notice.findViewById(R.id.btn_ntice_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notice.dismiss();
			}
		});
		notice.show();
	}

	/**
	 * 强制更新：只有确定按钮，点击后下载新版本
	 */
	public static void updateEnforce(String message, final Activity ctx, final String url, final String tag) {
		// Back and outside taps cannot close this dialog, so confirm is the only way on; it starts
		// VersionUpdateTool on url with 100 and tag.
		new AlertDialog.Builder(ctx).setTitle(R.string.dialog_title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new VersionUpdateTool(ctx, 100, tag).execute(url);
					}
				}).show();
	}

	/**
	 * 单选列表对话框
	 * 
	 * @param index 当前选中项
	 */
	public static void singeDialog(Context ctx, String title, int index, String[] items,
			DialogInterface.OnClickListener listener) {
		// Clicking an item does not close this dialog; the listener receives the clicked index in
		// which and must dismiss it itself.
		new AlertDialog.Builder(ctx).setTitle(title).setSingleChoiceItems(items, index, listener).show();
	}

	/**
	 * 交易密码输入框，确定时把输入的密码作为按钮的tag交给listener
	 */
	public static void passwordDialog(Context ctx, String message, String title,
			final View.OnClickListener listener) {
		final Dialog psdDialog = new Dialog(ctx);
		psdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		psdDialog.setContentView(R.layout.dialog_trade_password);
		((TextView) psdDialog.findViewById(R.id.dialog_title)).setText(title);
		((TextView) psdDialog.findViewById(R.id.dialog_message)).setText(message);
		final EditText psdEditText = (EditText) psdDialog.findViewById(R.id.dialog_password);
		psdDialog.findViewById(R.id.dialog_password_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = psdEditText.getText().toString();
				// The password reaches the listener as the button's tag, to be read with getTag()
				// as a String; the listener runs even for an empty field, receiving an empty
				// string, and the dialog then stays open.
				v.setTag(password);
				listener.onClick(v);
				// 密码为空时留在输入框
				if (!TextUtils.isEmpty(password)) {
					psdDialog.dismiss();
				}
			}
		});
		psdDialog.findViewById(R.id.dialog_password_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				psdDialog.dismiss();
			}
		});
		psdDialog.show();
	}

	/**
	 * 显示已保存的登录账号，选中的账号填入输入框
	 */
	public static LoginAccountAdapter initLoginAccount(Context ctx, final EditText editText,
			final ArrayList<String> list, ILoginAccount ilogin) {
		// The adapter gets the same list the item handler below reads, so a clicked position maps
		// to the entry shown.
		LoginAccountAdapter adapter = new LoginAccountAdapter(ctx, R.layout.login_account_item, list, ilogin);
		dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.login_account);
		ListView listView = (ListView) dialog.findViewById(R.id.listview_login_account);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The static dialog is read at click time, so this closes whichever saved-account
				// dialog was created last.
				editText.setText(list.get(position));
				dialog.dismiss();
			}
		});
		dialog.show();
		return adapter;
	}

	/**
	 * 大陆11位手机号
	 */
	public static boolean checkMobile(String mobile) {
		// matches needs the whole string to fit: 1, then a digit from 3 to 9, then nine digits, 11
		// in all; a null mobile throws.
		return mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 银行名称加卡号尾号，如：工商银行（尾号1234）
	 */
	public static String getBankNameWithLast4No(Context ctx, String bankName, String cardNo) {
		// cardNo needs at least four characters; the bracket texts come from string resources,
		// whereas MyBank.getTag builds the same shape from literals.
		return bankName + ctx.getString(R.string.last_number)
				+ cardNo.substring(cardNo.length() - 4) + ctx.getString(R.string.last_brackets);
	}

	/**
	 * 首字母小写
	 */
	public static String tofirstLowerCase(String str) {
		// Only the first character changes, e.g. OcurrIncome becomes ocurrIncome; an empty string
		// throws.
		return Character.toLowerCase(str.charAt(0)) + str.substring(1);
	}
}
