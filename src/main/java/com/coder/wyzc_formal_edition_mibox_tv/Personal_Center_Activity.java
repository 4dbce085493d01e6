/*
 * Lets a user log in with email and password or log out, and shows the stored profile of the
 * current user. On creation, the stored login marker decides whether the login form or the profile
 * panel is shown. A valid form starts LoginAsyncTask on the shared executor. The task posts the
 * credentials, then decodes and parses the reply in the background; on the UI thread it stores the
 * returned profile and tokens and writes a new login marker. Login success, logout and the back
 * key all finish with result code 1, which the calling screen uses to refresh its label.
 */
package com.coder.wyzc_formal_edition_mibox_tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.wyzc.formal_edition_mibox_tv.view.MyPublicDialog;
import com.coder.wyzc_formal_edition_mibox_tv.util.CCM_File_down_up;
import com.coder.wyzc_formal_edition_mibox_tv.util.Constants;
import com.coder.wyzc_formal_edition_mibox_tv.util.Decrypt_Utils;
import com.coder.wyzc_formal_edition_mibox_tv.util.PublicUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Personal_Center_Activity extends Activity {
	private ImageView user_img;
	private TextView nickname, account, sex, endorse;
	private LinearLayout login_finsh_layout, login_info_layout;
	private EditText mailbox_edit, password_edit;
	private Button btn_login_submit, btn_login_exit;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private String email, password;
	private PublicUtils pu;
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		pu = new PublicUtils(this);
		// The avatar shows center_def while loading, for an empty URI and on failure; it is drawn
		// with corner radius 200, cached in memory and on disc, and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.center_def)
				.showImageForEmptyUri(R.drawable.center_def)
				.showImageOnFail(R.drawable.center_def)
				.displayer(new RoundedBitmapDisplayer(200)).cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
		login_finsh_layout = (LinearLayout) findViewById(R.id.login_finsh_layout);
		login_info_layout = (LinearLayout) findViewById(R.id.login_info_layout);
		// An empty login marker shows the login form; any stored value shows the profile panel
		// instead.
		if(TextUtils.isEmpty(pu.getIsLogin()))
		{
			login_info_layout.setVisibility(View.VISIBLE);
			login_finsh_layout.setVisibility(View.GONE);
		}else
		{
			login_info_layout.setVisibility(View.GONE);
			login_finsh_layout.setVisibility(View.VISIBLE);
		}
		mailbox_edit = (EditText) findViewById(R.id.mailbox_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
		btn_login_submit = (Button) findViewById(R.id.btn_login_submit);
		//增加软件版本号显示
		version = (TextView) findViewById(R.id.version);
		String version_name=PublicUtils.getVersion(Personal_Center_Activity.this);
		version.setText("当前版本："+version_name);
		user_img = (ImageView) findViewById(R.id.user_img);
		nickname = (TextView) findViewById(R.id.nickname);
		account = (TextView) findViewById(R.id.account);
		sex = (TextView) findViewById(R.id.sex);
		endorse = (TextView) findViewById(R.id.endorse);
		btn_login_exit = (Button) findViewById(R.id.btn_login_exit);
		// 从本地读取数据
		imageLoader.displayImage(pu.getUface(),
				user_img, options);
		nickname.setText("昵称：" + pu.getUname());
		account.setText("账号：" + pu.getEmail());
		String sex_flag = pu.getSex();
		// "0" shows male and "1" shows female; an empty or other value leaves the sex text as laid
		// out.
		if (!TextUtils.isEmpty(sex_flag)) {
			if (sex_flag.equals("0")) {
				sex.setText("性别：男");
			} else if (sex_flag.equals("1")) {
				sex.setText("性别：女");

			}
		}
		String motto = pu.getMotto();
		if (TextUtils.isEmpty(motto)) {
			endorse.setText("个性签名：暂无");
		} else {
			endorse.setText("个性签名：" + motto);
		}
		btn_login_submit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {	
				if (hasFocus) {
					btn_login_submit.setBackgroundResource(R.color.fen_new);
				} else {
					btn_login_submit.setBackgroundResource(R.color.fen2_new);
				}
			}
		});
		btn_login_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				email = mailbox_edit.getText().toString();
				password = password_edit.getText().toString();
				if (TextUtils.isEmpty(email)) {
					mailbox_edit.setError("请输入电子邮箱");
					Toast.makeText(getApplicationContext(), "请输入电子邮箱!",
							Toast.LENGTH_LONG).show();
				} else if (!pu.isEmail(email)) {
					mailbox_edit.setError("邮箱格式不正确!");
					Toast.makeText(getApplicationContext(), "邮箱格式不正确!",
							Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(password)) {
					password_edit.setError("请输入密码");
					Toast.makeText(getApplicationContext(), "请输入密码!",
							Toast.LENGTH_LONG).show();
				} else {
					// The task reads the form fields itself, so no params are passed; it runs on
					// Constants.exec.
					new LoginAsyncTask().executeOnExecutor(Constants.exec);
				}
			}
		});
		btn_login_exit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btn_login_exit.setBackgroundResource(R.color.fen_new);
				} else {
					btn_login_exit.setBackgroundResource(R.color.fen2_new);
				}
			}
		});
		btn_login_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Personal_Center_Activity.this);
				builder.setTitle("提示");
				builder.setMessage("您确定要退账号么？");
				// 设置退出确定按钮
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing the stored user and then returning result 1 makes the
								// calling screen re-read the name for its button label.
								pu.clearUserInfo();
								Personal_Center_Activity.this.setResult(1);
								Personal_Center_Activity.this.finish();
							}
						});
				// 取消按钮
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog dlg =builder.create();
				dlg.show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns result 1, so the caller refreshes its label even when nothing
		// changed; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.setResult(1);
			this.finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * The fields carry the parsed profile from doInBackground to onPostExecute; msg stays null
	 * unless the reply was empty or an exception occurred, and this choice decides which toast
	 * text is shown.
	 */
	private class LoginAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private Dialog dialog;
		private String msg;
		String uid;
		String oauth_token;
		String oauth_token_secret;
		String uname;
		String back_email;
		String uface;
		String summary;
		String sex;
		int goldNum;
		String motto;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				// Progress value 1 makes onProgressUpdate show the loading dialog on the UI
				// thread, since this method runs in the background.
				publishProgress(1);// 显示进度框
				// Posts the "login" action with the form's email and password and the device IMEI;
				// a null or empty reply counts as a connection failure.
				String jsonStrDes = new CCM_File_down_up().read_Json_Post_login(
						"https://www.api-host.example/index.php?a=game&m=Mobile3&m3u8=1&TV=1", "login",
						mailbox_edit.getText().toString(), password_edit
								.getText().toString(), pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("KEY_HERE",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String	code = jsonO.getString("code");
					Log.v("code=", code);
					// Only code "1000" with a "data" object counts as success; any other code
					// leaves msg null, so the user sees the wrong-credentials toast. A missing or
					// mistyped field makes getString or getInt throw, which lands in the catch as
					// a connection failure.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							JSONObject jsonObject = jsonO.getJSONObject("data");
							uid = jsonObject.getString("uid");
							oauth_token = jsonObject.getString("oauth_token");
							oauth_token_secret = jsonObject.getString("oauth_token_secret");
							uname = jsonObject.getString("uname");
							back_email = jsonObject.getString("email");
							uface = jsonObject.getString("uface");
							summary = jsonObject.getString("summary");
							sex = jsonObject.getString("sex");
							goldNum = jsonObject.getInt("goldNum");
							motto = jsonObject.getString("motto");
							flag = true;
						} else {
							flag = false;
						}
					} else {
						flag = false;
					}
				} else {
					msg = "连接服务器失败。";
				}
			} catch (Exception e) {
				flag = false;
				msg = "连接服务器失败。";
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The dialog is not created once the activity is finishing, so nothing is attached to
			// a closing screen.
			if (values[0] == 1 && !(Personal_Center_Activity.this.isFinishing())) {
				dialog =MyPublicDialog.createLoadingDialog(Personal_Center_Activity.this, "加载中...");
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// dialog stays null when no progress update ran, so it is checked before dismissing.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result) {
				// 保存用户信息
				pu.setEmail(back_email);
				pu.setUid(Integer.parseInt(uid));
				pu.setUname(uname);
				pu.setSex(sex);
				pu.setMotto(motto);
				// Formats the current time at second resolution and parses it back, so loginTime
				// is whole epoch seconds: getTime() of 1234567000 ms gives 1234567. Appending it
				// as a query gives the avatar URL a new value on each login; a parse failure only
				// skips storing uface.
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss");
				String date = sDateFormat.format(new Date());
				Date date_time;
				try {
					date_time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
							.parse(date);
					long loginTime = date_time.getTime() / 1000;
					pu.setUface(uface+"?"+loginTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				pu.setOauth_token(oauth_token);
				pu.setOauth_token_secret(oauth_token_secret);
				String devicesId=PublicUtils.getIMEI(Personal_Center_Activity.this);
				// The login marker is the Base64 of the device IMEI followed by the OAuth token;
				// MainActivity and this screen treat any non-empty marker as logged in.
				String devicesToken=devicesId+oauth_token;
				String encodeStr=Base64.encodeToString(devicesToken.getBytes(),Base64.DEFAULT);
				pu.setIsLogin(encodeStr);
				Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT)
						.show();
				Personal_Center_Activity.this.setResult(1);
				Personal_Center_Activity.this.finish();
			} else {
				// Falls back to the wrong-credentials message when msg was never set, meaning the
				// server answered but without success.
				Toast.makeText(getApplicationContext(), TextUtils.isEmpty(msg) ? "E-mail或密码输入错误" : msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 百度统计SDK
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 百度统计SDK
		StatService.onPause(this);
	}
}
