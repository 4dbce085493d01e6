/*
 * Stand-in for the Vitamio player library (see LibsChecker): the video view, which hands the
 * playing to the platform's android.media.MediaPlayer. Opening a stream reports
 * MEDIA_INFO_BUFFERING_START, and its end of preparation MEDIA_INFO_BUFFERING_END; the platform
 * player's own info, completion, errors and buffering updates pass through.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {
	private android.media.MediaPlayer player;
	private MediaPlayer vitamioPlayer;
	private boolean prepared;
	private long seekWhenPrepared;
	private int bufferPercentage;
	private int videoChroma;
	private int bufferSize;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnInfoListener onInfoListener;
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoURI(Uri uri) {
		stopPlayback();
		// The platform player is never given this view's surface, so playback runs without a
		// picture here, unlike Vitamio's view, which draws into its surface.
		player = new android.media.MediaPlayer();
		vitamioPlayer = new MediaPlayer(player);
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			public void onPrepared(android.media.MediaPlayer mp) {
				prepared = true;
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(vitamioPlayer);
				}
				if (seekWhenPrepared != 0) {
					mp.seekTo((int) seekWhenPrepared);
					seekWhenPrepared = 0;
				}
				info(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
			}
		});
		player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			public void onCompletion(android.media.MediaPlayer mp) {
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(vitamioPlayer);
				}
			}
		});
		player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return error(what, extra);
			}
		});
		player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return info(what, extra);
			}
		});
		player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				bufferPercentage = percent;
				if (onBufferingUpdateListener != null) {
					onBufferingUpdateListener.onBufferingUpdate(vitamioPlayer, percent);
				}
			}
		});
		try {
			player.setDataSource(getContext(), uri);
			info(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
			player.prepareAsync();
		} catch (Exception e) {
			// reported like the player's own errors, once the listeners are set
			post(new Runnable() {
				public void run() {
					error(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			});
		}
	}

	private boolean info(int what, int extra) {
		return onInfoListener != null && onInfoListener.onInfo(vitamioPlayer, what, extra);
	}

	private boolean error(int what, int extra) {
		return onErrorListener != null && onErrorListener.onError(vitamioPlayer, what, extra);
	}

	/**
	 * Before preparation this call does nothing in this stub, while Vitamio's view remembers it
	 * and starts once prepared.
	 */
	public void start() {
		if (prepared) {
			player.start();
		}
	}

	public void pause() {
		if (isPlaying()) {
			player.pause();
		}
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	public void seekTo(long msec) {
		if (prepared) {
			player.seekTo((int) msec);
		} else {
			seekWhenPrepared = msec;
		}
	}

	public long getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	public long getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	public int getBufferPercentage() {
		return bufferPercentage;
	}

	public void stopPlayback() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
		seekWhenPrepared = 0;
		bufferPercentage = 0;
	}

	/**
	 * Only stored and never read here; Vitamio applies the chroma to the surface and player, and
	 * the buffer size below to its player.
	 */
	public void setVideoChroma(int chroma) {
		videoChroma = chroma;
	}

	public void setBufferSize(int size) {
		bufferSize = size;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfoListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		onBufferingUpdateListener = l;
	}
}
