/*
 * The activity keeps the playback position itself. playbackPosition follows onProgress, and
 * onClose writes it to the "occplayer" preferences under the URL, with the save time under the URL
 * plus ":Time". onCreate and onComplete read that pair back within a 24-hour window before calling
 * play. Any player event opens a non-cancelable error dialog whose OK closes the player.
 */
package com.jalrivik.linebus.customer.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.Obletra.VideoPlayer.PlaybackListener;
import com.Obletra.VideoPlayer.PlayerFragment;
import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.fragment.AdVideoFragment;
import com.jalrivik.linebus.customer.model.VideoParam;

import java.util.Date;

/**
 * Same flow as PlayerActivity, but the main video runs through obletraPlayer instead of a fragment.
 * The ad still plays in AdVideoFragment.
 */
public class PlayerObletraActivity
extends BaseActivity
implements PlaybackListener, AdVideoFragment.OnCompleteListener
{
  private PlayerFragment obletraPlayer;
  /**
   * Starts at 0, takes the saved value when the resume rule applies, and is updated by onProgress(int).
   */
  int playbackPosition = 0;

  /**
   * Adds without checking whether the container is occupied. onCreate calls it only when no
   * restored ad fragment was found.
   */
  private void addFragment(Fragment fragment)
  {
    FragmentManager fm = A();
    FragmentTransaction ft = fm.a();
    ft.b(R.id.fragment_container, fragment);
    ft.e();
  }

  public static Intent createObletraPlayerIntent(final Context context, final VideoParam params)
  {
    Bundle bundle = new Bundle();
    bundle.putParcelable(EXTRA_PARAMS, params);

    Intent intent = new Intent(context, PlayerObletraActivity.class);
    intent.putExtras(bundle);
    return intent;
  }

  public VideoParam getVideoInfo()
  {
    // Reads the same key that createObletraPlayerIntent writes.
    return getIntent().getParcelableExtra(EXTRA_PARAMS);
  }

  private AdVideoFragment adFragment;

  private void replaceFragment(Fragment fragment)
  {
    final FragmentTransaction ft = A().a();
    ft.g(fragment);
    ft.e();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_player);

    VideoParam videoInfo = getVideoInfo();
    // A null video also takes this branch, and it returns after the preferences lookup without
    // starting a player.
    if(videoInfo == null || TextUtils.isEmpty(videoInfo.getAdUrl()))
    {
      this.playbackPosition = 0;
      SharedPreferences sp = this.getSharedPreferences("occplayer", Context.MODE_PRIVATE);
      if(videoInfo == null)
      {
        return;
      }

      long pause = 0;
      if(sp.contains(videoInfo.getUrl() + ":Time"))
      {
        pause = sp.getLong(videoInfo.getUrl() + ":Time", 0);
        long now = (new Date()).getTime();
        if(now - pause < 24 * 60 * 60 * 1000 && sp.contains(videoInfo.getUrl()))
        {
          int oldPlayTime = sp.getInt(videoInfo.getUrl(), 0);
          // The stored value is compared with startPosition as is. Example: startPosition 1200 and
          // stored 500 give 1200 - 500 = 700 > 300, and 1200 > 600, so playback starts at 500 and
          // the stored position is removed.
          if(videoInfo.getStartPosition() - (oldPlayTime) > 5 * 60 && videoInfo.getStartPosition() > 10 * 60)
          {
            this.playbackPosition = sp.getInt(videoInfo.getUrl(), 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(videoInfo.getUrl());
            editor.commit();
          }
        }
      }

      // playbackPosition is 0 unless the rule above took the saved value.
      this.obletraPlayer = PlayerFragment.newInstance(this);
      this.obletraPlayer.setShowSystemUi(true);
      this.obletraPlayer.play(videoInfo.getUrl(), videoInfo.getName(), this.playbackPosition, null);
    }
    else
    {
      // An ad fragment restored with the saved state goes on playing and takes the listener.
      Fragment restored = A().c(R.id.fragment_container);
      this.adFragment = restored instanceof AdVideoFragment ? (AdVideoFragment) restored : AdVideoFragment.newInstance(videoInfo);
      this.adFragment.setCompleteListener(this);
      // A restored ad fragment is already attached, so only a newly made one is added.
      if (this.adFragment != restored)
      {
        addFragment(this.adFragment);
      }
    }
  }

  /**
   * The dialog is not cancelable, so OK is the only way out, and OK calls closePlayer() on obletraPlayer.
   */
  private void showErrorDialog(String message)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Error");
    builder.setMessage(message);
    builder.setCancelable(false);
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
    {
      public void onClick(final DialogInterface dialog, final int id)
      {
        dialog.cancel();
        PlayerObletraActivity.this.obletraPlayer.closePlayer();
      }
    });
    AlertDialog errorDialog = builder.create();
    errorDialog.show();
  }

  @Override
  public void onProgress(int playbackPosition)
  {
    this.playbackPosition = playbackPosition;
  }

  @Override
  public void onEvent(String message, boolean success, Boolean isSystemEvent)
  {
    // The dialog is shown for every event, whatever success says, unless the activity is
    // finishing.
    if (!isFinishing())
    {
      showErrorDialog(message);
    }
  }

  /**
   * Writes the position last recorded by onProgress(int) with the current time, under the same keys
   * onCreate reads, then finishes.
   */
  @Override
  public void onClose()
  {
    VideoParam param = getVideoInfo();
    SharedPreferences sp = getSharedPreferences("occplayer", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.putInt(param.getUrl(), playbackPosition);
    Date dt = new Date();
    editor.putLong(param.getUrl() + ":Time", dt.getTime());
    editor.commit();
    finish();
  }

  @Override
  public void onComplete()
  {
    // The finished ad fragment goes through replaceFragment before the player starts.
    replaceFragment(this.adFragment);

    VideoParam videoInfo = getVideoInfo();

    // Reset so that only a saved position passing the rule below carries into play. The window and
    // the example are the same as in onCreate.
    this.playbackPosition = 0;
    SharedPreferences sp = this.getSharedPreferences("occplayer", Context.MODE_PRIVATE);
    long pause = 0;
    if(sp.contains(videoInfo.getUrl() + ":Time"))
    {
      pause = sp.getLong(videoInfo.getUrl() + ":Time", 0);
      long now = (new Date()).getTime();
      if(now - pause < 24 * 60 * 60 * 1000 && sp.contains(videoInfo.getUrl()))
      {
        int oldPlayTime = sp.getInt(videoInfo.getUrl(), 0);
        if(videoInfo.getStartPosition() - (oldPlayTime) > 5 * 60 && videoInfo.getStartPosition() > 10 * 60)
        {
          this.playbackPosition = sp.getInt(videoInfo.getUrl(), 0);
          SharedPreferences.Editor editor = sp.edit();
          editor.remove(videoInfo.getUrl());
          editor.commit();
        }
      }
    }

    this.obletraPlayer = PlayerFragment.newInstance(this);
    this.obletraPlayer.setShowSystemUi(true);
    this.obletraPlayer.play(videoInfo.getUrl(), videoInfo.getName(), this.playbackPosition, null);
  }

  /**
   * Key shared by createObletraPlayerIntent and getVideoInfo.
   */
  private static final String EXTRA_PARAMS = "com.ecm.customer.activity.playerswankactivity.extra_obletra_params";
}
