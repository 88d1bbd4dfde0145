/*
 * Plays a file by decoding it in software. setDataSource picks and opens an AudioDecoder, checks
 * its header and builds a streaming AudioTrack, then play starts one decode thread. That thread
 * reads samples under the object's lock, writes them to the track, and sleeps so decoding stays at
 * most AHEAD_MS ahead of a wall-clock playback clock based on clockBase. doStop releases decoder
 * and track only after interrupting the thread and joining it for up to a second. running and
 * paused are volatile flags the thread polls.
 */
package com.melnodex.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 软解播放器：边下载边播放缓存文件，在自己的线程里解码写入 AudioTrack
 */
public class SoftwarePlayer extends BasePlayer {
	// 解码领先于播放时钟的最大时长(ms)，相当于 AudioTrack 的缓冲
	private static final int AHEAD_MS = 500;
	private AudioDecoder decoder;
	private AudioTrack track;
	private Thread thread;
	private volatile boolean running;
	private volatile boolean paused;
	// 播放时钟起点：当前时间减去已播放时长
	private volatile long clockBase;

	public SoftwarePlayer() {
		super();
	}

	@Override
	public boolean setDataSource(String filename, String downloadedFilename) {
		AudioDecoder d;
		try {
			// Catches Throwable, not just Exception, so Errors thrown while creating the decoder
			// also end as ERROR_DECODER_LOAD_ERR.
			d = findDecoder(filename);
		} catch (Throwable t) {
			fail(ERROR_DECODER_LOAD_ERR, new Exception(t.getMessage()));
			return false;
		}
		if (d == null) {
			fail(ERROR_NO_DECODER, new Exception("no decoder for " + filename));
			return false;
		}
		if (d.open(filename) == -1) {
			fail(ERROR_FILE_LOAD_ERR, new Exception("cannot open " + filename));
			return false;
		}
		// A decoder that opened but reports no sample rate or no channels is closed here, because
		// no track could be sized from it.
		if (d.getSampleRate() <= 0 || d.getChannels() <= 0) {
			d.close();
			fail(ERROR_ERROR_HEADER, new Exception("bad header " + filename));
			return false;
		}
		try {
			int channel = d.getChannels() == 1 ? AudioFormat.CHANNEL_OUT_MONO
					: AudioFormat.CHANNEL_OUT_STEREO;
			// The buffer is the platform minimum or 4096 bytes, whichever is larger.
			// getMinBufferSize returns a negative error code for unsupported formats, and Math.max
			// turns that into 4096 as well.
			int size = AudioTrack.getMinBufferSize(d.getSampleRate(), channel,
					AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(AudioManager.STREAM_MUSIC, d.getSampleRate(), channel,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096), AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			d.close();
			fail(ERROR_AUDIO_TRACK, e);
			return false;
		}
		decoder = d;
		// play starts the decode thread, so a successful setDataSource begins sound at once.
		return play();
	}

	private AudioDecoder findDecoder(String filename) {
		AudioDecoder d = new NativeAACDecoder();
		String name = filename.toLowerCase();
		for (String ext : d.getExtensions()) {
			if (name.endsWith("." + ext)) {
				return d;
			}
		}
		// 缓存文件没有扩展名，交给默认解码器
		return name.lastIndexOf('.') > name.lastIndexOf('/') ? null : d;
	}

	private void fail(int code, Exception e) {
		if (!notifyErrorCode(code, 0)) {
			notifyError(e);
		}
	}

	@Override
	public synchronized boolean play() {
		if (decoder == null) {
			return false;
		}
		paused = false;
		// Sets the clock so that now minus clockBase equals the decoder's position, so time spent
		// paused is not counted. Example: position 30000 ms at time T gives clockBase = T − 30000.
		clockBase = System.currentTimeMillis() - decoder.getPosition();
		track.play();
		// A thread starts only when none is alive. play after pause reuses the running thread.
		// play after TRACKEND, when the thread has exited, starts a new one that continues from
		// the decoder's position.
		if (thread == null || !thread.isAlive()) {
			running = true;
			thread = new Thread(new DecodeRunnable(), "SoftwarePlayer");
			thread.start();
		}
		setState(PlayState.PLAYING);
		return true;
	}

	@Override
	public synchronized boolean pause() {
		if (decoder == null || !isPlaying()) {
			return false;
		}
		doPause();
		setState(PlayState.PAUSED);
		return true;
	}

	@Override
	protected void doStop() {
		// 停止后不再通知
		listener = null;
		// running is cleared and the thread interrupted before the lock is taken, because the
		// thread holds that lock while reading and writing. The join waits up to 1000 ms for the
		// thread to leave before decoder and track are released.
		running = false;
		Thread t = thread;
		if (t != null) {
			t.interrupt();
			try {
				t.join(1000);
			} catch (InterruptedException e) {
			}
		}
		synchronized (this) {
			if (track != null) {
				track.release();
				track = null;
			}
			if (decoder != null) {
				decoder.close();
				decoder = null;
			}
		}
		setState(PlayState.STOPPED);
	}

	@Override
	protected synchronized void doPause() {
		paused = true;
		if (track != null) {
			track.pause();
		}
	}

	@Override
	public synchronized void setVolume(int percent) {
		if (track != null) {
			track.setVolume(percent / 100f);
		}
	}

	@Override
	public synchronized int getDuration() {
		// The decoder reports whole seconds, converted here to ms; a 215 s track gives 215000.
		return decoder == null ? 0 : decoder.getDuration() * 1000;
	}

	@Override
	public synchronized int getPosition() {
		return decoder == null ? 0 : decoder.getPosition();
	}

	@Override
	public synchronized void seek(int ms) {
		if (decoder != null) {
			decoder.seekTo(ms);
			// Moves the clock to the new position, then flushes the track of samples written
			// before the seek.
			clockBase = System.currentTimeMillis() - decoder.getPosition();
			track.flush();
		}
	}

	/**
	 * 解码线程：读样本写入 AudioTrack；数据读完时报告 TRACKEND，再次 play() 时从当前位置继续
	 */
	private class DecodeRunnable implements Runnable {
		@Override
		public void run() {
			short[] samples = null;
			byte[] bytes = null;
			boolean ended = false;
			while (running) {
				if (paused) {
					// While paused, the thread checks again every 50 ms instead of waiting for a
					// signal, so play takes effect within about that time.
					sleep(50);
					continue;
				}
				int n;
				int ahead;
				synchronized (SoftwarePlayer.this) {
					if (decoder == null) {
						return;
					}
					if (samples == null) {
						// Allocated once per thread: at least 1024 samples per channel, or one
						// full frame if that is larger. Example: 1152 samples per frame in stereo
						// gives 2304 shorts and 4608 bytes.
						samples = new short[Math.max(decoder.getSamplesPerFrame(), 1024) * decoder.getChannels()];
						bytes = new byte[samples.length * 2];
					}
					n = decoder.readSamples(samples);
					// Zero or a negative count ends the loop. Whether that was a real end is
					// decided after the loop with isFinished.
					if (n <= 0) {
						ended = true;
						break;
					}
					// Each 16-bit sample is split low byte first, the little-endian order of
					// ENCODING_PCM_16BIT. n counts shorts, so n*2 bytes are written.
					for (int i = 0; i < n; i++) {
						bytes[2 * i] = (byte) samples[i];
						bytes[2 * i + 1] = (byte) (samples[i] >> 8);
					}
					track.write(bytes, 0, n * 2);
					// How far decoding runs ahead of the clock: decoded position minus elapsed
					// playback time. Example: position 12600 ms with 12000 ms elapsed gives 600,
					// so the loop sleeps 100 ms.
					ahead = (int) (decoder.getPosition() - (System.currentTimeMillis() - clockBase));
				}
				// 设备上 AudioTrack 写满时会阻塞；不阻塞时按播放时钟等待
				if (ahead > AHEAD_MS) {
					sleep(ahead - AHEAD_MS);
				}
			}
			// Leaving the loop without ended means stop or an interrupt, and nothing is reported.
			if (!ended) {
				return;
			}
			synchronized (SoftwarePlayer.this) {
				if (decoder == null) {
					return;
				}
				// A read that stopped before the decoder reports finished is reported as
				// ERROR_FORMAT_ERROR instead of a track end.
				if (!decoder.isFinished()) {
					fail(ERROR_FORMAT_ERROR, new Exception("decode error"));
					return;
				}
			}
			setState(PlayState.TRACKEND);
		}

		private void sleep(int ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				// An interrupt, such as the one doStop sends, ends the loop by clearing running.
				running = false;
			}
		}
	}
}
