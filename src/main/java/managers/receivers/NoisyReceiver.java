/*
 * Pauses playback on any broadcast it receives, but only while the stored "listen_earphones" flag
 * in MusicService.localDataBase is true; the action is logged and not checked. Radio is paused
 * unconditionally, while other items are paused only if isPlayerPlaying() is true. Exceptions are
 * printed and swallowed.
 */
package managers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvinix.music_pitcher.MusicService;

import managers.data.MusicPlayingHelper;

import objects.Constants;

public class NoisyReceiver extends BroadcastReceiver{

		private static String TAG = NoisyReceiver.class.getName();

	    @Override
	    public void onReceive(final Context context, final Intent intent) {
	    		try{
	    			
	    			String action = intent.getAction();
	    			Log.d(TAG,"onReceive:"+action);
	    			 // When the flag is false, the broadcast has no effect beyond the log line.
	    			 if(MusicService.localDataBase.getBoolean("listen_earphones")){
	    				 if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)){
		  	    				if(MusicService.player != null){
		  	    					MusicService.player.pause(context);
		  	    				}
		  	    			}else{
		  	    				if(MusicService.player != null ){
			  				    if(MusicService.player.isPlayerPlaying()){
			  	    					MusicService.player.pause(context);
			  	    				}
		  	    				}
		  	    			}
	    			 }		    		        
	    			
	        }catch(Exception e){e.printStackTrace();}
	    }

	}
