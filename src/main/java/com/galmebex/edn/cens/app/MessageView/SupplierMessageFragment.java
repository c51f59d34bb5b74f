/*
 * Lists the supplier's inquiry messages page by page, loading the next page when the user scrolls
 * near the bottom line. loadPage starts a fetch through InquiryListLoader, with this fragment as
 * the callback. onResult updates totalPages, appends or replaces the list in showMessages and
 * clears the loading flag. The first non-empty result also sets a blurred product photo on the
 * match notice image once. When offline, the list is swapped for a no-connection view whose reload
 * button requests the current page again.
 */
package com.galmebex.edn.cens.app.MessageView;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.api.InquiryListCallback;
import com.galmebex.edn.cens.app.api.InquiryListLoader;
import com.galmebex.edn.cens.app.model.InquiryData;
import com.galmebex.edn.cens.app.model.InquiryListData;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * <p>此Class處理"賣家"身分的"訊息"頁面相關邏輯
 */
public class SupplierMessageFragment extends android.support.v4.app.Fragment
    implements View.OnClickListener, InquiryListCallback {

  private NestedScrollView scrollView;
  private RecyclerView messagesList;
  private MessageBuyerSupplierAdapter messageAdapter;
  private final String keyword = "";
  private final String startPage = "1";
  private View bottomLine;
  private List<InquiryData.Inquiry> messages = new ArrayList<>();
  /**
   * Overwritten from every response and used by loadNextPage as the last page that may be
   * requested.
   */
  private int totalPages = 1;
  private int currentPage = 1;
  /**
   * Guards the scroll listener against starting another request while one is in flight. onResult
   * clears it.
   */
  private boolean loading = false;
  /**
   * Set after the first usable photo, so later pages never replace the blurred notice image.
   */
  private boolean imageLoaded = false;
  private View noConnectionView;
  private ImageView reloadButton;

  //尋找新供應商廣告item
  private ImageView matchNoticeImage;

  public SupplierMessageFragment() {
    //預設建構函式
  }

  public static SupplierMessageFragment newInstance() {
    SupplierMessageFragment instance = new SupplierMessageFragment();
    Bundle args = new Bundle();
    //並帶參搬移存取值
    instance.setArguments(args);
    return instance;//回傳Fragment設定
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_message_supplier, container, false);
    bindViews(view);
    setupListeners();
    // The first page is requested as soon as the view is built. Its response replaces the list
    // because currentPage is reset to 1.
    currentPage = 1;
    loadPage(currentPage);

    return view;
  }

  /**
   * bindViews
   */
  private void bindViews(View view) {
    scrollView = (NestedScrollView) view.findViewById(R.id.message_supplier_all_messages_scrollview);
    messagesList = (RecyclerView) view.findViewById(R.id.message_supplier_all_messages_recyclerview);
    bottomLine = view.findViewById(R.id.message_supplier_all_messages_bottom_line);


    noConnectionView = view.findViewById(R.id.message_supplier_wifi_no_connect_view);//無網路連線畫面
    reloadButton = (ImageView) view.findViewById(R.id.wifi_no_connection_reload);//重新整理按鈕
    matchNoticeImage = (ImageView) view.findViewById(R.id.message_supplier_match_notice_products_img); //尋找新供應商廣告
  }

  /**
   * 設定onClick
   */
  private void setupListeners() {
    //重新整理按鈕設定onClick
    reloadButton.setOnClickListener(this);

    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (isAdded()) {
          if (loading) {
            return;
          }
          // Loads only while scrolling down once the top of the viewport passes the bottom line's
          // Y minus one screen height. Example: bottom line at 3000 and screen height 1920 trigger
          // loading past scrollY 1080.
          if (scrollY > oldScrollY && scrollY > (int) bottomLine.getY() - AppUtils.getScreenHeight(getContext())) {
            loadNextPage();
          }
        }
      }
    });
  }

  //連接server取得更多的資料
  void loadNextPage() {
    //Loading狀態
    loading = true;
    // Example: with totalPages 3 and currentPage 3, no request is made and currentPage stays 3.
    if (currentPage + 1 > totalPages) {
      return;
    } else {
      currentPage += 1;
      loadPage(currentPage);
    }
  }

  private void loadPage(int page) {
    if (isAdded()) {
      if (AppUtils.isNetworkConnected(getContext())) {
        InquiryListLoader loader = new InquiryListLoader(getContext(), this);
        // The list is shown right away, before the response arrives, and the no-connection view is
        // hidden.
        loader.fetchInquiryList(keyword, String.valueOf(page), true);
        scrollView.setVisibility(View.VISIBLE);
        noConnectionView.setVisibility(View.GONE);
      } else {
        scrollView.setVisibility(View.GONE);
        noConnectionView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Server回應有收到
   */
  @Override
  public void onResult(Object data) {
    if (isAdded()) {
      InquiryListData inquiryListData = (InquiryListData) data;
      // Requires a first inquiry with at least one product; otherwise the notice image is left as
      // is and a later page may still set it.
      if (!imageLoaded && inquiryListData.getListData() != null && inquiryListData.getListData().size() != 0 &&
          ((InquiryData.Inquiry) inquiryListData.getListData().get(0)).getProductList() != null
          && ((InquiryData.Inquiry) inquiryListData.getListData().get(0)).getProductList().size() != 0) {
        imageLoaded = true;
        Glide.with(getContext())
            .load(((InquiryData.Inquiry.InquiryProduct) ((InquiryData.Inquiry) inquiryListData.getListData().get(0)).getProductList().get(0)).getPhoto())
            .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(getContext(), 88)})
            .into(matchNoticeImage);
      }

      // getTotalPages() is parsed from a String, so a non-numeric value throws
      // NumberFormatException and the loading flag is not cleared.
      totalPages = Integer.valueOf(inquiryListData.getTotalPages());
      //顯示訊息內容
      if (inquiryListData.getListData() != null) {
        showMessages(inquiryListData.getListData());
      }

      //Loading狀態還原
      loading = false;
    }
  }

  private void showMessages(List<? extends InquiryData.Inquiry> data) {
    if (isAdded()) {
      // Page 1 replaces the list and builds a new adapter over the shared messages list. Later
      // pages append to that same list and notify the existing adapter.
      if (currentPage == 1 || messageAdapter == null) {
        //設定資料與Layout
        messages.clear();
        messages.addAll(data);
        messagesList.setLayoutManager(new LinearLayoutManager(getContext()));
        messageAdapter = new MessageBuyerSupplierAdapter(getContext(), "supplier", messages);
        messagesList.setAdapter(messageAdapter);
      } else {
        if (messageAdapter != null) {
          messages.addAll(data);
          messageAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * 設定重新載入按鈕
   */
  @Override
  public void onClick(View v) {
    //依照元件區分
    switch (v.getId()) {
      case R.id.wifi_no_connection_reload:
        // Requests the page that currentPage points to, so on page 1 the response replaces the
        // list.
        loadPage(currentPage);
        break;
    }

  }
}
