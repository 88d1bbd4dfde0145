/*
 * AudioDecoder for AAC-family files that delegates to a native library through an integer handle
 * returned by openFile. A handle of -1 marks the decoder as closed; several getters then return 0
 * without calling native code, and close resets the handle so a second close does nothing.
 */
package com.melnodex.media;

/**
* 
* 功能：AAC解码器
* 
* 详细：本地AAC解码器
*/

public class NativeAACDecoder  implements AudioDecoder{
	private static final String tag = NativeAACDecoder.class.getSimpleName(); 
	private int handle = -1;

	static {
		// Runs once when the class is initialised; if the library cannot be loaded, the JVM throws
		// UnsatisfiedLinkError and the class cannot be used.
		System.loadLibrary("decoder_aac");
	}

	
	@Override
	public  int  open(String filepath) {
	    // Whatever openFile returns is kept as the handle, so only a result of -1 leaves the
	    // decoder closed.
	    handle = this.openFile(filepath);
	    return handle; 
	}
	
	@Override
	public  int getChannels() {		
		if (handle != -1)
		{
			return this.getChannelNum(handle);
		}
		return 0;
	}
	
	@Override
	public  int getBitrate() {
	
		return	this.getBitrate(handle);
	}

	@Override
	public  int getSampleRate() {
		return this.getSamplerate(handle);
	}

	@Override
	public  int getDuration() 
	{
		if (handle != -1)
		{
			return this.getDuration(handle);
		}
		return 0;
	}
	
	@Override
	public  int  getPosition() {
		if (handle != -1)
		{
			return this.getCurrentPosition(handle);
		}
		return 0;
	}
	
	@Override
	public  void seekTo(int position) {
		if (handle != -1)
		{
			this.seekTo(handle, position);
		}
	}
	
	
	@Override
	public  int getSamplesPerFrame() {
		return getSamplePerFrame(handle);
	}

	
	@Override
	public  void close() {
		if (handle != -1)
		{
			closeFile(handle);
			handle = -1;
		}
	}
	
	public boolean isClosed()
	{
		return handle == -1;
	}

	@Override
	public  int readSamples(short[] sampleBuffer) {
		if (handle != -1)
		{
			// Passes the whole buffer length as the request size and returns the native result
			// unchanged.
			return readSamples(handle, sampleBuffer, sampleBuffer.length);
		}
		return 0;
	}	
		
	
	@Override
	public  boolean isFinished() {
		
		// Finished when closed, when the native reader reports 1, or when the position divided by
		// 1000, using integer division, equals getDuration.
		if (isClosed())
		{
		    return true;
		}
		if (isReadFinished(handle)==1)
			return true;
		
	    return (getPosition() / 1000) == getDuration();
	}

	
	
	
	private native int  openFile(String filepath);

	private native int  getChannelNum(int handle);
	private native int  getBitrate(int handle);

	private native  int getSamplerate(int handle);
	private native int  getDuration(int handle);
	private native int  getCurrentPosition(int handle);
	private native  int seekTo(int handle, int position);
	private  native int getSamplePerFrame(int handle);
	private native  void closeFile(int handle);
	private native int  isReadFinished(int handle);
 
	public native  int  readSamples(int handle, short[] buffer, int len);

	 static  String[] SUPPORTED_EXTENSIONS = { "aac", "m4a","m4b" ,"mp4"};

	@Override
	public String[] getExtensions() {
		return SUPPORTED_EXTENSIONS;
	}	
}
