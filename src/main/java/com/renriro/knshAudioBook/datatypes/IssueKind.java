/*
 * Pairs each issue kind with the string key used in API requests, and looks a kind up from that
 * key.
 */
package com.renriro.knshAudioBook.datatypes;

public enum IssueKind {
    歡樂聽("HY"),
    雜誌訂戶("SU"),
    暢銷排行("RA"),
    免費聽("FR"),
    首頁("HO"),
    播放清單("PP"),
    搜尋("search");

    private String _key;

    IssueKind(String key){
        _key = key;
    }

    public String value() {
        return _key;
    }

    /**
     * Overloads rather than overrides Object.equals, comparing only the key string.
     */
    public boolean equals(String key){
        return _key.equals(key);
    }

    public static IssueKind valueFrom(String key){
        for(IssueKind type:IssueKind.values()){
            if(type.value().equals(key))
                return type;
        }
        // An unknown or null key matches nothing and returns null.
        return null;
    }
}
