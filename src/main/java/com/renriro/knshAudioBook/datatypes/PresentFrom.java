/*
 * Enumerates four source screens as plain constants, with no behavior or lookup.
 */
package com.renriro.knshAudioBook.datatypes;

public enum PresentFrom {
    我的音樂清單,
    已下載,
    已購買項目,
    播放器
}
