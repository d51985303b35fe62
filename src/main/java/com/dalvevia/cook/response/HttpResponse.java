package com.dalvevia.cook.response;

/**
 * Base of the service's JSON answers; status holds one of the StatusCode values.
 */
public class HttpResponse {

	private int status = StatusCode.successed;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
