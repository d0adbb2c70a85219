/*
 * Pauses playback when a Bluetooth ACL link reports a disconnect, and ignores every other action.
 * It uses the shared MusicService.player and the current Constants.selectedSongToPlay. Any
 * exception is printed and swallowed.
 */
package managers.receivers;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvinix.music_pitcher.MusicService;

import managers.data.MusicPlayingHelper;

import objects.Constants;

public class BluetoothStateReceiver extends BroadcastReceiver {

		private static String TAG = BluetoothStateReceiver.class.getName();

	    @Override
	    public void onReceive(final Context context, final Intent intent) {
	    		try{
	    			
	    			String action = intent.getAction();
	    			Log.d(TAG,"onReceive:"+action);
	    			
	  			  if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
	  				Log.d(TAG,"onReceive - PAUSE");
	  				// For radio the pause is sent without checking player state. For other items
	  				// it is sent only while isPlayerPlaying() is true, so an idle player is left
	  				// untouched.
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
