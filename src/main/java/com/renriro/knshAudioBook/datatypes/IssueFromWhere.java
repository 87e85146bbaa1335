/*
 * Names where an issue list came from; valueFrom maps an ordinal back to its constant.
 */
package com.renriro.knshAudioBook.datatypes;

public enum IssueFromWhere {
    音樂清單,
    使用者播放清單,
    下載專區,
    已購買項目,
    尚不清楚為什麼;

    public static IssueFromWhere valueFrom(int key){
        for(IssueFromWhere type:IssueFromWhere.values()){
            if(type.ordinal() == key)
                return type;
        }
        // A key outside 0 to 4 matches no ordinal and ends here, so callers get null.
        return null;
    }
}
