/*
 * Decodes a recorded card swipe from 16-bit samples into a track string, returned with an error
 * code in a ParseResult. Parse smooths the samples in place and picks alternating positive and
 * negative peaks. It turns the gaps between them into bits by comparing each gap with a running
 * zero-bit width, finds the ';' start pattern, reads 5-bit characters with odd parity up to '?',
 * and checks the trailing LRC character. Code 0 means success; negative codes mark the stage that
 * failed, and pan holds whatever was read so far.
 */
package com.norrino.card;

import java.util.ArrayList;

public abstract class CardDataParser {

	public static ParseResult Parse(short[] samplesGo, double QUIET_THRESHOLD_FACTOR, double FSK_FACTOR, double PEAK_FACTOR){					
	  	String pan = "";
	  	int errorCode = 0;
	  	double[] smoothingArray = new double[1];
	  	// y[i] = 0.088*y[i-1] + 0.912*x[i], using the already smoothed previous value; the first
	  	// sample is left unchanged, and an empty array throws at samplesGo[0].
	  	smoothingArray[0] = 0.088;
	 
	  	double b = samplesGo[0];	 
	  	for (int si = 0; si < smoothingArray.length; si++){
	  		double smoothingFactor = smoothingArray[si];
	  		short peak = 0;
	  		for (int i = 0; i < samplesGo.length; i++)
	  		{		 
	  			if (i > 0)
	  				b = samplesGo[i - 1];		 
	  			if (smoothingFactor != 99)
	  				samplesGo[i] = (short)(b * smoothingFactor + samplesGo[i] * (1 - smoothingFactor));
	  			if (Math.abs(samplesGo[i]) > peak)
	  				peak = (short) Math.abs(samplesGo[i]);
	  		}
	  		
	  		int index = 0;
	  		for (int i = 0; i < samplesGo.length; i++)
	  		{			 
	  			// Decoding starts at the first sample above QUIET_THRESHOLD_FACTOR of the peak; if
	  			// no sample is, index stays 0.
	  			if ((short) Math.abs(samplesGo[i]) > peak * QUIET_THRESHOLD_FACTOR)
	  			{
	  				index = i;
	  				break;
	  			}
	  		}		 
	  		
			double threshold = peak * PEAK_FACTOR;
	  		int polarity = -1;
	  		// The first peak searched for has the sign opposite to that first loud sample.
	  		if (samplesGo[index] < 0)
	  			polarity = 1;	 
	  		int lastIndex = 0;
	  		int lastSample = 0;
	  		ArrayList<Integer> peakDistances = new ArrayList<Integer>();	 
	  		for (int i = index; i < samplesGo.length; i++)
	  		{
	  			int currentPeak = 0;
	  			int currentIndex = 0;			
	  			while (samplesGo[i] * polarity > threshold)
	  			{		 
	  				if (samplesGo[i] * polarity > currentPeak)
	  				{
	  					currentPeak = Math.abs(samplesGo[i]);
	  					currentIndex = i;
	  				}				 
	  				i++;		 
	  				if (i >= samplesGo.length)
	  					break;
	  			}			
	  			// Each run above the threshold yields one peak at its largest sample; the outer
	  			// loop's i++ then skips the sample that ended the run.
	  			if (currentPeak != 0)
	  			{
	  				if (lastSample != 0)
	  				{
	  					peakDistances.add(currentIndex - lastIndex);
	  				}			
	  				lastIndex = currentIndex;
	  				lastSample = currentPeak;
	  				polarity *= -1;
	  				// Peaks alternate in sign. Each next peak must exceed FSK_FACTOR times the last.
	  				threshold = Math.abs(currentPeak) * FSK_FACTOR;
	  			}
	  		}	 
	  		if (peakDistances.size() > 4)
	  		{
	  			int firstThreeSum = peakDistances.get(0) + peakDistances.get(1) + peakDistances.get(2);
	  			int fourthDistance = peakDistances.get(3);	
	  			// The integer sum is divided before conversion, so distances 40, 41, 39, 40 give
	  			// zeroWidth 40; distance 4 is skipped and bits start at index 5.
	  			double zeroWidth = (firstThreeSum + fourthDistance) / 4;	
	  			ArrayList<Byte> bits = new ArrayList<Byte>();		 
	  			for (int i = 5; i < peakDistances.size(); i++)
	  			{
	  				double zeroDiff = Math.abs(peakDistances.get(i) - zeroWidth);
	  				double oneDiff = Math.abs(peakDistances.get(i) - zeroWidth / 2.0);
	  				// Example with zeroWidth 40: distance 21 is 1 off from 20 but 19 off from 40,
	  				// so it is bit 1, zeroWidth becomes 42, and the next distance, the second half
	  				// of the 1, is skipped.
	  				if (oneDiff < zeroDiff)
	  				{
	  					bits.add((byte)1);
	  					zeroWidth = peakDistances.get(i) * 2;
	  					i++;
	  				}
	  				else
	  				{
	  					bits.add((byte)0);
	  					zeroWidth = peakDistances.get(i);
	  				}
	  			}
	  			boolean foundStart = false;
	  			int i = 0;
	  			for (i = 0; i < bits.size() - 3; i++)
	  			{
	  				// 1,1,0,1 read least significant bit first is 11, which becomes ';' after
	  				// adding '0'.
	  				if ((bits.get(i + 0) == 1) && (bits.get(i + 1) == 1) && (bits.get(i + 2) == 0) && (bits.get(i + 3) == 1))			 
	  				{
	  					foundStart = true;
	  					break;
	  				}
	  			}	 
	  			if (!foundStart)
	  				errorCode = -2;
	  			else
	  			{
	  				char nibble = '?';
	  				int parity = 0;	 
	  				for (; i < bits.size(); i += 4 + 1)
	  				{		 
	  					// Characters are read only while nine more bits exist from i; the loop
	  					// also ends at '?' or on a parity failure (-3).
	  					if (i + 8 >= bits.size()) {
	  						break;
	  					}
	  					nibble = (char)(bits.get(i + 0) + 48 + bits.get(i + 1) * 2 + bits.get(i + 2) * 4 + bits.get(i + 3) * 8);				 
	  					pan = pan + nibble;
	  						 
	  					parity = bits.get(i + 0) + bits.get(i + 1) + bits.get(i + 2) + bits.get(i + 3);
	  					if ((parity + bits.get(i + 4)) % 2 != 1)
	  					{
	  						errorCode = -3;
	  						break;
	  					}	 
	  					if (nibble == '?') {
	  						break;
	  					}
	  				}
	  					
	  				if(errorCode==0)
	  				{
	  					// Steps past the last character to the LRC, which needs five more bits or
	  					// gives -6.
	  					i += 5; 
	  					if(bits.size() < i + 5)
	  					{
	  						errorCode = -6;
	  					}
	  					else
	  					{
	  					 
	  					nibble = (char)(bits.get(i + 0) + 48 + bits.get(i + 1) * 2 + bits.get(i + 2) * 4 + bits.get(i + 3) * 8);
	  				 
	  					parity = bits.get(i + 0) + bits.get(i + 1) + bits.get(i + 2) + bits.get(i + 3);
	  					if ((parity + bits.get(i + 4)) % 2 != 1)
	  					{
	  						errorCode = -4;	 
	  						break;
	  					}
	  					// Each LRC bit is the even parity of that bit over every character read,
	  					// ';' and '?' included; since '0' is 0x30, the low four bits of each char
	  					// are its data value.
	  					int[] parities = new int[4];	
	  					
	  					for (int t = 0; t < pan.length(); t++)
	  					{
	  						parities[0] = ((parities[0] + (pan.charAt(t) >> 3 & 0x1)) % 2);
	  						parities[1] = ((parities[1] + (pan.charAt(t) >> 2 & 0x1)) % 2);
	  						parities[2] = ((parities[2] + (pan.charAt(t) >> 1 & 0x1)) % 2);
	  						parities[3] = ((parities[3] + (pan.charAt(t) & 0x1)) % 2);
	  					}
	  					if ((parities[3] != (nibble & 0x1)) || (parities[2] != (nibble >> 1 & 0x1)) || (parities[1] != (nibble >> 2 & 0x1)) || (parities[0] != (nibble >> 3 & 0x1)))
	  					{
	  						errorCode = -5;
	  					}
	  					}
	  				}
	  			}
	  		}
	  		else
	  		{
	  			errorCode = -1;
	  		}
	  		if (errorCode == 0) {
	  			break; 
	  		}
	  	}
	  	return new ParseResult(errorCode, pan);
	}
}
