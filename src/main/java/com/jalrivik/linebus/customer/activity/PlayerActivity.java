/*
 * Plays the VideoParam carried in the launching intent. When it has an ad URL, the ad plays first
 * through AdVideoFragment, and onComplete then switches to VideoFragment. Resume state lives in
 * the "occplayer" preferences. onDestroy stores the video fragment's play time under the URL and
 * the save time under the URL plus ":Time", and onCreate or onComplete reads them back under one
 * rule. A full wake lock is created in onCreate and held between onResume and onPause.
 */
package com.jalrivik.linebus.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.fragment.AdVideoFragment;
import com.jalrivik.linebus.customer.fragment.VideoFragment;
import com.jalrivik.linebus.customer.model.VideoParam;

import java.util.Date;

public class PlayerActivity
extends
BaseActivity
implements
AdVideoFragment.OnCompleteListener
{
  /**
   * Adds only when the lookup on fragment_container returns null, and leaves any fragment already
   * there in place.
   */
  private void addFragmentIfAbsent(Fragment fragment)
  {
    FragmentManager fm = A();
    if (fm.c(R.id.fragment_container) == null)
    {
      FragmentTransaction ft = fm.a();
      ft.b(R.id.fragment_container, fragment);
      ft.e();
    }
  }

  private VideoParam getVideoInfo()
  {
    // Reads back the extra that createPlayerIntent stores under EXTRA_VIDEO_INFO.
    return getIntent().getExtras().getParcelable(EXTRA_VIDEO_INFO);
  }

  public static Intent createPlayerIntent(final Context context, final VideoParam videoInfo)
  {
    final Bundle args = new Bundle();
    args.putParcelable(EXTRA_VIDEO_INFO, videoInfo);
    final Intent intent = new Intent(context, PlayerActivity.class);
    intent.putExtras(args);
    return intent;
  }


  /**
   * Runs when the ad finishes. It swaps in the main video and applies the same resume rule as
   * onCreate. adFragment is cleared so only the video fragment stays tracked.
   */
  @Override
  public void onComplete()
  {
    final VideoParam videoInfo = getVideoInfo();
    this.videoFragment = VideoFragment.newInstance(videoInfo);
    this.adFragment = null;
    replaceFragment(this.videoFragment);

    SharedPreferences sp = this.getSharedPreferences("occplayer", Context.MODE_PRIVATE);
    long pause = 0;
    if(sp.contains(videoInfo.getUrl() + ":Time"))
    {
      pause = sp.getLong(videoInfo.getUrl() + ":Time", 0);
      long now = (new Date()).getTime();
      // A saved entry older than 24 hours (86,400,000 ms) is ignored, and so is a timestamp with
      // no stored position.
      if(now - pause < 24 * 60 * 60 * 1000 && sp.contains(videoInfo.getUrl()))
      {
        int oldPlayTime = sp.getInt(videoInfo.getUrl(), 0);
        // The stored time is divided by 1000 before it is compared with startPosition. Example:
        // startPosition 1200 and stored 300000 give 1200 - 300 = 900 > 300, and 1200 > 600.
        // Playback is then set to 300000 and the stored position is removed, leaving only the
        // timestamp.
        if(videoInfo.getStartPosition() - (oldPlayTime / 1000) > 5 * 60 && videoInfo.getStartPosition() > 10 * 60)
        {
          videoFragment.setPlayTime(oldPlayTime);
          SharedPreferences.Editor editor = sp.edit();
          editor.remove(videoInfo.getUrl());
          editor.commit();
        }
      }
    }
  }

  private VideoFragment videoFragment;
  private AdVideoFragment adFragment;

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_player);


    final VideoParam videoInfo = getVideoInfo();
    if (videoInfo == null)
    {
      // Without video info nothing is added to the container.
      return;
    }

    if(!TextUtils.isEmpty(videoInfo.getAdUrl()))
    {
      // An ad fragment restored with the saved state goes on playing and takes the listener.
      Fragment restored = A().c(R.id.fragment_container);
      this.adFragment = restored instanceof AdVideoFragment ? (AdVideoFragment) restored : AdVideoFragment.newInstance(videoInfo);
      this.adFragment.setCompleteListener(this);
      addFragmentIfAbsent(this.adFragment);
    }
    else
    {
      this.videoFragment = VideoFragment.newInstance(videoInfo);
      addFragmentIfAbsent(this.videoFragment);

      SharedPreferences sp = this.getSharedPreferences("occplayer", Context.MODE_PRIVATE);
      long pause = 0;
      // Same resume rule and window as in onComplete, applied when no ad precedes the video.
      if(sp.contains(videoInfo.getUrl() + ":Time"))
      {
        pause = sp.getLong(videoInfo.getUrl() + ":Time", 0);
        long now = (new Date()).getTime();
        if(now - pause < 24 * 60 * 60 * 1000 && sp.contains(videoInfo.getUrl()))
        {
          int oldPlayTime = sp.getInt(videoInfo.getUrl(), 0);
          if(videoInfo.getStartPosition() - (oldPlayTime / 1000) > 5 * 60 && videoInfo.getStartPosition() > 10 * 60)
          {
            videoFragment.setPlayTime(oldPlayTime);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(videoInfo.getUrl());
            editor.commit();
          }
        }
      }
    }

    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // Creating the lock holds nothing yet, because it is only acquired in onResume.
    wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "PlayerActivity");
  }

  @Override
  protected void onDestroy()
  {
    // Null while the ad is still playing, so leaving during the ad saves nothing and keeps any
    // earlier saved position.
    if(this.videoFragment != null)
    {
      int pos = this.videoFragment.getPlayTime();
      VideoParam param = getVideoInfo();
      SharedPreferences sp = this.getSharedPreferences("occplayer", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      editor.putInt(param.getUrl(), pos);
      Date dt = new Date();
      // The timestamp is rewritten with the position, so the 24-hour window always counts from the
      // last save.
      editor.putLong(param.getUrl() + ":Time", dt.getTime());
      editor.commit();
    }
    super.onDestroy();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // No wake lock is made when the launch carried no video.
    if (wakeLock != null)
    {
      wakeLock.release();
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (wakeLock != null)
    {
      wakeLock.acquire();
    }
  }


  private PowerManager.WakeLock wakeLock;

  private static final String EXTRA_VIDEO_INFO = "io.ubt.drmplayer.activity.PlayerActivity.videoInfo";
  private void replaceFragment(Fragment fragment)
  {
    final FragmentTransaction ft = A().a();
    // Only onComplete uses this, to put the video fragment into fragment_container after the ad.
    ft.h(R.id.fragment_container, fragment);
    ft.e();
  }
}
