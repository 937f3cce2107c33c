/*
 * Captures one swipe after a loud sample appears and decodes it with CardDataParser. recordData
 * scans the given buffer for a sample at or above 491.52 and copies the whole buffer. It then
 * keeps reading from AudioMonitor._audioRecord until a quarter second of quiet, rebuilds the
 * samples, and tries combinations of the three factor arrays, each forwards and reversed, until
 * Parse returns error code 0. The outcome goes to the handler as DATA, DATA_ERROR2,
 * NO_DATA_PRESENT or RECORDING_ERROR, and CardRead's static flags are updated for the rest of the
 * program. The reads need AudioMonitor._audioRecord to be set.
 */
package com.norrino.card;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class AudioDecode2 {

    /**
     * Handler that receives the messages of the decoding process.
     */
    private final Handler mHandler;

    private int _bufferSize;

    public static short[] _buffer;

    /**
     * Create a new AudioDecode2 instance.
     * @param pHandler Handler instance for callbacks during decoding.
     */
    public AudioDecode2(Handler pHandler)
    {
        mHandler = pHandler;

        Log.d("bufferSize >> ", ""+this._bufferSize);

        // Search order is quiet outermost, then FSK, then peak, giving 5 x 4 x 7 = 140 parameter
        // sets, each tried twice.
        quietFactors  = new double[5];
        quietFactors[0] = 0.0009;
        quietFactors[1] = 0.03;
        quietFactors[2] = 0.1;
        quietFactors[3] = 0.2;
        quietFactors[4] = 0.3;

        fskFactors = new double[4];
        fskFactors[0] = 0.5;
        fskFactors[1] = 0.6;
        fskFactors[2] = 0.7;
        fskFactors[3] = 0.8;

        peakFactors = new double[7];
        peakFactors[0] = 0.001;
        peakFactors[1] = 0.05;
        peakFactors[2] = 0.1;
        peakFactors[3] = 0.15;
        peakFactors[4] = 0.2;
        peakFactors[5] = 0.25;
        peakFactors[6] = 0.28;
    }

    // parameter sets tried with CardDataParser.Parse
    double[]      quietFactors    ;
    double[]      fskFactors      ;
    double[]      peakFactors     ;

    /**
     * Loop over the buffer and search for a loud sample. If found, keep recording until
     * the signal is quiet and decode what was recorded.
     * @param buffer The buffer to use
     * @param bufferSize The size of the buffer
     */
    public void recordData(short[] buffer, int bufferSize)
    {
        Message msg = Message.obtain();

        ParseResult parseResult = null;

        StringBuffer log_sb = new StringBuffer();

        int _frequency = 44100;
        double QUIET_WAIT_TIME = .25; // time in seconds to wait for the signal to no longer be audible
        // 44100 x 0.25 = 11025 consecutive quiet samples end the capture.
        double QUIET_WAIT_TIME_SAMPLES = _frequency * QUIET_WAIT_TIME; // time to wait for signal to be considered long quiet

        // Execute this loop when data exists
        long quietCounter = 0;
        if (bufferSize > 0 && !CardRead.decoded)
        {
            // figure out if we actually have good data
            boolean blnRecordData = true;

            // Only a positive sample at or above 491.52 starts a capture; quieter samples are
            // skipped, and a buffer with none falls through to DATA_ERROR2.
            for(int i = 0; (i < bufferSize && !CardRead.decoded); i++)
            {
                if(buffer[i] >= 491.52)
                {
                    blnRecordData = true;
                }
                else
                {
                    blnRecordData = false;
                    continue;
                }

                if(blnRecordData)
                {
                    // Samples are stored as little-endian byte pairs, low byte then high byte,
                    // since write keeps only the low eight bits of its argument.
                    ByteArrayOutputStream shorBuffer = new ByteArrayOutputStream();

                    for(int j = 0; j< bufferSize; j++)
                    {
                        shorBuffer.write(buffer[j] & 0xFF);
                        shorBuffer.write((buffer[j] >> 8));
                    }

                    boolean done = false;
                    quietCounter = 0;

                    do
                    {
                        // Reads bufferSize/20 samples at a time into the caller's buffer,
                        // overwriting it; its first contents were already copied above.
                        int evenSize = bufferSize / 20;
                        int newBytesRead = AudioMonitor._audioRecord.read(buffer, 0, evenSize);

                        // A negative read result is an error code and ends the capture.
                        if (newBytesRead < 0)
                            done = true;

                        for(int j = 0; j < newBytesRead; j++)
                        {
                            shorBuffer.write(buffer[j] & 0xFF);
                            shorBuffer.write((buffer[j] >> 8));

                            // Any sample of either sign at or beyond 491.52 restarts the quiet
                            // count, so the capture ends only after an unbroken quiet stretch.
                            if(buffer[j] >= 491.52 || buffer[j] <= -491.52)
                            {
                                quietCounter = 0;
                            }
                            else
                            {
                                quietCounter++;
                            }
                        }

                        if(quietCounter >= QUIET_WAIT_TIME_SAMPLES)
                            done = true;
                    }
                    while(!done);

                    short maxVal = 0;
                    //now build short array
                    byte[] byte_array = shorBuffer.toByteArray();
                    short[] short_array = new short[byte_array.length/2];
                    short[] samplesGo = new short[byte_array.length/2];
                    for(int j = 0; j < short_array.length; j++)
                    {
                        // Reassembly example: -2 was stored as 0xFE, 0xFF; the masked low byte
                        // gives 0x00FE and the sign-extended high byte shifted by 8 gives
                        // 0xFFFFFF00, so OR yields 0xFFFFFFFE, which casts back to -2.
                        short_array[j] = (short) ((0x00 << 8) | (byte_array[(j*2)+0] & (short) 0x00FF));
                        short_array[j] = (short) (short_array[j] | (byte_array[(j*2)+1] << 8));
                        log_sb.append(short_array[j]+",");

                        if(Math.abs(short_array[j]) > maxVal)
                            maxVal = (short) Math.abs(short_array[j]);
                    }

                    try
                    {
	                    	// Decoding runs only while the dongle is ready and nothing has decoded
	                    	// yet; either flag changing stops the search at the next attempt.
	                    	if (CardRead.dongleReady && !CardRead.decoded) {
	                    		search:
	                    		for (int s = 0; s < quietFactors.length; s++) {
	                                for (int t = 0; t < fskFactors.length; t++) {
	                                    for (int l = 0; l < peakFactors.length; l++) {
	                                        if (CardRead.dongleReady && !CardRead.decoded) {
	                                            // samplesGo is the same array as short_array, so
	                                            // Parse's in-place smoothing and the reversal below
	                                            // carry over into every later attempt.
	                                            samplesGo = short_array;
	                                            parseResult = CardDataParser.Parse(samplesGo, quietFactors[s], fskFactors[t], peakFactors[l]);
	                                            if (parseResult.errorCode == 0) {
	                                                // 성공
	                                                CardRead.decoded = true;
	                                                break search;
	                                            }
	                                            
	                                            // parse failed: reverse the sample order and try once more
	                                            for (int i2=0; i2 < samplesGo.length/2; i2++) {
	                                                short temp = samplesGo[i2];
	                                                samplesGo[i2] = samplesGo[samplesGo.length-i2-1];
	                                                samplesGo[samplesGo.length-i2-1] = temp;
	                                            }
	                                            
	                                            parseResult = CardDataParser.Parse(samplesGo, quietFactors[s], fskFactors[t], peakFactors[l]);
	                                            if (parseResult.errorCode == 0) {
	                                                // 성공
	                                                CardRead.decoded = true;
	                                                break search;
	                                            }
	                                        } else {
	                                            break search;
	                                        }
	                                    }
	                                }
	                            }
	                            
	                            // On failure, DATA_ERROR2 is sent with decode2Ended set while the
	                            // dongle is ready, and NO_DATA_PRESENT otherwise.
	                            if (parseResult.errorCode != 0) {
	                                if (CardRead.dongleReady) {
	                                    CardRead.decode2Ended = true;
	                                	msg = Message.obtain();
	                                    msg.what = MessageType.DATA_ERROR2.ordinal();
	                                    mHandler.sendMessage(msg);
	                                } else {
	                                    msg = Message.obtain();
	                                    msg.what = MessageType.NO_DATA_PRESENT.ordinal();
	                                    mHandler.sendMessage(msg);
	                                }
	                            } else {
	                                String resultData = parseResult.data;
	                                // Both sentinels are stripped; the backslash is needed for
	                                // '?', which is a regex quantifier.
	                                resultData        = resultData.replaceAll( "\\;", "" );
	                                resultData        = resultData.replaceAll( "\\?", "" );
	
	                                msg = Message.obtain();
	                                msg.what = MessageType.DATA.ordinal();
	                                msg.obj = resultData;
	                                mHandler.sendMessage(msg);
	                            }
                            }
                    }
                    catch (Exception e)
                    {
                        // Any exception from the search or the message sends is reported as
                        // RECORDING_ERROR.
                        msg = Message.obtain();
                        msg.what = MessageType.RECORDING_ERROR.ordinal();
                        mHandler.sendMessage(msg);
                    }

                    // One captured swipe per call: after it, the rest of the original buffer is
                    // not scanned.
                    return;
                }
            }
        }

        // Reached when bufferSize is 0, decoding had already succeeded, or no sample reached the
        // start level.
        CardRead.decode2Ended = true;
        msg = Message.obtain();
        msg.what = MessageType.DATA_ERROR2.ordinal();
        mHandler.sendMessage(msg);
    }
}
