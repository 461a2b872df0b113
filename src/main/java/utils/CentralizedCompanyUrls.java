/*
 * Keeps one shared static string that callers store and later read back.
 */
package utils;

public class CentralizedCompanyUrls {

	public static String BASE_URL = "";
	
	public static String getResponseData() {
		return BASE_URL;
	}
	
	/**
	 * Overwrites the shared value and returns the argument unchanged, allowing chained use.
	 */
	public static String setResponseData(String loginResponse) {
		BASE_URL = loginResponse;
		return loginResponse;
	}

}
