/*
 * Holds two static string helpers. Both return null or empty input unchanged.
 */
package kr.pelvovo.sdf.util;

/**
 * OSLab 내부에서 사용하는 문자열 처리를 모아놓은 클래스 입니다.
 */
public class OslStringUtil {
	
	/**
	 * 파라메터 값을 입력해 변환.
	 * String inputStr = "BuildCycle"; 입력 시 Return = "BUILD_CYCLE"
	 * 
	 * @param  inputStr 입력 문자열
	 * @return 변환 대문자
	 */
	public static String convertUnderScope(String inputStr) {
		// Puts an underscore between a lowercase letter and the run of capitals after it, then
		// uppercases everything. For example, "getURLValue" becomes "get_URLValue" and then
		// "GET_URLVALUE".
		String regex = "([a-z])([A-Z]+)";
		String replacement = "$1_$2";
		
		String rtnValue = inputStr;
		
		if (rtnValue != null && !"".equals(rtnValue)) {
			rtnValue = inputStr.replaceAll(regex, replacement).toUpperCase();
		}
		
		return rtnValue;
	}
	
	/**
	 * 문자열에서 원하는 문자열을 공백으로 변환하는 함수
	 * 
	 * @param inputStr
	 * @param regex
	 * @return
	 */
	public static String replaceRegex(String inputStr, String regex) {
		String rtnValue = inputStr;
		
		if (rtnValue != null && !"".equals(rtnValue)) {
			// Every regex match is deleted, not only the first.
			rtnValue = inputStr.replaceAll(regex, "");
		}
		
		return rtnValue;
	}

}
