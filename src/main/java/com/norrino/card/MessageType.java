package com.norrino.card;

/**
 * Message types for use with the Handler callbacks
 */
public enum MessageType 
{
	
    /**
     * No data detected
     */
    NO_DATA_PRESENT,

    /**
     * Data was received
     */
    DATA_PRESENT,

    /**
     * An error occurred in the process of recording or decoding.
     */
    RECORDING_ERROR,
    
    /**
     * The requested sample rate is not supported
     */
    INVALID_SAMPLE_RATE,

    /**
     * Sent through msg.what as ordinal(), so reordering constants changes what handlers receive.
     * obj holds the decoded track string.
     */
    DATA,
    
    DATA_ERROR,
    
    /*녹음 후 Data인식 실패시 Message*/
    DATA_ERROR2,

    /**
     * Recorded samples to be decoded
     */
    DATA_DECODE,
    
    /**
     * obj holds the dialog text.
     */
    SHOW_DIALOG,
    
    DISMISS_DIALOG
}
