/*
 * Base for the app's activities. Each onCreate styles the status bar and registers a Facebook
 * login callback, so subclasses must call super.onCreate before any login or activity result
 * arrives. Sign-in results come back through onActivityResult: request code 9001 goes to
 * onGoogleSignInResult, and every other code goes to the Facebook callback manager and ends in
 * onFacebookLoginResult. Both hooks are empty here, for subclasses to override. Runtime
 * permissions go through checkAndRequestPermission, which keeps its message in
 * permissionDeniedMessage for the later result callback. A granted calendar read chains into a
 * calendar write request before the page is told.
 */
package com.jalrivik.linebus.customer.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.App;
import com.jalrivik.linebus.customer.login.AppUtil;
import com.jalrivik.linebus.customer.login.CommonUtils;
import com.jalrivik.linebus.customer.login.Logger;
import com.jalrivik.linebus.customer.login.StatusBarHelper;
import com.jalrivik.linebus.customer.view.component.AlertDialogView;
import com.jalrivik.linebus.customer.view.page.Page;

import java.util.Arrays;
import java.util.Collection;

public class BaseActivity
extends AppCompatActivity
implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
  /**
   * Starts null, but handlePermissionGranted calls into it, so a subclass must assign it before
   * any calendar permission request can be granted.
   */
  protected Page page = null;
  private CallbackManager facebookCallbackManager;
  /**
   * Holds the message from the last checkAndRequestPermission call, and onRequestPermissionsResult
   * shows it on denial. A newer request overwrites the text of an earlier one still pending.
   */
  private String permissionDeniedMessage;
  /**
   * Signature permission the push receivers require, so only this app's own broadcasts reach the page.
   */
  static final String PUSH_PERMISSION = "com.luckystar.customer.permission.PUSH";


  //for activity override animation
  public void overrideActivityAnimation(int animInIndex, int animOutIndex){
    int inAnim = CommonUtils.getInstance().getSlideAnim(animInIndex);
    int outAnim = CommonUtils.getInstance().getSlideAnim(animOutIndex);
    BaseActivity.this.overridePendingTransition(inAnim, outAnim);
  }

  /**
   * Returns true only when the permission is already held. False means either a system request
   * under requestCode is now pending or the denial dialog is showing, and its OK button ends the
   * activity.
   */
  public boolean checkAndRequestPermission(String permission, int requestCode, String message)
  {
    permissionDeniedMessage = message;

    // Below Android 6.0 a missing permission is never requested and falls through to the denial
    // dialog.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) //6.0以下，不需要运行时权限判断
    {
      if (AppUtil.hasPermission(this, permission))
      {
        return true;
      }
    }
    else //6.0以上，统一走系统运行时权限判断
    {
      if (b.b.d.a.b_2.a(this, permission) == PackageManager.PERMISSION_GRANTED)
      {
        return true;
      }

      // When no rationale is needed the request goes straight out and the answer arrives in
      // onRequestPermissionsResult. Otherwise the user has denied it before, and the dialog below
      // is shown instead of asking again.
      if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
      {
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
      }
    }

    // code to handle scenarios where user has denied permissions earlier.

    showPermissionDialog(permissionDeniedMessage);

    return false;
  }

  private void handleFacebookResult(int resultCode, LoginResult loginResult)
  {
    Logger.logInfoTag("facebook sign -->", "处理脸书登录结果");
    AccessToken accessToken = null;
    // Result code 0 is success and 1 is cancel or error, as initFacebookLogin passes them. Only
    // success carries a token, so subclasses get null in every other case.
    if (resultCode == 0)
    {
      accessToken = loginResult.getAccessToken();
    }

    onFacebookLoginResult(resultCode, accessToken);
  }

  public void loginWithFacebook()
  {
    // The outcome returns through onActivityResult to facebookCallbackManager and then to the
    // callback registered in initFacebookLogin.
    Collection<String> permissions = Arrays.asList("public_profile", "email");
    LoginManager.getInstance().j(this, permissions);
  }

  public void startGoogleSignIn()
  {
    Intent signInIntent = e.c.b.c.b.a.a_2.f.a(App.getInstance().getGoogleApiClient());
    // 9001 is the code onActivityResult matches to hand the returned data to onGoogleSignInResult.
    startActivityForResult(signInIntent, 9001);
  }

  public void onFacebookLoginResult(int resultCode, AccessToken accessToken)
  {

  }

  public void onGoogleSignInResult(GoogleSignInResult result)
  {

  }

  @Override
  public void onConnectionSuspended(int i)
  {
    Logger.logDebugTag("google sign -->", "onConnectionSuspended,i==" + i);
  }

  @Override
  public void onConnected(Bundle bundle)
  {
    Logger.logDebugTag("google sign -->", "onConnected,bundle==" + bundle);
  }

  @Override
  public void onConnectionFailed(e.c.b.c.e.b_2 connectionResult)
  {
    Logger.logDebugTag("google sign -->", "onConnectionFailed:" + connectionResult);
  }

  void initFacebookLogin()
  {
    FacebookSdk.c(LoggingBehavior.REQUESTS);
    facebookCallbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>()
    {
      @Override
      public void onSuccess(LoginResult loginResult)
      {
        Logger.logInfoTag("facebook sign -->", "脸书登录成功");
        handleFacebookResult(0, loginResult);
      }

      @Override
      public void onCancel()
      {
        Logger.logInfoTag("facebook sign -->", "取消登录脸书");
        handleFacebookResult(1, null);
      }

      @Override
      public void onError(FacebookException exception)
      {
        Logger.logInfoTag("facebook sign -->", "脸书登录错误=" + exception.getMessage());
        handleFacebookResult(1, null);
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 9001)
    {
      GoogleSignInResult googleSignInResult = e.c.b.c.b.a.a_2.f.b(data);
      onGoogleSignInResult(googleSignInResult);
    }
    else
    {
      Logger.logInfoTag("facebook sign -->", "onActivityResult");

      // Every request code except 9001 lands here, including codes from subclasses' own
      // startActivityForResult calls.
      facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    new StatusBarHelper(this).applyStatusBarStyle();

    // Runs in every subclass's onCreate through super, which gives facebookCallbackManager a value
    // before onActivityResult can use it.
    initFacebookLogin();
  }

  /**
   * Call back function after user takes action for the required permission.
   * If granted, handlePermissionGranted(int) method will be called and if
   * denied,
   * a dialog will be prompted for the user to take further actions.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode == 2201)
    {

      // Only the first grant result is checked, because each request here asks for one permission.
      // An empty array, as from an interrupted request, counts as denied.
      if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
      {
        handlePermissionGranted(2201);
        return;
      }

    }
    else if (requestCode == 2202)
    {
      if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
      {
        handlePermissionGranted(2202);
        return;
      }

    }
    else
    {
      // Nothing to do
      return;
    }

    // Reached on a denial of 2201 or 2202, using the message stored by the last
    // checkAndRequestPermission call.
    this.showPermissionDialog(permissionDeniedMessage);
  }

  /**
   * Called when permission is granted by user
   */
  protected void handlePermissionGranted(int requestCode)
  {
    String messageLog;
    // Order: a granted read under 2201 asks for WRITE_CALENDAR under 2202. If write is already
    // held, that call returns true and the page is told now. Otherwise this returns, and the page
    // is told when 2202 comes back granted.
    if (requestCode == 2201)
    {

      messageLog = "用户授权calendar read";
      Logger.logDebug(messageLog);
      if (!checkAndRequestPermission(android.Manifest.permission.WRITE_CALENDAR, 2202, getResources().getString(R.string.msg_permission_calendar)))
      {
        return;
      }

      messageLog = "权限calendar write 已授予成功";

    }
    else if (requestCode == 2202)
    {
      messageLog = "用户授权calendar write";
    }
    else
    {
      return;
    }

    Logger.logDebug(messageLog);

    page.getSdkJsInterface().showAddCalendarResult();
  }


  /**
   * Finishes the activity and performs any cleanups required.
   */
  protected void finishWithCleanup()
  {
    AppUtil.cleanUp(this);

    finish();
  }

  /**
   * Shows a dialog when the user denies a permission.
   */
  protected void showPermissionDialog(String messageToUser)
  {
    if (isFinishing())
    {
      return;
    }

    final AlertDialogView alertDialogBuilder = new AlertDialogView(this);
    alertDialogBuilder.setMessage(messageToUser);
    alertDialogBuilder.showOkButton(getResources().getString(R.string.OK), new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        alertDialogBuilder.dismiss();
        // OK always finishes the activity, so a denied permission ends the screen instead of
        // letting the user retry.
        finishWithCleanup();
      }
    });
  }
}
