/*
 * Routes this app's own broadcasts back into the main activity's UI. It handles only intents whose
 * action equals Constants.BROADCAST_INTENT_ACTION. The extras then select one of three branches,
 * checked in order. An "inner_callback_action" int covers player, radio, rescan and cast events. A
 * "callback_async_callback_action" int covers results of background tasks such as scans, lyrics
 * and art searches. A Constants.EXTERNAL_INTENT_ACTION extra is handed to ExternalIntentReceiver.
 * Handlers reach the activity through the held WeakReference and read the shared
 * Constants.selectedSongToPlay and MusicService.player state.
 */
package managers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.pelvinix.music_pitcher.AudioPlayer432;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import managers.UI.AlertHelper;
import managers.UI.PlayerUiHelper;
import managers.audioFx.MediaActionHelper;
import managers.background.ArtistArtFetcher;
import managers.data.MusicPlayingHelper;
import managers.other.IntentManager;

import objects.Constants;
import objects.Constants.ASYNC_TYPE;
import objects.Constants.TYPE_CALLBACK;
import objects.Constants.TYPE_FRAGMENT;

import view.containers.SlidingUpPanelLayout;

/**
 * Holds the activity only through a WeakReference, so the receiver itself does not keep it
 * reachable. Each handler calls get() at dispatch time.
 */
public class LocalMusicBroadcastReceiver extends BroadcastReceiver {

	private WeakReference<Main> mainWeakReference;
    public static String TAG = BroadcastReceiver.class.getName();
	/**
	 * The reference is set once here and never replaced, so this receiver stays tied to one
	 * activity instance.
	 */
	public LocalMusicBroadcastReceiver( WeakReference<Main> mainWeakReference){
		super();
		this.mainWeakReference = mainWeakReference;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// All dispatch runs inside one try block. An exception thrown by any handler is printed
		// and ends processing of that intent.
		try{
			String action = intent.getAction();
			Log.d(TAG,"onReceive:"+action);
	        // Intents without an action are ignored.
	        if (intent == null || action == null ) {
	            return;
	        }
	      
	        // Broadcasts with any other action are dropped here. The three extras below only
	        // matter on this app's own action string.
	        if (!action.equals(Constants.BROADCAST_INTENT_ACTION)) {
	            return;
	        }
	        /**
	         * INNER CALLBACKS
	         */
	        if(intent.hasExtra("inner_callback_action")){
	        		// The int falls back to -1 when the key holds no int. The chain below compares
	        		// it against each TYPE_CALLBACK value in turn, and a value that matches none
	        		// has no effect.
	        		int inner_callback_action = intent.getIntExtra("inner_callback_action", -1);
	            	// This array may be absent. Only the RADIO_VOTED branch reads it.
	            	String[] extra_strings = intent.getStringArrayExtra("extra_strings");
	            	//1. EXIT CALLBACK
	    		if(inner_callback_action == TYPE_CALLBACK.EXIT.getValue()){
	    			Log.d(TAG,"onReceive - EXIT");
	    			// EXIT closes the main activity itself.
	    			mainWeakReference.get().finish();    			
	    		}
	    		//2. NEW PLAYER CALLBACK
	    		else if(inner_callback_action == TYPE_CALLBACK.NEW_PLAYER.getValue()){
	    			Log.d(TAG,"onReceive - NEW_PLAYER");
	    			// NEW_PLAYER re-attaches the activity as AudioPlayer432's UI listener. It does
	    			// so only for items that are not live radio, and only while a player instance
	    			// exists.
	    			if(!MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)){
	    				if(MusicService.player != null){
	    					AudioPlayer432.setOnPlayerUIChangedListener(this.mainWeakReference.get());
	    				}
	    			}   				
	    		}
	    		//3. PLAY CALLBACK
	    		else if(inner_callback_action == TYPE_CALLBACK.PLAY_ACTION.getValue()){
	    			Log.d(TAG,"onReceive - PLAY_ACTION");
	    			// PLAY_ACTION splits on live radio. Radio refreshes the radio page buttons;
	    			// songs re-register the UI listener and then toggle the play button.
	    			if(MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)){
	    				//update radio play buttons
	    				this.mainWeakReference.get().radioPage.startRadioUI(true);
	    			}else{
	    				//update song play buttons
	    				if(MusicService.player != null){
	    					// This is the same listener registration as NEW_PLAYER, done before
	    					// the play UI is toggled.
	    					AudioPlayer432.setOnPlayerUIChangedListener(this.mainWeakReference.get());
	    					this.mainWeakReference.get().playToggle();
	    				}
	    			}   				
	    		}
	    		//4. PAUSE CALLBACK
	    		else if(inner_callback_action == TYPE_CALLBACK.PAUSE_ACTION.getValue()){
	    			Log.d(TAG,"onReceive - PAUSE_ACTION");
	    			// PAUSE_ACTION changes only the radio UI. The song pause button is updated by
	    			// the TRACK_PAUSED branch through pauseToggle.
	    			if(MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)){
	    				//update radio play buttons
	    				this.mainWeakReference.get().radioPage.stopRadioUI();
	    			}
	    		}
	    		//5. BYPASS CALLBACK
	    		else if(inner_callback_action == TYPE_CALLBACK.BYPASS.getValue()){
	    			// BYPASS is only logged.
	    			Log.d(TAG,"onReceive - BYPASS");
	    		}
	    		//6. REPEAT CALLBACK
	    		else if(inner_callback_action == TYPE_CALLBACK.REPEAT.getValue()){
	    			// REPEAT and SHUFFLE only refresh the small-player buttons of
	    			// bigPlayerFragment; no mode is changed here.
	    			Log.d(TAG,"onReceive - REPEAT");
	    			//repeat UI
	        			this.mainWeakReference.get().bigPlayerFragment.handleSmallPlayerRepeatButtonUi();
	    		}
	    		//7. SHUFFLE CALLBACK
	    		else if(inner_callback_action == TYPE_CALLBACK.SHUFFLE.getValue()){
	    			Log.d(TAG,"onReceive - SHUFFLE");
        				this.mainWeakReference.get().bigPlayerFragment.handleSmallPlayerShuffleUi();
	    		}
	    		//8. TRACK STARTED CALLBACK
	    		else if(inner_callback_action == TYPE_CALLBACK.TRACK_STARTED.getValue()){
	    			Log.d(TAG,"onReceive - TRACK_STARTED");
	    			//update UI
	    			this.mainWeakReference.get().playToggle();
	    		}
	    		//9. TRACK END CALLBACK
	    		else if(inner_callback_action == TYPE_CALLBACK.TRACK_END.getValue()){
	    			Log.d(TAG,"onReceive - TRACK_END");
	    			// TRACK_END advances to the next track through MediaActionHelper.nextCommand,
	    			// passing true as its second argument.
	    			MediaActionHelper.nextCommand(this.mainWeakReference.get(), true);
	    		}
	    		//10. TRACK PAUSED CALLBACK
	    		else if(inner_callback_action == TYPE_CALLBACK.TRACK_PAUSED.getValue()){
	    			Log.d(TAG,"onReceive - TRACK_PAUSED");
	    			//update UI
	    			this.mainWeakReference.get().pauseToggle();
	    		}
	    		//11. TRACK PITCH CALLBACK
	    		else if(inner_callback_action == TYPE_CALLBACK.TRACK_PITCH.getValue()){
	    			Log.d(TAG,"onReceive - TRACK_PITCH");
	    			// This call passes false for both flags, whereas RADIO_PITCH and RADIO_STARTED
	    			// pass true and the current item's isOverride432().
	    			this.mainWeakReference.get().bigPlayerFragment.handleSmallPlayerSongBypassUi(false, false);
	    			
	    			
	    		}
	    		//12. RADIO CALLBACKS
	    		else if (inner_callback_action == TYPE_CALLBACK.RADIO_START.getValue()){
	    			// Calls startRadioByService with false; START_PLAYING_RADIO in the async
	    			// branch calls the same method with true.
	    			Log.d(TAG,"onReceive - RADIO_START");
	    			//start Radio
	    			this.mainWeakReference.get().radioPage.startRadioByService(false);    			   			
	    		}	
	    		else if (inner_callback_action == TYPE_CALLBACK.RADIO_STOP.getValue()){
	    			Log.d(TAG,"onReceive - RADIO_STOP");
	    			//stop Radio
	    			this.mainWeakReference.get().radioPage.stopRadioByService();
	    			
	    		}
	    		else if (inner_callback_action == TYPE_CALLBACK.RADIO_PITCH.getValue()){
	    			Log.d(TAG,"onReceive - RADIO_PITCH");
	    			this.mainWeakReference.get().bigPlayerFragment.handleSmallPlayerSongBypassUi(true,Constants.selectedSongToPlay.isOverride432());    			
	    		}	
	    		else if(inner_callback_action == TYPE_CALLBACK.RADIO_STARTED.getValue()){//radio has started we remove progress
	    			// Once the radio reports it has started, three steps run: the radio UI is
	    			// switched on, any loading progress is cleared, and the pitch indicator is
	    			// synced to the current item.
	    			Log.d(TAG,"onReceive - RADIO_STARTED");
	    			//need to start radio UI - and stop progress
	    			this.mainWeakReference.get().radioPage.startRadioUI(true);
	    				this.mainWeakReference.get().radioPage.stopProgressIfNeeded();
	    			this.mainWeakReference.get().bigPlayerFragment.handleSmallPlayerSongBypassUi(true,Constants.selectedSongToPlay.isOverride432());    
	    			
	    		}
	    		else if(inner_callback_action == TYPE_CALLBACK.RADIO_STOPPED.getValue()){//radio has stopped
	    			// The radio UI is touched only when the selected item is still live radio. A
	    			// stop that arrives after switching to a song therefore leaves the song UI
	    			// alone.
	    			if(MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)){
	    				Log.d(TAG,"onReceive - RADIO_STOPPED");
	    				this.mainWeakReference.get().radioPage.stopRadioUI();
	    			}
	    		}
	    		else if (inner_callback_action == TYPE_CALLBACK.RADIO_VOTED.getValue()){
	    			// Reads extra_strings[0], so the sender must supply a non-empty string array.
	    			// The whole array is passed to continueLoad together with the callback code.
	    			Log.d(TAG,"onReceive - RADIO_VOTED: "+extra_strings[0]);
	    			this.mainWeakReference.get().radioPage.continueLoad(TYPE_CALLBACK.RADIO_VOTED.getValue(),extra_strings);  			
	    		}	
	    		//13. RESCAN CALLBACKS
	    		else if (inner_callback_action == TYPE_CALLBACK.RE_SCAN.getValue()){
	    			Log.d(TAG,"onReceive - RE_SCAN");
	    			// RE_SCAN reloads songs through the activity's delayed reload.
	    			this.mainWeakReference.get().reloadSongsDelay();  			
	    		}
	    		//CAST CALLBACKS
	    		else if (inner_callback_action == TYPE_CALLBACK.CAST_DEVICE_SELECTED.getValue()){
	    			Log.d(TAG,"onReceive - CAST_DEVICE_SELECTED");
	    			// CAST_DEVICE_SELECTED initialises casting in the menu view.
	    			this.mainWeakReference.get().menuView.initCast();  			
	    		}
	    		
	    		
	        }else 
	        /**
	         * ASYNC CALLBACKS
	         */
	        if(intent.hasExtra("callback_async_callback_action")){
			          // Async results use their own key and ASYNC_TYPE codes. This branch runs
			          // only when the intent carries no inner_callback_action extra.
			          int callback_async_callback_action = intent.getIntExtra("callback_async_callback_action", -1);
			          //1. SONG SCAN ASYNC
			          if(callback_async_callback_action == ASYNC_TYPE.SONG_SCAN.getValue()){
			        	  Log.d(TAG,"onReceive - SONG_SCAN");
			        	  // Scan completion is handed to PlayerUiHelper with the weak reference
			        	  // itself rather than the dereferenced activity.
			        	  PlayerUiHelper.finishScanningMedia(this.mainWeakReference);
			          }
			          //2. RADIO SCAN ASYNC
			          
			          else if(callback_async_callback_action == ASYNC_TYPE.RADIO_SCAN.getValue()){
			        	  // RADIO_SCAN and SONG_SELECT are only logged.
			        	  Log.d(TAG,"onReceive - RADIO_SCAN"); 			        	   
			          }
			          //3. LOAD LYRICS ASYNC
			          
			          else if(callback_async_callback_action == ASYNC_TYPE.LYRICS_LOAD.getValue()){
			        	  Log.d(TAG,"onReceive - LYRICS_LOAD");
			        	  // The sync XML goes to whichever lyrics view is showing. That is the big
			        	  // player's when the sliding panel is EXPANDED or ANCHORED, otherwise the
			        	  // metadata view's if one exists.
			        	  String sync_xml = intent.getStringExtra("inner_async_callback_string");
			        	  //test if sliding panel is anchored
			        	  if(this.mainWeakReference.get().slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || this.mainWeakReference.get().slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED){
				        		//big player
				        	  this.mainWeakReference.get().bigPlayerFragment.songLyricsView.finishExistingLyricsLoad(sync_xml);
				        		
				        	}else{
				        		// getMetaDataView() can return null, and in that case the loaded
				        		// lyrics are dropped.
				        		if(this.mainWeakReference.get().extraViewContainer.getMetaDataView() != null){
				        			this.mainWeakReference.get().extraViewContainer.getMetaDataView().songLyricsView.finishExistingLyricsLoad(sync_xml);
				        		}
				        		
				        	}
			          }
			          //3a. LYRICS SEARCH ONLINE ASYNC
			          
			          else if(callback_async_callback_action == ASYNC_TYPE.LYRICS_SEARCH.getValue()){
			        	  Log.d(TAG,"onReceive - LYRICS_SEARCH");
			        	  // LYRICS_SEARCH and LYRICS_UPDATE always go to the big player's lyrics
			        	  // view whatever the panel state. Both read their text from the same
			        	  // string extra.
			        	  String lyricsText = intent.getStringExtra("inner_async_callback_string");
			        	 //big player
		        		  this.mainWeakReference.get().bigPlayerFragment.songLyricsView.finishLookingForLyricsOnline(lyricsText);
				        
			          }
			          //3b. LYRICS UPDATE ASYNC
			          
			          else if(callback_async_callback_action == ASYNC_TYPE.LYRICS_UPDATE.getValue()){
			        	  Log.d(TAG,"onReceive - LYRICS_UPDATE");
			        	  String lyricsText = intent.getStringExtra("inner_async_callback_string");
			        	 //big player
		        		  this.mainWeakReference.get().bigPlayerFragment.songLyricsView.finishUpdatingLyrics(lyricsText);
				        
			          }
			          //4. SONG SELECTED ASYNC
			          
			          else if(callback_async_callback_action == ASYNC_TYPE.SONG_SELECT.getValue()){
			        	  Log.d(TAG,"onReceive - SONG_SELECT");
			        	  
			        	  
			          }
			          //9. FINISH FILES ASYNC LOAD
			          
			          else if(callback_async_callback_action == ASYNC_TYPE.FILES_SCAN.getValue()){
				        Log.d(TAG,"onReceive - FILES_SCAN");
				        // FILES_SCAN passes the whole intent on rather than a single extracted
				        // value.
				        this.mainWeakReference.get().foldersPage.finishDirectoryLoading(intent);
				      }
			          //11. LOAD NEXT SONG ASYNC
			          
			          else if(callback_async_callback_action == ASYNC_TYPE.LOAD_NEXT_SONG.getValue()){
			        	  Log.d(TAG,"onReceive - LOAD_NEXT_SONG"); 
			        	  // The suggested id is applied only while the next-song view is VISIBLE;
			        	  // otherwise it is discarded.
			        	  String suggestId = intent.getStringExtra("inner_async_callback_string");
			        	  //check fragment visible
			        	  if(this.mainWeakReference.get().bigPlayerFragment.nextSongView.getVisibility() == View.VISIBLE){
			        		  this.mainWeakReference.get().bigPlayerFragment.nextSongView.finishDecidingNextSong(this.mainWeakReference,suggestId);
			        	  }
			        	  
			        	  
			         }
			          //12. LOAD ALBUM ART SEARCH ASYNC
			          
			          else if(callback_async_callback_action == ASYNC_TYPE.ALBUM_ART_SEARCH.getValue()){
			        	  try{
			        		  Log.d(TAG,"onReceive - ALBUM_ART_SEARCH");
			        		  // The string doubles as a status. The literal "FINISHED" shows the
			        		  // search-finished alert. Any other value, including null, is passed
			        		  // to the metadata view as a new artwork source.
			        		  String suggestimage = intent.getStringExtra("inner_async_callback_string");
			        		  if(suggestimage != null) Log.d(TAG,"onReceive - ALBUM_ART_SEARCH: "+suggestimage);
			        	  if(suggestimage != null && suggestimage.equals("FINISHED")){
			        		  if(suggestimage != null && suggestimage.equals("FINISHED")){
				        		  //we just finished
				        		  //we need to show an alert !
				        		AlertHelper.albumArtSearchFinished(this.mainWeakReference);
				        	  }
					      
			        	  }else{
			        		  this.mainWeakReference.get().extraViewContainer.getMetaDataView().newArtworkFromLocalOrNetwork(suggestimage);
				      	  }
			        	  }catch(Exception e){e.printStackTrace();}
			          }
			          //for artists
			          else if(callback_async_callback_action == ASYNC_TYPE.ARTIST_ALBUM_ART_SEARCH.getValue()){
			        	  try{
			        		  Log.d(TAG,"onReceive - ARTIST_ALBUM_ART_SEARCH");
			        		  // Defaults to false when missing, in which case this branch does
			        		  // nothing beyond logging.
			        		  boolean refresh_artists = intent.getBooleanExtra("inner_async_callback_boolean",false);
			        		  Log.d(TAG,"refresh artists? - "+refresh_artists);
			        		  if(refresh_artists){
			        			  try{
			        				  // Outside the inner artist screen, the artist grid list is
			        				  // emptied and the views restarted. On the inner screen only
			        				  // the header cover is refreshed from artist art.
			        				  if(Constants.whichFragment != TYPE_FRAGMENT.ARTISTS_INNER.getValue()){
			        					  this.mainWeakReference.get().artistsPage.localSongsGrid = new LinkedList<>();
			        					  this.mainWeakReference.get().artistsPage.restartViews();
			        				  }else{
			        					  //refresh face only
			        					  this.mainWeakReference.get().innerContainerView.recycler.listHeaderView.setViewAlbumCoverFromArtist();
			        				  }
			        				  // After a refresh the stored artist_art_search flag is
			        				  // cleared. SONGS_EXTRA_SCAN reads this flag to choose
			        				  // between starting the artist fetcher and only loading
			        				  // artist art.
			        				  MusicService.localDataBase.putBoolean("artist_art_search", false);
			        			  }catch(Exception e){e.printStackTrace();}
				        	  }
			        	  }catch(Exception e){e.printStackTrace();}				        	 
			          }
			          
			          //13. NEW FAVOURITE ASYNC
			          
			          else if(callback_async_callback_action == ASYNC_TYPE.RADIO_FAV_INSERT.getValue()){
			        	  Log.d(TAG,"onReceive - RADIO_FAV_INSERT");
			        	  //lets refresh favs and view if needed
			        	 this.mainWeakReference.get().radioPage.initFavouritesIfNeeded();
			        	 // A new radio favourite refreshes both the radio page and the big
			        	 // player's favourites.
			        	 this.mainWeakReference.get().bigPlayerFragment.initFavorites();
			          }
			          //14. NEW RECENT ASYNC
			          
			          else if(callback_async_callback_action == ASYNC_TYPE.RADIO_RECENT_INSERT.getValue()){
			        	  Log.d(TAG,"onReceive - RADIO_RECENT_INSERT");
			        	  //lets refresh recents and view if needed
			        	 this.mainWeakReference.get().radioPage.initRecentsIfNeeded();
			          }
			          else if(callback_async_callback_action == ASYNC_TYPE.SONG_LIST_PITCH.getValue()){
			        	  Log.d(TAG,"onReceive - SONG_LIST_PITCH");
			        	  //lest update song info list for 432 or 440 hz
			        	  boolean override432 = intent.getBooleanExtra("inner_async_callback_boolean",false);
			        	  // The flag defaults to false when missing and is passed to
			        	  // PlayerUiHelper to update the song lists.
			        	  PlayerUiHelper.handleSongListBypasses(this.mainWeakReference,override432);
			          }
			          //15. NEW VIEWBAG COMBINE
			          
			          else if(callback_async_callback_action == ASYNC_TYPE.COMBINE_ALBUM_ART.getValue()){
			        	  Log.d(TAG,"onReceive - COMBINE_ALBUM_ART");
			        	  //lets update bitmap cover on screen
			        	  byte[] coverBytes = intent.getByteArrayExtra("inner_async_callback_bytes");
			        	  // The cover arrives as raw bytes, which are null if the extra is absent,
			        	  // and goes to the playlist page to draw.
			        	  this.mainWeakReference.get().playListPage.setViewAlbumCoverFromBitmap(coverBytes);
			          }
			          else if(callback_async_callback_action == ASYNC_TYPE.START_PLAYING_RADIO.getValue()){
			        	  Log.d(TAG,"onReceive - START_PLAYING_RADIO");
			        	  //lets restart the radio
			        	  this.mainWeakReference.get().radioPage.startRadioByService(true);
			          }
			          else if(callback_async_callback_action == ASYNC_TYPE.SONGS_EXTRA_SCAN.getValue()){
			        	  Log.d(TAG,"onReceive - SONGS_EXTRA_SCAN");
			        	  //lets check for updates and refresh song lists if needed
			        	  boolean needs_populate = intent.getBooleanExtra("inner_async_callback_boolean",false); 
			        	  // Adapters are refreshed only when the scan reports changes and
			        	  // Constants.isScanning is false. This avoids a refresh while a scan is
			        	  // still running.
			        	  if(!Constants.isScanning && needs_populate){
				        	  Log.d(TAG,"SONGS_EXTRA_SCAN needsRefresh");
				        	  PlayerUiHelper.notifyAllAdaptersAlbumRefresh(this.mainWeakReference);
				        	  
				          }else{
				        	  Log.d(TAG,"SONGS_EXTRA_SCAN no need to Refresh");
				          }
			        	  // Separately from the refresh, the artist_art_search flag picks the
			        	  // follow-up. When the flag is set, the artist art fetcher is started via
			        	  // IntentManager. When it is clear, only the artist album art load task
			        	  // runs.
			        	  if(MusicService.localDataBase.getBoolean("artist_art_search")){
				        	  Log.d(TAG,"SONGS_EXTRA_SCAN try get artists");
				        	  IntentManager.startArtistArtFetcher(context);
				        	}else{
				        		//just load art for artists
				        		ArtistArtFetcher.loadArtistAlbumArtTask(context);
				        	}
			          }
			          
			          
			          
			        
			          
			        }
			        /**
	                 * EXTERNAL INTENTS
	                 */
			        else if(intent.hasExtra(Constants.EXTERNAL_INTENT_ACTION)){
			        			// External intents are delegated whole, together with the weak
			        			// reference, and only when neither callback key is present.
			        			ExternalIntentReceiver.handleExternalIntent(this.mainWeakReference, intent);
			        }
		}catch(Exception e){e.printStackTrace();}
	}
	
}
