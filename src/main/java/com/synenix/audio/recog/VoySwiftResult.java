/*
 * Holds one recognition result: GBK-encoded text bytes, a status code, gender and confidence. The
 * values are filled in through setters and read back through getters.
 */
package com.synenix.audio.recog;

import com.synenix.common.Utils;

/**
 * 返回的识别结果格式
 */
public class VoySwiftResult {
    
	/**
	 * isFinal is true only for this status; intermediate and idle results both return false.
	 */
	public static final int STATUS_FINAL = 2;
	
	public static final int STATUS_INTERMEDIATE = 1;
	
	public static final int STATUS_IDLE = 0;
	
	private byte[] result;
	private int status;
	private int gender;
	private float confidence;
	
	public float getConfidence() {
		return this.confidence;
	}

	public byte[] getGbkArrayResult(){
		return this.result;
	}
	
	public int getGender() {
		return this.gender;
	}
		
	/**
	 * Decodes the stored GBK bytes into a Java string through Utils.
	 */
	public String getUtf8Result(){  
	    return Utils.getUtf8StringFromGbkArray(this.result);
	}

	public boolean isFinal(){
		return this.status == STATUS_FINAL;
	}

	/**
	 * Needs setResult to have been called with a non-null array; an empty array counts as invalid.
	 */
	public boolean isValid(){
		return this.result.length > 0;
	}

	public void setConfidence(float confidence) {
		this.confidence = confidence;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setResult(byte[] result) {
		this.result = result;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
