package net.milavia.lib.bean;

public enum UrlType {

	//웹, 장터, 전화, 문자, 메일
	/** 웹. */
	web,
	/** 장터. */
	market,
	/** 전화. */
	tel,
	/** 문자. */
	sms,
	/** 메일. */
	mailto;
	
	
	/**
	 * Case-insensitive lookup by constant name. Returns null for null or unmatched input, so
	 * callers must check.
	 */
	public static UrlType getValue(String value) {
		for (UrlType code : values()) {
			if (code.name().equalsIgnoreCase(value))
				return code;
		}
		
		return null;
	}
}
