/*
 * Declares the presenter calls MainActivity makes; all return nothing except trySetMember, which
 * takes a CategoryListResponse and answers with a boolean, and getMember, which returns one.
 */
package com.galmebex.edn.cens.app.MainView;

import com.galmebex.edn.cens.app.model.CategoryListResponse;

/**
 * What MainActivity asks of its presenter: language, data loading, the four tabs, the unread
 * dot and the member data.
 */
public interface MainPresenterContract {
    void updateLanguage();
    void loadData();
    void showHome();
    void showTradeFairs();
    void showMessages();
    void showMyCens();
    void loadReadStatus();
    boolean trySetMember(CategoryListResponse member);
    CategoryListResponse getMember();
    void checkActivityState();
    void clearVisitorIdentity();
}
