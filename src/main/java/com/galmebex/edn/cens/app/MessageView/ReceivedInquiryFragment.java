/*
 * Shows one received inquiry, read only, from an InquiryDetail passed through fragment arguments
 * along with the viewer's identity. onCreateView reads the arguments, finds every view, then fills
 * them; bindData depends on both earlier steps. Whether the inquiry has products decides between a
 * product layout (supplier block plus the first product) and a company layout (supplier shown in
 * the product slot). Only a "supplier" viewer sees the buyer's business cards. Related-question
 * chips are built from the inquiry's question ids and shown all selected through
 * RelatedQuestionAdapter.
 */
package com.galmebex.edn.cens.app.MessageView;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.model.InquiryDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class ReceivedInquiryFragment extends android.support.v4.app.Fragment {
  //Other UI Components
  private LinearLayout companyLayout;

  private ImageView companyLogo;
  private ImageView productCompanyPic;
  private ImageView uploadImagePic;

  private ImageView businessCardFront;
  private ImageView businessCardBack;

  private TextView companyNameText;
  private TextView productCompanyNameText;
  private TextView productModelText;
  private TextView productCompanyTitleText;
  private TextView inquiryContentText;

  private EditText deliveryInput;
  private EditText estimatedInput;
  private EditText companyInput;
  private EditText emailInput;
  private EditText contactPersonInput;
  private EditText countryInput;

  private RecyclerView relatedQuestionsList;
  private List<String> relatedQuestions = new ArrayList<>();
  private List<Boolean> relatedQuestionSelected = new ArrayList<>();

  private CardView businessCardView;

  //Components
  private String identity;
  private String inquiryId;
  private String inquiryType;

  private InquiryDetail inquiryData;

  //Default Constructor
  public ReceivedInquiryFragment() {
  }

  /**
   * The InquiryDetail is stored as a Serializable, so it must be serializable to be placed in the
   * Bundle. loadArguments reads back the same three keys.
   */
  public static ReceivedInquiryFragment newInstance(String identity, String inquiryId, InquiryDetail inquiryData) {
    ReceivedInquiryFragment fragment = new ReceivedInquiryFragment();
    Bundle args = new Bundle();
    args.putString("identity", identity);
    args.putString("inquiry_id", inquiryId);
    args.putSerializable("inquiry_data", inquiryData);
    //並帶參搬移存取值
    fragment.setArguments(args);
    return fragment;//回傳Fragment設定
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_received_inquiry, container, false);
    // Must run first: bindData and setupRelatedQuestions read identity, inquiryData and
    // inquiryType set here, and views found by bindViews.
    loadArguments();
    bindViews(view);
    bindData();
    return view;
  }

  private void loadArguments() {
    identity = getArguments().getString("identity");
    inquiryId = getArguments().getString("inquiry_id");
    inquiryData = (InquiryDetail) getArguments().getSerializable("inquiry_data");
    // Any product in the list makes this a product inquiry. An empty list makes it a company
    // inquiry, and the products list must not be null.
    inquiryType = inquiryData.getData().getProducts().size() > 0 ? "product" : "company";
  }

  private void bindViews(View view) {
    companyLayout = (LinearLayout) view.findViewById(R.id.message_received_inquiry_company_layout);

    companyLogo = (ImageView) view.findViewById(R.id.message_received_inquiry_company_logo);
    companyNameText = (TextView) view.findViewById(R.id.message_received_inquiry_company_name);

    productCompanyPic = (ImageView) view.findViewById(R.id.message_received_inquiry_product_company_pic);
    productCompanyNameText = (TextView) view.findViewById(R.id.message_received_inquiry_product_company_name);
    productModelText = (TextView) view.findViewById(R.id.message_received_inquiry_product_model);
    productCompanyTitleText = (TextView) view.findViewById(R.id.message_received_inquiry_product_company_title_name);
    inquiryContentText = (TextView) view.findViewById(R.id.message_received_inquiry_inquiry_content);

    deliveryInput = (EditText) view.findViewById(R.id.message_received_inquiry_addition_inquire_content_delivery);
    estimatedInput = (EditText) view.findViewById(R.id.message_received_inquiry_addition_inquire_content_estimated);
    relatedQuestionsList = (RecyclerView) view.findViewById(R.id.message_received_inquiry_addition_inquire_content_recyclerview);
    uploadImagePic = (ImageView) view.findViewById(R.id.message_received_inquiry_addition_inquire_content_upload_image_pic);

    deliveryInput = (EditText) view.findViewById(R.id.message_received_inquiry_addition_inquire_content_delivery);
    estimatedInput = (EditText) view.findViewById(R.id.message_received_inquiry_addition_inquire_content_estimated);

    companyInput = (EditText) view.findViewById(R.id.message_received_inquiry_contact_information_company);
    emailInput = (EditText) view.findViewById(R.id.message_received_inquiry_contact_information_email);
    contactPersonInput = (EditText) view.findViewById(R.id.message_received_inquiry_contact_information_contact_person);
    countryInput = (EditText) view.findViewById(R.id.message_received_inquiry_contact_information_country);

    businessCardView = (CardView) view.findViewById(R.id.message_received_inquiry_business_card_cardview);
    businessCardFront = (ImageView) view.findViewById(R.id.message_received_inquiry_business_card_front_image);
    businessCardBack = (ImageView) view.findViewById(R.id.message_received_inquiry_business_card_back_image);
  }

  private void bindData() {

    //詢問對象 (公司/商品)
    productCompanyTitleText.setText(inquiryData.getData().getTitle());
    //詢問內容
    inquiryContentText.setText(inquiryData.getData().getContent());
    //期望時間
    deliveryInput.setText(inquiryData.getData().getCountry());
    //預估數量
    estimatedInput.setText(inquiryData.getData().getAmount());
    //圖片
    Glide.with(getContext()).load(inquiryData.getData().getAttach()).into(uploadImagePic);
    //公司名稱
    companyInput.setText(inquiryData.getData().getBuyer().getCompanyName());
    //電子郵件
    emailInput.setText(inquiryData.getData().getBuyer().getEmail());
    //聯絡人姓名
    contactPersonInput.setText(inquiryData.getData().getBuyer().getName());
    //國家名稱
    countryInput.setText(inquiryData.getData().getAddressCountry());
    setupRelatedQuestions();

    // Only the product layout reveals the company block and the model line. The supplier's logo
    // and name go there, and the first product fills the main picture and name.
    if (inquiryType.equals("product")) {
      companyLayout.setVisibility(View.VISIBLE);
      productModelText.setVisibility(View.VISIBLE);

      Glide.with(getContext()).load(inquiryData.getData().getSupplier().getImageUrl()).into(companyLogo);
      companyNameText.setText(inquiryData.getData().getSupplier().getName());
      // Only index 0 is shown, so an inquiry with several products displays just the first.
      Glide.with(getContext()).load(((InquiryDetail.InquiryDetailData.DetailProduct) inquiryData.getData().getProducts().get(0)).getImageUrl()).into(productCompanyPic);
      productCompanyNameText.setText(((InquiryDetail.InquiryDetailData.DetailProduct) inquiryData.getData().getProducts().get(0)).getProductName());
      productModelText.setText(((InquiryDetail.InquiryDetailData.DetailProduct) inquiryData.getData().getProducts().get(0)).getModelName());

    } else if (inquiryType.equals("company")) {
      companyLayout.setVisibility(View.GONE);
      productModelText.setVisibility(View.GONE);

      Glide.with(getContext()).load(inquiryData.getData().getSupplier().getImageUrl()).into(productCompanyPic);
      productCompanyNameText.setText(inquiryData.getData().getSupplier().getName());
    }

    // An identity other than "buyer" or "supplier" leaves the card view at its layout default.
    if (identity.equals("buyer")) {
      businessCardView.setVisibility(View.GONE);
    } else if (identity.equals("supplier")) {
      businessCardView.setVisibility(View.VISIBLE);
    }

    // A non-empty card list is read as front at index 0 and back at index 1; a list with a
    // single entry has no back.
    if (inquiryData.getData().getBuyer().getBcards() != null && inquiryData.getData().getBuyer().getBcards().size() != 0) {
      String cardFront, cardBack;

      cardFront = inquiryData.getData().getBuyer().getBcards().get(0);
      // Example: a list of two URLs shows both sides, while a list of one loads the front and
      // passes null for the back.
      cardBack = inquiryData.getData().getBuyer().getBcards().size() > 1 ? inquiryData.getData().getBuyer().getBcards().get(1) : null;

      Log.d("ReceivedInquiryFragment","Acard :"+cardFront);
      Log.d("ReceivedInquiryFragment","Bcard :"+cardBack);

      Glide.with(this).load(cardFront).into(businessCardFront);
      Glide.with(this).load(cardBack).into(businessCardBack);
    }
  }

  private void setupRelatedQuestions() {
    // getResources() needs an attached fragment, so nothing is built when detached.
    if (isAdded()) {
      List<InquiryDetail.InquiryDetailData.RelationQuestion> questions = inquiryData.getData().getRelationQuestions();
      List<String> labels = Arrays.asList(getResources().getStringArray(R.array.message_inquiry_to_related_questions));

      relatedQuestions.clear();
      relatedQuestionSelected.clear();
      for (int i = 0; i < questions.size(); i++) {
        // Question ids are 1-based positions in the string array, so an id of "3" picks
        // labels.get(2). An id that is non-numeric, zero or beyond the array length throws here.
        relatedQuestions.add(labels.get(Integer.valueOf(questions.get(i).getId()).intValue() - 1));
        // Every received question starts selected, so each chip is drawn in the filled style.
        relatedQuestionSelected.add(true);
      }

      relatedQuestionsList.setLayoutManager(
          new FlexboxLayoutManager(getContext())
      );
      // The "received_inquiry" source makes the adapter ignore taps, because only the "inquiry_to"
      // source toggles selection.
      relatedQuestionsList.setAdapter(new RelatedQuestionAdapter(getContext(), relatedQuestions, relatedQuestionSelected, "received_inquiry"));
    }
  }

}
