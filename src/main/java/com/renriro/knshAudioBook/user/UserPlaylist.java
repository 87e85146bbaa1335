/*
 * Maps an issue name to the audio books listed under it and answers whether an issue, or one audio
 * within it, is listed.
 */
package com.renriro.knshAudioBook.user;

import com.renriro.knshAudioBook.modelv2.Audio;
import com.renriro.knshAudioBook.modelv2.AudioBook;

import java.util.HashMap;
import java.util.List;

public class UserPlaylist {

    HashMap<String, List<AudioBook>> list = new HashMap<>();

    HashMap<String, List<Integer>> orderList = new HashMap<>();

    public UserPlaylist() {

    }

    public HashMap<String, List<AudioBook>> getList() {
        return list;
    }

    public void setList(HashMap<String, List<AudioBook>> list) {
        this.list = list;
    }

    /**
     * Looks only in the list for issueName, and the issue id must match exactly. An unknown name
     * gives false.
     */
    public boolean containIssue(String issueName, String issueId) {

        String issueNameTmp = issueId.replaceAll(issueName, "");

        if (list.containsKey(issueName)) {
            for (AudioBook item : list.get(issueName)) {
                if (item.getIssueId().equals(issueId))
                    return true;
            }
        }

        return false;
    }

    /**
     * Two audios count as the same when the last segments of their file names match, whatever
     * directories come before them. Any exception, such as a null file name, ends in false.
     */
    public boolean containAudioWithIssue(String issueName, String issueId, Audio audio) {
        try {
            if (list.containsKey(issueName)) {
                for (AudioBook item : list.get(issueName)) {
                    if (item.getIssueId().equals(issueId)) {
                        for (Audio itemAudio : item.getAudios()) {
                            String itemAudioFileName = itemAudio.getFileName();
                            // For "a/b/c.mp3", pos is 4 and the name becomes "c.mp3". A name with
                            // no '/' is kept whole, because pos is 0.
                            int pos = itemAudioFileName.lastIndexOf('/') + 1;
                            itemAudioFileName = itemAudioFileName.substring(pos, itemAudioFileName.length());

                            String newAudioFileName = audio.getFileName();
                            pos = newAudioFileName.lastIndexOf('/') + 1;
                            newAudioFileName = newAudioFileName.substring(pos, newAudioFileName.length());

                            // compare by file name without its path
                            if (itemAudioFileName.equals(newAudioFileName)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

        return false;
    }
}
