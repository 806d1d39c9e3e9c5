/*
 * Plays short sound clips by small integer keys using a SoundPool. initSounds must run first: it
 * builds the pool, using game audio attributes on Lollipop and later or the older constructor
 * otherwise, and creates the key map. addSound loads a resource and maps a key to the pool's sound
 * id, and playSound looks the key up.
 */
package com.valrodor.mobile.android.brainup;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

public class SoundManager {
    private SoundPool mSoundPool;
    private AudioManager  mAudioManager;
    private Context mContext;

    public void initSounds(Context context) {        
         mContext = context;
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             createNewSoundPool();
         } else  {
             createOldSoundPool();
         }
         // Created here, so addSound throws if called before initSounds.
         mSoundPoolMap = new HashMap<Integer, Integer>();
         mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
     }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool(){
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        mSoundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)  
                .build();        
    }

    protected void createOldSoundPool(){
        // Up to 15 sounds can play at once on the music stream.
        mSoundPool = new SoundPool(15,AudioManager.STREAM_MUSIC,0);  
    }

    private HashMap<Integer, Integer> mSoundPoolMap;
    
    public void addSound(int index, int soundID)
    {
        // SoundPool loads asynchronously and returns the id immediately, with load priority 1.
        mSoundPoolMap.put(index, mSoundPool.load(mContext, soundID, 1));
    }

    /**
     * Plays only when AppSettings.soundStatus is SOUND_ON. Volume follows the music stream as a
     * fraction, so 9 of 15 gives 0.6. The index must have been added first, or unboxing the
     * missing id throws.
     */
    public void playSound(int index)
    {
    	if (AppSettings.soundStatus == AppSettings.SOUND_ON) {
	        float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        
			// Plays at priority 1 with loop 0 (a single play) and normal rate 1.
			mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);		    		
    	}	
    }
}
