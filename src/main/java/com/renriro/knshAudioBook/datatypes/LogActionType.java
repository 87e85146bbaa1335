/*
 * Maps each log action to a numeric string code from "0" to "5", with lookup by code.
 */
package com.renriro.knshAudioBook.datatypes;

public enum LogActionType {
    未定義("0"),
    音檔點擊("1"),
    音檔播放超過秒數("2"),
    單次購買專輯("3"),
    歡樂聽申請("4"),
    歡樂聽續約查詢("5");

    private String key;

    LogActionType(String key){
        this.key = key;
    }

    public String value(){
        return key;
    }

    /**
     * Overloads Object.equals with a String parameter, so comparison is by code only.
     */
    public boolean equals(String key){
        return this.key.equals(key);
    }

    /**
     * Scans in declaration order, so "2" returns 音檔播放超過秒數, and a code outside the set returns
     * null.
     */
    public static LogActionType valueFrom(String key){
        for(LogActionType type:LogActionType.values()){
            if(type.value().equals(key))
                return type;
        }
        return null;
    }
}
