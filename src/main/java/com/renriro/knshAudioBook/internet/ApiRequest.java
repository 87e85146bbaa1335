/*
 * Wraps the app's Volley endpoints so that each public method starts one request through
 * VolleyRequest and turns its JSON reply into a model object for an ApiCallback. Most methods
 * share one success path: a ResponseListener subclass first runs the base handleResponse, logs the
 * reply, parses it with this instance's Jackson ObjectMapper, and posts the matching ApiCallback
 * method onto the main looper through mainHandler. Volley errors are wrapped in ApiError and
 * handed to the FailureHandler directly, while parse failures are only logged and reach neither
 * handler. downloadAudioFile and search differ: the first writes raw bytes to internal storage on
 * a worker thread, and the second uses a plain listener and flattens nested data arrays.
 */
package com.renriro.knshAudioBook.internet;

import android.content.Context;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.renriro.knshAudioBook.model.BannerAd;
import com.renriro.knshAudioBook.model.BindKnshAccount;
import com.renriro.knshAudioBook.model.ChangePwd;
import com.renriro.knshAudioBook.model.CheckOrderAccount;
import com.renriro.knshAudioBook.model.Login;
import com.renriro.knshAudioBook.model.Magazine;
import com.renriro.knshAudioBook.model.News;
import com.renriro.knshAudioBook.model.QueryProductName;
import com.renriro.knshAudioBook.model.RegisterUser;
import com.renriro.knshAudioBook.model.ResendPwd;
import com.renriro.knshAudioBook.model.UnBind;
import com.renriro.knshAudioBook.modelv2.AppVersion;
import com.renriro.knshAudioBook.modelv2.CategoryList;
import com.renriro.knshAudioBook.modelv2.HomePromotionIssueList;
import com.renriro.knshAudioBook.modelv2.IssueList;
import com.renriro.knshAudioBook.modelv2.LoginMethod;
import com.renriro.knshAudioBook.modelv2.MemberPrivileges;
import com.renriro.knshAudioBook.modelv2.PlaylistSet;
import com.renriro.knshAudioBook.modelv2.PurchasedIssue;
import com.renriro.knshAudioBook.modelv2.SimpleStatus;
import com.renriro.knshAudioBook.modelv2.SubCategoryIssueList;
import com.renriro.knshAudioBook.utils.DateHelper;
import com.renriro.knshAudioBook.utils.LogHelper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fields are set once in the constructor and never changed, so one object can have many
 * requests in flight at once; each reply is handled by its own anonymous listener.
 */
public class ApiRequest {
    /**
     * Used by every handler to read replies, and by the two playlist-add methods to write the
     * audioSet list as JSON; it is never reconfigured after construction.
     */
    private ObjectMapper mapper;
    /**
     * Passed to every ResponseListener and used by downloadAudioFile to open the output file in
     * the app's internal files directory.
     */
    private Context context;
    /**
     * Every success callback, and the write-failure report in downloadAudioFile, is posted through
     * this handler, so ApiCallback methods run on the main thread.
     */
    private Handler mainHandler;

    /**
     * Builds a new ApiRequest on every call rather than returning a cached one, so each caller
     * gets its own ObjectMapper and Handler.
     */
    public static ApiRequest getInstance(Context context) {
        return new ApiRequest(context);
    }

    private ApiRequest(Context context) {
        mapper = new ObjectMapper();
        this.context = context;
        // getMainLooper returns the application's main looper from any context, so the handler
        // targets the UI thread even when this object is built on another thread.
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Walks the top-level data array one element at a time and maps each element to a BannerAd,
     * keeping the server's order. An empty array delivers an empty list; a missing data key throws
     * inside the loop, so no callback follows.
     */
    public void getAdsList(ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.getHomeBanner(new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                // The ResponseListener base handling runs before any parsing, here and in every
                // other ResponseListener-based method.
                super.handleResponse(response);
                // The full reply text is logged before parsing, so a reply that later fails to
                // bind still appears in the log.
                LogHelper.log("getAdsList response", response.toString());
                try {
                    // The org.json reply is turned back into text and re-read as a Jackson tree so
                    // that treeToValue can bind each element separately.
                    JsonNode node = mapper.readTree(response.toString());
                    JsonNode dataNode = node.get("data");
                    List<BannerAd> bannerAds = new LinkedList<>();
                    for (JsonNode item : dataNode) {
                        bannerAds.add(mapper.treeToValue(item, BannerAd.class));
                    }
                    // The list is complete before the post, so the callback never sees a partly
                    // built list.
                    mainHandler.post(() -> {
                        callback.getHomeBanners(bannerAds);
                    });
                } catch (Exception e) {
                    // Any parse or binding error ends here: it is logged, and neither
                    // callback.getHomeBanners nor failureHandler is called.
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> {
            // Volley failures are wrapped in ApiError and passed on without mainHandler, so they
            // arrive on whatever thread VolleyRequest delivers errors on.
            failureHandler.onErrorResponse(new ApiError(error));
        });
    }

    /**
     * Same data-array walk as getAdsList, binding each element to News and handing the finished
     * list to callback.getNews.
     */
    public void getNews(ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.getNews(new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("news response", response.toString());
                try {
                    JsonNode node = mapper.readTree(response.toString());
                    JsonNode dataNode = node.get("data");
                    List<News> newsList = new LinkedList<>();
                    for (JsonNode item : dataNode) {
                        newsList.add(mapper.treeToValue(item, News.class));
                    }
                    mainHandler.post(() -> {
                        callback.getNews(newsList);
                    });
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * productList is forwarded exactly as given; the whole reply, not just a data field, becomes a
     * QueryProductName.
     */
    public void queryProductName(String productList, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.queryProductName(productList, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("news response", response.toString());
                try {
                    // Binds the whole reply text in one step, with no tree walk as in getAdsList.
                    QueryProductName queryProductName = mapper.readValue(response.toString(), QueryProductName.class);
                    mainHandler.post(() -> {
                        callback.queryProductName(queryProductName);
                    });
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * Binds the whole reply to IssueList and delivers it through searchIssueList; unlike search
     * further down, this goes through ResponseListener and does not flatten nested arrays.
     */
    public void searchIssue(String key, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.searchIssue(key, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("news response", response.toString());
                try {
                    IssueList issueList = mapper.readValue(response.toString(), IssueList.class);
                    mainHandler.post(() -> {
                        callback.searchIssueList(issueList);
                    });
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * Takes no arguments beyond the two handlers and reports the server's answer as a SimpleStatus
     * through freeEventResult.
     */
    public void freeEventRequest(ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.freeEventRequest(new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("login response = " + response);
                try {
                    SimpleStatus status = mapper.readValue(response.toString(), SimpleStatus.class);
                    mainHandler.post(() -> callback.freeEventResult(status));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * The three strings go to VolleyRequest.login in the order logInType, email, pwd; the reply is
     * bound to Login and sent to loginResult.
     */
    public void login(String logInType, String email, String pwd, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.login(logInType, email, pwd, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("login response = " + response);
                try {
                    Login login = mapper.readValue(response.toString(), Login.class);
                    mainHandler.post(() -> callback.loginResult(login));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * Sends account and tel and delivers the parsed CheckOrderAccount through checkMemberId;
     * bindKnshAccount takes the same pair of arguments.
     */
    public void checkMemberId(String account, String tel, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.checkMemberId(account, tel, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("login response = " + response);
                try {
                    CheckOrderAccount result = mapper.readValue(response.toString(), CheckOrderAccount.class);
                    mainHandler.post(() -> callback.checkMemberId(result));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * The reply is bound to BindKnshAccount and delivered through callback.bindKnshAccount.
     */
    public void bindKnshAccount(String account, String tel, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.bindKnshAccount(account, tel, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("login response = " + response);
                try {
                    BindKnshAccount result = mapper.readValue(response.toString(), BindKnshAccount.class);
                    mainHandler.post(() -> callback.bindKnshAccount(result));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * Both passwords are forwarded unchanged; the reply becomes a ChangePwd for
     * callback.changePwd.
     */
    public void changePwd(String old_pwd, String new_pwd, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.changePwd(old_pwd, new_pwd, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("login response = " + response);
                try {
                    ChangePwd result = mapper.readValue(response.toString(), ChangePwd.class);
                    mainHandler.post(() -> callback.changePwd(result));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * Passes no account data of its own to VolleyRequest.unbind; the reply is bound to UnBind and
     * posted to callback.unbind.
     */
    public void unbind(ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.unbind(new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("login response = " + response);
                try {
                    UnBind result = mapper.readValue(response.toString(), UnBind.class);
                    mainHandler.post(() -> callback.unbind(result));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * All seven strings are forwarded by position, so callers must keep the order name, email,
     * pwd, phone, orderToken, account, tel; swapping two of them still compiles but sends the
     * values in the wrong fields.
     */
    public void registerUser(String name, String email, String pwd, String phone, String orderToken, String account, String tel, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.registerUser(name, email, pwd, phone, orderToken, account, tel, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("login response = " + response);
                try {
                    RegisterUser result = mapper.readValue(response.toString(), RegisterUser.class);
                    mainHandler.post(() -> callback.registerUser(result));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * Forwards email and tel and delivers the parsed ResendPwd through callback.resendPwd.
     */
    public void resendPwd(String email, String tel, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.resendPwd(email, tel, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("login response = " + response);
                try {
                    ResendPwd result = mapper.readValue(response.toString(), ResendPwd.class);
                    mainHandler.post(() -> callback.resendPwd(result));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * Both ints are passed through unchanged; isOnlyShowFirstSubCategory is an int, not a boolean,
     * so no conversion happens here. The reply becomes an IssueList for getIssueList.
     */
    public void getIssueListWithCategory(String type, String categoryId, String onlySubCategoryId, int inEachSubCategoryLimit, int isOnlyShowFirstSubCategory, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.getIssueListWithCategory(type, categoryId, onlySubCategoryId, inEachSubCategoryLimit, isOnlyShowFirstSubCategory, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("getIssueListWithCategory response = " + response);
                try {
                    IssueList issueList = mapper.readValue(response.toString(), IssueList.class);
                    mainHandler.post(() -> {
                        callback.getIssueList(issueList);
                    });
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> {
            failureHandler.onErrorResponse(new ApiError(error));
        });
    }

    /**
     * Differs from getIssueListWithCategory by taking one subCategoryId and a single limit,
     * binding to SubCategoryIssueList and calling getIssueListWithSubCategory.
     */
    public void getIssueListWithCategoryAndSubCategory(String type, String categoryId, String subCategoryId,
                                                       int limit, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.getIssueListWithCategoryAndSubCategory(type, categoryId, subCategoryId, limit, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("getIssueListWithCategoryAndSubCategory response = " + response);
                try {
                    SubCategoryIssueList issueList = mapper.readValue(response.toString(), SubCategoryIssueList.class);
                    mainHandler.post(() -> {
                        callback.getIssueListWithSubCategory(issueList);
                    });
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> {
            failureHandler.onErrorResponse(new ApiError(error));
        });
    }

    /**
     * Only the list returned by getCategory reaches the callback; the CategoryList wrapper itself
     * is dropped.
     */
    public void getCategoryList(String type, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.getCategoryList(type, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("getCategoryList response = " + response);
                try {
                    CategoryList categoryList = mapper.readValue(response.toString(), CategoryList.class);
                    mainHandler.post(() -> {
                        callback.getCategoryList(categoryList.getCategory());
                    });
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> {
            failureHandler.onErrorResponse(new ApiError(error));
        });
    }

    /**
     * logTime is taken as a ready-made string and inDownloadArea as a boolean; nothing here
     * formats or checks them. The answer is a SimpleStatus for saveLogStatus.
     */
    public void saveLog(String action, String email, String issueId, String audioTitle, String fromIssueArea, String logTime, boolean inDownloadArea, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.saveLog(action, email, issueId, audioTitle, fromIssueArea, logTime, inDownloadArea, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("saveLog response = " + response);
                try {
                    SimpleStatus status = mapper.readValue(response.toString(), SimpleStatus.class);
                    mainHandler.post(() -> {
                        callback.saveLogStatus(status);
                    });
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> {
            failureHandler.onErrorResponse(new ApiError(error));
        });
    }

    /**
     * Fetches a LoginMethod with no arguments and posts it to callback.loginMethod.
     */
    public void loginMethod(ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.loginMethod(new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("memberPrivileges response = " + response);
                try {
                    LoginMethod result = mapper.readValue(response.toString(), LoginMethod.class);
                    mainHandler.post(() -> callback.loginMethod(result));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * The reply is bound to MemberPrivileges and posted to callback.memberPrivileges.
     */
    public void memberPrivileges(ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.memberPrivileges(new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("memberPrivileges response = " + response);
                try {
                    MemberPrivileges result = mapper.readValue(response.toString(), MemberPrivileges.class);
                    mainHandler.post(() -> callback.memberPrivileges(result));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * The reply is read as a SimpleStatus and posted to revokeAccountStatus; nothing local is
     * cleared by this method.
     */
    public void revokeAccount(ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.revokeAccount(new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("memberPrivileges response = " + response);
                try {
                    SimpleStatus result = mapper.readValue(response.toString(), SimpleStatus.class);
                    mainHandler.post(() -> callback.revokeAccountStatus(result));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * No comparison with the installed version is made here; the AppVersion goes to
     * callback.appVersion exactly as parsed.
     */
    public void appVersion(ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.appVersion(new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("appVersion response = " + response);
                try {
                    AppVersion result = mapper.readValue(response.toString(), AppVersion.class);
                    mainHandler.post(() -> callback.appVersion(result));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * The token string is forwarded unchanged and the result is reported through
     * savePushTokenStatus.
     */
    public void savePushToken(String token, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.savePushToken(token, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("savePushToken response = " + response);
                try {
                    SimpleStatus result = mapper.readValue(response.toString(), SimpleStatus.class);
                    mainHandler.post(() -> callback.savePushTokenStatus(result));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * Fetches a PlaylistSet. This call and every playlist change below report through
     * callback.updatePlaylist with a full PlaylistSet, so one receiver can refresh the lists after
     * any of them.
     */
    public void memberPlaylist(ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.memberPlaylist(new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("memberPlaylist response = " + response);
                try {
                    PlaylistSet result = mapper.readValue(response.toString(), PlaylistSet.class);
                    mainHandler.post(() -> callback.updatePlaylist(result));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * Only getAudioBooks from the parsed PurchasedIssue reaches purchasedByUser; the wrapper
     * object is dropped.
     */
    public void memberPurchasedByUser(ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.memberPurchasedByUser(new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("memberPurchasedByUser response = " + response);
                try {
                    PurchasedIssue purchasedIssue = mapper.readValue(response.toString(), PurchasedIssue.class);
                    mainHandler.post(() -> callback.purchasedByUser(purchasedIssue.getAudioBooks()));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    public void playlistAddRequest(String playListName, String fromIssueArea, String issueId, int audioId
            , List<Map<String, String>> audioSet, ApiCallback callback, FailureHandler failureHandler) {
        // A null audioSet list sends an empty string for tracks. If serialization fails, the
        // stack trace is printed and the empty string is sent anyway, so the request still goes
        // out.
        String tracks = "";
        if (audioSet != null) {
            try {
                // For a list holding one map from id to 3, this yields the text [{"id":"3"}], a
                // JSON array of objects in list order.
                tracks = mapper.writeValueAsString(audioSet);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        // An audioId of 0 means the whole issue and is sent as an empty string. Any other value is
        // sent in decimal, for example 42 becomes "42".
        String audioIdStr = "";
        if (audioId != 0) {
            audioIdStr = audioId + "";
        }
        // The target is given by playListName here, whereas playlistAddAlbumsAndTrackRequest takes
        // an int playlistId; both send the same encoded audioIdStr and tracks strings.
        VolleyRequest.playlistAddRequest(playListName, fromIssueArea, issueId, audioIdStr, tracks, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("playlistAddRequest response = " + response);
                try {
                    PlaylistSet result = mapper.readValue(response.toString(), PlaylistSet.class);
                    mainHandler.post(() -> callback.updatePlaylist(result));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * Mirrors playlistAddRequest, but sends an int playlistId in place of a name and calls
     * VolleyRequest.playlistAddAlbumsAndTrackRequest.
     */
    public void playlistAddAlbumsAndTrackRequest(int playlistId, String fromIssueArea, String issueId, int audioId
            , List<Map<String, String>> audioSet, ApiCallback callback, FailureHandler failureHandler) {
        // Same tracks and audioId encoding as playlistAddRequest: a null list or a serialization
        // failure gives "", and an audioId of 0 gives "".
        String tracks = "";
        if (audioSet != null) {
            try {
                tracks = mapper.writeValueAsString(audioSet);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        String audioIdStr = "";
        if (audioId != 0) {
            audioIdStr = audioId + "";
        }
        VolleyRequest.playlistAddAlbumsAndTrackRequest(playlistId, fromIssueArea, issueId, audioIdStr, tracks, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("playlistAddRequest response = " + response);
                try {
                    PlaylistSet result = mapper.readValue(response.toString(), PlaylistSet.class);
                    mainHandler.post(() -> callback.updatePlaylist(result));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * pid and title are forwarded, and the PlaylistSet in the reply is handed to updatePlaylist.
     */
    public void playlistUpdateRequest(int pid, String title, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.playlistUpdateRequest(pid, title, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("playlistUpdateRequest response = " + response);
                try {
                    PlaylistSet result = mapper.readValue(response.toString(), PlaylistSet.class);
                    mainHandler.post(() -> callback.updatePlaylist(result));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * Deletes by pid and delivers the PlaylistSet from the reply through updatePlaylist rather
     * than a plain status.
     */
    public void playlistDeleteRequest(int pid, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.playlistDeleteRequest(pid, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("playlistDeleteRequest response = " + response);
                try {
                    PlaylistSet result = mapper.readValue(response.toString(), PlaylistSet.class);
                    mainHandler.post(() -> callback.updatePlaylist(result));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * playlistAudioIndex is forwarded as an int; nothing here checks it against the size of the
     * playlist.
     */
    public void playlistTrackDeleteRequest(int playlistId, int playlistAudioIndex, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.playlistTrackDeleteRequest(playlistId, playlistAudioIndex, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("playlistTrackDeleteRequest response = " + response);
                try {
                    PlaylistSet result = mapper.readValue(response.toString(), PlaylistSet.class);
                    mainHandler.post(() -> callback.updatePlaylist(result));
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }

    /**
     * Reads the reply as HomePromotionIssueList and hands only getIssueInCategory to getPromoList.
     */
    public void getPromoList(ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.getPromoList(new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("getPromoList response = " + response);
                try {
                    HomePromotionIssueList promoList = mapper.readValue(response.toString(), HomePromotionIssueList.class);
                    // This size call runs before the post, so if getIssueInCategory returns null
                    // the exception is caught below and the callback is skipped.
                    LogHelper.log("dev", promoList.getIssueInCategory().size() + "");
                    mainHandler.post(() -> {
                        callback.getPromoList(promoList.getIssueInCategory());
                    });
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> {
            failureHandler.onErrorResponse(new ApiError(error));
        });
    }

    /**
     * The five strings go to VolleyRequest.savePurchaseItem in the order shown; the status comes
     * back through savePurchaseItemStatus.
     */
    public void savePurchaseItem(String userId, String productId, String sku, String tesecret, String orderId, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.savePurchaseItem(userId, productId, sku, tesecret, orderId, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("savePurchaseItem response = " + response);
                try {
                    SimpleStatus status = mapper.readValue(response.toString(), SimpleStatus.class);
                    mainHandler.post(() -> {
                        callback.savePurchaseItemStatus(status);
                    });
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> {
            failureHandler.onErrorResponse(new ApiError(error));
        });
    }

    /**
     * Reports through savePurchaseItemStatus, the same callback savePurchaseItem uses.
     */
    public void saveSubscription(String userId, String subscription, String orderId, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.saveSubscription(userId, subscription, orderId, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("savePurchaseItem response = " + response);
                try {
                    SimpleStatus status = mapper.readValue(response.toString(), SimpleStatus.class);
                    mainHandler.post(() -> {
                        callback.savePurchaseItemStatus(status);
                    });
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> {
            failureHandler.onErrorResponse(new ApiError(error));
        });
    }

    /**
     * Groups magazines by publish year and hands the callback two parallel lists, the groups and
     * their year keys, newest year first.
     */
    public void getMagazineList(String type, ApiCallback callback, FailureHandler failureHandler) {
        VolleyRequest.getMagazineList(type, new ResponseListener(context, failureHandler) {
            @Override
            public void handleResponse(JSONObject response) {
                super.handleResponse(response);
                LogHelper.log("getMagazineList response = " + response);
                try {
                    // Keys are year strings; each value keeps the order in which that year's
                    // magazines appeared in the reply.
                    Map<String, List<Magazine>> map = new HashMap<>();
                    JsonNode node = mapper.readTree(response.toString());
                    // A missing data key makes this loop throw, so nothing is posted and only the
                    // log records it.
                    for (JsonNode j : node.get("data")) {
                        Magazine magazine = mapper.treeToValue(j, Magazine.class);
                        // The parsed date is re-formatted with the pattern yyyy to form the key,
                        // so with that pattern a publishDate of 2021/05/10 goes under 2021. A
                        // magazine whose date parses to null is left out entirely, not grouped
                        // under any key.
                        Date d = DateHelper.parseDateByString(magazine.getPublishDate(), "yyyy/MM/dd");
                        if (d != null) {
                            String key = DateHelper.parseStringByDate(d, "yyyy");
                            // The first magazine of a year creates that year's list; later ones
                            // from the same year are appended to it.
                            if (map.containsKey(key)) {
                                List<Magazine> list = map.get(key);
                                if (list != null) {
                                    list.add(magazine);
                                }
                            } else {
                                List<Magazine> list = new LinkedList<>();
                                list.add(magazine);
                                map.put(key, list);
                            }
                        }
                    }
                    // Newest year first
                    List<Map.Entry<String, List<Magazine>>> listFromMagazine = new ArrayList<>(map.entrySet());
                    // Keys are parsed back to dates for comparison: for keys 2019 and 2021, d1 =
                    // 2019 is before d2, so the comparator returns 1 and 2019 sorts after 2021.
                    Collections.sort(listFromMagazine, (m1, m2) -> {
                        Date d1 = DateHelper.parseDateByString(m1.getKey(), "yyyy");
                        Date d2 = DateHelper.parseDateByString(m2.getKey(), "yyyy");
                        return d1.before(d2) ? 1 : -1;
                    });
                    // Both lists are filled in the same loop, so index i of magazineGroupList and
                    // index i of yearList always refer to the same year.
                    List<List<Magazine>> magazineGroupList = new ArrayList<>();
                    List<String> yearList = new ArrayList<>();
                    for (Map.Entry<String, List<Magazine>> entry : listFromMagazine) {
                        magazineGroupList.add(entry.getValue());
                        yearList.add(entry.getKey());
                    }

                    mainHandler.post(() -> {
                        callback.getMagazineMap(magazineGroupList, yearList);
                    });
                    // Logs the number of year groups, not magazines, and may run before the posted
                    // callback does.
                    LogHelper.log("magazine size = " + map.size());
                } catch (Exception e) {
                    LogHelper.error(e.getMessage(), e);
                }
            }
        }, error -> {
            failureHandler.onErrorResponse(new ApiError(error));
        });
    }

    /**
     * Downloads url and stores the bytes under the last path segment of url. It takes no
     * ApiCallback; only failureHandler is given.
     */
    public void downloadAudioFile(String url, FailureHandler failureHandler) {
        VolleyRequest.downloadAudio(url, response -> {
            if (response != null) {
                // The file write runs on a new thread so the callback thread is not blocked by
                // disk I/O. No callback is made when the write finishes; a failure prints a stack
                // trace and goes to failureHandler. A null response is ignored without calling
                // failureHandler.
                new Thread(() -> {
                    try {
                        // split drops trailing empty strings, so a/b/track.mp3 gives track.mp3
                        // while a/b/ gives b; any query text after the last slash stays in the
                        // name.
                        String[] split = url.split("/");
                        String fileName = split[split.length - 1];
                        LogHelper.log("filename = " + fileName);
                        // MODE_PRIVATE truncates and overwrites any existing file with this name
                        // in the app's internal files directory. The stream is closed even if
                        // write throws.
                        try (FileOutputStream fw = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                            // The whole byte array is written in one call.
                            fw.write(response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Write failures are wrapped in a VolleyError so they fit the same
                        // ApiError path, and are posted to the main thread, unlike download
                        // errors, which are passed straight on.
                        mainHandler.post(() -> failureHandler.onErrorResponse(new ApiError(new VolleyError(e))));
                    }
                }).start();
            }
        }, error -> {
            // Download errors go straight to failureHandler without the worker thread or
            // mainHandler.
            failureHandler.onErrorResponse(new ApiError(error));
        });
    }

    /**
     * Searches by key and returns one flat list of Magazine objects gathered from every group in
     * the reply.
     */
    public void search(String key, ApiCallback callback, FailureHandler failureHandler) {
        // Unlike the other calls, this one uses a plain listener rather than ResponseListener, so
        // that base class's handleResponse logic never runs here. A missing "data" key makes
        // dataNode null; the resulting NullPointerException is caught and logged, as the other
        // handlers do with a parse failure.
        VolleyRequest.search(key, response -> {
            LogHelper.log("search response = " + response);
            try {
                JsonNode node = mapper.readTree(response.toString());
                JsonNode dataNode = node.get("data");
                List<Magazine> magazines = new ArrayList<>();
                // Each outer element carries its own data array, and its magazines are appended
                // group by group, so the final order is group order, then order within each group.
                // An inner element with no data key throws the same way a missing outer one does.
                for (JsonNode n : dataNode) {
                    JsonNode dNode = n.get("data");
                    for (JsonNode d : dNode) {
                        Magazine magazine = mapper.treeToValue(d, Magazine.class);
                        magazines.add(magazine);
                    }
                }
                // An empty outer array still posts, giving the callback an empty list.
                mainHandler.post(() -> callback.getMagazineList(magazines));
            } catch (Exception e) {
                // Parse failures here go to printStackTrace rather than LogHelper and reach
                // neither the callback nor failureHandler.
                e.printStackTrace();
            }
        }, error -> failureHandler.onErrorResponse(new ApiError(error)));
    }
}
