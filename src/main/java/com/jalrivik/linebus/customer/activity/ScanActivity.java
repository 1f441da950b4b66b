/*
 * Shows a scanner view and passes each scanned text to a static callback set by setResultCallback,
 * along with the "jsCallBack" and "params" extras the activity was launched with. Calls on the
 * scanner view follow the activity lifecycle from onStart to onDestroy. The activity keeps itself
 * in ActivityStack until a back press or onLeftClick removes it.
 */
package com.jalrivik.linebus.customer.activity;

import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.login.ActivityStack;
import com.jalrivik.linebus.customer.login.NavListener;
import com.jalrivik.linebus.customer.login.Logger;

import d.a.a.a.e_2;

public class ScanActivity
extends BaseActivity
implements e_2.c_2, NavListener
{
  public static interface ScanResultCallback
  {
    void onScanResult(String result, String jsCallbackName, String params);
  }

  private e_2 scannerView;
  private String params;
  private String jsCallbackName;
  private void readIntentExtras()
  {
    // Either extra may be missing. The values go to the callback unchanged, nulls included.
    params = getIntent().getStringExtra("params");
    jsCallbackName = getIntent().getStringExtra("jsCallBack");
  }

  /**
   * Static, so one callback serves every instance and stays until replaced. When it is null,
   * results are dropped but the phone still vibrates.
   */
  private static ScanResultCallback resultCallback;

  public static void setResultCallback(ScanResultCallback callback)
  {
    resultCallback =callback;
  }

  public void onClick(View v)
  {
  }

  private void vibrateOnScan()
  {
    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    vibrator.vibrate(200L);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_scan);

    readIntentExtras();

    // Defaults 3 and 2 apply when the launcher sets no animation indexes.
    int indexIn = getIntent().getIntExtra("animInIndex", 3);
    int indexOut = getIntent().getIntExtra("animOutIndex", 2);
    overrideActivityAnimation(indexIn, indexOut);

    RelativeLayout leftButton = findViewById(R.id.scanLeftBtn);
    ImageView scanLeftImg = findViewById(R.id.scanLeftImage);
    scanLeftImg.setImageResource(R.drawable.title_back);
    leftButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        ActivityStack.getInstance().finishTop(-1);
      }
    });

    scannerView = findViewById(R.id.zxingview);
    scannerView.setDelegate(this);

    // Registered in ActivityStack and removed again on back press or onLeftClick.
    ActivityStack.getInstance().push(this);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    scannerView.g();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    scannerView.f();
    scannerView.j();
  }

  @Override
  protected void onPause()
  {
    scannerView.m();
    scannerView.c();
    super.onPause();
  }

  @Override
  protected void onStop()
  {
    scannerView.l();
    super.onStop();
  }

  @Override
  protected void onDestroy()
  {
    scannerView.e();
    super.onDestroy();
  }

  @Override
  public void s(String result)
  {
    // A null result skips the callback but still triggers the 200 ms vibration below.
    if(result != null)
    {
      if (resultCallback != null)
      {
        resultCallback.onScanResult(result, jsCallbackName, params);
      }
    }

    vibrateOnScan();
  }

  @Override
  public void n()
  {
    // Only logs the error; nothing is shown to the user.
    Logger.logErrorTag("sample-customer-info", "打开相机出错");
  }

  @Override
  public void onLeftClick()
  {
    ActivityStack.getInstance().remove(this);
  }

  @Override
  public void onRightClick()
  {

  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    ActivityStack.getInstance().remove(this);
  }
}
