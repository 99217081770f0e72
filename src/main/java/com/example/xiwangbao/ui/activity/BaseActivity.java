/*
 * Base screen for the app's activities. It installs a shared frame with a title bar and left and
 * right buttons, then finds the subclass's own layout and title by reflection from the class's
 * simple name and inflates that layout into the frame's middle. Subclasses must call
 * super.onCreate first, because it fills the widget fields and preferences and injects the views
 * that the helpers and subclasses use. When Constants.map holds a non-empty tip code for the
 * activity's simple name, a tip is fetched over the network through the handler and shown in the
 * layout's tv_tips view.
 */
package com.example.xiwangbao.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xiwangbao.Iinterface.RightBtnTo;
import com.example.xiwangbao.bean.Tips;
import com.example.xiwangbao.consts.Constants;
import com.example.xiwangbao.consts.InterfaceAddress;
import com.example.xiwangbao.net.AsynImageLoader;
import com.example.xiwangbao.net.LoadThread;
import com.example.xiwangbao.tools.DES;
import com.example.xiwangbao.tools.DateTool;
import com.example.xiwangbao.tools.HideSoftInputHelperTool;
import com.example.xiwangbao.tools.InjectTool;
import com.example.xiwangbao.tools.JsonDataToBeanTool;
import com.example.xiwangbao.tools.Tools;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseActivity extends Activity implements View.OnClickListener,
		RightBtnTo {

	/**
	 * Width of the default display in pixels; BaseMainActivity uses it to size banners and to ask
	 * the server for a matching image resolution.
	 */
	public int ScreenWidth;
	TextView titleTextView;
	Button rightButton, leftButton;
	View contentView;
	public SharedPreferences sharedPreferences;
	public SharedPreferences.Editor edit;
	String activityName;
	/**
	 * Maps every R.string field name to its resource id; it is filled in setResourceAndDrawable
	 * and used to find a title named after the layout.
	 */
	private HashMap<String, Integer> stringMap = new HashMap<String, Integer>();
	/**
	 * Stays null when the subclass layout has no view with id tv_tips; the tip request is then
	 * skipped.
	 */
	public TextView tv_tips = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		Display screenDisplay = this.getWindow().getWindowManager()
				.getDefaultDisplay();
		this.ScreenWidth = screenDisplay.getWidth();
		sharedPreferences = this.getSharedPreferences(Constants.PLATFORM,
				Context.MODE_PRIVATE);
		edit = sharedPreferences.edit();
		titleTextView = (TextView) findViewById(R.id.tv_base_title);
		rightButton = (Button) findViewById(R.id.btn_base_right);
		rightButton.setOnClickListener(this);
		leftButton = (Button) findViewById(R.id.btn_base_left);
		leftButton.setOnClickListener(this);
		// Any failure here, such as no layout field matching the class name, is only printed. The
		// content area then stays empty and the rest of that setup, including title and tip, is
		// skipped.
		try {
			setResourceAndDrawable();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 这是一个特殊的初使化方法，在这里为当前的activity设置布局资源文件和标题
	 * 
	 * @throws Exception
	 */
	private void setResourceAndDrawable() throws Exception {
		PackageManager manager = getPackageManager();
		PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
		String pname = info.packageName;// 包名
		activityName = this.getClass().getSimpleName();

		// For BindingAccountActivity this gives the resource name that both the layout field and
		// the "_str" title string are looked up by.
		String resourceName = getMatcherResource(activityName);

		Class<?> layoutClaszz = Class.forName(pname + ".R$layout");
		Field layoutField = layoutClaszz.getField(resourceName);
		int layoutinteger = layoutField.getInt(null);// 反射，解析资源文件,通过匹配得到类名来得到布局文件名
		// The layout is attached before InjectTool.injectID runs, and subclasses read their
		// injected fields right after super.onCreate returns.
		this.createContentView(layoutinteger);

		InjectTool.injectID(this);
		Class<?> stringClaszz = Class.forName(pname + ".R$string");
		Field[] declaredFields = stringClaszz.getDeclaredFields();
		for (int i = 0; i < declaredFields.length; i++) {
			stringMap.put(declaredFields[i].getName(),
					declaredFields[i].getInt(null));
		}
		// The title is set only when a string named resourceName + "_str" exists; otherwise the
		// title view keeps its text from the base layout.
		if (stringMap.get(resourceName + "_str") != null) {
			this.titleTextView.setText(stringMap.get(resourceName + "_str"));
		}
		tv_tips = (TextView)contentView.findViewById(R.id.tv_tips);
		if(tv_tips!=null&&!TextUtils.isEmpty(Constants.map.get(activityName))){
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString(Constants.CODE, Constants.map.get(activityName));
			msg.setData(b);
			// The request is posted through the handler instead of calling tips directly, so it
			// starts from the handler's queue after this setup has finished.
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created with the activity on the main thread, so tips and the LoadThread it builds start on
	 * the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			tips(bundle, tv_tips);
		}
	};
	
	/**
	 * Sends the bundle, which carries the tip code under Constants.CODE, to the TIP endpoint. It
	 * shows tips_title followed by the first result's reminder on success. It shows the server
	 * message when the code is not a success, and a network toast when parsing fails or the result
	 * list is empty.
	 */
	protected void tips(Bundle bundle,final TextView tv){
		final List<Bundle> bundList = new ArrayList<Bundle>();
		bundList.add(bundle);
		new LoadThread(BaseActivity.this, bundList,false,InterfaceAddress.TIP){
			@Override
			protected void refreshUI(String... result) {
				try {
					Tips tips = JsonDataToBeanTool.getJsonDataToBean(result[0], Tips.class);
					if(tips.getCode().equals(Constants.RESULT_SUCCESS)){
						tv.setText(BaseActivity.this.getString(R.string.tips_title)+tips.getResult().get(0).getReminder());
					}else{
						Tools.initToast(BaseActivity.this, tips.getMessage());
					}
				} catch (Exception e) {
					Tools.initToast(BaseActivity.this, BaseActivity.this
							.getString(R.string.is_networkinfo));
					e.fillInStackTrace();
				}
				
			}
		};
	}
	
	/**
	 * 钩子，去初使化主体部分
	 * 
	 * @param resource
	 *            内容布局文件的资源id,把这个文件加载到base的中间，并重新调整尺寸填满中间
	 */
	protected void createContentView(int resource) {
		LinearLayout content = (LinearLayout) this
				.findViewById(R.id.LinearLayout_base_content);
		// Inflated with no parent, so the layout's own root parameters are dropped; MATCH_PARENT
		// is set here so the content fills the middle area.
		contentView = getLayoutInflater().inflate(resource, null);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		content.addView(contentView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left button always closes the screen; the right button calls the rightButtonTo hook,
		// which does nothing unless a subclass overrides it.
		case R.id.btn_base_left:
			finish();
			break;
		case R.id.btn_base_right:
			rightButtonTo();
			break;
		default:
			break;
		}
	}

	protected void setLeftButtonVisibility(boolean isVisibility) {
		if (isVisibility)
			leftButton.setVisibility(View.VISIBLE);
		else
			leftButton.setVisibility(View.GONE);
	}

	protected void setRightButtonVisibility(boolean isVisibility) {
		if (isVisibility)
			rightButton.setVisibility(View.VISIBLE);
		else
			rightButton.setVisibility(View.GONE);
	}

	protected void setRightButtonText(int id) {
		rightButton.setText(this.getString(id));
	}

	protected void setRightButtonTextString(String str) {
		rightButton.setText(str);
	}

	protected void setTitleString(String title) {
		titleTextView.setText(title);
	}

	protected void setRightButtonDrawable(int drawable) {
		rightButton.setBackgroundResource(drawable);
	}

	protected String setString(int id) {
		return this.getString(id);
	}

	/**
	 * 更新验证码
	 */
	public void code(ImageView imageview) {
		try {
			// The captcha URL carries the current time plus that time encrypted with
			// DES.encryptDESTime. It is loaded with placeholder id 0 and isBinner false, so the
			// returned height is ignored.
			String now = DateTool.getCurrentDateTime();
			String path = InterfaceAddress.LOGOUT_CODE + "?" + "timeStamp="
					+ now + "&" + "signMsg="
					+ DES.encryptDESTime(now);
			showImageAsyn(imageview, path, 0, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 异步加载图片
	 * 
	 * @param imageView  imageview控件
	 * @param url        url路径
	 * @param resId      图片为空时显示的资源
	 * @param isBinner   false非首页banner图，true首页banner图
	 */
	public int showImageAsyn(ImageView imageView, String url, int resId,
			boolean isBinner) {
		AsynImageLoader al = new AsynImageLoader(this, isBinner);
		// The URL is stored as the view's tag before the load starts, together with a callback
		// bound to this view.
		imageView.setTag(url);
		Bitmap bitmap = al.loadImageAsyn(url, al.getImageCallback(imageView,
				resId));
		// A null bitmap means the image is not yet available, so the resId placeholder is shown
		// until the callback delivers it.
		if (bitmap == null) {
			imageView.setImageResource(resId);
		} else {
			imageView.setImageBitmap(bitmap);
		}
		// Only banner loads report the intrinsic height of the drawable now shown;
		// BaseMainActivity uses it to size the ViewPager.
		return isBinner ? imageView.getDrawable().getIntrinsicHeight() : 0;

	}

	/**
	 * 实时监听edittext，带两位小数点
	 * 
	 * @param c
	 * @param ed
	 */
	protected void editTextCleanPricePoint(final Context c, final EditText ed,
			final ImageView deteleImageView) {
		ed.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field hides the delete icon; any text shows it and makes a tap clear
				// the field.
				if (TextUtils.isEmpty(s)) {
					deteleImageView.setVisibility(View.INVISIBLE);
				} else {
					deteleImageView.setVisibility(View.VISIBLE);
					deteleImageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							ed.setText("");
						}
					});
					if (s.toString().contains(".")) {
						// Keeps at most two decimals: "12.345" has its point at index 2 and 3
						// digits after it, so it is cut to index 5, giving "12.34", with the
						// cursor moved to the end.
						if (s.length() - 1 - s.toString().indexOf(".") > 2) {
							s = s.toString().subSequence(
									0,
									s.toString().indexOf(".") + 3);
							ed.setText(s);
							ed.setSelection(s.length());
						}
					}
					// A lone "." becomes "0.", with the cursor placed after the point.
					if (s.toString().trim().substring(0).equals(".")) {
						s = "0" + s;
						ed.setText(s);
						ed.setSelection(2);
					}
				}
			}
		});
	}

	/**
	 * 清除文本框
	 * 
	 * @param c
	 *            当前activity
	 * @param ed
	 *            编辑框
	 */
	protected void editTextClean(final Context c, final EditText ed,
			final ImageView deteleImageView) {
		ed.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Same delete-icon handling as editTextCleanPricePoint, without limiting the
				// digits.
				if (TextUtils.isEmpty(s)) {
					deteleImageView.setVisibility(View.INVISIBLE);
				} else {
					deteleImageView.setVisibility(View.VISIBLE);
					deteleImageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							ed.setText("");
						}
					});
				}
			}
		});
	}

	/**
	 * Empty default for the right button; subclasses override it to give the button an action.
	 */
	@Override
	public void rightButtonTo() {
	}

	/**
	 **这个必须在重写父元素的方法之前调用，以保证在用户touch触屏时键盘已经关闭.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		HideSoftInputHelperTool.hide(this, ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Drops "Activity" and everything after it, then turns each upper-case letter into "_" plus
	 * its lower-case form. For example, "bindingAccount" becomes "binding_account".
	 */
	private String getMatcherResource(String activityName) {
		String resourceName = "";
		if (activityName.contains("Activity")) {
			resourceName = activityName.substring(0,
					activityName.indexOf("Activity"));
		} else {
			resourceName = activityName;
		}

		resourceName = Tools.tofirstLowerCase(resourceName);
		Pattern p = Pattern.compile("\\p{Upper}");
		Matcher m = p.matcher(resourceName);
		while (m.find()) {
			String s = m.group();
			resourceName = resourceName.replace(s, "_" + s.toLowerCase());// _i_d
		}
		return resourceName;
	}

	protected void goHomeUI(Context c) {
		Intent intent = new Intent(c, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity, closing the screens above
		// it, instead of starting a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
