/*
 * Keeps the Context and PresetsSelectCallback passed to its constructor and a PlaylistSet
 * reference that starts as null, and defines no behavior of its own.
 */
package com.renriro.knshAudioBook.view;

import android.content.Context;

import com.renriro.knshAudioBook.callback.PresetsSelectCallback;
import com.renriro.knshAudioBook.modelv2.PlaylistSet;

public class ClockSelectAdapter {

    private PresetsSelectCallback clickCallback;
    PlaylistSet playlistSet = null;
    private Context context;

    public ClockSelectAdapter(Context context, PresetsSelectCallback callback){
        this.context = context;
        this.clickCallback = callback;
    }
}
