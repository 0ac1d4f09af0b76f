/*
 * Click handler that passes the player's current media to another activity through an explicit
 * intent. Any exception thrown while reading the media info or starting the activity is caught and
 * shown as a long toast. The player closes in either case.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.milavia.tv.player.FunVideoPlayerActivity;

/**
 * Starts AppActivity in com.milavia.tv with the current media id in a "mediaInfo" bundle, then
 * finishes this activity.
 */
public final class LaunchAppWithMediaClickListener implements View.OnClickListener{

	private FunVideoPlayerActivity activity;
	
	public LaunchAppWithMediaClickListener(FunVideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		ComponentName cn = new ComponentName("com.milavia.tv", "org.cocos2dx.javascript.AppActivity");  
		try {       
			Intent intent = new Intent();    
			intent.setComponent(cn);    
			Bundle bundle = new Bundle();    
			// The id is read from the activity's info object at click time, so it is the media
			// playing when the button is pressed; a null info object throws inside the try and
			// goes to the toast.
			bundle.putString("mediaID", FunVideoPlayerActivity.getInfoOf(activity).mediaId);
			intent.putExtra("mediaInfo", bundle);    
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);   
			activity.startActivity(intent);   
		} catch (Exception e) {    
			Toast.makeText(activity.getApplicationContext(), "启动失败", Toast.LENGTH_LONG).show();   
		}  
		activity.finish();
	}

}
