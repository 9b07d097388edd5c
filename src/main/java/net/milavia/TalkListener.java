/*
 * Callback for a received message with its type code, or for a failed response string.
 */
package net.milavia;

public interface TalkListener {
	public void onMessageReceived(int type, Object msg);
	public void onMessageReceivedFailed(String response);
}
