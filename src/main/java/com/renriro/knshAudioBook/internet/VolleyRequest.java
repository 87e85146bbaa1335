/*
 * Sends the app's API calls over Volley. Each static endpoint method joins the configured host
 * with a fixed path, fills a JSON body with its own arguments, and hands both to a RequestTask.
 * RequestTask adds the access token and device details to that body and queues a POST. The parsed
 * JSON reply goes to the caller's success listener, and a failure goes to the error listener.
 * Audio files take a separate route through AudioRequestTask, which queues a GET that delivers a
 * byte array. Both task types share one lazily built request queue, and neither retries a failed
 * call.
 */
package com.renriro.knshAudioBook.internet;

import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.renriro.knshAudioBook.KnshAudioBook;
import com.renriro.knshAudioBook.user.UserInfo;
import com.renriro.knshAudioBook.utils.DeviceIDHelper;
import com.renriro.knshAudioBook.utils.LogHelper;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state. Every endpoint is a package-private static method, so code in this
 * package calls it without an object, and results come back only through the listeners passed in.
 */
public class VolleyRequest {

    /**
     * Shared by every request. It stays null until the first call of getQueue, which then keeps
     * and reuses the same queue.
     */
    private static RequestQueue queue;
    /**
     * Read once, when the class loads, from the JVM system property api.host, falling back to a
     * fixed default host. Changing the property later has no effect. Every endpoint appends a path
     * that starts with a slash, so a host value ending in a slash would produce a double slash in
     * the URL.
     */
    private static String baseUrl = System.getProperty("api.host", "https://audiobook.example");

    public VolleyRequest() {

    }

    /**
     * Builds the queue on first use with the application context from KnshAudioBook, so queued
     * requests are not tied to any one screen; later calls return the same instance.
     * Volley.newRequestQueue also starts the queue, so requests added right after creation are
     * dispatched.
     */
    private static RequestQueue getQueue() {
        if (queue == null) {
            queue =
                Volley.newRequestQueue(KnshAudioBook.getContext(), new HurlStack() {
                    @Override
                    public HttpResponse executeRequest(Request<?> request, Map<String, String> headers)
                        throws IOException, AuthFailureError {
                        return super.executeRequest(request, headers);
                    }
                });
            // Turns off Volley's verbose debug logging. This runs only once, when the queue is
            // first built.
            VolleyLog.DEBUG = false;
        }
        return queue;
    }

    /**
     * Passes a null body, so putBasicParams creates a fresh object and the POST carries only the
     * access token and device fields.
     */
    static void getHomeBanner(Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/homeBanner/list";
        new RequestTask(successListener, errorListener).execute(targetUrl, null);
    }

    /**
     * Has no arguments of its own, so, as with getHomeBanner, the server receives only the basic
     * params.
     */
    static void getNews(Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/news/list";
        new RequestTask(successListener, errorListener).execute(targetUrl, null);
    }

    /**
     * Posts to the same path as saveLog but sends no action, issue or time fields, only the basic
     * params added by RequestTask.
     */
    static void saveAudioLog(Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/log/saveAudio";
        new RequestTask(successListener, errorListener).execute(targetUrl, null);
    }

    /**
     * On a JSONException the method logs and returns before anything is queued, so neither
     * listener is called. Every method here that fills a body follows this pattern. productList is
     * sent as one string under product_list, not as a JSON array.
     */
    static void queryProductName(String productList, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/issue/queryProductName";
        JSONObject body = new JSONObject();
        try {
            body.put("product_list", productList);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);

    }

    /**
     * keyWord is sent as given under keyword. In Android's org.json, putting a null value removes
     * the key, so a null keyword reaches the server as a missing field, not as an empty one.
     */
    static void searchIssue(String keyWord, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/issue/search";
        JSONObject body = new JSONObject();
        try {
            body.put("keyword", keyWord);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Like getHomeBanner, sends a null body that RequestTask fills with only the basic params.
     */
    static void getPromoList(Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/issue/listHomePromotion";
        new RequestTask(successListener, errorListener).execute(targetUrl, null);
    }

    /**
     * The two int arguments travel as JSON numbers while the ids stay strings. For example,
     * categoryId "3", onlySubCategoryId "7", limit 5 and flag 1 give category_id "3",
     * only_sub_category_id "7", in_each_sub_category_limit 5 and is_only_show_first_sub_category
     * 1, alongside type, before the basic params are merged in.
     */
    static void getIssueListWithCategory(String type,
                                         String categoryId,
                                         String onlySubCategoryId,
                                         int inEachSubCategoryLimit,
                                         int isOnlyShowFirstSubCategory,
                                         Response.Listener<JSONObject> successListener,
                                         Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/issue/listWithCategory";
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            body.put("in_each_sub_category_limit", inEachSubCategoryLimit);
            body.put("category_id", categoryId);
            body.put("only_sub_category_id", onlySubCategoryId);
            body.put("is_only_show_first_sub_category", isOnlyShowFirstSubCategory);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Targets a single sub-category. It sends one limit in place of getIssueListWithCategory's
     * per-sub-category limit and first-only flag.
     */
    static void getIssueListWithCategoryAndSubCategory(String type,
                                                       String categoryId,
                                                       String subCategoryId,
                                                       int limit,
                                                       Response.Listener<JSONObject> successListener,
                                                       Response.ErrorListener errorListener) {

        String targetUrl = baseUrl + "/api/audiobook/v2/issue/listWithSubCategory";
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            body.put("sub_category_id", subCategoryId);
            body.put("category_id", categoryId);
            body.put("limit", limit);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);

    }

    /**
     * Sends only type. An empty string is passed through as is, and null drops the key.
     */
    static void getCategoryList(String type,
                                Response.Listener<JSONObject> successListener,
                                Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/category/list";
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Posts a playback log entry to the same path as saveAudioLog, with every field taken verbatim
     * from the caller. logTime is sent exactly as the caller formatted it; nothing here converts
     * it.
     */
    static void saveLog(String action,
                        String email,
                        String issueId,
                        String audioTitle,
                        String fromIssueArea,
                        String logTime,
                        boolean inDownloadArea,
                        Response.Listener<JSONObject> successListener,
                        Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/log/saveAudio";
        JSONObject body = new JSONObject();
        try {
            body.put("action", action);
            body.put("email", email);
            body.put("issue_id", issueId);
            body.put("audio_title", audioTitle);
            body.put("from_issue_area", fromIssueArea);
            body.put("log_time", logTime);
            // The server gets a number, not a JSON boolean: true becomes 1 and false becomes 0.
            body.put("in_download_area", inDownloadArea ? 1 : 0);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }

        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Uses an unversioned path, unlike most endpoints here, which sit under v2.
     */
    static void getMagazineList(String type,
                                Response.Listener<JSONObject> successListener,
                                Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/magazineList";
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Sends an empty object rather than null. putBasicParams treats both the same way, so only the
     * basic params go out.
     */
    static void loginMethod(Response.Listener<JSONObject> successListener,
                            Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/k9Center/loginMethod";
        JSONObject body = new JSONObject();
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Nothing from the reply is stored here, and this class only reads UserInfo, never writes it.
     * The success listener must keep whatever the caller needs from the login result.
     */
    static void login(String logInType,
                      String email,
                      String pwd,
                      Response.Listener<JSONObject> successListener,
                      Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/member/login";
        JSONObject body = new JSONObject();
        try {
            body.put("login_type", logInType);
            body.put("email", email);
            body.put("pwd", pwd);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Adds no fields, so the only member data sent is the access token and device id that
     * putBasicParams adds.
     */
    static void freeEventRequest(Response.Listener<JSONObject> successListener,
                                 Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/member/forFreeEvent";
        JSONObject body = new JSONObject();
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Sends account and tel together. A null value for either drops that key from the body.
     */
    static void checkMemberId(String account,
                              String tel,
                              Response.Listener<JSONObject> successListener,
                              Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/member/checkOrderAccount";
        JSONObject body = new JSONObject();
        try {
            body.put("account", account);
            body.put("tel", tel);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Both passwords are put in the body exactly as given; this method does no hashing or checks.
     */
    static void changePwd(String oldPwd,
                          String newPwd,
                          Response.Listener<JSONObject> successListener,
                          Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/member/changePwd";
        JSONObject body = new JSONObject();
        try {
            body.put("old_pwd", oldPwd);
            body.put("new_pwd", newPwd);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }

        new RequestTask(successListener, errorListener).execute(targetUrl, body);

    }

    /**
     * unbind, revokeAccount, memberPrivileges, memberPlaylist and memberPurchasedByUser each send
     * an empty body, so the access token and device fields are all the server receives.
     */
    static void unbind(Response.Listener<JSONObject> successListener,
                       Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/member/unbindDevice";
        JSONObject body = new JSONObject();
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Nothing here guards against repeated calls: calling it twice queues two identical requests.
     */
    static void revokeAccount(Response.Listener<JSONObject> successListener,
                       Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/member/revokeAccount";
        JSONObject body = new JSONObject();
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    static void memberPrivileges(Response.Listener<JSONObject> successListener,
                                 Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/member/privilegesV2";
        JSONObject body = new JSONObject();
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    static void memberPlaylist(Response.Listener<JSONObject> successListener,
                               Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/playlist/listWithTrack";
        JSONObject body = new JSONObject();
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    static void memberPurchasedByUser(Response.Listener<JSONObject> successListener,
                               Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/member/purchasedByUser";
        JSONObject body = new JSONObject();
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }


    /**
     * Names the playlist by text, whereas playlistAddAlbumsAndTrackRequest addresses one by
     * numeric id. audioSet is passed as a single string.
     */
    static void playlistAddRequest(String playListName,
                                   String fromIssueArea,
                                   String issueId, String audioId,
                                   String audioSet,
                                   Response.Listener<JSONObject> successListener,
                                   Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/playlist/add";
        JSONObject body = new JSONObject();
        try {
            body.put("playlist_name", playListName);
            body.put("issue_id", issueId);
            body.put("audio_id", audioId);
            body.put("from_issue_area", fromIssueArea);
            body.put("audio_set", audioSet);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }

        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * playlistId is put as a JSON number, so 12 is sent as 12, not "12".
     */
    static void playlistAddAlbumsAndTrackRequest(int playlistId,
                                                 String fromIssueArea,
                                                 String issueId,
                                                 String audioId,
                                                 String audioSet,
                                                 Response.Listener<JSONObject> successListener,
                                                 Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/playlist/track/add";
        JSONObject body = new JSONObject();
        try {
            body.put("playlist_id", playlistId);
            body.put("issue_id", issueId);
            body.put("audio_id", audioId);
            body.put("from_issue_area", fromIssueArea);
            body.put("audio_set", audioSet);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Renames the playlist with the given id. An empty name is sent unchanged.
     */
    static void playlistUpdateRequest(int playlistId,
                                      String playlistName,
                                      Response.Listener<JSONObject> successListener,
                                      Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/playlist/update";
        JSONObject body = new JSONObject();
        try {
            body.put("playlist_id", playlistId);
            body.put("playlist_name", playlistName);

        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Identifies the playlist by id alone.
     */
    static void playlistDeleteRequest(int playlistId,
                                      Response.Listener<JSONObject> successListener,
                                      Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/playlist/delete";
        JSONObject body = new JSONObject();
        try {
            body.put("playlist_id", playlistId);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Both ids go out as JSON numbers. Any index, including a negative one, is sent unchanged,
     * since no range check happens here.
     */
    static void playlistTrackDeleteRequest(int playlistId,
                                           int playlistAudioIndex,
                                           Response.Listener<JSONObject> successListener,
                                           Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/playlist/track/delete";
        JSONObject body = new JSONObject();
        try {
            body.put("playlist_id", playlistId);
            body.put("playlist_audio_index", playlistAudioIndex);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Sends the same two fields as checkMemberId, account and tel, but to a different path.
     */
    static void bindKnshAccount(String account,
                                String tel,
                                Response.Listener<JSONObject> successListener,
                                Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/member/bindKnshAccount";
        JSONObject body = new JSONObject();
        try {
            body.put("account", account);
            body.put("tel", tel);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * All seven strings are sent as given. A null one drops its key rather than sending a JSON
     * null.
     */
    static void registerUser(String name,
                             String email,
                             String pwd,
                             String phone,
                             String orderToken,
                             String account,
                             String tel,
                             Response.Listener<JSONObject> successListener,
                             Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/member/register";
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("name", name);
            body.put("pwd", pwd);
            body.put("phone", phone);
            body.put("account", account);
            body.put("tel", tel);
            body.put("order_token", orderToken);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Posts key to the unversioned search path, whereas searchIssue posts keyword to a v2 path.
     */
    static void search(String key,
                       Response.Listener<JSONObject> successListener,
                       Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/search";
        JSONObject body = new JSONObject();
        try {
            body.put("key", key);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Sends an empty body, so the server receives only the basic params.
     */
    static void appVersion(Response.Listener<JSONObject> successListener,
                           Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/helper/appVersion";
        JSONObject body = new JSONObject();
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * pushToken is sent as given; null removes push_token from the body.
     */
    static void savePushToken(String pushToken,
                           Response.Listener<JSONObject> successListener,
                           Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/member/updatePushToken";
        JSONObject body = new JSONObject();
        try {
            body.put("push_token", pushToken);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Null handling differs by field. transactionId and recept get placeholder strings and
     * productId becomes an empty string, while fromIssueArea and issueId stay as given, so a null
     * there drops the key. For example, a null transaction id, product id and receipt are sent as
     * "no_transaction_id", "" and "no_receipt".
     */
    static void savePurchaseItem(String transactionId,
                                 String fromIssueArea,
                                 String issueId,
                                 String productId,
                                 String recept,
                                 Response.Listener<JSONObject> successListener,
                                 Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/member/savePurchaseItem";
        JSONObject body = new JSONObject();
        try {
            body.put("transaction_id", transactionId != null ? transactionId : "no_transaction_id");
            body.put("from_issue_area", fromIssueArea);
            body.put("issue_id", issueId);
            body.put("product_identifier", productId != null ? productId : "");
            // The parameter recept is sent under the key receipt.
            body.put("receipt", recept != null ? recept : "no_receipt");
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);

    }

    /**
     * Applies the same three null placeholders as savePurchaseItem but sends no issue or area
     * fields.
     */
    static void saveSubscription(String transactionId,
                                 String productId,
                                 String recept,
                                 Response.Listener<JSONObject> successListener,
                                 Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/v2/member/saveSubscription";
        JSONObject body = new JSONObject();
        try {
            body.put("transaction_id", transactionId != null ? transactionId : "no_transaction_id");
            body.put("product_identifier", productId != null ? productId : "" );
            body.put("receipt", recept != null ? recept : "no_receipt" );
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Uses an unversioned member path and sends both email and tel.
     */
    static void resendPwd(String email,
                          String tel,
                          Response.Listener<JSONObject> successListener,
                          Response.ErrorListener errorListener) {
        String targetUrl = baseUrl + "/api/audiobook/member/resendPwd";
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("tel", tel);
        } catch (JSONException e) {
            LogHelper.error(e.getMessage(), e);
            return;
        }
        new RequestTask(successListener, errorListener).execute(targetUrl, body);
    }

    /**
     * Bypasses RequestTask, so no access token or device fields are added. The URL is used exactly
     * as given and is not joined with baseUrl.
     */
    static void downloadAudio(String url,
                              Response.Listener<byte[]> successListener,
                              Response.ErrorListener errorListener) {
        new AudioRequestTask(successListener, errorListener).execute(url);
    }

    /**
     * Carries one caller's listener pair for a single GET; each download creates a new task.
     */
    private static class AudioRequestTask {

        private Response.Listener<byte[]> successListener;
        private Response.ErrorListener errorListener;

        private AudioRequestTask(Response.Listener<byte[]> successListener,
                                 Response.ErrorListener errorListener) {
            this.successListener = successListener;
            this.errorListener = errorListener;
        }

        /**
         * Logs the full audio URL, including any query string, before queueing. The byte-array
         * listener given to InputStreamVolleyRequest receives the result.
         */
        private void execute(String url) {
            LogHelper.log("audio url = " + url);
            InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET,
                url,
                successListener,
                errorListener);

            // Sets an initial timeout of 0 ms, zero retries and a backoff of 1.0. HurlStack
            // applies that 0 as the connect and read timeouts, which HttpURLConnection treats as
            // no limit, so a slow download keeps waiting. A failure goes straight to the error
            // listener with no second attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f) {});
            getQueue().add(request);
        }

    }

    /**
     * Created once per endpoint call. It keeps the listeners until execute hands them to Volley,
     * which delivers replies on the main thread.
     */
    private static class RequestTask {

        private Response.Listener<JSONObject> successListener;
        private Response.ErrorListener errorListener;

        private RequestTask(Response.Listener<JSONObject> successListener,
                            Response.ErrorListener errorListener) {
            this.successListener = successListener;
            this.errorListener = errorListener;
        }

        /**
         * Finishes the body with the basic params, then queues a POST that sends the body as JSON
         * text. The reply is parsed as a JSONObject; a reply that is not a JSON object reaches the
         * error listener as a parse error.
         */
        private void execute(String commendUrl, JSONObject body) {
            // The result must be reassigned because putBasicParams returns a new object when body
            // is null. For a non-null body it fills and returns that same object.
            body = putBasicParams(body);
            // The body holds the access token and passwords, so only the target is logged
            LogHelper.log("request targetUrl = " + commendUrl);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                commendUrl,
                body,
                successListener,
                errorListener);

            // Uses the same no-limit, no-retry policy as audio downloads.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f) {});

            // add only queues the request, so execute returns at once, before any reply arrives.
            getQueue().add(request);
        }

        // Adds the access token and device details that every request carries
        private JSONObject putBasicParams(JSONObject body) {
            // A null body means the endpoint had no fields of its own. A new object is built then,
            // so the basic params are still sent.
            boolean isCreate = false;
            if (body == null) {
                isCreate = true;
            }

            try {
                if (isCreate) {
                    body = new JSONObject();
                }
                // put replaces an existing key, so these six fields override any same-named field
                // an endpoint set. A null access token removes the key rather than sending null.
                body.put("access_token", UserInfo.getInstance().getAccessToken());
                body.put("plat", "Android");
                body.put("manufacturer", Build.MANUFACTURER);
                body.put("brand", Build.BRAND);
                body.put("model", Build.MODEL);
                body.put("device_id", DeviceIDHelper.getInstallationId());
            } catch (Exception ex) {
                LogHelper.error(ex.getMessage(), ex);
            }
            return body;
        }

    }

}
