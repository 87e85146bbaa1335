/*
 * Shows one AudioBook issue with its track list, sets up the header and per-row buttons according
 * to where the screen was opened from (comeFrom) and which issue area it belongs to
 * (fromIssueArea), and routes every play, download and playlist action through the login and
 * entitlement checks in isLoginWithPresent and canUse. For paid issues opened from 音樂清單 in 首頁 or
 * 暢銷排行, onStart connects a BillingClient and queries the one-time product so its price can appear
 * on the buy button. Tapping buy launches the billing flow with the stored ProductDetails. The
 * result comes back through onPurchasesUpdated, which hands each purchase to handlePurchase; that
 * method saves it on the server and then acknowledges it. Subscriptions take a separate path:
 * subscribe queries the "1month" product, and the query callback launches the purchase itself. The
 * fields magazine, comeFrom, fromIssueArea, targetSkuDetails and billingClient hold the state
 * these steps share.
 */
package com.renriro.knshAudioBook.fragment;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.bumptech.glide.Glide;
import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.activity.BaseActivity;
import com.renriro.knshAudioBook.callback.PresetsSelectCallback;
import com.renriro.knshAudioBook.callback.StatusCallback;
import com.renriro.knshAudioBook.datatypes.IssueFromWhere;
import com.renriro.knshAudioBook.datatypes.IssueKind;
import com.renriro.knshAudioBook.datatypes.PresentFrom;
import com.renriro.knshAudioBook.internet.ApiCallback;
import com.renriro.knshAudioBook.internet.ApiError;
import com.renriro.knshAudioBook.internet.ApiRequest;
import com.renriro.knshAudioBook.internet.FailureHandler;
import com.renriro.knshAudioBook.modelv2.Audio;
import com.renriro.knshAudioBook.modelv2.AudioBook;
import com.renriro.knshAudioBook.modelv2.SimpleStatus;
import com.renriro.knshAudioBook.service.PresetsHandler;
import com.renriro.knshAudioBook.user.UserInfo;
import com.renriro.knshAudioBook.utils.DialogHelper;
import com.renriro.knshAudioBook.utils.LogHelper;
import com.renriro.knshAudioBook.view.ExpandTextView;
import com.renriro.knshAudioBook.view.MyPresetsListAdapter;
import com.renriro.knshAudioBook.view.ViewHolder.PlaylistViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.internal.model.ImmutableList;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.interfaces.OnInputDialogButtonClickListener;

import java.util.List;

import org.json.JSONObject;

/**
 * Registered as the purchase listener of billingClient in queryProductInfo, so billing flow
 * results arrive in onPurchasesUpdated.
 */
public class MagazineFragment extends BaseFragment implements PurchasesUpdatedListener {
    /**
     * The last product returned by queryProductInfoFromIAB, set on the UI thread. purchase()
     * launches with it, and handlePurchase and onPurchasesUpdated pick one-time or subscription
     * handling from its product type. subscribe() replaces it with the "1month" subscription
     * details.
     */
    private ProductDetails targetSkuDetails;
    /**
     * Created once, lazily, by queryProductInfo and reused for later queries, purchases and
     * acknowledgements. onDestroy ends its connection.
     */
    private BillingClient billingClient;

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.album_preview)
    ImageView albumPreview;
    @BindView(R.id.description)
    ExpandTextView description;
    @BindView(R.id.duration)
    TextView duration;
    @BindView(R.id.publish_time)
    TextView publishTime;
    @BindView(R.id.sub_title)
    TextView subTitle;

    @BindView(R.id.playlist)
    RecyclerView playlistRecyclerView;
    @BindView(R.id.buy)
    MaterialButton buyButton;
    @BindView(R.id.left_button)
    MaterialButton leftButton;
    @BindView(R.id.right_button)
    MaterialButton rightButton;
    @BindView(R.id.button_layout)
    LinearLayout buttonLayout;

    @BindView(R.id.button_layout_divider)
    View buttonLayoutDivider;

    /**
     * Assigned only when the arguments carry a magazine. Download and removal actions call
     * notifyDataSetChanged on it so that rows rebind and their buttons update.
     */
    PlaylistAdapter playlistAdapter = null;
    KProgressHUD hud = null;

    /**
     * Leaves fromIssueArea null and comeFrom at its default until onCreateView reads them back
     * from the arguments.
     */
    public MagazineFragment(){}

    /**
     * The issue on screen. setMagazine sets it, then onCreateView replaces it with the parcelled
     * value from the arguments. The same reference is handed to PlaylistAdapter, so removing a
     * track from its list here also changes what the adapter shows.
     */
    AudioBook magazine;

    /**
     * Selects the button icons and actions, which sections are hidden, and which rules canUse and
     * canUse(Audio) apply.
     */
    IssueFromWhere comeFrom = IssueFromWhere.音樂清單;
    /**
     * Its value() string is the area sent to the server, to the download list and to playlist
     * calls.
     */
    IssueKind fromIssueArea;

    public MagazineFragment(IssueKind issueKind, IssueFromWhere from) {
        fromIssueArea = issueKind;
        comeFrom = from;

    }

    /**
     * Stores all three values under "mag", "issueKind" and "from", the keys onCreateView reads
     * back. It also sets the fields directly, so they are filled before the view exists.
     */
    public static MagazineFragment newInstance(IssueKind issueKind, AudioBook magazine, IssueFromWhere from ) {
        Bundle args = new Bundle();
        args.putParcelable("mag", magazine);
        args.putSerializable("issueKind", issueKind);
        args.putSerializable("from", from);
        MagazineFragment fragment = new MagazineFragment(issueKind, from);

        fragment.setMagazine(magazine);
        fragment.setArguments(args);

        return fragment;
    }

    public void setMagazine(AudioBook magazine) {
        this.magazine = magazine;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_magazine, container, false);
        // Views must be bound before configurationButton and configurationIssueInfo touch them.
        ButterKnife.bind(this, view);
        Bundle args = getArguments();
        // A fragment recreated by the system has only its arguments.
        fromIssueArea = (IssueKind) args.getSerializable("issueKind");
        comeFrom = (IssueFromWhere) args.getSerializable("from");
        // Runs again at the end of updatePurchasesState, which sets the same icons and listeners.
        configurationButton();

        AudioBook mag = args.getParcelable("mag");
        magazine = mag;
        // Without a magazine no adapter is attached and the header stays unfilled. The list then
        // stays empty.
        if(mag != null) {
            PlaylistAdapter playlistAdapter = new PlaylistAdapter();
            playlistAdapter.setMagazine(mag);

            this.playlistAdapter = playlistAdapter;

            playlistRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            playlistRecyclerView.setAdapter(playlistAdapter);
            setTitle(mag.getIssueTitle());
            configurationIssueInfo();
            // Decides whether the buy button is shown. The price text itself arrives later from
            // the product query started in onStart.
            updatePurchasesState();
        }

        // Playlists and downloads have no description, date, duration or buy button. These are
        // hidden with GONE, after everything above has run.
        if (comeFrom == IssueFromWhere.使用者播放清單 || comeFrom == IssueFromWhere.下載專區) {
            view.findViewById(R.id.magazine_description_section).setVisibility(View.GONE);
            view.findViewById(R.id.publish_time).setVisibility(View.GONE);
            view.findViewById(R.id.duration).setVisibility(View.GONE);
            view.findViewById(R.id.buy).setVisibility(View.GONE);

        }

        return view;
    }

    /**
     * Runs on every start. Eligible paid issues query their one-time product by
     * magazine.getAndroidProductId(), and the answer puts the formatted price on buy.
     * isSupportItemPurchase reads magazine, so this relies on magazine having been set.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (isSupportItemPurchase()) {
            queryProductInfo(BillingClient.ProductType.INAPP, this.magazine.getAndroidProductId());
        }

    }

    /**
     * Closes the connection that queryProductInfo opened.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Fills the header from magazine. The publish date is formatted with "%s上架", and buy shows "-"
     * until queryProductInfoFromIAB replaces it with the price.
     */
    private void configurationIssueInfo() {
        // INVISIBLE hides the date but keeps its space in the layout, unlike the GONE used in
        // onCreateView.
        if (comeFrom == IssueFromWhere.音樂清單 && fromIssueArea == IssueKind.歡樂聽) {
            publishTime.setVisibility(View.INVISIBLE);
        }
        title.setText(magazine.getIssueTitle());
        subTitle.setText(magazine.getPeriodName());
        publishTime.setText(String.format("%s上架", magazine.getPublishDate()));
        duration.setText(magazine.getTotalDuration());

        Glide.with(getContext()).load(magazine.getCover()).into(albumPreview);

        buyButton.setText("-");
        description.setText(magazine.getDescription());

        description.cycleTextViewExpansion();
    }



    /**
     * Header buttons by source. 音樂清單 and 已購買項目 get download-all and add-to-playlist. 使用者播放清單 gets
     * delete-playlist and rename. 下載專區 gets delete-download and add-to-playlist. Any other source
     * gets a delete icon whose listener does nothing. The lambdas read this.magazine at click
     * time, so a rename made in the meantime is seen.
     */
    private void configurationButton() {
        if(comeFrom == IssueFromWhere.音樂清單 || comeFrom == IssueFromWhere.已購買項目) {
            leftButton.setIconResource(R.drawable.ic_download);
            leftButton.setOnClickListener(view -> downloadAll());

            rightButton.setIconResource(R.drawable.ic_add_playlist);
            rightButton.setOnClickListener(view -> addIssueToPlaylist());
        } else if (comeFrom == IssueFromWhere.使用者播放清單) {
            leftButton.setIconResource(R.drawable.ic_delete);
            // The playlist id and title are read when clicked, not when the listener is set.
            leftButton.setOnClickListener(view -> removePlaylist(this.magazine.getPlaylistId()));

            rightButton.setIconResource(R.drawable.ic_edit);
            rightButton.setOnClickListener(view -> renamePlaylist(this.magazine.getPlaylistId(), this.magazine.getIssueTitle()));
        } else if (comeFrom == IssueFromWhere.下載專區) {
            leftButton.setIconResource(R.drawable.ic_delete);
            leftButton.setOnClickListener(view -> deletedDownloadList(this.magazine));

            rightButton.setIconResource(R.drawable.ic_add_playlist);
            rightButton.setOnClickListener(view -> addIssueToPlaylist());

        } else {
            leftButton.setIconResource(R.drawable.ic_delete);
            leftButton.setOnClickListener(view -> {
            });

            rightButton.setIconResource(R.drawable.ic_add_playlist);
            rightButton.setOnClickListener(view -> addIssueToPlaylist());
        }
    }

    /**
     * Row buttons, following the same split by source as configurationButton. Each listener
     * captures the position it was bound at. Rows rebind after notifyDataSetChanged, so those
     * positions track the current list.
     */
    private void configurationPlaylistCellButton(PlaylistViewHolder holder, int position) {
        if (comeFrom == IssueFromWhere.音樂清單 || comeFrom == IssueFromWhere.已購買項目) {
            holder.leftButton.setImageResource(R.drawable.ic_download);
            holder.leftButton.setOnClickListener(view -> downloadTrack(position));

            holder.rightButton.setImageResource(R.drawable.ic_add_playlist);
            holder.rightButton.setOnClickListener(view -> addIssueTrackerToPlaylist(position));


            // A track already in the download list for this issue type and id loses its download
            // button. INVISIBLE keeps the row layout unchanged, and downloadAll and downloadTrack
            // trigger the rebind that applies it.
            Audio audio = this.magazine.getAudios().get(position);
            if (UserInfo.getInstance().containAudioInDownloadList(magazine.getType(), magazine.getIssueId(), audio)) {
                holder.leftButton.setVisibility(View.INVISIBLE);
            } else {
                holder.leftButton.setVisibility(View.VISIBLE);
            }

        } else if(comeFrom == IssueFromWhere.使用者播放清單) {
            holder.leftButton.setImageResource(R.drawable.ic_delete);
            holder.leftButton.setOnClickListener(view -> removeTrackFromPlaylist(this.magazine.getPlaylistId(), position));

            holder.rightButton.setImageResource(R.drawable.ic_add_playlist);
            holder.rightButton.setOnClickListener(view -> addIssueTrackerToPlaylist(position));

        } else if(comeFrom == IssueFromWhere.下載專區) {
            holder.leftButton.setImageResource(R.drawable.ic_delete);
            holder.leftButton.setOnClickListener(view -> deletedTrackFromDownloadList(this.magazine, position));

            holder.rightButton.setImageResource(R.drawable.ic_add_playlist);
            holder.rightButton.setOnClickListener(view -> addIssueTrackerToPlaylist(position));

        } else {
            holder.leftButton.setImageResource(R.drawable.ic_download);
            holder.leftButton.setOnClickListener(view -> {

            });

            holder.rightButton.setImageResource(R.drawable.ic_add_playlist);
            holder.rightButton.setOnClickListener(view -> addIssueTrackerToPlaylist(position));
        }
    }

    /**
     * Only for 尚不清楚為什麼 does the host switch to close-style navigation. The host must be a
     * BaseActivity for the cast.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(comeFrom == IssueFromWhere.尚不清楚為什麼) {
            ((BaseActivity) getActivity()).setCloseNavigation();
        }
    }

    /**
     * Shows buy only for issues that support purchase and that the logged-in user does not already
     * hold. For example, a logged-out user on a paid 首頁 issue sees it, while a logged-in user
     * whose containAudioBook(issueId) is true does not.
     */
    private void updatePurchasesState() {
        buyButton.setVisibility(View.INVISIBLE); //預設就不顯示
        if (isSupportItemPurchase()) {

            if (UserInfo.getInstance().isLogin() && UserInfo.getInstance().containAudioBook(this.magazine.getIssueId()) ) {
                buyButton.setVisibility(View.INVISIBLE);
            } else {
                buyButton.setVisibility(View.VISIBLE);

            }

        }


        // Reapplies the header button setup each time the purchase state is refreshed.
        configurationButton();
    }

    /**
     * Free issues never sell. Paid ones sell only when opened from 音樂清單 in 首頁 or 暢銷排行, so a paid
     * 雜誌訂戶 issue returns false here and canUse shows a notice instead.
     */
    private boolean isSupportItemPurchase() {
        if( magazine.isFree() ) {
            return false;
        }
        return comeFrom == IssueFromWhere.音樂清單 && (fromIssueArea == IssueKind.首頁 || fromIssueArea == IssueKind.暢銷排行);
    }


    /**
     * Records a one-time purchase on the server with the issue area, issue id, order id, product
     * id and token. On success it adds the issue id to the local member privileges, hides buy
     * through updatePurchasesState, and refreshes privileges. The already-owned paths call it with
     * null order id and token.
     */
    private void savePurchaseItem(String orderId, String productId, String purchaseToken) {

        ApiRequest.getInstance(getContext()).savePurchaseItem(orderId, fromIssueArea.value() , this.magazine.getIssueId() , productId, purchaseToken, new ApiCallback(){
            @Override
            public void savePurchaseItemStatus(SimpleStatus status) {
                super.savePurchaseItemStatus(status);
                UserInfo.getInstance().addIssueIdToMemberPrivileges(MagazineFragment.this.magazine.getIssueId());
                updatePurchasesState();
                updateMemberPrivileges();

            }
        }, new FailureHandler(getContext()) {
            @Override
            public void handleNormalError(ApiError error) {
                // Errors are only logged by code. A missing "error" object or field is caught and
                // printed, and nothing is shown to the user.
                try {
                    JSONObject json = error.getResponse().getJSONObject("error");
                    int code = json.getInt("code");
                    String message = json.getString("message");
                    Log.d("mika web", "api code=" + code );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Records a subscription on the server. After updateMemberPrivileges reports back, it passes
     * true to callback, if one is given. On failure the callback is never invoked, so
     * handlePurchase does not acknowledge the subscription.
     */
    private void saveSubscribe(String orderId, String productId, String purchaseToken, StatusCallback callback) {
        ApiRequest.getInstance(getContext()).saveSubscription(orderId, productId, purchaseToken, new ApiCallback(){
            @Override
            public void savePurchaseItemStatus(SimpleStatus status) {
                super.savePurchaseItemStatus(status);
                updateMemberPrivileges(success -> {
                    if (callback != null) {
                        callback.processStatus(true);
                    }
                });

            }
        }, new FailureHandler(getContext()) {
            @Override
            public void handleNormalError(ApiError error) {
                try {
                    JSONObject json = error.getResponse().getJSONObject("error");
                    int code = json.getInt("code");
                    String message = json.getString("message");
                    Log.d("mika web", "api code=" + code );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The first call builds the client with this fragment as purchase listener and pending
     * purchases enabled. It connects asynchronously and queries only if setup returns OK. Later
     * calls query at once through the existing client. A failed setup or a disconnect produces no
     * query and no message.
     */
    private void queryProductInfo(String itemType, String productId) {
        if(billingClient == null){
            billingClient = BillingClient.newBuilder(getContext()).setListener(this).enablePendingPurchases().build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        queryProductInfoFromIAB(itemType, productId);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }

            });

        } else {
            queryProductInfoFromIAB(itemType, productId);
        }
    }

    /**
     * Asks for details of exactly one product of the given type. Non-OK responses and products
     * whose id does not match are ignored.
     */
    private void queryProductInfoFromIAB(String itemType, String productId) {
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        ImmutableList.from(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productId)
                                        .setProductType(itemType)
                                        .build()))
                .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        // check billingResult
                        // process returned productDetailsList

                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            for (ProductDetails skuDetails : productDetailsList) {
                                if (productId.equals(skuDetails.getProductId())) {

                                    // The response is handled on the UI thread before views or
                                    // targetSkuDetails are touched. A one-time product only
                                    // updates the price on buy, while a subscription goes straight
                                    // into purchase(), which completes the chain started by
                                    // subscribe().
                                    getActivity().runOnUiThread(() -> {
                                        targetSkuDetails = skuDetails;
                                        if (itemType.equals(BillingClient.ProductType.INAPP)) {
                                            buyButton.setText(skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                        } else if (itemType.equals(BillingClient.ProductType.SUBS)){
                                            purchase();
                                        }
                                    });


                                }
                            }

                        }


                    }
                }
        );

    }

    /**
     * The purchase flow starts from the query callback once the "1month" details arrive. Until
     * then targetSkuDetails still holds the previous product.
     */
    private void subscribe() {
        queryProductInfo(BillingClient.ProductType.SUBS, "1month");
    }


    /**
     * Launches the billing flow for targetSkuDetails. It sends the Base64 of the user's email as
     * the account id, and shows a "not ready" alert when no product has been loaded yet.
     */
    private void purchase() {
        String email = UserInfo.getInstance().getEmail();
        String obfuscatedId = "";
        // java.util.Base64 exists only from API 26 (O). Older devices use android.util.Base64.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            obfuscatedId = java.util.Base64.getEncoder().encodeToString(email.getBytes());
        } else {
            obfuscatedId = android.util.Base64.encodeToString(email.getBytes(), android.util.Base64.DEFAULT);
        }


        if (targetSkuDetails == null) {
            showAlert("", "目前購買項目尚未準備就緒，請稍後再試");
        } else {
            BillingFlowParams billingFlowParams;
            // Subscriptions with offers must name an offer token, and the first offer is used.
            // Anything else is launched as a one-time product without a token.
            if( BillingClient.ProductType.SUBS.equals(targetSkuDetails.getProductType()) && targetSkuDetails.getSubscriptionOfferDetails() != null) {
                billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                                ImmutableList.from(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(targetSkuDetails)
                                                // For One-time product, "setOfferToken" method shouldn't be called.
                                                // For subscriptions, to get an offer token, call ProductDetails.subscriptionOfferDetails()
                                                .setOfferToken(targetSkuDetails.getSubscriptionOfferDetails().get(0).getOfferToken() )
                                                .build()))
                        .setObfuscatedAccountId(obfuscatedId).build();
            } else {
                billingFlowParams = BillingFlowParams
                        .newBuilder()
                        .setProductDetailsParamsList(
                                ImmutableList.from(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(targetSkuDetails)
                                                .build()
                                )
                        ).setObfuscatedAccountId(obfuscatedId)
                        .build();
            }


            BillingResult billingResult = billingClient.launchBillingFlow(getActivity(), billingFlowParams);
            // An OK launch reports its outcome later through onPurchasesUpdated. Here only
            // immediate failures are handled.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

                // An owned one-time product is saved to the server again with null order id and
                // token, so the server records the ownership. An owned subscription only shows a
                // message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    if (targetSkuDetails.getProductType().equals(BillingClient.ProductType.INAPP)){
                        showAlert("", "您已經購買過此項目");
                        savePurchaseItem(null, magazine.getAndroidProductId(), null);

                    } else if (targetSkuDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                        showAlert("", "您已經訂閱此項目");
                    }
                } else {
                    showAlert("", "支付錯誤：代碼 code =" + billingResult.getResponseCode() );

                }

            }
        }

    }

    /**
     * On OK with a list, each purchase goes to handlePurchase. ITEM_ALREADY_OWNED is saved to the
     * server according to the type of targetSkuDetails. Any other code, such as a user cancel, is
     * read and dropped.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                for( String pid : purchase.getProducts() ) {
                    Log.d("mika", "onPurchasesUpdated=" + pid);

                }
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // 已經購買
            if (targetSkuDetails.getProductType().equals(BillingClient.ProductType.INAPP)){
                savePurchaseItem(null, magazine.getAndroidProductId(), null);

            } else if (targetSkuDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                saveSubscribe(null, targetSkuDetails.getProductId(), null, null);
            }

        } else {
            int responseCode = billingResult.getResponseCode();
        }
    }

    /**
     * Only purchases in state PURCHASED are processed, so pending ones wait for a later update.
     * Whether a purchase is one-time or a subscription is taken from targetSkuDetails, and the
     * first product id of the purchase is the one sent to the server.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            for( String pid : purchase.getProducts() ) {
                Log.d("mika", "handlePurchase purchase item=" + pid);

            }


            // For one-time items, the server save and the acknowledgement start together.
            if (targetSkuDetails != null && targetSkuDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
                savePurchaseItem(purchase.getOrderId(), purchase.getProducts().get(0), purchase.getPurchaseToken());
                acknowledgePurchase(purchase);

            } else if(targetSkuDetails != null && targetSkuDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                // A subscription is acknowledged only after the server has saved it and privileges
                // have been refreshed.
                saveSubscribe(purchase.getOrderId(), purchase.getProducts().get(0), purchase.getPurchaseToken(), (success) -> {
                    //解鎖
                    acknowledgePurchase(purchase);
                });
            }

        }
    }

    /**
     * Skips purchases that are already acknowledged. The billing library refunds purchases that
     * are never acknowledged, and the result here is only logged.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                /**
                 * Callback that notifies when a acknowledgement has been processed.
                 *
                 * @param billingResult Result of the acknowledgement.
                 */
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.d("mika", "onAcknowledgePurchaseResponse=" + billingResult.getResponseCode());

                }
            });
        }
    }

    /**
     * 顯示基本訊息框
     *
     * @param title 訊息框的標題
     * @param msg   訊息框的內容
     */
    public void showAlert(String title, String msg) {
        // 建立訊息框
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(getActivity());
        // 設定訊息框的訊息
        alertdialog.setMessage(msg).setTitle(title);
        // 設定確認按鈕
        alertdialog.setPositiveButton("確定",
                (dialog, which) -> {

                });
        // 顯示訊息框
        alertdialog.create().show();
    }


    /**
     * Opens a bottom sheet that reuses the fragment_my_library layout and lists the user's presets
     * from UserInfo. Choosing one adds the issue or track and shows a toast at once, without
     * waiting, since a null callback is passed. Creating a new playlist dismisses the sheet only
     * when the create-and-add reports success.
     */
    public void showAddPlaylistDialog(String fromIssueAreaString, String issueId, int audioId) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(R.layout.fragment_my_library);
        RecyclerView listView = dialog.findViewById(R.id.show_my_library_content_view);

        MyPresetsListAdapter presetsListAdapter = new MyPresetsListAdapter(getContext(),IssueFromWhere.使用者播放清單, PresentFrom.播放器, new PresetsSelectCallback() {
            @Override
            public void select(int position, int playlistId, String name) {
                PresetsHandler.getInstance().addIssueToPlaylist(getContext(), playlistId, fromIssueAreaString, issueId, audioId, null);
                dialog.dismiss();
                showToast("已經加入播放清單");
            }

            @Override
            public void newItem(String name) {
                PresetsHandler.getInstance().createNewPlaylistAndAdd(getContext(), name, fromIssueAreaString, issueId, audioId, null, (success) -> {
                    if (success) {
                        dialog.dismiss();
                        showToast("已經加入播放清單");
                    }
                });
            }

            @Override
            public void dismiss() {
                dialog.dismiss();
            }
        });
        presetsListAdapter.setPlaylistSet(UserInfo.getInstance().getPresets());
        listView.setAdapter(presetsListAdapter);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        dialog.show();
    }

    /**
     * Passed to getItemList so that the played items are built for the 下載專區 source.
     */
    private boolean isDownloadArea() {
       return (comeFrom == IssueFromWhere.下載專區);

    }


    /**
     * Playing everything in a user playlist or the download area needs a subscription when every
     * track with a known area is 歡樂聽. Tracks with a null area do not count, so areas [歡樂聽, null]
     * or an empty list prompt non-subscribers, while [歡樂聽, 首頁] plays.
     */
    @OnClick(R.id.play_all)
    public void playAll() {
        if(!canUse()){
            return;
        }

        if(comeFrom == IssueFromWhere.使用者播放清單 || comeFrom == IssueFromWhere.下載專區) {
            boolean joyOnly = true;
            for(Audio track : magazine.getAudios()){
                if (track.getFromIssueArea() != null && !track.getFromIssueArea().equals(IssueKind.歡樂聽.value())) {
                    joyOnly = false;
                    break;
                }
            }
            if (joyOnly && !isSubscribeUser() ) {
                //show subscriber only
                popSubscribePage();
                return;
            }
        }

        BaseActivity baseActivity = (BaseActivity) getActivity();
        // The host activity receives the issue together with the item list built for this area and
        // source.
        baseActivity.playAllAudio(magazine,magazine.getItemList(fromIssueArea, isDownloadArea() ));
    }




    /**
     * Queues the whole issue (null track) under this area. Then it rebinds the rows so their
     * download buttons hide.
     */
    public void downloadAll() {
        if(!canUse()){
            return;
        }
        String issueArea = this.fromIssueArea.value();
        UserInfo.getInstance().saveIssueToDownloadList(issueArea, this.magazine, null);
        showToast("已經準備下載了");
        playlistAdapter.notifyDataSetChanged();
    }

    /**
     * index is the row position captured when the row was bound.
     */
    public void downloadTrack(int index) {
        if(!canUse()){
            return;
        }
        String issueArea = this.fromIssueArea.value();
        Audio audio = this.magazine.getAudios().get(index);
        UserInfo.getInstance().saveIssueToDownloadList(issueArea, this.magazine, audio);
        playlistAdapter.notifyDataSetChanged();
        showToast("已經準備下載了");
    }

    public void removeTrackFromPlaylist(int playlistId, int index) {
        if (!isLoginWithPresent()) {
            return;
        }
        // The track is looked up before the dialog opens, so the later removal is by object and
        // not by a position that may have shifted.
        Audio audio = this.magazine.getAudios().get(index);
        DialogHelper.getDialog(getContext(), "您確定要從播放清單中移除?", (dialog, which) -> {
            // The server identifies the track by its index within the playlist, not by its row
            // position. The local list changes only when the server succeeds.
            PresetsHandler.getInstance().removeTrackerFromPlaylist(getContext(), playlistId, audio.getPlaylistAudioIndex(), (succeede) -> {

                if (succeede) {
                    this.magazine.getAudios().remove(audio);
                    this.playlistAdapter.notifyDataSetChanged();
                }
            });
        }).show();

    }

    /**
     * After the server deletes the playlist, this screen has nothing to show, so it is popped.
     */
    public void removePlaylist(int playlistId) {
        if (!isLoginWithPresent()) {
            return;
        }
        DialogHelper.getDialog(getContext(), "您確定要從播放清單中移除?", (dialog, which) -> {
            PresetsHandler.getInstance().removePlaylist(getContext(), playlistId, (success) -> {

                if (success) {
                    fragmentNavigation.popFragment();
                }

            });
        }).show();
    }

    public void renamePlaylist(int playlistId, String currentName) {
        if (!isLoginWithPresent()) {
            return;
        }
        InputDialog inputDialog = new InputDialog("請輸入新的播放清單名稱", "", "确定", "取消", currentName);
       inputDialog.setDialogImplMode(DialogX.IMPL_MODE.DIALOG_FRAGMENT)
                .setInputHintText("請輸入你喜歡的清單名稱")
                .setCancelable(false)
                .setOkButton(new OnInputDialogButtonClickListener<InputDialog>() {
                    @Override
                    public boolean onClick(InputDialog dialog, View v, String inputStr) {


                        // An empty name is not sent to the server.
                        if (inputStr.length() == 0) {
                            return false;
                        }

                        // On success, the new name goes into magazine, the header title and the
                        // screen title. The header buttons read the title from magazine when
                        // clicked, so a second rename starts from the new name.
                        PresetsHandler.getInstance().updatePlaylistName(getContext(), playlistId, inputStr, (success) -> {
                            if ( success ) {
                                MagazineFragment.this.magazine.setIssueTitle(inputStr);
                                MagazineFragment.this.title.setText(MagazineFragment.this.magazine.getIssueTitle());
                                setTitle(magazine.getIssueTitle());
                            }
                        });
                        return false;
                    }
                });

        inputDialog.show();
        // The toast appears as the dialog opens, not after the rename completes.
        showToast("重新命名播放清單");
    }


    /**
     * Removes the whole issue (null track) from the download list, then leaves the screen, since
     * nothing remains to show.
     */
    public void deletedDownloadList(AudioBook magazine) {
        if (!isLoginWithPresent()) {
            return;
        }
        DialogHelper.getDialog(getContext(), "您確定要刪除已經下載的檔案？會同步從下載清單中移除", (dialog, which) -> {
            UserInfo.getInstance().removeIssueToDownloadList(magazine, null);
            fragmentNavigation.popFragment();
        }).show();
    }

    /**
     * Callers pass this.magazine as book, so the track is looked up and removed in the same list.
     */
    public void deletedTrackFromDownloadList(AudioBook book, int trackIndex) {
        if (!isLoginWithPresent()) {
            return;
        }
        Audio audio = this.magazine.getAudios().get(trackIndex);
        DialogHelper.getDialog(getContext(), "您確定要刪除已經下載的檔案？會同步從下載清單中移除", (dialog, which) -> {
            UserInfo.getInstance().removeIssueToDownloadList(book, audio);
            book.getAudios().remove(audio);
            playlistAdapter.notifyDataSetChanged();

        }).show();
    }



    public void addIssueToPlaylist() {
        if(!canUse()) {
            return;
        }
        // An audioId of 0 is what this whole-issue action passes, while addIssueTrackerToPlaylist
        // passes a real track id.
        showAddPlaylistDialog(this.fromIssueArea.value(), this.magazine.getIssueId(), 0);
    }

    public void addIssueTrackerToPlaylist(int trackIndex) {
        if(!canUse()) {
            return;
        }

        Audio audio = this.magazine.getAudios().get(trackIndex);

        // A track's own area and issue id take precedence, which matters in user playlists that
        // mix issues. The fragment's values fill in when the track has none.
        String fromIssueAreaString = audio.getFromIssueArea() != null ? audio.getFromIssueArea() : this.fromIssueArea.value();  //預設來自這裡
        String issueId = audio.getIssueId() != null ? audio.getIssueId() : this.magazine.getIssueId();
        showAddPlaylistDialog(fromIssueAreaString, issueId, audio.getAudioId());
    }

    /**
     * Needs login. The purchase uses the product that onStart's query stored, or shows the "not
     * ready" alert.
     */
    @OnClick(R.id.buy)
    public void purchaseThisIssue() {
        if (!isLoginWithPresent()) {
            return;
        }
        purchase();
    }

    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, 1000).show();
    }


    /**
     * A non-static inner class, so rows can use the fragment's access checks, source and button
     * setup.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter<PlaylistViewHolder> {
        private AudioBook magazine;

        public void setMagazine(AudioBook magazine) {
            this.magazine = magazine;
        }

        @Override
        public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            PlaylistViewHolder holder = new PlaylistViewHolder(rowView);
            BaseActivity baseActivity = (BaseActivity) getActivity();
            rowView.setOnClickListener( rowView1 -> {
                // The position is read when clicked, so it matches the row's current place in the
                // list.
                int pos = holder.getLayoutPosition();

                // Two gates apply: the issue-level check first, then the per-track check, which in
                // playlists and downloads can require a subscription for 歡樂聽 tracks.
                if(!canUse()) {
                    return;
                }

                Audio audio = magazine.getAudios().get(pos);

                if(!canUse(audio)) {
                    return;
                }


                baseActivity.playAudio(magazine, magazine.getItemList(fromIssueArea, isDownloadArea()), pos, audio.getAudioName());

            });

            return holder;

        }

        @Override
        public void onBindViewHolder(PlaylistViewHolder holder, int position) {
            Audio audio = magazine.getAudios().get(position);
            holder.title.setText(audio.getAudioName());
            holder.duration.setText(audio.getDuration());
            // Buttons are rebuilt on every bind, so visibility and captured positions follow the
            // current list.
            configurationPlaylistCellButton(holder, position);
        }


        @Override
        public int getItemViewType(int position) {
            // the layout id doubles as the view type passed to onCreateViewHolder
            return R.layout.itemview_playlist_viewholder;
        }

        @Override
        public int getItemCount() {
            // Reports an empty list until setMagazine has been called.
            if (magazine == null ) {
                return 0;
            }
            return magazine.getAudios().size();
        }
    }






    /**
     * Returns true only when already logged in. Otherwise it starts the login flow and returns
     * false immediately, so the action that called it is dropped and must be repeated after login.
     */
    public boolean isLoginWithPresent() {
        if (!UserInfo.getInstance().isLogin()) {
            isLoginWithPresentAndCallback((isLogin) -> {
                LogHelper.log("mika", "login status" + isLogin);
                // Once the login callback runs, a 歡樂聽 issue opened from 音樂清單 prompts
                // non-subscribers to subscribe.
                if( comeFrom == IssueFromWhere.音樂清單 && fromIssueArea == IssueKind.歡樂聽) {
                    //檢查是否訂閱
                    if(!isSubscribeUser()) {
                        popSubscribePage();
                        return;
                    }
                }

            });
            return false;
        }
        return true;
    }

    /**
     * Logged-out users count as non-subscribers. Logged-in users are read from their stored member
     * privileges.
     */
    private boolean isSubscribeUser() {
        //檢查是否訂閱
        boolean isSubscribe = false;
        if (UserInfo.getInstance().isLogin()) {
            isSubscribe = UserInfo.getInstance().getMemberPrivileges().getSubscribe().getIsSubscribe();
        }
        return isSubscribe;
    }

    /**
     * Checks run in order: login, free issue, issue already held by type and id, then rules by
     * source. From 音樂清單, a 首頁 or 暢銷排行 issue without the book offers purchase, a 雜誌訂戶 issue without
     * the book shows a notice, a 歡樂聽 issue needs a subscription, and any other area passes. 已購買項目,
     * 使用者播放清單, 下載專區 and 尚不清楚為什麼 pass, and any other source returns false.
     */
    public boolean canUse() {
        if (!isLoginWithPresent()) {
            return false;
        }

        if(magazine.isFree()){
            return true;
        }

        if( UserInfo.getInstance().containIssue(magazine.getType(), magazine.getIssueId()) ) {
            return true;
        }

        if(comeFrom == IssueFromWhere.音樂清單) {
            switch (fromIssueArea) {
                case 首頁: //需要購買
                case 暢銷排行: //需要購買
                    if (!UserInfo.getInstance().containAudioBook(magazine.getIssueId())) {
                        popCanNotUse();
                        return false;
                    }
                    return true;
                case 雜誌訂戶:
                    //當月雜誌訂戶
                    if (!UserInfo.getInstance().containAudioBook(magazine.getIssueId())) {
                        popNoUseForNotIssueOrderMember();
                        return false;
                    }
                    return true;

                // A subscriber falls out of the switch and reaches the return true below.
                case 歡樂聽:

                    //檢查是否訂閱
                    if (!isSubscribeUser()) {
                        popSubscribePage();
                        return false;
                    }
            }
            return true;

        } else if(comeFrom == IssueFromWhere.已購買項目) {
            return true;

        } else if( comeFrom == IssueFromWhere.使用者播放清單 ) {
            return true;

        } else if( comeFrom == IssueFromWhere.下載專區 ) {
            return true;

        } else if( comeFrom == IssueFromWhere.尚不清楚為什麼 ) {
            return true;
        }

        return false;
    }

    /**
     * Per-track check, with the same first three steps as canUse. Only tracks in a user playlist
     * or the download area whose area equals 歡樂聽's value need a subscription. A null area does not
     * match, so such a track passes.
     */
    public boolean canUse(Audio audio) {
        if (!isLoginWithPresent()) {
            return false;
        }

        if(magazine.isFree()){
            return true;
        }

        if( UserInfo.getInstance().containIssue(magazine.getType(), magazine.getIssueId()) ) {
            return true;
        }

        if(comeFrom == IssueFromWhere.已購買項目) {
            return true;

        } else if( comeFrom == IssueFromWhere.使用者播放清單 || comeFrom == IssueFromWhere.下載專區 ) {
            if (!IssueKind.歡樂聽.value().equals(audio.getFromIssueArea())) {
                return true;
            } else {
                //檢查是否訂閱
                if (!isSubscribeUser()) {
                    popSubscribePage();
                    return false;
                } else {
                    return true;
                }
            }

        } else if( comeFrom == IssueFromWhere.音樂清單 ) {
            return true;
        } else if ( comeFrom == IssueFromWhere.尚不清楚為什麼  ) {
            return true;
        }

        return true;
    }

    /**
     * The purchase option relies on targetSkuDetails from onStart's query, and shows the "not
     * ready" alert when it is missing.
     */
    public void popCanNotUse() {
        DialogHelper.getDialog(getContext(), "您尚未訂閱或是購買此雜誌，請問要線上購買嗎？", "購買", (dialog1, which) -> {
            purchase();
        }, "取消", (dialog12, which) -> {
            dialog12.cancel();
        }).show();
    }

    /**
     * Information only. It offers a single 確定 button with no action attached.
     */
    public void popNoUseForNotIssueOrderMember() {
        DialogHelper.getDialog(getContext(), "您非該紙本雜誌訂閱用戶，無法聆聽此書籍", "確定", null).show();
    }

    /**
     * 訂閱 starts subscribe(), which queries the "1month" product and launches its purchase when the
     * details arrive.
     */
    private void popSubscribePage() {
        DialogHelper.getDialog(getContext(), getResources().getString(R.string.subscribe_notice), "訂閱", (dialog1, which) -> {
            subscribe();
        }, "取消", (dialog12, which) -> {
            dialog12.cancel();
        }).show();
    }
}
