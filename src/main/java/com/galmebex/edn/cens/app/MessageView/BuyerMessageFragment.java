/*
 * Shows a buyer's match notices and a paged, endlessly scrolling list of inquiries. Creating the
 * view binds the widgets, hooks the scroll listener and, if attached with a network, requests page
 * 1 and the match notices; otherwise it shows a no-connection view whose reload button retries.
 * Results come back through onRecommendationsLoaded and onResult, which fill the match card and
 * the message list. The loading flag and the currentPage and totalPages counters are shared by the
 * scroll listener, loadNextPage and onResult, so the scroll listener asks for one next page at a
 * time and never past the last one.
 */
package com.galmebex.edn.cens.app.MessageView;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmebex.edn.cens.app.BaseFragment;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.api.BuyerInquiryLoader;
import com.galmebex.edn.cens.app.api.CallbackListener;
import com.galmebex.edn.cens.app.api.RecommendationFetcher;
import com.galmebex.edn.cens.app.api.RecommendationListener;
import com.galmebex.edn.cens.app.model.BuyerInquiryListData;
import com.galmebex.edn.cens.app.model.InquiryData;
import com.galmebex.edn.cens.app.model.MatchNotice;
import com.galmebex.edn.cens.app.cache.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BuyerMessageFragment extends BaseFragment implements View.OnClickListener, RecommendationListener, CallbackListener {

    // Loadable payload data source
    private final   String  defaultText = "";
    private final   String  firstPage = "1";
    /**
     * Backing list handed to the adapter; a page-1 result replaces its contents and later pages
     * are appended.
     */
    private List<InquiryData.Inquiry>  loadedItems = new ArrayList<>();
    private MessageBuyerSupplierAdapter messageAdapter;
    /**
     * Updated from every response, and loadNextPage never moves currentPage past it.
     */
    private int  totalPages = 1;
    private int  currentPage = 1;
    /**
     * True from the moment a next page is requested until onResult runs, which keeps the scroll
     * listener from firing more requests meanwhile.
     */
    private boolean loading = false;
    /**
     * Makes the blurred header photo come from the first response that has one, so later pages do
     * not replace it.
     */
    private boolean headerImageLoaded = false;

    // Page elements
    private ImageView matchProductsImage;
    private CardView matchProductsCard;
    private RecyclerView matchNoticeList;
    private TextView matchNoticeDate;

    private ImageView allMessagesImage;
    private CardView allMessagesCard;
    private RecyclerView allMessagesList;

    private NestedScrollView allMessagesScroll;
    private View allMessagesBottomLine;

    private View wifiNoConnectView;
    private ImageView reloadButton;

    public static BuyerMessageFragment newInstance() {
        BuyerMessageFragment fragment = new BuyerMessageFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_message_buyer, container, false);

        bindViews(view);
        setScrollListener();

        // Starting at 1 makes showMessages rebuild the list and adapter for the first result.
        currentPage = 1;
        refreshMessages();

        return view;
    }

    private void bindViews(View view) {
        matchProductsImage = (ImageView) view.findViewById(R.id.message_buyer_match_notice_products_img);
        matchProductsCard = (CardView) view.findViewById(R.id.message_buyer_match_notice_products_cardview);
        matchNoticeList = (RecyclerView) view.findViewById(R.id.message_buyer_match_notice_recyclerview);
        matchNoticeDate = (TextView) view.findViewById(R.id.message_buyer_match_notice_date);

        allMessagesScroll = (NestedScrollView) view.findViewById(R.id.message_buyer_all_messages_scrollview);
        allMessagesBottomLine = view.findViewById(R.id.message_buyer_all_messages_bottom_line);

        allMessagesImage = (ImageView) view.findViewById(R.id.message_buyer_all_messages_img);
        allMessagesCard = (CardView) view.findViewById(R.id.message_buyer_all_messages_cardview);
        allMessagesList = (RecyclerView) view.findViewById(R.id.message_buyer_all_messages_recyclerview);

        wifiNoConnectView = view.findViewById(R.id.message_buyer_wifi_no_connect_view);
        reloadButton = (ImageView) view.findViewById(R.id.wifi_no_connection_reload);
    }

    private void setScrollListener() {
        reloadButton.setOnClickListener(this);

        allMessagesScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {                //當Scroll滑至Bottom時，加載数據
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!isAdded()) return;

                if (!loading) {
                    if (scrollY > oldScrollY) {

                        // The trigger point is the bottom line's Y minus one screen height; e.g. a
                        // line at 5000 on a 1920 px screen gives 3080, so a downward scroll to
                        // 3100 requests the next page while the end is still a screen away.
                        int scrollY2 = (int) allMessagesBottomLine.getY();
                        scrollY2 = scrollY2 - AppUtils.getScreenHeight(getContext());    //底部往上一點點

                        if (scrollY > scrollY2) {
                            loadNextPage();
                        }
                    }
                }
            }
        });
    }

    /**
     * Advances currentPage before requesting it, so showMessages sees the number of the page it
     * receives; e.g. currentPage 2 of totalPages 3 requests page 3, while at 3 of 3 nothing is
     * requested.
     */
    void loadNextPage() {
        loading = true;

        if (currentPage + 1 <= totalPages) {
            ++currentPage;
            loadPage(currentPage);
        }
    }

    private void refreshMessages() {
        // Needs the fragment attached for a context; the page request and the match-notice request
        // go out together and the list area is shown, while failing either check swaps to the
        // no-connection view.
        if (isAdded() && AppUtils.isNetworkConnected(getContext())) {
            loadPage(currentPage);
            loadMatchNotices();

            allMessagesScroll.setVisibility(View.VISIBLE);
            wifiNoConnectView.setVisibility(View.GONE);
        }else {
            allMessagesScroll.setVisibility(View.GONE);
            wifiNoConnectView.setVisibility(View.VISIBLE);
        }
    }

    void loadMatchNotices() {
        new RecommendationFetcher(getContext(), this).loadRecommendations(true);
    }

    void loadPage(int page) {
        // Both empty-string search arguments come from defaultText; only the page number varies
        // between calls.
        new BuyerInquiryLoader(getContext(), this).searchBuyerInquiries(defaultText, defaultText, String.valueOf(page), true);
    }

    @Override
    public void onRecommendationsLoaded(Object data) {
        if(!isAdded()) return;

        showMatchNotice((MatchNotice) data);
    }

    @Override
    public void onResult(Object object) {
        // A page has arrived, so the next one may be requested
        loading = false;

        if(!isAdded()) return;

        // The first inquiry of a response supplies the blurred header photo from its first
        // product, once per fragment instance; if that inquiry has no products, a later page may
        // supply the image instead.
        BuyerInquiryListData adBanner = (BuyerInquiryListData) object;

        /** Set all messages image **/
        if (!headerImageLoaded && adBanner.getInquiries() != null &&
                adBanner.getInquiries().size() != 0 &&
                adBanner.getInquiries().get(0).getProductList() !=null  &&
                adBanner.getInquiries().get(0).getProductList().size() !=0

                ) {

            headerImageLoaded = true;
            Glide.with(getContext())
                    .load(adBanner.getInquiries().get(0).getProductList().get(0).getPhoto())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(getContext(), 88)})
                    .into(allMessagesImage);

        }



        // The page count arrives as a string and is re-read on every page, so loadNextPage always
        // uses the latest bound.
        totalPages = Integer.valueOf(adBanner.getTotalPages());

        List<InquiryData.Inquiry> filteredList = new ArrayList<>();

        // Inquiries whose subject is the empty string are dropped, so a page can show fewer rows
        // than the server sent.
        for(int i = 0; i < adBanner.getInquiries().size(); i++)
            if(!adBanner.getInquiries().get(i).getSubject().equals(""))
                filteredList.add(adBanner.getInquiries().get(i));

        showMessages(filteredList);
    }


    private void showMatchNotice(MatchNotice matchNotice) {

        // When only suppliers match, the products list is empty and the first supplier's logo is shown.
        if (matchNotice.getMatches().getProducts().size() == 0 && matchNotice.getMatches().getSuppliers().size() == 0) {
            // No matches of either kind hides both the card and the horizontal list.
            matchProductsCard.setVisibility(View.GONE);
            matchNoticeList.setVisibility(View.GONE);
        } else {
            // The blurred card image is the first product's picture, falling back to the first
            // supplier's logo when there are no products; reaching this branch means at least one
            // of the two lists is non-empty.
            Glide.with(getContext())
                    .load(matchNotice.getMatches().getProducts().size() > 0 ? matchNotice.getMatches().getProducts().get(0).getImageUrl() : matchNotice.getMatches().getSuppliers().get(0).getLogo())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(getContext(), 88)})
                    .into(matchProductsImage);

            matchProductsCard.setVisibility(View.VISIBLE);
            matchNoticeList.setVisibility(View.VISIBLE);

            matchNoticeDate.setText(matchNotice.getCreateDate());

            showMatchList(matchNotice);
        }
    }

    private void showMatchList(MatchNotice matchNotice) {

        if(!isAdded()) return;

        // A new horizontal layout manager and adapter are built each time notices arrive, so a
        // reload replaces them rather than merging.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        matchNoticeList.setLayoutManager(layoutManager);

        MatchNoticeAdapter adapter = new MatchNoticeAdapter(getContext(), matchNotice.getMatches().getProducts(),matchNotice.getMatches().getSuppliers());
        matchNoticeList.setAdapter(adapter);
    }

    private void showMessages(List<? extends InquiryData.Inquiry> newItems) {
        if(!isAdded()) return;

        // Rebuilds the adapter on page 1 or when none exists yet; any later page appends to
        // loadedItems and notifies the existing adapter, e.g. ten rows from page 2 after ten from
        // page 1 make twenty.
        if(currentPage == 1 || messageAdapter == null) {
            loadedItems.clear();
            loadedItems.addAll(newItems);

            allMessagesList.setLayoutManager( new LinearLayoutManager(getContext()));
            messageAdapter = new MessageBuyerSupplierAdapter(getContext(), "buyer", loadedItems);
            allMessagesList.setAdapter(messageAdapter);
        } else {
            if(messageAdapter != null) {
                loadedItems.addAll(newItems);
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The reload button repeats the connectivity check and both requests.
        if (v.getId() == R.id.wifi_no_connection_reload){
            refreshMessages();
        }
    }
}
