/*
 * Shows a single trading record that TradingRecordsActivity placed in AppSingleton before starting
 * this screen. onCreate copies the record's fields into text views and colours the status box by
 * confirmFlag: values 1 to 5 are green, 9 is yellow, 0 is red, and any other value keeps the
 * layout's default look. Records whose callingCode is "022" use the first bank title and show a
 * status line chosen from status 0 to 3. All other records get the second bank title and have the
 * status row hidden. Any exception while filling the views is printed, and the views not yet
 * filled stay blank.
 */
package com.example.xiwangbao.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xiwangbao.annotation.ViewInject;
import com.example.xiwangbao.bean.TradingRecords;
import com.example.xiwangbao.consts.AppSingleton;
import com.example.xiwangbao.tools.Tools;

/**
 * 交易记录详情
 */
public class TradingRecordsDetailActivity extends BaseActivity {
	@ViewInject(id = R.id.tv_trading_records_detail_state)
	TextView textView;
	@ViewInject(id = R.id.tv_trading_records_detail_msg)
	TextView msgTextView;
	@ViewInject(id = R.id.tv_trading_records_detail_share)
	TextView shareTextView;
	@ViewInject(id = R.id.tv_trading_records_detail_type)
	TextView typeTextView;
	@ViewInject(id = R.id.tv_trading_records_detail_no)
	TextView noTextView;
	@ViewInject(id = R.id.tv_trading_records_detail_bank)
	TextView bankTextView;
	@ViewInject(id = R.id.tv_trading_records_detail_date)
	TextView dateTextView;
	@ViewInject(id = R.id.tv_trading_records_detail_fundname)
	TextView fundnameTextView;
	@ViewInject(id = R.id.tv_trading_records_detail_share_title)
	TextView shareTitleTextView;
	@ViewInject(id = R.id.ImageView_trading_records_detail)
	ImageView iconImageView;
	@ViewInject(id = R.id.tv_trading_records_detail_bank_title)
	TextView bankTitleTextView;
	@ViewInject(id = R.id.LinearLayout_trading_records_detail)
	LinearLayout msgLinearLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightButtonDrawable(R.drawable.right_main_btn);
		// A null item makes the first getter throw; the catch below then leaves every field empty.
		TradingRecords item = AppSingleton.getInstance(this).getTradingItem();
		try {
			String msg = item.getConfirmFlagMsgForClient();
			msgTextView.setText(msg);
			String confirmflag = item.getConfirmFlag();
			// All five of these flags share the green success styling, so adding another success
			// flag means extending this list.
			if ("1".equals(confirmflag) 
				||"2".equals(confirmflag)||"4".equals(confirmflag)||"5".equals(confirmflag)||"3".equals(confirmflag)) {
				//绿
				msgTextView.setTextColor(0xff57a326);
				iconImageView.setBackgroundResource(R.drawable.trands_detail_success);
				msgLinearLayout.setBackgroundResource(R.drawable.shape_green_round);
			} else if("9".equals(confirmflag)){//未处理
				//黄
				msgTextView.setTextColor(0xffa36600);
				iconImageView.setBackgroundResource(R.drawable.trands_details_untreated);
				msgLinearLayout.setBackgroundResource(R.drawable.shape_yellow_round);
			}else if("0".equals(confirmflag)){
				//红
				msgTextView.setTextColor(0xffdc5959);
				iconImageView.setBackgroundResource(R.drawable.trands_detail_fail);
				msgLinearLayout.setBackgroundResource(R.drawable.shape_red_round);
			}
			// The amount is shown followed by the currency unit string.
			shareTextView.setText(item.getApplyVol()+getString(R.string.unit_money));
			typeTextView.setText(item.getTag());
			noTextView.setText(item.getAppSheetSerialNo());
			bankTextView.setText(Tools.getBankNameWithLast4No(this, item.getBankName(), item.getCardNo()));
			dateTextView.setText(item.getTransactionTime());
			fundnameTextView.setText(item.getFundName());
			// A null callingCode or status throws and is caught below; a status outside 0 to 3
			// leaves the status text as the layout set it.
			if(item.getCallingCode().equals("022")){
				bankTitleTextView.setText(getString(R.string.trading_records_detail_bank1));
				String status = item.getStatus();
				if(status.equals("0")){
					textView.setText(getString(R.string.trading_records_detail0));
				}else if(status.equals("1")){
					textView.setText(getString(R.string.trading_records_detail1));
				}else if(status.equals("2")){
					textView.setText(getString(R.string.trading_records_detail2));
				}else if(status.equals("3")){
					textView.setText(getString(R.string.trading_records_detail3));
				}
			}else{
				// This hides the whole status row by hiding textView's parent, so the parent has
				// to stay a LinearLayout or the cast throws.
				bankTitleTextView.setText(getString(R.string.trading_records_detail_bank2));
				((LinearLayout)textView.getParent()).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void rightButtonTo() {
		goHomeUI(this);
	}
}
