/*
 * Opens a web page under a title bar whose right button goes back. The url and title are read by
 * key from the object built from the "params" extra. An app marker is appended to the page's
 * existing user agent before loading. The activity registers itself in ActivityStack and removes
 * itself once it pauses while finishing.
 */
package com.jalrivik.linebus.customer.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.login.ActivityStack;
import com.jalrivik.linebus.customer.login.NavListener;
import com.jalrivik.linebus.customer.login.Logger;
import com.jalrivik.linebus.customer.view.component.TitleBar;
import com.jalrivik.linebus.customer.view.page.Page;

import e.a.a.e_2;

public class WebActivity
extends BaseActivity
implements NavListener
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_web);

    overrideActivityAnimation(7, 2);

    ActivityStack.getInstance().push(this);

    String params = getIntent().getStringExtra("params");

    Logger.logDebug("--------------" + params);

    e_2 jsonObject = e.a.a.a_2.i(params);
    final String url = jsonObject.I("url");
    String barTitle = jsonObject.I("title");

    TitleBar titleBar = findViewById(R.id.commonTitleBar);

    View statusBar = findViewById(R.id.statusBar);
    // The status bar view is hidden below KitKat.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
    {
      statusBar.setVisibility(View.GONE);
    }

    titleBar.setTitle(barTitle,false);
    titleBar.setRightBtn(R.drawable.date_picker_cancel_icon);
    titleBar.setNavListener(this);

    Page page = findViewById(R.id.commonPage);

    String userAgent = page.getSettings().getUserAgentString();

    // Appended after the default agent, so the stock agent text stays in front.
    userAgent += " ACME/OCC Player/2.0/" + "ACME-Android BUS_APP";

    page.getSettings().setUserAgentString(userAgent);

    page.setUrl(url);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // The exit transition is set on every pause, whether the activity is finishing or not.
    overrideActivityAnimation(1, 8);
    // Removed from ActivityStack only when finishing: remove() finishes it, and a pause must not.
    if (isFinishing())
    {
      ActivityStack.getInstance().remove(this);
    }
  }

  @Override
  public void onLeftClick()
  {

  }

  @Override
  public void onRightClick()
  {
    // The right title button behaves like back.
    onBackPressed();
  }
}
