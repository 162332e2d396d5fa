/*
 * Adds one stream number string to the Id5Res fields, with no checks on it.
 */
package com.mivibex.android.id5api;

/**
 * 
 * @description ：返回流水号
 * 
 *
 */
public class GetStreamNoRes extends Id5Res {
	private String streamingNo;
 
	public String getStreamingNo() {
		return streamingNo;
	}

	public void setStreamingNo(String streamingNo) {
		this.streamingNo = streamingNo;
	}

}
