/*
 * Pairs a response body string with its integer status code, set through the two-argument
 * constructor or the setters.
 */
package com.syvotor.data;

/**
 * 
 * HTTP Response Data Object
 */

public class HTTPResponseData {

	/**
	 * Leaves Content null and StatusCode 0 until the setters are called.
	 */
	public HTTPResponseData() {
		
	}
	
	public HTTPResponseData(String content, int status) {
		Content = content;
		StatusCode = status;
	}
	
	private String Content;

	public String getContent() {
	  return Content;
	}

	public void setContent (String value) {
	  Content = value;
	}

	private int StatusCode;

	public int getStatusCode() {
	  return StatusCode;
	}

	public void setStatusCode(int value) {
	  StatusCode = value;
	}
}
