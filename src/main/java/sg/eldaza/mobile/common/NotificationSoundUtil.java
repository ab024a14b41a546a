/*
 * Plays a sound from the app's raw resources, named after the given file name without its
 * extension, on one static MediaPlayer shared by all calls. A new call while a sound is playing
 * replaces the player, and a finished sound leaves the player reset for reuse.
 */
package sg.eldaza.mobile.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public class NotificationSoundUtil {
	
	// Global Mediaplayer for sound 
	private static MediaPlayer player;
	
	/** 
     * This will play the notification sound.
     */  
    public static void playSound(Context context, String fileName) {
    	
    	if(player == null){
    		player = new MediaPlayer();    		
    	}
    	
    	// Strips the extension, so "chime.mp3" becomes "chime". The name must contain a dot:
    	// indexOf returns -1 otherwise, and substring then throws, which the catch blocks below do
    	// not cover.
    	fileName  =  fileName.substring(0,fileName.indexOf("."));
    	
    	Log.i("Activity Notification filename",fileName);
    	Uri uri = Uri.parse("android.resource://"+context.getPackageName()+"/raw/"+fileName);
    	
    	Log.i("Activity Notification uri",uri.toString());
    	try {  
    		
    		// A sound still playing is stopped and its player released and replaced.
    		if (player.isPlaying()) {
    			player.stop();
                player.release();
                player = new MediaPlayer();
            }
    		
    		// reset puts the player back in the idle state, which setDataSource requires.
    		player.reset();
    		player.setDataSource(context, uri);
            player.prepare();
            player.start();
            
             // Each time it stop the sound and then reset MediaPlayer
             player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
             @Override
            	 public void onCompletion(MediaPlayer mp) {
            	 Log.i("Completion Listener", "Song Complete");
                 mp.stop();
                 mp.reset();
            	 }
             });
            
    	} catch (IllegalArgumentException e) {  
    		// Failures are only logged; the caller gets no signal that nothing played.
    		Log.e("error", "error 1",e); 
    	} catch (SecurityException e) {  
    		Log.e("error", "error 1",e);
    	} catch (IllegalStateException e) {  
    		Log.e("error", "error 1",e); 
    	} catch (IOException e) {  
    		Log.e("error", "error 1",e); 
    	} 
    }  
}
