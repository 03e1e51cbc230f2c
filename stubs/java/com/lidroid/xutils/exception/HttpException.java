// Stand-in for xUtils 2 HttpException: a failed request (I/O error or HTTP status of 300 or more).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}
}
