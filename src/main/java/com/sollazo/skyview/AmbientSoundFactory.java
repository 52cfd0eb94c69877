/*
 * Builds soundscape players that each pair one track in DayLoop mode, one track in NightLoop mode
 * and a quiet ding. Each public builder creates a new SoundScapePlayer for the given context and
 * sky model, then adds three newly built AmbientSound objects, so no two players share a sound
 * instance. The loop tracks are loaded from named sound files and set to loop at volume 0.5 with
 * both altitude limits at zero. The ding is loaded from a raw resource and set to the
 * PlayOnRequest mode.
 */
package com.sollazo.skyview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

public class AmbientSoundFactory {
	
	/**
	 * Volume 0.01 is a fiftieth of the loops' 0.5, so this cue stays far below the background
	 * tracks.
	 */
	private static AmbientSound createDingSound(Context context) {
		AmbientSound ambientSound = new AmbientSound(context);
		ambientSound.loadResource(R.raw.ding_c3);
		ambientSound.setLoopType(PlayMode.PlayOnRequest);
		ambientSound.setVolume(0.01f);
		return ambientSound;
	}
	
	/**
	 * Despite the group name, this holds the piano track in DayLoop mode and ambient_2 in
	 * NightLoop mode, so both day and night are covered.
	 */
	public static final SoundScapePlayer createDaySoundGroup(Context context, DatePositionModel localSkyView) {
		SoundScapePlayer result = new SoundScapePlayer(context, localSkyView);
		result.addSoundEffect(createPianoSoundtrack(context));
		result.addSoundEffect(createAmbientNight2(context));
		result.addSoundEffect(createDingSound(context));
		return result;
	}
	
	/**
	 * Holds ambient_4 as the NightLoop track and ambient_5 as the DayLoop track, plus its own
	 * ding.
	 */
	public static final SoundScapePlayer createNightSoundGroup(Context context, DatePositionModel localSkyView) {
		SoundScapePlayer result = new SoundScapePlayer(context, localSkyView);
		result.addSoundEffect(createAmbientNight4(context));
		result.addSoundEffect(createAmbientDay5(context));
		result.addSoundEffect(createDingSound(context));
		return result;
	}
	
	/**
	 * This is the group that create returns: ambient_2 for night and ambient_6 for day.
	 */
	public static final SoundScapePlayer createMixedSoundGroup(Context context, DatePositionModel localSkyView) {
		SoundScapePlayer result = new SoundScapePlayer(context, localSkyView);
		result.addSoundEffect(createAmbientNight2(context));
		result.addSoundEffect(createAmbientDay6(context));
		result.addSoundEffect(createDingSound(context));
		return result;
	}
	
	/**
	 * The five loop builders differ only in file name and loop mode. The limits, looping flag and
	 * volume are identical, so a change meant for every loop must be made in each builder.
	 */
	private static AmbientSound createAmbientNight2(Context context) {
		AmbientSound ambientSound = new AmbientSound(context);
		ambientSound.loadFile(context, "ambient_2.ogg");
		ambientSound.setLoopType(PlayMode.NightLoop);
		ambientSound.setAltitudeLimit(0d);
		ambientSound.setLowerLimit(0d);
		ambientSound.setLooping2(true);
		ambientSound.setVolume(0.5f);
		return ambientSound;
	}
	
	private static AmbientSound createAmbientNight4(Context context) {
		AmbientSound ambientSound = new AmbientSound(context);
		ambientSound.loadFile(context, "ambient_4.ogg");
		ambientSound.setLoopType(PlayMode.NightLoop);
		ambientSound.setAltitudeLimit(0d);
		ambientSound.setLowerLimit(0d);
		ambientSound.setLooping2(true);
		ambientSound.setVolume(0.5f);
		return ambientSound;
	}
	
	private static AmbientSound createAmbientDay5(Context context) {
		AmbientSound ambientSound = new AmbientSound(context);
		ambientSound.loadFile(context, "ambient_5.ogg");
		ambientSound.setLoopType(PlayMode.DayLoop);
		ambientSound.setAltitudeLimit(0d);
		ambientSound.setLowerLimit(0d);
		ambientSound.setLooping2(true);
		ambientSound.setVolume(0.5f);
		return ambientSound;
	}
	
	private static AmbientSound createAmbientDay6(Context context) {
		AmbientSound ambientSound = new AmbientSound(context);
		ambientSound.loadFile(context, "ambient_6.ogg");
		ambientSound.setLoopType(PlayMode.DayLoop);
		ambientSound.setAltitudeLimit(0d);
		ambientSound.setLowerLimit(0d);
		ambientSound.setLooping2(true);
		ambientSound.setVolume(0.5f);
		return ambientSound;
	}
	
	private static AmbientSound createPianoSoundtrack(Context context) {
		AmbientSound ambientSound = new AmbientSound(context);
		ambientSound.loadFile(context, "soundtrack_piano1_mod.ogg");
		ambientSound.setLoopType(PlayMode.DayLoop);
		ambientSound.setAltitudeLimit(0d);
		ambientSound.setLowerLimit(0d);
		ambientSound.setLooping2(true);
		ambientSound.setVolume(0.5f);
		return ambientSound;
	}
	
	/**
	 * The soundscape of the sky views that follow the clock through day and night: the mixed group holds one
	 * day loop and one night loop, each playing only while the sun's altitude fits it, plus the selection ding.
	 */
	public static final SoundScapePlayer create(Context context, DatePositionModel localSkyView) {
		return createMixedSoundGroup(context, localSkyView);
	}

}
