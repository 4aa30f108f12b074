package beltavel.apps.tips;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class Util {
	public static SoundPool soundPool;
	public static int beep8, beep10;

	// Loads the beep sounds of the scanning screens into a SoundPool.
	public static void initSoundPool(Context context) {
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		beep8 = soundPool.load(context, R.raw.beep8, 1);
		beep10 = soundPool.load(context, R.raw.beep10, 1);
	}
}
