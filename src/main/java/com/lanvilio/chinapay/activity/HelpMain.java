/*
 * Shows a help screen whose views are looked up by name through Utils.getResourceId, and routes
 * every click through one onClick. Rows open the suggestion and supported-bank screens, show a
 * bundled company page in a WebView, or confirm a call to the hotline number shown on screen. The
 * companyInfoShown flag ties the page to the back button and the back key: while the page is
 * visible, either one hides it instead of leaving.
 */
package com.lanvilio.chinapay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilio.chinapay.other.CallHotlineListener;
import com.lanvilio.chinapay.util.CPGlobaInfo;
import com.lanvilio.chinapay.util.Utils;

public class HelpMain
  extends Activity
  implements View.OnClickListener
{
  Button backButton;
  RelativeLayout companyInfoLayout;
  WebView companyInfoWeb;
  /**
   * True from loading the company page until hideCompanyInfo runs; both back paths read it.
   */
  boolean companyInfoShown;
  RelativeLayout suggestionLayout;
  public TextView telNumber;
  RelativeLayout telLayout;
  RelativeLayout supportBankLayout;
  

  /**
   * Only hides the WebView; the page stays loaded, and the next open loads it again.
   */
  private void hideCompanyInfo() {
    this.companyInfoWeb.setVisibility(View.GONE);
    this.companyInfoShown = false;
  }
  
  public void onClick(View view) {
    // Returns early without handling the tap when Utils.isFastDoubleClick reports true.
    if (Utils.isFastDoubleClick()) {
      return;
    }
    
    if (view.getId() == Utils.getResourceId(Utils.appContext, "id", "sujestion")) {
    	Intent ti=new Intent(this, SubmitSujestion.class);
    	startActivity(ti);
    }else if (view.getId() == Utils.getResourceId(Utils.appContext, "id", "support_bank")) {
    	Intent ti=new Intent(this, SustainBankList.class);
    	startActivity(ti);
    }else if (view.getId() == Utils.getResourceId(Utils.appContext, "id", "company_info")) {
      this.companyInfoWeb.loadUrl("file:///android_asset/chinapay_company_info.html");
      this.companyInfoWeb.setVisibility(View.VISIBLE);
      this.companyInfoShown = true;
    }
    else if (view.getId() == Utils.getResourceId(Utils.appContext, "id", "tel")) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        // The number is read from the on-screen text at click time and trimmed.
        builder.setMessage("您将拨打24小时客服电话:" + this.telNumber.getText().toString().trim());
        // Only the confirm button goes on to CallHotlineListener; cancel has no listener and just
        // closes the dialog.
        builder.setPositiveButton("确定", new CallHotlineListener(this));
        builder.setNegativeButton("取消", null);
        builder.show();

      } else if (view.getId() == Utils.getResourceId(Utils.appContext, "id", "btn_back")) {
        // Back first closes the company page if it is open; a second press finishes the activity.
        if (this.companyInfoShown) {
          hideCompanyInfo();
        }
        else {
          finish();
        }
      }
  }
  
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 被系统回收后重建且全局数据已丢失时不再继续
    if (savedInstanceState != null && "".equals(CPGlobaInfo.sessionId)) {
      Utils.showMessage(this, "非法操作，请退出后重试");
      // Returning early skips the layout and every view lookup below.
      return;
    }
    // It must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The layout and each view ID are resolved by name at runtime rather than through R.
    setContentView(Utils.getResourceId(Utils.appContext, "layout", "chinapay_help_main"));
    
    this.companyInfoLayout = (RelativeLayout) findViewById(Utils.getResourceId(Utils.appContext, "id", "company_info"));
    this.companyInfoLayout.setOnClickListener(this);
    
    this.supportBankLayout = (RelativeLayout) findViewById(Utils.getResourceId(Utils.appContext, "id", "support_bank"));
    this.supportBankLayout.setOnClickListener(this);
    
    this.suggestionLayout = (RelativeLayout) findViewById(Utils.getResourceId(Utils.appContext, "id", "sujestion"));
    this.suggestionLayout.setOnClickListener(this);
    
    this.telLayout = (RelativeLayout) findViewById(Utils.getResourceId(Utils.appContext, "id", "tel"));
    this.telLayout.setOnClickListener(this);

    // telNumber gets no listener; its text is used only for the dial prompt.
    this.telNumber = (TextView) findViewById(Utils.getResourceId(Utils.appContext, "id", "tel_number"));
    this.backButton = (Button) findViewById(Utils.getResourceId(Utils.appContext, "id", "btn_back"));
    this.backButton.setOnClickListener(this);
    this.companyInfoWeb = (WebView) findViewById(Utils.getResourceId(Utils.appContext, "id", "company_info_web"));
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean flag = true;
    // Returning true consumes the press after hiding the page.
    if (keyCode == KeyEvent.KEYCODE_BACK && this.companyInfoShown) {
      hideCompanyInfo();
    }
    else {
      // Other keys, and back while the page is hidden, get the default handling.
      flag = super.onKeyDown(keyCode, event);
    }
    
    return flag;
  }
}
