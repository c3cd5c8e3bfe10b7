/*
 * Pulls the digits that follow "验证码是" out of an SMS body, returning "" for empty input or no
 * match.
 */
package com.zennevan.courier.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信解析工具类
 */
public class SMSUtil {
	public static String matchAuthCode(String string){   
    if(TextUtils.isEmpty(string)){
    	return "";
    }
    String str=string.trim();
    //提取验证码的正则表达式
    String regex="验证码是"+"\\d+";
    Pattern pattern = Pattern.compile(regex); 
    Matcher matcher=pattern.matcher(str);   
    if(matcher.find()){   
        // substring(4) drops the four prefix characters, so "您的验证码是4821，" gives "4821".
        return matcher.group().substring(4);   
    }   
    return ""; 
}   
}
