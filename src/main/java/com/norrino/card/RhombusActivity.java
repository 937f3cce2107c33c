/*
 * One callback through which implementers receive a ready flag.
 */
package com.norrino.card;

public interface RhombusActivity {	
    public void setDongleReady(boolean is_ready);
}
