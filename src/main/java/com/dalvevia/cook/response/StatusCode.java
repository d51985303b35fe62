/*
 * Integer status constants: 200 means success, 404 failure and 403 a permission refusal.
 */
package com.dalvevia.cook.response;

public class StatusCode {

	public final static int successed = 200;
	public final static int failed = 404;
	public final static int permissioned = 403;
}
