/*
 * Static helpers that format traffic and numeric values as display text, test and normalise
 * strings (ASCII-only, hex BSSID, signed digits, URLs, phone numbers), join and sort string lists,
 * hash with MD5, expand [[code]] markers into Unicode characters and request a translation over
 * HTTP. The methods keep no state between calls; the only shared values are the two constants at
 * the top. Several helpers reuse isEmpty and removeDoubleQue. The translation helper chains
 * MD5Utils, HttpRequest and the JSON classes into one request.
 */
package com.bririrex.app.sdk.utils;

import android.text.SpannableStringBuilder;

import com.bririrex.app.sdk.sharedata.VSDK;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtils {

	
	/**
	 * Returned by removeDoubleQue, removeNull and translateStr in place of an empty, null or
	 * failed result.
	 */
	public static final String EMPTY = "";
	 
    /**
     * Separator between country code and local number that isPhoneEqual splits on, as in "86-123".
     */
    private static final String PHONE_CODE_NUM_LINK = "-";
	
	/**
	 * 将流量数据转化成以MB或G为单位的流量字符串
	 * @param total
	 * @return
	 */
	public static String convertFlowDataToStr(double total) {
		// Below 1024*1024 the value is shown in MB with two decimals that are cut, not rounded, by
		// padding "000" and keeping two characters after the point: 524288 gives 512.0, then
		// "512.0000", then "512.00MB". Larger values go through float to G: 4718592 gives 4.5,
		// then "4.5000", then the integer part length 1 plus 3 characters, "4.50G".
		double bytesPerMb = 1024.0; //流量转换换算比例
		String flowStr="";
		if (total < 1024.0 * bytesPerMb) {
			double flow = total /bytesPerMb;
			flowStr = String.valueOf(flow)+"000";	
			flowStr = flowStr.subSequence(0, flowStr.indexOf(".") + 3)+"MB";
		} else {
			float flow = (float) total / (float) bytesPerMb / (float) bytesPerMb;
			flowStr = String.valueOf(flow)+"000";	
			flowStr = flowStr.substring(0, String.valueOf((int)flow).length()+3)+"G";			
		}
		return flowStr;
	}

	/**
	 * 获取ascall码字符串
	 * @param oldStr
	 * @return
	 */
	public static String getAscallString(String oldStr) {
		// Only characters in U+0020..U+007F are copied, so "a\tb" gives "ab"; null stays null.
		if(oldStr == null) {
			return null;
		}
		StringBuffer asc = new StringBuffer();
		char[] chars = oldStr.toCharArray();
		for(char ch: chars) {
			String input = String.valueOf(ch);
		    String ascallPattern = "[\u0020-\u007F]*";
		    
		    Pattern ascall = Pattern.compile(ascallPattern);
		    
		    if(ascall.matcher(input).matches()) {
		    	asc.append(ch);
		    }
		}
		return asc.toString();
	}
	
	/**
	 * 流量转换成显示字符
	 * @param flowSize  MB
	 * @return
	 */
	public static String getFlowShowStr(double flowSize) {
		String flowStr;
		// Zero and negatives share one fixed text. Below 1 the "#0.00" pattern keeps the leading
		// zero (0.5 gives "0.50M"); from 1 up "#.00" prints the integer digits, so 12.5 gives
		// "12.50M".
		if(flowSize <=0 ) {
			flowStr = "0.00M";
		}else if(flowSize<1) {
			DecimalFormat format = new DecimalFormat("#0.00");
			flowStr = format.format(flowSize)+"M";
		}else{
			DecimalFormat format = new DecimalFormat("#.00");
			flowStr = format.format(flowSize)+"M";
		}
		return flowStr;
	}
	
	/**
	 * 得到一个小数单位的数字字符串
	 * @param value
	 * @return
	 */
	public static String getOnePointNum(double value) {
		// One decimal with the leading zero kept, so 3.14159 gives "3.1" and 0.5 gives "0.5".
		DecimalFormat format = new DecimalFormat("#0.0");
		return format.format(value);
	}
	
	/**
	 * Picks length characters from the 62 letters and digits, then appends the current epoch
	 * milliseconds, so the result is longer than length; 0 gives only the millisecond digits.
	 */
	public static String getRandomString(int length){
		final String base="qwertyuiopasdfghjklzxcvbnm1234567890QWERTYUIOPASDFGHJKLZXCVBNM";//数据源
		Random random=new Random();//创建随机数对象
		StringBuilder bulder=new StringBuilder();//建立容器
		for(int i=0;i<length;i++){   //循环
			bulder.append(base.charAt(random.nextInt(base.length())));//添加随机字符
		}
		return bulder.toString()+System.currentTimeMillis();
	}
	
	/**
	 * Input is in MB: below 1024 it is truncated to whole MB (500.7 gives "500M"), below 1024*1024
	 * it is divided down to whole G (2048 gives "2G").
	 */
	public static String getShowFlow(double flowNum) {
		if(flowNum<1024) {
			return String.valueOf((int) flowNum+"M");
		}
		if(flowNum<1024*1024) {
			return String.valueOf((int) (flowNum / 1024)+"G");
		}
		return flowNum+"MB";
	}
	
	/**
	 * Joins with commas and no spaces, so {"a","b"} gives "a,b"; null or empty arrays give "".
	 */
	public static String turnToStr(String[] values) {
		String str = "";
		if(null == values || values.length==0) {
			return str;
		}
		str += values[0];
		for(int i=1;i<values.length;i++) {
			str += "," + values[i];
		}
		return str;
	}
	
	/**
	 * 判断字符串是否可作为Wi-Fi的BSSID（12位十六进制字符）
	 * @param bssid
	 * @return
	 */
	public static boolean isAbleToWifiBssid(String bssid) {
		// Accepts exactly twelve hex digits of either case with no separators, so
		// "aa:bb:cc:dd:ee:ff" fails on length.
		if(bssid==null||bssid.length()!=6*2) return false;
		char[] chars = bssid.toCharArray();
		for(char ch: chars) {
			String charStr = String.valueOf(ch);
			if (!"1234567890abcdefABCDEF".contains(charStr)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 是否是ascall串
	 * @param oldStr
	 * @return
	 */
	public static boolean isAscallChars(String oldStr) {
		if(oldStr == null) {
			return false;
		}
	    // The star lets the empty string match, so "" gives true while null gives false.
	    String ascallPattern = "[\u0020-\u007F]*";
	    
	    Pattern ascall = Pattern.compile(ascallPattern);
	    
	    return ascall.matcher(oldStr).matches();
		
	}

	public static boolean isEmpty(String str) {
		return ((str == null) || (str.length() == 0));
    }
	
	/**
	 * Unlike isStrEqual, a null on either side gives false, even when both are null.
	 */
	public static boolean isEqual(String str1, String str2) {
		if(str1 != null && str2 != null) {
			return str1.equals(str2);
		}
		return false;
	}
	
	
	public static boolean isNetworkUrl(String url) {
		if(isEmpty(url)) {
			return false;
		}
		String urlPattern = "(http://|ftp://|https://|www)"  
                // ([]非)
                + "[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*";  
		Pattern p = Pattern.compile(urlPattern);
		return p.matcher(url).matches();
	}
	
	/**
	 * Digits with at most one sign, and only at index 0: "-12" and "+12" pass; "1-2", a lone "-"
	 * or "+", and any string holding both signs fail.
	 */
	public static boolean isNumbers(String str) {
		if(str == null || str.length() == 0) {
			return false;
		}
		if(str.contains("-")) {
			if(str.length() == 1){
				return false;
			}
			int index = str.lastIndexOf("-");
			if(index != 0) {
				return false;
			}
		}
		
		if(str.contains("+")) {
			if(str.length() == 1){
				return false;
			}
			int index = str.lastIndexOf("+");
			if(index != 0) {
				return false;
			}
		}
		char[] chars = str.toCharArray();
		for(char ch: chars) {
			String charStr = String.valueOf(ch);
			if (!"+-1234567890".contains(charStr)) {
				return false;
			}
		}
		return true;
	}

	/**
     * 判断字符串是否全为数字;
     * 
     */
    public static boolean isNumeric(String str) { 
        // Character.isDigit also accepts digits of other scripts, such as full-width ones; any
        // sign or point gives false.
        if (isEmpty(str)) return false;
        
        int sz = str.length();
        for (int i = sz; --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
	
	/**
	 * Each side is split at "-" into code and number from the first two parts; a missing or
	 * literal "null" code counts as empty. Equal codes compare numbers, two different non-empty
	 * codes never match, and if only one code is empty just the numbers count, so "86-123" equals
	 * "123".
	 */
	public static boolean isPhoneEqual(String phoneNum1,String phoneNum2){
		if(phoneNum1==null || phoneNum2==null){
			return false;
		}
		String code1 = "";
		String number1 = phoneNum1;
		String code2 = "";
		String number2 = phoneNum2;
		if(phoneNum1.contains(PHONE_CODE_NUM_LINK)){
			String []nums = phoneNum1.split(PHONE_CODE_NUM_LINK);
			if(nums.length>1){
				code1 = nums[0];
				number1 = nums[1];
			} else {
				// split drops the trailing empty part, so "123-" yields one part and an empty
				// number.
				number1 = "";
			}
		}
		
		if(StringUtils.isEmpty(code1)||"null".equals(code1)){
			code1 = "";
		}
		
		if(phoneNum2.contains(PHONE_CODE_NUM_LINK)){
			String []nums = phoneNum2.split(PHONE_CODE_NUM_LINK);
			if(nums.length>1){
				code2 = nums[0];
				number2 = nums[1];
			} else {
				number2 = "";
			}
		}
		
		if(StringUtils.isEmpty(code2)||"null".equals(code2)){
			code2 = "";
		}
		
		if(code1.equals(code2)){ // 国家码相同;
			if(number1.equals(number2)) {// 手机相同
				return true;
			}
			return false;
		}
		if(!isEmpty(code1)&&!isEmpty(code2)) return false;
		if(number1.equals(number2)){
			return true;
		}
		return false;
	}
	
	
	/**
	 * null and "" count as the same value here, so isStrEqual(null, "") is true.
	 */
	public static boolean isStrEqual(String str1, String str2) {
		if(isEmpty(str1) && !isEmpty(str2)) {
			return false;
		}else if(!isEmpty(str1) && isEmpty(str2)) {
			return false;
		}else if(isEmpty(str1) && isEmpty(str2)) {
			return true;
		}else {
			return str1.equals(str2);
		}

	}
	
	public static String join(ArrayList<String> strs, String split) {
		StringBuffer sb = new StringBuffer();
		if(strs!=null&&strs.size()>0){
			Iterator<String> iters = strs.iterator();
			while(iters.hasNext()) {
				sb.append(iters.next());
				sb.append(split);
			}
			sb.delete(sb.length()-1, sb.length());
		}
		return sb.toString();
	}
	
	/**
	 * Each byte becomes two lowercase hex digits, high nibble first; the shift binds tighter than
	 * the mask, and masking after the shift removes sign extension, so byte -1 gives "ff" and the
	 * result has 32 characters. A missing MD5 provider returns null.
	 */
	public static String md5hash(String str) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		
		md5.update(str.getBytes());
		byte[] b = md5.digest();
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < b.length; i++) {
			int v = b[i];
			sb.append(Integer.toHexString(v >> 4 & 0x0F));
			sb.append(Integer.toHexString(v >> 0 & 0x0F));
		}
		
		return sb.toString();
	}
	
	/**
	 * 把字符转换转Emoji字符(Android默认的是不支持Emoji表情的)
	 * @param original
	 * @return
	 */
	public static SpannableStringBuilder phraseStr2EmojiText(String original) {
		// "[[" followed by a non-"[" opens a marker closed by the first "]]"; the decimal between
		// becomes one code point, possibly a surrogate pair, so "a[[65]]b" gives "aAb". Other
		// characters are copied one at a time.
		SpannableStringBuilder spannableString = new SpannableStringBuilder();
		if (StringUtils.isEmpty(original)) {
			return spannableString;
		}
		
		int end = original.length();
		int index = 0;
		while (index < end) {
			boolean isEmoji = false;
			String emoji;
			if (index + 2 < end && original.charAt(index) == '['
					&& original.charAt(index + 1) == '['
					&& original.charAt(index + 2) != '[') { // [[67890]]
				for (int i = index + 2; i < end; ++i) {
					if (i + 1 < end && original.charAt(i) == ']'
							&& original.charAt(i + 1) == ']') {
						try {
							emoji = original.substring(index + 2, i);
							final char[] ch = Character.toChars(Integer
									.parseInt(emoji));
							spannableString.append(String.valueOf(ch));
							index = i + 2;
							isEmoji = true;
						} catch (Exception e) {
							isEmoji = false;
						}
						break;
					}
				}
			}
			if (!isEmoji) {
				spannableString.append(original.charAt(index));
				++index;
			}
		}
		return spannableString;
	}
	
	/**
	 * 去字符串前后的双引号
	 * @param oldStr
	 * @return
	 */
	public static String removeDoubleQue(String oldStr) {
		if(StringUtils.isEmpty(oldStr)) {
			return EMPTY;
		}
		// When the text opens with a quote, one character is dropped from each end, so "\"Home\""
		// gives "Home".
		if(oldStr.startsWith("\"") && oldStr.length()>2) {
			return oldStr.substring(1, oldStr.length()-1);
		}
		return oldStr;
	}
	
	/**
	 * null, "" and "null" in any letter case all become EMPTY.
	 */
	public static String removeNull(String str) {
		if(isEmpty(str) || str.equalsIgnoreCase("null")) {
			return EMPTY;
		}else {
			return str;
		}
	}
	
	/**
	 * 
	 * 去掉字符串空格
	 * 
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// "\\s*" already covers tab, CR and LF, so all whitespace is removed: "a b\tc" gives
			// "abc".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
	
    /**
     * Sorts in place; with reverse false a greater o1 returns -1, so the list ends descending, and
     * reverse true gives ascending order.
     */
    public static void sort(List<String> datas, final boolean reverse) {
		Collections.sort(datas, new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
                if(o1.compareTo(o2) > 0) {
                    return reverse?1:-1;
                }else if(o1.compareTo(o2) < 0){
                	return reverse?-1:1;
                }else {
					return 0;
				}
			}
		});
	}
    
    /**
	 * 
	 * 过滤特殊字符 , length 要截取字符长度
	 * 
	 */
	public static String stringFilter(String str, int length){
	     // Removes the listed ASCII and full-width punctuation and the space, trims, then cuts to
	     // length only when length is positive: ("a,b c!", 2) gives "abc", then "ab".
	     String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]";
	     Pattern p = Pattern.compile(regEx); 
	     Matcher m = p.matcher(str); 
	     String res = m.replaceAll("").trim();
	     if(!isEmpty(res) && res.length() > length && length > 0) {
	    	 res = res.substring(0, length);
	     }
	     return res;    
	}
	
	/**
	 * Wi-Fi的Bssid格式化处理
	 * @param ssid
	 * @return
	 */
	public static String toWifiBssid(String ssid) {
		if(ssid == null)
			return "00:00:00:00:00:00";
		
		// The zero address is appended after the input, both passed through
		// FileUtils.forceTrimFileName, so short input is followed by padding before regrouping.
		String nowSsid = FileUtils.forceTrimFileName(ssid) + FileUtils.forceTrimFileName("00:00:00:00:00:00");
		StringBuffer sb = new StringBuffer();
		char[] chars = nowSsid.toCharArray();
		for (int i=0;i<chars.length;i++) {
			char ch = chars[i];
			if (sb.length()==17) break;
			// A ':' goes before each even-indexed character except the first, and the loop stops
			// at 17 characters (six pairs, five colons); text starting "aabbccddeeff" gives
			// "aa:bb:cc:dd:ee:ff".
			if (sb.length()!=0 && i % 2 == 0)
				sb.append(":");
			sb.append(ch);
		}
		return sb.toString();
	}
	
	/**
	 * 把List<String> 转成 数组StringAry
	 * @param datas
	 * @return
	 */
	public static String[] transListToStringAry(List<String> datas) {
		String []ary = new String[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			ary[i] = datas.get(i);
		}
		return ary;
	}
	
	/**
	 * 把字符串翻译成另外的语言
	 * @param question
	 * @param from
	 * @param to
	 * @return
	 */
	public static String translateStr(String question, String from, String to) {
		try {
			if(StringUtils.isEmpty(question)) return EMPTY;
			// Newlines are stripped before signing, since the same q feeds both salt and sign; the
			// salt is q.hashCode() as text.
			String q = question.replace(System.getProperty("line.seperator", "\n"), "");
			String salt = String.valueOf(q.hashCode());
			// The sign is the MD5 of app id, text, salt and secret in that order, over the
			// unencoded text; only q is URL-encoded afterwards.
			String sign = MD5Utils.Md5(VSDK.BAIDU_TRANS_APP_ID + q + salt + VSDK.BAIDU_TRANS_SECRET);
			Map<String, String> datas = new HashMap<String, String>();
			datas.put("q", URLEncoder.encode(q, "UTF-8"));
			datas.put("from", from);
			datas.put("to", to);
			datas.put("appid", VSDK.BAIDU_TRANS_APP_ID);
			datas.put("salt", salt);
			datas.put("sign", sign);
			String url = HttpRequest.append("http://api.fanyi.baidu.com/api/trans/vip/translate", datas);
			HttpRequest request = HttpRequest.get(url);
			int code = request.code();
			// Only a 2xx reply is parsed and the first trans_result entry's "dst" returned;
			// another status, an empty array, a JSON error or a network exception all end in
			// EMPTY.
			if(code>=200&&code<300) {
				JSONObject jObject = new JSONObject(request.body());
				JSONArray transResult = jObject.getJSONArray("trans_result");
				if(transResult.length()>0) {
					 JSONObject txtObj = transResult.getJSONObject(0);
					 return txtObj.getString("dst");
				}
			}
		}catch(Exception e) {
			VLog.e("translateStr", e);
		}
		
		return EMPTY;
	}
	
	/**
	 * 去除字符串中的 /
	 * @param flag
	 * @return
	 */
	public static String trimSlash(String flag){
		// Removes every "/", so "a/b/" gives "ab".
		return flag.replace("/", "");
	}
}
