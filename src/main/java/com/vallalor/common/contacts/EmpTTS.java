/*
 * Speaks a prompt aloud after a delay and manages the audio state around it. Construction saves
 * the current audio mode, switches to in-call mode unless airplane mode is on, builds a
 * TextToSpeech engine and broadcasts pause commands to music and FM transmitter services. runTTS
 * stamps the time and posts a runnable two seconds later, which speaks a resource string, a plain
 * string or a default message. cancelTTS withdraws a pending post, and onDestoryTTS cancels,
 * restores the saved mode and shuts the engine down, so it belongs last.
 */
package com.vallalor.common.contacts;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import com.vallalor.common.R;
import com.vallalor.common.util.Log;

import java.util.Locale;

public class EmpTTS {

	private Context mContext;

	private Handler mHandler;

	private TextToSpeech mTextSpeech;

	/**
	 * Time of the latest runTTS call; 0 means nothing is pending.
	 */
	private long mShowCallPopupTime = 0;

	public static final String ACTION_TOATVSERVICE_POWERDOWN = "com.mediatek.app.mtv.ACTION_REQUEST_SHUTDOWN";
	/** Broadcast Action: Pause by MusicService */
	public static final String ACTION_TOMUSICSERVICE_POWERDOWN = "com.android.music.musicservicecommand.pause";
	public static final String ACTION_TOFMTXSERVICE_POWERDOWN = "com.mediatek.FMTransmitter.FMTransmitterService.ACTION_TOFMTXSERVICE_POWERDOWN";

	private AudioManager mAudioManager;

	/**
	 * Captured at construction and restored by onDestoryTTS.
	 */
	private int oldeAudioMode;

	private int mTextResourceId;

	private String mTextResouceString;

	public EmpTTS(Context context) {
		
		mContext = context;
		mAudioManager = (AudioManager) mContext
						.getSystemService(Context.AUDIO_SERVICE);
		oldeAudioMode = mAudioManager.getMode();
		// Defaults to 1 when the setting is absent, which counts as airplane mode on and leaves
		// the audio mode unchanged.
		int airplane = Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 1);
		if (airplane != 1) {
			mAudioManager.setMode(AudioManager.MODE_IN_CALL);
		}
		
		mTextSpeech = initTextSpeech(context);
		sendBroadcastToStopOtherAPP();
	}

	private void sendBroadcastToStopOtherAPP() {
		Intent intentToMusic = new Intent(ACTION_TOMUSICSERVICE_POWERDOWN);
		mContext.sendBroadcast(intentToMusic);

		Intent intentToFMTx = new Intent(ACTION_TOFMTXSERVICE_POWERDOWN);
		mContext.sendBroadcast(intentToFMTx);

		Intent intentFM = new Intent("com.android.music.musicservicecommand");
		intentFM.putExtra("command", "pause");
		mContext.sendBroadcast(intentFM);
	}

	public static TextToSpeech initTextSpeech(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		Log.e("tag", ">>>>>>>>>>>>language:" + language);
		TextToSpeech mTextSpeech = null;
		try {
			Locale target = null;
			if (language.equals(context.getString(R.string.cm_lauguage_english))) {
				target = Locale.ENGLISH;
			} else if (language.equals(context.getString(R.string.cm_lauguage_germany))) {
				target = Locale.GERMANY;
			}
			final Locale ttsLocale = target;
			// The listener is created before the engine reference exists, so this single-element
			// holder lets onInit reach it. The null check covers an onInit that arrives before the
			// holder is filled.
			final TextToSpeech[] holder = new TextToSpeech[1];
			mTextSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS && ttsLocale != null && holder[0] != null) {
						holder[0].setLanguage(ttsLocale);
					}
				}
			});
			holder[0] = mTextSpeech;
		} catch (Exception exception) {

		}
		// Null if constructing the engine threw, since the exception is swallowed.
		return mTextSpeech;
	}

	// TTS
	private Runnable mTextToSpeechRunnable = new Runnable() {

		@Override
		public void run() {
			// Speak only if at least a second has passed since runTTS() was called
			if (System.currentTimeMillis() - mShowCallPopupTime >= 1000) {
				// A positive resource id wins over a string set with setTextResouce, and the
				// default message is used only when neither is set.
				if (mTextResourceId > 0)
					mTextSpeech.speak(mContext.getString(mTextResourceId), TextToSpeech.QUEUE_FLUSH, null);
				else if (mTextResouceString != null) {
					mTextSpeech.speak(mTextResouceString, TextToSpeech.QUEUE_FLUSH, null);
				} else {
					mTextSpeech.speak(mContext.getString(R.string.cm_text_to_speech),
							TextToSpeech.QUEUE_FLUSH, null);
				}
				// Drop any other pending post, then reset so a later cancelTTS does nothing.
				mHandler.removeCallbacks(this);
				mShowCallPopupTime = 0;
			}
		}
	};

	public void cancelTTS() {
		// Also keeps mHandler, which stays null until runTTS, from being used before it exists.
		if (mShowCallPopupTime != 0) {
			mHandler.removeCallbacks(mTextToSpeechRunnable);
			mShowCallPopupTime = 0;
		}
	}

	public void setTextResouce(int textResouceId) {
		mTextResourceId = textResouceId;
	}

	public void setTextResouce(String textResouce) {
		mTextResouceString = textResouce;
	}
	
	public void runTTS() {
		mShowCallPopupTime = System.currentTimeMillis();
		// Created lazily on the calling thread, which therefore needs a Looper.
		if (mHandler == null)
			mHandler = new Handler();
		// Calls at 0 ms and 1500 ms post twice. At 2000 ms only 500 ms have passed since the last
		// stamp, so nothing is spoken; at 3500 ms 2000 ms have passed and it speaks.
		mHandler.postDelayed(mTextToSpeechRunnable, 2000);
	}

	public void onDestoryTTS() {

		cancelTTS();
		mAudioManager.setMode(oldeAudioMode);
		if (mTextSpeech != null) {
			mTextSpeech.stop();
			mTextSpeech.shutdown();
		}
	}
}
