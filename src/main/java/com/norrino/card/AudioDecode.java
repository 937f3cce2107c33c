/*
 * Decodes a card-track FSK signal straight from 16-bit samples, one buffer at a time, keeping all
 * decoding state in fields so decoding carries on across calls to recordData. recordData smooths
 * each sample and measures the distance in samples between successive max and min peaks. It runs
 * those widths through a sync state machine and then a bit classifier, and packs the bits five at
 * a time into byteChk. byteChk checks odd parity and maps the character; on a long enough end
 * sentinel it posts DATA through the handler, and it calls reset() on any rejected frame.
 */
package com.norrino.card;

import android.os.Handler;
import android.os.Message;

public class AudioDecode {
	
	private final Handler mHandler;
	private boolean fskPositive;
	private long sampleIndex;
	private long maxSample;
	private long maxIndex;
	private long minSample;
	private long minIndex;
	private long spLoop;
	/**
	 * States 0 to 6 wait for the sync pattern of widths, 7 and 8 classify data widths, and 9 and
	 * 10 are one-step bit results that fall back to 7.
	 */
	private short decodeState;
	/**
	 * Width of the previous interval in samples; 0 means there is none yet, so the next interval
	 * only primes it.
	 */
	private long lastHeight;
	/**
	 * Running width of a short interval; long intervals are halved before they are averaged in.
	 */
	private float avgHeight;
	private long shift;
	private byte byteAccum;
	private short charIndex;
	
	public static int BASIC_FSK_VAL = 200; // 신호값의 절대값이 이보다 커야함을 확인 (음성인식, 잡음등 처리 위해)
	
	private char [] nChar;
	
	public AudioDecode(Handler pHandler)    
	{
		mHandler = pHandler;				
		nChar = new char[1024];
	}	
	
	// FSK분석 알고리즘 //////////////////////////////////////////////////////////////////////////////////////////////////////
	public void recordData(short[] buffer, int bufferSize, float FSK_RATIO, double FSK_CHEAK_RATIO) {

		final float FSK_FW_RATIO = 3 - FSK_RATIO;

		for (int i = 0; i < bufferSize && !CardRead.decoded; i++) {
			int nChkHeight; // fsk확인 데이터 size
			// Two-tap smoothing: the average of this raw sample and the previous smoothed one.
			long sp = (buffer[i] + spLoop) / 2;

			nChkHeight = -1;
			// A crossing to negative counts only past BASIC_FSK_VAL and past FSK_CHEAK_RATIO of
			// the last positive peak, and a width is taken only when both peaks were seen with the
			// min before the max.
			if (fskPositive && sp <= -BASIC_FSK_VAL) {
				double _dFskVal = -(maxSample * FSK_CHEAK_RATIO);
				if (maxSample > 0 && sp < _dFskVal) {
					fskPositive = false;
					if (minIndex < maxIndex
							&& (minIndex != 0 && maxIndex != 0)) {
						nChkHeight = (int)(maxIndex - minIndex);
						minIndex = 0;
						minSample = 0;
					}
				}
			} else if (!fskPositive && sp > BASIC_FSK_VAL) {
				double _dFskVal = -(minSample * FSK_CHEAK_RATIO);
				if (minSample < 0  && sp > _dFskVal) {
					fskPositive = true;
					if (maxIndex < minIndex
							&& (maxIndex != 0 && minIndex != 0)) {
						nChkHeight = (int)(minIndex - maxIndex);
						maxIndex = 0;
						maxSample = 0;
					}
				}
			}

			// FSK확인 값이 있을 경우
			if (nChkHeight != -1 && nChkHeight <= 500) {				
				int nHeight = nChkHeight;					
				if (lastHeight == 0) {
					lastHeight = nHeight;
					decodeState = 0;
				} else {
					if (decodeState == 0) {
						avgHeight = 0;
						shift = 0;
						byteAccum = 0;
					}
					// Sync checks: these states reset if the width shrank by more than FSK_RATIO,
					// state 4 needs a shrink of at least FSK_FW_RATIO, and states 3 and 6 need a
					// growth of at least FSK_FW_RATIO; any mismatch restarts at 0.
					if (decodeState == 0
							|| decodeState == 1
							|| decodeState == 2
							|| decodeState == 5) {
						if (lastHeight / (float) nHeight > FSK_RATIO) {
							decodeState = 0;
						} else {
							decodeState++;
							if(avgHeight != 0)
								avgHeight = (avgHeight + nHeight) / 2;
							else
								avgHeight = nHeight;
						}
					} else if (decodeState == 4) {
						if (lastHeight / (float) nHeight < FSK_FW_RATIO) {
							decodeState = 0;
						} else {
							decodeState++;
						}
					} else if (decodeState == 3
							|| decodeState == 6) {
						if (nHeight / (float) lastHeight < FSK_FW_RATIO) {
							decodeState = 0;
						} else {
							decodeState++;
							if(avgHeight != 0)
								avgHeight = (avgHeight + nHeight / 2) / 2;
							else
								avgHeight = nHeight;
							// Reaching 7 feeds code 11, whose table entry is ';' with odd parity,
							// so byteChk clears the character buffer as for a start sentinel.
							if (decodeState == 7) {
								byteChk((byte) 11);
							}
						}
					} else if (decodeState == 7) {
						// Example with FSK_RATIO 1.3 (FSK_FW_RATIO 1.7) and avgHeight 40: width 20
						// gives 0.5, a short half that moves to state 8; width 80 gives 2.0, a
						// long interval that yields bit 0.
						float fHeight = (float) (nHeight / avgHeight);
						if (fHeight <= FSK_RATIO) {
							avgHeight = (avgHeight + nHeight) / 2;
							decodeState = 8;
						} else if (fHeight >= FSK_FW_RATIO) {
							avgHeight = (avgHeight + nHeight / 2) / 2;
							decodeState = 10;
						} else {
							decodeState = 0;
						}
					} else if (decodeState == 8) {
						// A 1 bit needs two short halves in a row; anything else keeps waiting in
						// state 8.
						float fHeight = (float) (nHeight / avgHeight);
						if (fHeight <= FSK_RATIO) {
							avgHeight = (avgHeight + nHeight) / 2;
							decodeState = 9;
						} else {
							decodeState = 8;
						}
					} else {
						decodeState = 0;
					}
					lastHeight = nHeight;

					Byte by = 0;

					if (decodeState == 9) {
						by = 1;
						decodeState = 7;
					} else if (decodeState == 10) {
						by = 0;
						decodeState = 7;
					} else {
						by = 2;
					}

					if (by != 2) {						
						// Bits enter least significant first, so after five the value holds four
						// data bits plus parity.
						byteAccum |= by << shift;
						shift++;
						if (shift >= 5) {
							// A true result ends this buffer; the flag check after the loop still
							// sends DATA_ERROR if nothing was decoded.
							if (byteChk(byteAccum) == true)
								break;
							
							shift = 0;
							byteAccum = 0;							
						}
					}
				}
			}			

			// Peaks are updated after the crossing test, so a crossing measures the peaks from
			// before this sample; else-if keeps one sample from setting both.
			if (sp > maxSample) {
				maxSample = sp;
				maxIndex = sampleIndex;
			} else if (sp < minSample) {
				minSample = sp;
				minIndex = sampleIndex;
			}

			spLoop = sp;
			sampleIndex++;
		}
		
		// The buffer ran out, or the end sentinel came too early, without a decode.
		if(!CardRead.decoded) {
			CardRead.decodeEnded = true;
			Message msg = Message.obtain();
			msg.what = MessageType.DATA_ERROR.ordinal();
			mHandler.sendMessage(msg);
		}		
	}

	public void reset() {
		sampleIndex = 0;
		maxSample = 0;
		maxIndex = 0;
		minSample = 0;
		minIndex = 0;
		spLoop = 0;
		fskPositive = false;
		decodeState = 0;
		lastHeight = 0;
		avgHeight = 0;
		shift = 0;
		byteAccum = 0;
		charIndex = 0;		
	}

	/**
	 * Odd parity over the five bits is required; a failure resets the whole decoder, not just the
	 * current character.
	 */
	private boolean byteChk(byte val) {
		final byte chars[] = {'0','1','2',
				'3','4','5',
				'6','7','8',
				'9',':',';',
				'<','=','>','?'};		
	
		// Parity bit값이 이상하면 비트 다시 읽음	
		if (((val>>4&0x1) + (val>>3&0x1) + (val>>2&0x1) + (val>>1&0x1) + (val&0x1))%2 != 1)
		{
			reset();
			return false;
		}
	
		// The low four bits index '0' to '?', where ';' (11) starts a track and '?' (15) ends it.
		byte b = chars[val&0xf];
		if( b==';' ) {
			charIndex = 0;
		}else if( b=='?' ) {
			// An end sentinel after fewer than 15 characters is dropped; otherwise the characters
			// are padded or cut to 37 by %-37.37s and posted as DATA.
			if( charIndex < 15 ) {
				charIndex = 0;
			}else{
				nChar[charIndex] = '\0';
				String sTrack2Data  = String.format( "%-37.37s", String.copyValueOf( nChar.clone(),0,charIndex) );
				
				// Data인식 성공
				CardRead.decoded = true;
				CardRead.decodeEnded  = true;				
				
				Message msg = Message.obtain();
				msg.what = MessageType.DATA.ordinal();				
				msg.obj = sTrack2Data;
				mHandler.sendMessage(msg);
			}
			reset();			
			return true;
		}else{
			nChar[charIndex++] = (char)b;
		}
	
		// More than 40 characters without an end sentinel resets the decoder, which keeps
		// charIndex far below the 1024-char buffer.
		if( charIndex > 40 ) {
			reset();
		}
		return false;
	}
}
