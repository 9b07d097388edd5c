package net.milavia.pas;

public interface PASListener {
	/**
	 * @param result
	 * "P0000" : 성공적으로 다운로드 요청하였습니다.
	 * "P9102" : 이미 다운로드 받으셨습니다.
	 */
	public void onResult(String result);
	
	/**
	 * @param result
	 * "P0000" : 성공적으로 다운로드 요청하였습니다.
	 * "P9102" : 이미 다운로드 받으셨습니다.
	 */
	public void onTotalResult(String result);
	
	/**
	 * AdWebView closes itself on this callback. onEarnedPoints reloads its list instead.
	 */
	public void onEaredTotalPoints(int points);
	
	public void onEarnedPoints(int points);
}
