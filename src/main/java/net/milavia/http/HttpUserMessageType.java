package net.milavia.http;

/**
 * Http 요청 구분
 * 
 */
public interface HttpUserMessageType {
	/**
	 * Integer code identifying the request kind. No range is checked at this level.
	 */
	int getType();
}
