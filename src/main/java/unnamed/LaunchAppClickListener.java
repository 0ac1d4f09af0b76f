/*
 * Click handler that opens the fixed AppActivity component through an explicit intent with no
 * extras, then closes the player.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.milavia.tv.player.FunVideoPlayerActivity;

public final class LaunchAppClickListener implements View.OnClickListener {

	private FunVideoPlayerActivity activity;
	
	public LaunchAppClickListener(FunVideoPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		ComponentName cn = new ComponentName("com.milavia.tv", "org.cocos2dx.javascript.AppActivity");  
		try {       
			Intent intent = new Intent();    
			intent.setComponent(cn);    
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);   
			activity.startActivity(intent);   
		} catch (Exception e) {    
			// A failed start, such as a missing target component, is reported by a long toast
			// instead of crashing the click.
			Toast.makeText(activity.getApplicationContext(), "启动失败", Toast.LENGTH_LONG).show();   
		}  
		// finish runs after both branches, so the player closes even when the launch failed.
		activity.finish();
	}

}
