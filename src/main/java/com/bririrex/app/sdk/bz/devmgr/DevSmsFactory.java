/*
 * Builds the short text messages sent to a device. Each message holds an event code, an optional
 * number and a check value. The public getters choose the event code and pass it to createContent.
 */
package com.bririrex.app.sdk.bz.devmgr;

public class DevSmsFactory {
    private  static final String SMS_CONTENT_EVENT = "event:{event},";
    private  static final String SMS_CONTENT_NUMBER = "number:{number},";
    private  static final String SMS_CHECK_FLAG = "check:{check}";
    public  static final int EVENT_PARKING = 101;
    public  static final int EVENT_UPLOAD_DATA = 102;
    private static final String EVENT_UPDATE_SIM_NUMBER = "2";
    private static final String EVENT_TAKE_PHOTO = "1";

    /**
     * The check value is a weighted byte sum where each byte is multiplied by its 1-based
     * position. For example, "ab" gives 97*1 + 98*2 = 293. Null or empty text gives 0, and a large
     * sum wraps around as an int.
     */
    private static int checkText(String text){
        if (text == null || text.length() == 0) {
            return 0;
        }

        byte[] messageBytes = text.getBytes();
        int sumCheckCode = 0;
        for (int i = 0; i < messageBytes.length; i++) {
            sumCheckCode += messageBytes[i] * (i + 1);
        }
        return sumCheckCode;
    }

    private static String createContent(String event , String number){
        String content = SMS_CONTENT_EVENT.replace("{event}", event);
        content += (SMS_CONTENT_NUMBER.replace("{number}", number)) ;
        // The check covers only the event and number parts built so far. A parking message
        // therefore reads "event:101,number:,check:" followed by the sum of "event:101,number:,".
        content += (SMS_CHECK_FLAG.replace("{check}", checkText(content) + ""));
        return content;
    }

    public  static String getContentParking(){
       return createContent(EVENT_PARKING + "" , "");
    }

    private static String getContentUpdateSimNumber(String number){
        return createContent(EVENT_UPDATE_SIM_NUMBER , number);
    }
    public static String getContentUploadData(){
        return createContent(EVENT_UPLOAD_DATA + "" , "");
    }
    public static String getContentTakePhoto(String number){
        return  createContent(EVENT_TAKE_PHOTO + "" , number);
    }

}
