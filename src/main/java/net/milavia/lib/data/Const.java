package net.milavia.lib.data;

public class Const {
	/**
	 * true 일 경우 모든 로그를 출력함.
	 */
	public static final boolean isLogging = false;
	/**
	 * logCat tag.
	 */
	public static final String TAG = "MILAVIA_DEBUG";
	
	/**
	 * Setting and key names. Renaming any of them stops reading values already saved under the old
	 * name.
	 */
	public static final String SETTING_NAME = "setting_milavia";
	public static final String SETTING_FIELD_CPCODE = "cpcode";
	public static final String SETTING_FIELD_CHECKING_LOG = "setting_milavia_check";
	public static final String SETTING_FIELD_PACKAGE = "packagename";
	public static final String SETTING_FIELD_IDX = "ad_idx";
	
	/**
	 * Same text as SETTING_FIELD_CPCODE but a separate constant, so editing one leaves the other
	 * unchanged.
	 */
	public static final String PAS_CPCODE_NAME = "cpcode";
	
	public static final String PROTOCOL_VERSION = "1";
	
	/**
	 * 전송 데이터 인코딩 방식.
	 */
	public static final String ENCODING = "UTF-8";
	/**
	 * 응답 데이터 인코딩 방식.
	 */
	public static final String RESPONSE_ENCODING = "UTF-8";
	
	/**
	 * socket 통신에서 소켓에 엑세스하기 위한 요청이 만족되었는지를 validate 할 타임아웃 시간.(ms)
	 */
	public static final int CONNECTION_TIMEOUT = 15000;
	/**
	 * socket 통신 타임아웃 시간 (ms)
	 */
	public static final int SOCKET_TIMEOUT = 15000;
	
	/**
	 * URL.
	 */
	public static final String URL_CONVERSION = "http://adserver.example/APP/ac_conversion.asp";
	public static final String URL_RANDOM_AD = "http://adserver.example/APP/ac_random_ad_xml.asp";
	public static final String URL_TRACKING = "http://adserver.example/APP/ac_tracker.asp";
	
	/**
	 * Unit is not stated here.
	 */
	public static final int TOUCH_DISTANCE = 30;

	/**
	 * 광고 로드 시간 (ms)
	 */
	public static final int AD_LOAD_TIME = 3000;
}
