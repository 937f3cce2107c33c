package com.norrino.card;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class AudioMonitor {
		
	private AudioDecode decode;
	
	/**
	 * The current sample rate
	 */
	private static int _frequency = 44100;
	
	/**
	 * The size of the audio buffer
	 */
	private int _bufferSize;
	
	public static short[] _buffer;
	
	/**
	 * Trigger level: the highest sample seen while locked, then doubled and
	 * kept at least 491.52 (and at most 2000 on SDK > 20).
	 */	
	private double m_triggerLevel = 0;
	
	/**
	 * Instance of the android audio recorder
	 */
	public static AudioRecord _audioRecord;
	
	/**
	 * Handler that receives the messages of the recording process.
	 */
	private final Handler mHandler;
	
	/**
	 * Defines which audio source to use for the recording. We use VOICE_RECOGNITION as an audio source
	 */
	private final int _audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;

	/**
	 * Which type of channel configuration do we want to use. We use a mono channel
	 */
	private final int _channelConfig = AudioFormat.CHANNEL_IN_MONO;

	/**
	 * Designate the encoding of the audio. We use 16 bit
	 */
	private final int _audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Are we currently recording?
	 */
	private boolean recording = false;
		
	/**
	 * While true, monitor() calibrates m_triggerLevel
	 */
	private Boolean m_blnLockCardRead = true;
	
	short[] samplesGo = null;
	
	/**
	 * Create a new AudioMonitor instance
	 * @param pHandler Handler that receives the messages of the recording process.
	 */
	public AudioMonitor(Handler pHandler)
    {
        mHandler = pHandler;
        
        Log.d("bufferSize >> ", ""+ this._bufferSize);
    }
	
	/**
	 * Set the sample rate. If it is not supported the old one is kept
	 * and INVALID_SAMPLE_RATE is sent.
	 * @param pFrequency the desired sample rate
	 */
	public void setFrequency(int pFrequency)
	{
		int oldfreq = _frequency;
		_frequency = pFrequency;
		// Buffer is 20 times the minimum. getMinBufferSize returns a negative error code for an
		// unsupported rate, and then the old rate and 4 times its minimum are used.
		_bufferSize = (AudioRecord.getMinBufferSize(_frequency, _channelConfig, _audioEncoding) * 20);
        if (_bufferSize < 0)
        {
        	AudioMonitor._frequency = oldfreq;
        	_bufferSize = AudioRecord.getMinBufferSize(_frequency, _channelConfig, _audioEncoding) * 4;
        	
        	Message msg = Message.obtain();
			msg.what = MessageType.INVALID_SAMPLE_RATE.ordinal();			
			mHandler.sendMessage(msg);
        }
	}
	
	/**
	 * Start recording, set up the audio recorder
	 */
	public void startRecording()
	{
		if(_audioRecord != null)
			stopRecording();
		
		// Static so that AudioDecode2 can keep reading from the same recorder after the trigger.
		_audioRecord = new AudioRecord(_audioSource, _frequency, _channelConfig, _audioEncoding, _bufferSize); 
		_audioRecord.startRecording();
		
		recording = true;
	}
	
	/**
	 * Stop recording, destroy all used objects
	 */
	public void stopRecording()
	{		
		Log.d("audioanalysis", "stop recording");
		
		if(_audioRecord != null)
		{
			_audioRecord.stop();
			_audioRecord.release();
			_audioRecord = null;
		}
		
		recording = false;
	}
	
	/**
	 * Are we currently recording?
	 * @return true if we are recording
	 */
	public boolean isRecording()
	{
		return recording;
	}
	
    /**
	 * Starts recording and reads until a sample reaches the trigger level, then
	 * passes the buffer on with recordData(). While locked, the first reads
	 * calibrate the trigger level.
	 */
	public void monitor()
	{
		startRecording();

	    double quietWait = _frequency * 0.25;
	    short[] _buffer = new short[_bufferSize];
	    boolean done = false;
	    int bufferReadResult = 0;
	    int nCount = 0;
	    
	    // Locked means the trigger level is recalibrated from scratch, with a dialog shown
	    // meanwhile.
	    if(m_blnLockCardRead)
	    {
	    	m_triggerLevel = 0;
        	Message msg = Message.obtain();
			msg.what = MessageType.SHOW_DIALOG.ordinal();
			msg.obj  = "카드 단말기 준비중입니다.\n잠시만 기다려 주세요";
			mHandler.sendMessage(msg);
		}
		
		// Stops once data is handed off, recording is stopped, or the dongle is no longer ready.
		while ((!done) && (recording) && (CardRead.dongleReady) )
		{
			bufferReadResult = AudioMonitor._audioRecord.read(_buffer, 0, _bufferSize);
			Log.d("SHINYH", "bufferReadResult="+bufferReadResult);
			if (bufferReadResult > 0)
			{									
				Boolean blnRecordData=false;
				int readPeak = 0;
				for(int i = 0; i < bufferReadResult; i++) {
					
					//for Test
					if( i < 2 && _buffer[i] > 2000 ) {
						Log.d("bufferReadResult===>", "=====888888888888888888888===="+i+"==>"+_buffer[i] + ">=" +  491.52);
						break;
					}	
					
					// while locked, keep the highest sample level
					if (m_blnLockCardRead && _buffer[i] > m_triggerLevel) {
						m_triggerLevel = _buffer[i];
					}
					
					if( _buffer[i] > readPeak) {
						readPeak = _buffer[i];
					}
					
					if(!m_blnLockCardRead) {						
						//전원꺼진 단말기 예외 처리						
						if(_buffer[i]>=40000) {
							Log.e("SHINYH", "buffer[i]=" + i +"," + _buffer[i]);
							done = true;
							blnRecordData = false;
							break;
						}
						
						// Any sample at the calibrated level triggers a hand-off of this read.
						if(_buffer[i] >= m_triggerLevel)
							blnRecordData = true;
					}					
				}
				
				if(m_blnLockCardRead)
				{
					// The first positive read only counts. The second doubles the peak seen over
					// both reads, e.g. 300 to 600, 200 to 400 then raised to 491.52, or 1500 to
					// 3000 then capped at 2000.
					if(nCount > 0)
					{
						m_triggerLevel += m_triggerLevel;
						if(m_triggerLevel < 491.52)
	                		m_triggerLevel = 491.52;
						
						if(Build.VERSION.SDK_INT > 20 && m_triggerLevel > 2000) {
							m_triggerLevel = 2000;
						}
						
						nCount = 0;
						Message msg = Message.obtain();
						msg.what = MessageType.DISMISS_DIALOG.ordinal();	
						mHandler.sendMessage(msg);
						m_blnLockCardRead = false;
					}
					else
					{
						nCount++;
					}
				}
				
				Log.w("SHINYH", "("+m_blnLockCardRead + "," + nCount+ "," + m_triggerLevel +"," +readPeak + ")");
				
				if(blnRecordData) {
					Log.d("SHINYH", "recordData");
					recordData(_buffer, bufferReadResult);
					done = true;
				}
			}
		}
	}
	
	/**
	 * Passing true makes the next monitor() recalibrate.
	 */
	public void setInitLockCardRead(Boolean pLockCardRead) {
    	m_blnLockCardRead = pLockCardRead;
    	m_triggerLevel = 0;
    }
	
	/**
	 * Sends the buffer to the handler in a DATA_DECODE message
	 * @param buffer The buffer to use
	 * @param iSize The size of the buffer
	 */
	public void recordData(short[] buffer, int iSize)
	{
		try {
			Message msg = Message.obtain();
			msg.what = MessageType.DATA_DECODE.ordinal();
			// The array itself is sent. monitor() stops reading into it once sent.
			msg.obj = buffer;
			msg.arg1 = iSize;
			mHandler.sendMessage(msg);
		}
		catch(Exception e)
		{
			
		}
		
		if( CardRead.dongleReady &&  CardRead.decoded ){
		}
	}
}
