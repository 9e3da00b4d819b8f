/*
 * Builds an upper-case string of initials by converting each character separately through
 * HanziToPinyin and keeping the first character of each result.
 */
package com.cms.common;

import java.util.List;
import java.util.Locale;

public class PinYinHeader {
	
	private static HanziToPinyin toPinYin = HanziToPinyin.getInstance();
	
	/**
	 * Tokens of type 2 contribute their target text and all others their source; the joined result
	 * is upper-cased in the root locale.
	 */
	private static String toPinYin(String value){ 
		if(value!=null && value.trim()!=""){
			StringBuilder sb = new StringBuilder();
			List<HanziToPinyin.Token> arrPinYin = toPinYin.get(value); 
			if(arrPinYin!=null && arrPinYin.size()>0){
				for (HanziToPinyin.Token token : arrPinYin) { 
					// 2: 拼音类型
					if (token.type == 2){ 
						sb.append(token.target); 
					} else { 
						sb.append(token.source); 
					}  
				} 
			}
			value = sb.toString().toUpperCase(Locale.ROOT);
		}
		return value;
	}
	
	public static String getPinYinHeadChar(String str){ 
		String convert = ""; 
		if(isNull(str)){
			convert = "";
		}else{
			for (int j = 0; j < str.length(); j++) { 
				char word = str.charAt(j); 
				String pinyinArray = toPinYin(String.valueOf(word));
				// An empty conversion, as when HanziToPinyin returns no tokens, keeps the original
				// character; a result such as ZHANG contributes Z.
				if (pinyinArray!=null && pinyinArray.length()>0) { 
					convert += pinyinArray.charAt(0); 
				} else { 
					convert += word; 
				} 
			}
		}
		// Spaces are stripped after joining, and null or blank input yields an empty string.
		convert = string2AllTrim(convert);
		return convert.toUpperCase(Locale.CHINA); 
	}
	
	private static boolean isNull(Object strData){
		// String.valueOf lets any object be tested; whitespace-only text counts as null.
		return strData==null || String.valueOf(strData).trim().equals("");
	}
	
	private static String string2AllTrim(String value){
    	if(isNull(value)){
    		return "";
    	}else{
    		return value.trim().replace(" ", "");
    	}
    }
}
