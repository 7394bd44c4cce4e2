/*
 * Lets the user type a surname, pick one of four options and then start or stop a service reached
 * by the action "com.seldetix.SERVICE_ASSISTANT" in this package. The service receives the option
 * index and the name. Starting needs at least 10 points, which arrive through the AppConnect
 * points callback, are cached in money.txt under the app's files directory via Ioclass, and are
 * read back in onCreate and onResume. A boolean in the USHER_SETTINGS preferences records whether
 * the service was started, and the submit button's background follows that flag.
 */
package com.seldetix.personaltailor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;
import cn.waps.extend.SlideWall;

import com.wanpu.pay.demo.MainActivity;

import java.io.File;

public class HomeActivity extends Activity implements View.OnClickListener, UpdatePointsNotifier {

	/**
	 * Stays -1 until one of the four option buttons sets it to 0, 1, 2 or 3; submit refuses to
	 * start while it is -1.
	 */
	private int suiteType = -1;
	private String name;
	private EditText nameText;
	private Button submitBtn;
	private Button tuhaoBtn,huangdiBtn,zongtongBtn,xuebaBtn;
	private View tuhaoSel,huangdiSel,zongtongSel,xuebaSel;
	public static Uri mSmsUri = Uri.parse("content://sms");
	/**
	 * Preference key under which setStart stores the running flag and isStart reads it.
	 */
	private String START_FLAG = "start";
	private View slidingDrawerView;
	/**
	 * Point total; 10 or more unlocks startAssistant and hides the sliding ad view.
	 */
	private int money = 0;
	private LinearLayout adlayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// The instance is first created with the id here so that the later getInstance(this) calls
		// have one to return.
		AppConnect.getInstance("YOUR_WAPS_APP_ID", "163", this);	
		AppConnect.getInstance(this).initAdInfo();
		AppConnect.getInstance(this).initPopAd(this);
		nameText = (EditText) findViewById(R.id.name);
		submitBtn = (Button) findViewById(R.id.submit_btn);
		tuhaoBtn = (Button) findViewById(R.id.tuhao_btn);
		huangdiBtn = (Button) findViewById(R.id.huangdi_btn);
		zongtongBtn = (Button) findViewById(R.id.zongtong_btn);
		xuebaBtn = (Button) findViewById(R.id.xueba_btn);
		submitBtn.setOnClickListener(this);
		tuhaoBtn.setOnClickListener(this);
		huangdiBtn.setOnClickListener(this);
		zongtongBtn.setOnClickListener(this);
		xuebaBtn.setOnClickListener(this);
		tuhaoSel = findViewById(R.id.tuhao_sel);
		huangdiSel = findViewById(R.id.huangdi_sel);
		xuebaSel = findViewById(R.id.xueba_sel);
		zongtongSel = findViewById(R.id.zongtong_sel);
		// The flag outlives the activity, so a recreated screen shows the stop image while the
		// service is still marked as started.
		if(isStart())
			submitBtn.setBackgroundResource(R.drawable.stop);
		try {
			// A missing or empty file makes ReadFile return "" and parseInt throw; the catch then
			// leaves money at 0.
			money = Integer.parseInt(Ioclass.ReadFile(moneyFilePath()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//推广墙分数显示初始化
		AppConnect.getInstance(this).getPoints(this);
		//滑动栏初始化
    	slidingDrawerView = SlideWall.getInstance().getView(this);  
	    //广告墙总开关
    	if (slidingDrawerView != null) {
    		this.addContentView(slidingDrawerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	}
    	// Points loaded from the file can already reach 10 here; the null check covers SlideWall
    	// returning no view.
    	if(money >= 10 && slidingDrawerView != null)
    		slidingDrawerView.setVisibility(View.INVISIBLE);
    	AppConnect.getInstance(this).showPopAd(this);
    	AppConnect.getInstance(this).initUninstallAd(this);
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		//去除广告 
		if(money >= 10 && slidingDrawerView != null)
			slidingDrawerView.setVisibility(View.INVISIBLE);
		// Each option case records its index and makes only its own marker visible, so exactly one
		// marker shows after any option click.
		switch(v.getId()) {
		case R.id.tuhao_btn:
			suiteType = 0;
			tuhaoSel.setVisibility(View.VISIBLE);
			huangdiSel.setVisibility(View.GONE);
			zongtongSel.setVisibility(View.GONE);
			xuebaSel.setVisibility(View.GONE);
			break;
		case R.id.huangdi_btn:
			suiteType = 1;
			tuhaoSel.setVisibility(View.GONE);
			huangdiSel.setVisibility(View.VISIBLE);
			zongtongSel.setVisibility(View.GONE);
			xuebaSel.setVisibility(View.GONE);
			break;
		case R.id.zongtong_btn:
			suiteType = 2;
			tuhaoSel.setVisibility(View.GONE);
			huangdiSel.setVisibility(View.GONE);
			zongtongSel.setVisibility(View.VISIBLE);
			xuebaSel.setVisibility(View.GONE);
			break;
		case R.id.xueba_btn:
			suiteType = 3;
			tuhaoSel.setVisibility(View.GONE);
			huangdiSel.setVisibility(View.GONE);
			zongtongSel.setVisibility(View.GONE);
			xuebaSel.setVisibility(View.VISIBLE);
			break;
		case R.id.submit_btn:
			//显示全屏广告
			if(LoadActivity.showAds)
			{
        		AppConnect.getInstance(this).showPopAd(this);
        		Dialog dlg = AppConnect.getInstance(this).getPopAdDialog();
        		if(dlg!=null)
        		dlg.setCancelable(false);
			}
			// The persisted flag, not the button image, decides whether submit starts or stops.
			if(!isStart())//按钮显示为开始状态
			{
				name = nameText.getText().toString();
				// An empty surname or an unset option ends here with a toast, leaving the flag and
				// service untouched.
				if(name == null || name.equals(""))
				{
					Toast.makeText(this, "请输入您的姓", Toast.LENGTH_SHORT).show();
					return;
				}
				if(suiteType == -1)
				{
					Toast.makeText(this, "请选择套餐" , Toast.LENGTH_SHORT).show();
					return;
				}
				startAssistant(suiteType,name);
			}
			else
				stopAssistant();
			break;
		}
	}
	
	/**
	 * Only at 10 or more points does this start the service and set the flag; below that it shows
	 * a dialog, for example quoting "7" when money is 7, offering either the offer list or the
	 * purchase screen, and the flag stays false.
	 */
	public void startAssistant(int index,String lastName) {
		if(money >= 10)
		{
			// setPackage makes the intent explicit, which newer Android versions require before
			// startService accepts an action-based intent.
			Intent intent =new Intent("com.seldetix.SERVICE_ASSISTANT").setPackage(getPackageName());
			Bundle bundle = new Bundle();
			bundle.putInt("ServiceIndex",index);
			bundle.putString("ServiceName", lastName);
			intent.putExtras(bundle);
			startService(intent); 
			// Sets the persisted flag and switches the button to the stop image.
			setStart(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("体验开始，过程中请勿结束应用进程！\n注意您的短信哦，没事儿别回复了～\n祝您玩地愉快！");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("亲爱的用户您好！\n    本功能需要10积分即可永久使用,并去除所有广告\n    您当前积分:"+money+"\n    感谢您对我们的支持！");
			builder.setTitle("温馨提示");
			builder.setPositiveButton("安装应用赚积分", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					//显示所有安装赚取积分推荐的列表  
					AppConnect.getInstance(HomeActivity.this).showAppOffers(HomeActivity.this);
					AppConnect.getInstance(HomeActivity.this).showPopAd(HomeActivity.this);
				}
			});
			builder.setNegativeButton("爷要去购买积分", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setClass(HomeActivity.this, MainActivity.class);
					startActivity(intent);
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	
	public void stopAssistant() {
		// Uses the same action and package as startAssistant so the intent resolves to the same
		// service.
		stopService(new Intent("com.seldetix.SERVICE_ASSISTANT").setPackage(getPackageName()));
		setStart(false);
	}
	
	public boolean isStart() {
		// Reading through the application context gives the same preferences file that setStart
		// writes.
		SharedPreferences preference = getApplicationContext().getSharedPreferences("USHER_SETTINGS", MODE_PRIVATE); 
		return preference.getBoolean(START_FLAG, false);
	}
	
	public void setStart(boolean start) {
		if(start)
			submitBtn.setBackgroundResource(R.drawable.stop);
		else
			submitBtn.setBackgroundResource(R.drawable.start);
		SharedPreferences preference = getApplicationContext().getSharedPreferences("USHER_SETTINGS", MODE_PRIVATE); 
		// 使用操作数据的Editor
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(START_FLAG, start);
		// commit writes synchronously, so an isStart call right after sees the new value.
		editor.commit();
		
	}
	@Override  
    public boolean onKeyUp(int keyCode,KeyEvent keyEvent){
        // Back only opens a confirmation dialog; the activity finishes just when the leave button
        // is pressed. Both branches return false, reporting the key as unhandled.
        if(keyCode == KeyEvent.KEYCODE_BACK){
      	AlertDialog.Builder builder = new AlertDialog.Builder(this);
  		builder.setMessage("确定离开？");
  		builder.setPositiveButton("离开", new DialogInterface.OnClickListener() {
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				dialog.dismiss();
				finish();
  			}
  		});
  		builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				dialog.dismiss();
  			}
  		});
  		builder.create().show();
            return false;
        }
        return false;
    }
	@Override
	protected void onResume() {
		AppConnect.getInstance(this).getPoints(this);
		try {
			// Reloads the cached total so points written by getUpdatePoints while the screen was
			// away are used on the next submit.
			money = Integer.parseInt(Ioclass.ReadFile(moneyFilePath()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void getUpdatePoints(String arg0, int arg1) {
		// arg1 is taken as the new total and arg0 is ignored; the value is written to money.txt so
		// later launches start from it.
		money = arg1;
		try {
			// Makes sure the directory and file exist before WriteToSd replaces the content.
			Ioclass.Createfile(getFilesDir().getPath(), "money.txt");
			Ioclass.WriteToSd(String.valueOf(money), moneyFilePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String moneyFilePath() {
		return new File(getFilesDir(), "money.txt").getPath();
	}

	@Override
	public void getUpdatePointsFailed(String arg0) {
		
	}
	
	
}
