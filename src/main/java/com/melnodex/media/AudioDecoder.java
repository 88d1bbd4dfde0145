/*
 * Contract for the decoders SoftwarePlayer uses: open a file, check its header values, read 16-bit
 * samples into a short buffer until none are left, then close.
 */
package com.melnodex.media;

/**
 * 音频解码器接口
 */
public interface AudioDecoder {
	/** 打开文件，返回句柄，失败返回 -1 */
	int open(String path);

	int getChannels();

	int getBitrate();

	int getSampleRate();

	/** 总时长(秒) */
	int getDuration();

	/** 当前位置(ms) */
	int getPosition();

	void seekTo(int pos);

	int getSamplesPerFrame();

	void close();

	/** 读取样本，返回读到的样本数 */
	int readSamples(short[] buf);

	boolean isFinished();

	String[] getExtensions();
}
