/*
 * Validates and masks account identifiers: email addresses by a regular expression, phone numbers
 * through the libphonenumber library, and any string by keeping its outer quarters. Each masking
 * method returns its input unchanged unless the matching check passes or the length threshold is
 * met. The phone checks split an optional "country-national" form on a hyphen and default to
 * country code 86 when no hyphen is present. Numbers whose national part starts with a prefix in
 * specialPhoneNOS are accepted without asking the library. Every failure, including parse
 * overflow, ends as false rather than an exception.
 */
package com.beltetix.check.account;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类描述：帐号检查类
 */
public class VAccountChecker {
	/**
	 * The part before "@" allows letters, digits, underscore, dot and hyphen; then come one or
	 * more hyphenated labels that each end in a dot, and a final run of 2 to 4 alphanumerics.
	 */
	public static final String E_MAIL_PATTERN = "^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$";
	
	/**
	 * isSpecialPhoneNO matches these as prefixes of the national part, so any number starting with
	 * them is treated as a valid phone number.
	 */
	private static String[] specialPhoneNOS= new String[]{"174", "179"};

	/**
	 * 电子邮件脱敏化处理
	 */
	public static String filterEmail(String email){
		return filterNormal(email);
	}

	/**
	 * 普通信息脱敏化处理
	 */
	public static String filterNormal(String str){
		String result=str;
		// Strings of five or fewer characters, or null, come back unchanged; otherwise the first
		// and last quarters are kept, e.g. length 8 "abcdefgh" gives
		// substring(0,2)+"...."+substring(6,8) = "ab....gh".
		if(str!=null && str.length()>5){
			int length=str.length();
			result=str.substring(0, length/4)
					+"...."+
					str.substring(length*3/4, length);
		}
		return result;
	}

	/**
	 * 电话号码脱敏化处理
	 */
	public static String filterPhoneNO(String phoneNo) {
		String newPhoneNO=phoneNo;
		// Masking only happens when isPhoneNO accepts the input; anything else is returned exactly
		// as given.
		if(isPhoneNO(phoneNo)){
			if(phoneNo.length()<6){
				newPhoneNO= "......";
			}
			else if(phoneNo.length()<8){
				// For lengths 6 or 7, the first three characters are kept and the dots are
				// inserted before the rest, e.g. "1234567" becomes "123......4567".
				newPhoneNO=phoneNo.substring(0,3)+"......"
						+phoneNo.substring(3,phoneNo.length());
			}else {
				// For length 8 or more, the last eight characters are replaced by the dots and the
				// final two are kept again, e.g. an 11-character number keeps characters 0-2 and
				// 9-10.
				newPhoneNO=phoneNo.substring(0,phoneNo.length()-8)+"......"
						+phoneNo.substring(phoneNo.length()-2,phoneNo.length());
			}
		}
		return newPhoneNO;
	}

	/**
	 * 判断是否是电子邮箱
	 */
    public static boolean isEmail(String email){
		if(isEmpty(email))return false;
		// The pattern is compiled again on every call; no compiled copy is cached.
		Pattern regexp =Pattern.compile(E_MAIL_PATTERN);
		Matcher matcher = regexp.matcher(email);
		return matcher.matches();
	}
	
	public static boolean isEmpty(String str){
		return str == null || str.length() == 0;
	}
	
	/**
	 * 判断字符串是否由指定数字组成
	 */

	public static boolean isNumbers(String str) {
		if(isEmpty(str)) return false;
		// A "-" or "+" is allowed only once and only as the first character, and never as the
		// whole string, so "+86" passes while "-", "8-6" and "+-5" fail.
		if(str.contains("-") && (str.length() == 1 || str.lastIndexOf("-") != 0)) return false;
		if(str.contains("+") && (str.length() == 1 || str.lastIndexOf("+") != 0)) return false;
		for (int i = 0; i < str.length(); i++) {
			String subStr = String.valueOf(str.charAt(i));
			if(!("+-1234567890".contains(subStr))){
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断是否是手机号
	 */
	public static boolean isPhoneNO(String phoneNo) {
		if (isEmpty(phoneNo)) return false;
		try {
			if (phoneNo.contains("-")){
				// Exactly two parts are required; "86-" splits to one part and "-138..." leaves an
				// empty first part, and both end in the final false.
				String arr[] = phoneNo.split("-");
				if (arr.length==2 && isNumbers(arr[0]) && isNumbers(arr[1])){
					if (isSpecialPhoneNO(arr[1])) return true;
					Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();
					phoneNumber.setNationalNumber(Long.parseLong(arr[1]));
					// The "+" is stripped so "+86" parses as 86; the same code is used again to
					// look up the region for validation.
					phoneNumber.setCountryCode(Integer.parseInt(arr[0].replace("+", "").replace("-","")));
					PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
					boolean result =phoneNumberUtil.isValidNumberForRegion
							(phoneNumber,phoneNumberUtil.getRegionCodeForCountryCode
									(Integer.parseInt(arr[0].replace("+", "").replace("-",""))));
					return result;
				}
			} else {
				// Without a hyphen, the whole string is taken as a national number for country
				// code 86.
				if (isNumbers(phoneNo)){
					Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();
					phoneNumber.setNationalNumber(Long.parseLong(phoneNo));
					phoneNumber.setCountryCode(86);
					PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
					boolean result =phoneNumberUtil.isValidNumberForRegion
							(phoneNumber,phoneNumberUtil.getRegionCodeForCountryCode(86));
					return result;
				}
			}
		} catch (Exception e){
		}
		// Reached when no branch returned, including after any exception, e.g.
		// NumberFormatException when the digits overflow a long.
		return false;
	}

	//特殊号码检测
	public static boolean isSpecialPhoneNO(String nationalPart) {
		for (String specialPhoneNO:specialPhoneNOS ){
			if (nationalPart.startsWith(specialPhoneNO)){
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否是手机号
	 * 
	 * @param region 国家区域码
	 * @param phoneNo 手机号码
	 * @return true 或 false
	 */
	public static boolean isPhoneNO(String region, String phoneNo) {
		if (isEmpty(phoneNo) || isEmpty(region)) return false;
		// The prefix check runs before any parsing, so a national part starting with a listed
		// prefix returns true even if it would not parse.
		if (isSpecialPhoneNO(phoneNo)) return true;
		try {
			return isPhoneNO(Integer.parseInt(region.replace("+", "")), Long.parseLong(phoneNo));
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isPhoneNO(int countryCode, long nationalNumber) {
		// Converting the long to text drops any leading zeros before the prefix comparison.
		if (isSpecialPhoneNO(nationalNumber+"")) return true;
		try {
		    Phonenumber.PhoneNumber pn = new Phonenumber.PhoneNumber();
		    pn.setCountryCode(countryCode);
		    pn.setNationalNumber(nationalNumber);
		    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
		    // The region is looked up from the country code, so the number must be valid for the
		    // region the library assigns to that code.
		    boolean result =phoneNumberUtil.isValidNumberForRegion
		    		(pn,phoneNumberUtil.getRegionCodeForCountryCode(countryCode));
		    return result;
		} catch (Exception e){
		}
		return false;
	}

}
