/*
 * Keeps one process-wide user session: the account record in userinfo.dat, plus three per-account
 * JSON files for member privileges, playlist presets and the download list, all in the app's
 * private file storage and serialized with Jackson. setContext must run before the first
 * getInstance, because the constructor reads files through the static context. The per-account
 * file names come from the model's guest flag or email, so the model is loaded first. When neither
 * gives a name, the three sets keep their defaults and are not saved. The download-list methods
 * also fetch or delete the audio files, and a failed fetch takes the entry back off the list.
 */
package com.renriro.knshAudioBook.user;

import android.content.Context;
import android.util.Log;

import com.renriro.knshAudioBook.modelv2.Audio;
import com.renriro.knshAudioBook.modelv2.AudioBook;
import com.renriro.knshAudioBook.modelv2.MemberPrivileges;
import com.renriro.knshAudioBook.modelv2.Playlist;
import com.renriro.knshAudioBook.modelv2.PlaylistAudio;
import com.renriro.knshAudioBook.modelv2.PlaylistSet;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UserInfo {

    /**
     * Created by the first getInstance call and then reused for the rest of the process.
     */
    @JsonIgnore
    private static UserInfo ourInstance;

    @JsonIgnore
    private ObjectMapper mapper = new ObjectMapper();

    /**
     * Static so it can be set before the instance exists; every file read and write in this class
     * goes through it.
     */
    @JsonIgnore
    private static Context context;

    @JsonIgnore
    private UserPlaylist playlist = new UserPlaylist();

    @JsonIgnore
    private UserItem userItem = new UserItem();

    @JsonIgnore
    private MemberPrivileges memberPrivileges = new MemberPrivileges();

    @JsonIgnore
    private PlaylistSet presets = new PlaylistSet();

    @JsonIgnore
    private PlaylistSet downloadList = new PlaylistSet();

    /**
     * Never null once the constructor has run, because load falls back to a new UserDataModel on
     * any failure.
     */
    UserDataModel model = null;

    @JsonIgnore
    public static UserInfo getInstance() {
        // The first call runs the constructor, which reads up to four files synchronously on the
        // calling thread.
        if (ourInstance == null)
            ourInstance = new UserInfo();

        return ourInstance;
    }

    private UserInfo() {
        // Must come first: the three loads below take their file names from the model's guest flag
        // and email.
        load();
        loadMemberPrivileges();
        loadMemberPresets();
        loadDownloadList();
    }

    /**
     * Writes the three per-account files, then userinfo.dat. Each per-account save swallows its
     * own errors, so a failure there does not stop the main file from being written.
     */
    public void save() {
        try {
            saveMemberPrivileges();
            saveMemberPresets();
            saveDownloadList();

            String jsonStr = mapper.writeValueAsString(model);

            writeToFile("userinfo.dat", jsonStr);

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * MODE_PRIVATE replaces any earlier content of the file. The string is encoded with the
     * platform default charset. Errors are only printed, so callers get no sign of a failed write.
     */
    private void writeToFile(String name, String data) {
        try {
            FileOutputStream fileOutputStream =
                    getContext().openFileOutput(name, Context.MODE_PRIVATE);

            fileOutputStream.write(data.getBytes());

            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing file and an unreadable one both yield a fresh UserDataModel. Calling this later
     * replaces the model, but the three per-account sets are not reloaded with it.
     */
    public void load() {
        try {
            FileInputStream fileInputStream =
                    getContext().openFileInput("userinfo.dat");

            model = mapper.readValue(fileInputStream, UserDataModel.class);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            model = new UserDataModel();
        } catch (Exception e) {
            e.printStackTrace();
            model = new UserDataModel();
        }
    }

    private void loadMemberPrivileges() {
        String fileName = getMemberPrivilegesFileName();

        if (fileName == null)
            return;

        try {
            // getFileStreamPath resolves the name in the same files directory that openFileInput
            // reads. Checking for the file first gives a missing file an empty MemberPrivileges
            // without relying on the exception path.
            File file = context.getFileStreamPath(fileName);
            if (file == null || file.exists() == false) {
                memberPrivileges = new MemberPrivileges();
                return;
            }

            FileInputStream fileInputStream =
                    getContext().openFileInput(fileName);

            memberPrivileges = mapper.readValue(fileInputStream, MemberPrivileges.class);

        } catch (Exception e) {
            // A parse or read failure also falls back to an empty object, so memberPrivileges is
            // not left null by this method.
            memberPrivileges = new MemberPrivileges();
        }
    }

    /**
     * Same pattern as loadMemberPrivileges, for the presets file; a missing or unreadable file
     * gives an empty PlaylistSet.
     */
    private void loadMemberPresets() {
        String fileName = getMemberPresetsFileName();

        if (fileName == null)
            return;

        try {

            File file = context.getFileStreamPath(fileName);
            if (file == null || file.exists() == false) {
                presets = new PlaylistSet();
                return;
            }

            FileInputStream fileInputStream =
                    getContext().openFileInput(fileName);

            presets = mapper.readValue(fileInputStream, PlaylistSet.class);

        } catch (Exception e) {
            presets = new PlaylistSet();
        }
    }

    /**
     * Same pattern again, for the download list; setEmail calls this so the list follows the
     * signed-in account.
     */
    private void loadDownloadList() {
        String fileName = getDownloadListFileName();

        if (fileName == null)
            return;

        try {

            File file = context.getFileStreamPath(fileName);
            if (file == null || file.exists() == false) {
                downloadList = new PlaylistSet();
                return;
            }

            FileInputStream fileInputStream =
                    getContext().openFileInput(fileName);

            downloadList = mapper.readValue(fileInputStream, PlaylistSet.class);

        } catch (Exception e) {
            downloadList = new PlaylistSet();
        }
    }

    private void saveMemberPrivileges() {
        try {
            String fileName = getMemberPrivilegesFileName();
            // A null name means the account has no email yet, so nothing is written.
            if (fileName == null)
                return;

            String jsonStr = mapper.writeValueAsString(memberPrivileges);
            writeToFile(fileName, jsonStr);
        } catch (Exception e) {
        }
    }

    private void saveMemberPresets() {
        try {
            String fileName = getMemberPresetsFileName();
            if (fileName == null)
                return;

            String jsonStr = mapper.writeValueAsString(presets);
            writeToFile(fileName, jsonStr);
        } catch (Exception e) {
        }
    }

    private void saveDownloadList() {
        try {
            String fileName = getDownloadListFileName();
            if (fileName == null)
                return;

            String jsonStr = mapper.writeValueAsString(downloadList);
            writeToFile(fileName, jsonStr);
        } catch (Exception e) {
        }
    }

    /**
     * Clears privileges and the account record, then save writes the files under the names derived
     * from the model after its reset. Presets and the download list stay in memory unchanged.
     */
    public void reset() {
        memberPrivileges = new MemberPrivileges();
        model.reset();
        save();
    }

    private String getMemberPrivilegesFileName() {

        if (model.getGuest()) {
            return "Guest-member-privileges.dat";
        } else {
            if (model.getEmail() == null)
                return null;

            if (model.getEmail().length() == 0)
                return null;

            return model.getEmail() + "-member-privileges.dat";
        }
    }

    /**
     * Same naming scheme as the privileges file, with the "-member-presets-v2.dat" suffix.
     */
    private String getMemberPresetsFileName() {

        if (model.getGuest()) {
            return "Guest-member-presets-v2.dat";
        } else {
            if (model.getEmail() == null)
                return null;

            if (model.getEmail().length() == 0)
                return null;

            return model.getEmail() + "-member-presets-v2.dat";
        }
    }

    /**
     * Same naming scheme, with the "-download-v2.dat" suffix.
     */
    private String getDownloadListFileName() {

        if (model.getGuest()) {
            return "Guest-download-v2.dat";
        } else {
            if (model.getEmail() == null)
                return null;

            if (model.getEmail().length() == 0)
                return null;

            return model.getEmail() + "-download-v2.dat";
        }
    }

    public void updateMemberPrivileges(MemberPrivileges memberPrivileges) {
        // Replaces and writes at once. The account setters below, by contrast, change only the
        // model and need a later save().
        this.memberPrivileges = memberPrivileges;
        saveMemberPrivileges();
    }

    public void updateMemberPlaylist(PlaylistSet presets) {
        this.presets = presets;
        saveMemberPresets();
    }

    public MemberPrivileges getMemberPrivileges() {
        return memberPrivileges;
    }

    public PlaylistSet getPresets() {
        return presets;
    }

    public PlaylistSet getDownloadList () {
        return downloadList;
    }

    /**
     * Finds the issue's playlist by issue id and creates it if it is absent. With an audio, it
     * adds that one entry if it is new and downloads its file. With a null audio, it rebuilds the
     * issue's whole list from the book and downloads every file.
     */
    public void saveIssueToDownloadList(String categoryName, AudioBook audioBook, Audio audio) {

        Playlist issuePlaylist = null;

        for(Playlist item : downloadList.getPlaylists()) {
            if (item.getIssueId().equals(audioBook.getIssueId())) {
                issuePlaylist = item;
                break;
            }
        }

        if (issuePlaylist == null) {
            // A new playlist gets id 0 and takes its title and cover from the book. It is added to
            // the list right away, so both branches below work on a registered playlist.
            issuePlaylist = new Playlist(0,
                    audioBook.getIssueTitle(),
                    audioBook.getCover(),
                    new ArrayList<PlaylistAudio>(),
                    audioBook.getIssueId());

            downloadList.getPlaylists().add(issuePlaylist);
        }

        if (audio != null) {

            // The entry is appended and the list saved only when haveThisAudio returns false, so
            // repeating the call does not write again.
            if (issuePlaylist.haveThisAudio(
                    audioBook.getIssueId(),
                    audio.getAudioId()) == false) {
                PlaylistAudio addAudio = new PlaylistAudio(0,
                        audioBook.getIssueId(),
                        audioBook.getCover(),
                        audioBook.getIssueId(),
                        audio.getAudioId(),
                        categoryName,
                        audio.getAudioName(),
                        audio.getFileName(),
                        audio.getDuration(),
                        audio.getDurationValue());

                issuePlaylist.getAudioList().add(addAudio);

                saveDownloadList();
            }

            // This runs even when the audio was already listed, so a deleted file is fetched
            // again. downloadAudioFile returns at once if the file is present.
            downloadAudioFile(audio.getAudioName(), audio.getFileName());

        } else {
            //全期下載

            List<PlaylistAudio> audioList = new ArrayList<>();

            for (Audio item : audioBook.getAudios()) {
                PlaylistAudio addAudio = new PlaylistAudio(0,
                        audioBook.getIssueId(),
                        audioBook.getCover(),
                        audioBook.getIssueId(),
                        item.getAudioId(),
                        categoryName,
                        item.getAudioName(),
                        item.getFileName(),
                        item.getDuration(),
                        item.getDurationValue());

                audioList.add(addAudio);

                downloadAudioFile(item.getAudioName(), item.getFileName());
            }

            // Replaces the whole audio list, so earlier entries for this issue are dropped and
            // rebuilt from audioBook.getAudios().
            issuePlaylist.setAudioList(audioList);

            // Saved as soon as the downloads have been started. They finish asynchronously, and a
            // failure later removes its entry and saves again.
            saveDownloadList();
        }
    }

    /**
     * Does nothing if the issue has no playlist. With an audio, it removes the matching entry,
     * deletes its file and saves. With a null audio, it deletes every listed file and drops the
     * playlist.
     */
    public void removeIssueToDownloadList(AudioBook audioBook, Audio audio) {

        Playlist issuePlaylist = null;

        for(Playlist item : downloadList.getPlaylists()) {
            if (item.getIssueId().equals(audioBook.getIssueId())) {
                issuePlaylist = item;
                break;
            }
        }

        if (issuePlaylist != null) {

            if (audio != null) {

                PlaylistAudio findedAudio = null;

                for(PlaylistAudio item : issuePlaylist.getAudioList()) {
                    // Entries are matched by the full fileName string, the same value that was
                    // used as the download URL.
                    if (item.getFileName().equals(audio.getFileName())) {
                        findedAudio = item;
                        break;
                    }
                }

                if (findedAudio != null) {
                    issuePlaylist.getAudioList().remove(findedAudio);

                    deleteAudioFile(audio.getFileName());

                    // Deleting the file and saving happen only when an entry matched, so an
                    // unknown audio leaves the files and the list untouched.
                    saveDownloadList();
                }

            } else {
                // The files are deleted before the playlist is removed. This loop does not change
                // the audio list, so a plain for-each is enough.
                for (PlaylistAudio item : issuePlaylist.getAudioList()) {
                   deleteAudioFile(item.getFileName());
                }

                downloadList.getPlaylists().remove(issuePlaylist);

                saveDownloadList();
            }
        }
    }

    /**
     * Matches on the issue id and the full fileName. Every playlist with that issue id is searched
     * before false is returned.
     */
    public boolean containAudioInDownloadList(String categoryName, String issueId , Audio audio) {
        for(Playlist item : downloadList.getPlaylists()) {
            if (item.getIssueId().equals(issueId)) {
                for(PlaylistAudio audioItem : item.getAudioList()) {
                    if (audioItem.getFileName().equals(audio.getFileName()))
                        return true;
                }
            }
        }

        return false;
    }

    private void deleteAudioFile(String fileName) {
        File dir = context.getFilesDir();

        // Keeps the last path segment. For "dir/sub/b.mp3", lastIndexOf gives 7, so pos is 8 and
        // the name is "b.mp3". With no '/', lastIndexOf gives -1, pos is 0 and the whole name is
        // kept.
        int pos = fileName.lastIndexOf('/') + 1;
        fileName = fileName.substring(pos);
        File file = new File(dir, fileName);

        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Stores under the last path segment of fileName, which also serves as the download URL. An
     * existing file of that name counts as downloaded, even if partial, and is never fetched
     * again. A failed download takes the audio off the download list.
     */
    public void downloadAudioFile(String name, String fileName) {
        File dir = context.getFilesDir();

        int pos = fileName.lastIndexOf('/') + 1;
        String pureFileName = fileName.substring(pos);

        File file = new File(dir, pureFileName);

        if (file != null) {
            if (file.exists()) {
                return;
            }
        }

        // Downloads to the files directory under pureFileName, the same path checked above and
        // removed by deleteAudioFile. Only the completion and error callbacks do any work.
        PRDownloader.download(fileName, dir.getAbsolutePath(), pureFileName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Log.i("wei", "\u4e0b\u8f09\u5b8c\u6210 :" + pureFileName);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        Log.i("wei", "\u767c\u751f\u932f\u8aa4");
                        // Without its file the audio is not downloaded, so the list no longer lists it.
                        for (Playlist item : downloadList.getPlaylists()) {
                            // An explicit Iterator lets entries be removed during the walk without
                            // a ConcurrentModificationException. The match is on the full
                            // fileName, the URL that was downloaded. Playlists left empty are
                            // kept.
                            for (Iterator<PlaylistAudio> it = item.getAudioList().iterator(); it.hasNext(); ) {
                                if (it.next().getFileName().equals(fileName)) it.remove();
                            }
                        }
                        // The callback can arrive after other changes to the list, and it saves
                        // the whole current list.
                        saveDownloadList();
                    }
                });
    }

    /**
     * True if the issue id appears in any of the three privilege lists. A null list is skipped
     * rather than counted.
     */
    public boolean containAudioBook(String issueId) {

        if (memberPrivileges.getPaperSubscribeItem() != null) {
            if (memberPrivileges.getPaperSubscribeItem().contains(issueId))
                return true;
        }

        if (memberPrivileges.getPurchaseItem() != null) {
            if (memberPrivileges.getPurchaseItem().contains(issueId))
                return true;
        }

        if (memberPrivileges.getAssignItem() != null) {
            if (memberPrivileges.getAssignItem().contains(issueId))
                return true;
        }

        return false;
    }

    public void addIssueIdToMemberPrivileges(String issueId) {

        // Created on demand because the loaded privileges may carry no purchase list.
        if (memberPrivileges.getPurchaseItem() == null)
            memberPrivileges.setPurchaseItem(new ArrayList<String>());

        // Adds and writes only when the id is new, so repeated calls cause no duplicate and no
        // extra write.
        if (memberPrivileges.getPurchaseItem().contains(issueId) == false) {
            memberPrivileges.getPurchaseItem().add(issueId);
            saveMemberPrivileges();
        }
    }

    /**
     * Checks the in-memory playlist first, then the order list. Both start empty here and are
     * filled only through the maps that getPlayList and getOrderList return.
     */
    public boolean containIssue(String issueName, String issueId) {

        // Both containIssue methods call replaceAll on issueId, so a null id is answered here
        // before either is reached.
        if (issueId == null )
            return false;

        if (playlist.containIssue(issueName, issueId))
            return true;

        return userItem.containIssue(issueName, issueId);
    }

    public Boolean getGuest() {
        return model.getGuest();
    }

    public void setGuest(Boolean guest) {
        // Only the model changes here. Unlike setEmail, the per-account sets are not reloaded, and
        // nothing reaches disk until save().
        model.setGuest(guest);
    }

    public String getEmail() {
        return model.getEmail();
    }

    public void setEmail(String email) {
        model.setEmail(email);

        // Reloads presets and the download list under the new account's file names. The in-memory
        // sets are replaced without being saved first, and member privileges are not reloaded
        // here.
        loadMemberPresets();
        loadDownloadList();
    }

    public String getName() {
        return model.getName();
    }

    public void setName(String name) {
        model.setName(name);
    }

    public String getPwd() {
        return model.getPwd();
    }

    public void setPwd(String pwd) {
        model.setPwd(pwd);
    }

    public String getAccessToken() {
        return model.getAccessToken();
    }

    public void setAccessToken(String accessToken) {
        model.setAccessToken(accessToken);
    }

    public String getKnshMemberId() {
        return model.getKnshMemberId();
    }

    public void setKnshMemberId(String knshMemberId) { model.setKnshMemberId(knshMemberId); }

    public String getKnshMemberTel() {
        return model.getKnshMemberTel();
    }

    public void setKnshMemberTel(String knshMemberTel) { model.setKnshMemberTel(knshMemberTel); }

    public String getOrderToken() {
        return model.getOrderToken();
    }

    public void setOrderToken(String orderToken) {
        model.setOrderToken(orderToken);
    }

    public HashMap<String, List<Integer>> getOrderList() {
        return userItem.getOrderList();
    }

    public Boolean isLogin(){
        // Counts as signed in only when not a guest and the access token is non-empty.
        if(model.getGuest() == true || model.getAccessToken().length() <=0 ){
            return false;
        }else {
            return true;
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Must be called before getInstance, since the constructor's file reads use this context.
     */
    public static void setContext(Context context) {
        UserInfo.context = context;
    }

    public HashMap<String, List<AudioBook>> getPlayList() {
        return playlist.getList();
    }

    private void removeAudioFile(String categoryName, String fileName) {
        File dir = context.getFilesDir();

        // Uses the same last-segment rule as deleteAudioFile. categoryName plays no part in
        // choosing the file.
        int pos = fileName.lastIndexOf('/') + 1;
        fileName = fileName.substring(pos);
        File file = new File(dir, fileName);

        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
