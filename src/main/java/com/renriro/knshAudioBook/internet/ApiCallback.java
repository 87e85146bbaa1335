/*
 * Base callback for API responses, with one empty method per kind of result. Callers subclass it
 * and override only the method for the request they make, as the search fragment does with
 * getMagazineList and the category grid does with getIssueListWithSubCategory. Every other method
 * stays a no-op, so results the caller did not ask for are ignored. Because each base method is
 * empty, an override may call super or skip it with the same effect.
 */
package com.renriro.knshAudioBook.internet;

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
import com.renriro.knshAudioBook.modelv2.AudioBook;
import com.renriro.knshAudioBook.modelv2.Category;
import com.renriro.knshAudioBook.modelv2.IssueInCategory;
import com.renriro.knshAudioBook.modelv2.IssueList;
import com.renriro.knshAudioBook.modelv2.LoginMethod;
import com.renriro.knshAudioBook.modelv2.MemberPrivileges;
import com.renriro.knshAudioBook.modelv2.PlaylistSet;
import com.renriro.knshAudioBook.modelv2.SimpleStatus;
import com.renriro.knshAudioBook.modelv2.SubCategoryIssueList;

import java.util.List;

public class ApiCallback {
    public void getHomeBanners(List<BannerAd> bannerAdList) {

    }

    public void getMagazineList(List<Magazine> magazineList) {

    }

    public void queryProductName(QueryProductName queryProductName) {

    }

    public void getNews(List<News> newsList) {

    }

    public void checkMemberId(CheckOrderAccount checkOrderAccount) {

    }

    public void registerUser(RegisterUser registerUser) {
    }

    public void loginResult(Login login) {
    }

    public void purchasedByUser(List<AudioBook> audioBookList) {
    }

    public void unbind(UnBind unbind) {
    }

    public void resendPwd(ResendPwd resendPwd) {

    }

    public void bindKnshAccount(BindKnshAccount bindKnshAccount) {
    }

    public void changePwd(ChangePwd changePwd) {
    }

    public void getMagazineMap(List<List<Magazine>> list, List<String> categorys) {
    }

    /**
     * searchIssueList and getIssueList take the same IssueList type, so an override must be placed
     * on the method that matches its request.
     */
    public void searchIssueList(IssueList issueList) {
    }

    public void getIssueList(IssueList issueList) {
    }

    public void getCategoryList(List<Category> categoryList) {

    }

    public void getIssueListWithSubCategory(SubCategoryIssueList issueList) {

    }

    public void getPromoList(List<IssueInCategory> promoList) {

    }

    /**
     * Several status results share SimpleStatus: freeEventResult, savePurchaseItemStatus,
     * saveLogStatus, savePushTokenStatus and revokeAccountStatus each receive one. The method
     * name, not the type, tells which request a result answers.
     */
    public void freeEventResult(SimpleStatus simpleStatus) {

    }

    public void savePurchaseItemStatus(SimpleStatus simpleStatus) {
    }

    public void saveLogStatus(SimpleStatus simpleStatus) {

    }

    public void savePushTokenStatus(SimpleStatus simpleStatus) {

    }

    public void loginMethod(LoginMethod method) {

    }

    public void updatePlaylist(PlaylistSet set) {
    }

    public void memberPrivileges(MemberPrivileges memberPrivileges) {
    }

    public void revokeAccountStatus(SimpleStatus simpleStatus) {
    }

    public void appVersion(AppVersion appVersion) {
    }
}
