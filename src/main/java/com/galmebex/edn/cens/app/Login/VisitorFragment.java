/*
 * Lets a visitor pick categories before entering the app, by hosting CategoryFirstFragment in a
 * child container with the category list and profile from its arguments. Confirming checks the
 * selection kept in AppConfig and finishes the hosting LoginActivity only when at least one key is
 * selected; otherwise an error dialog is shown. The child fragment is replaced on every view
 * creation and never added to the back stack, so the back icon always leaves the whole screen
 * through onBackPressed.
 */
package com.galmebex.edn.cens.app.Login;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.CategorySetting.CategoryFirstFragment;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.model.ProfileData;
import com.galmebex.edn.cens.app.model.CategoryListResponse.CategoryLists;

public class VisitorFragment extends Fragment implements View.OnClickListener {
	private ImageView backButton;
	private TextView confirmButton;
	private boolean loaded = false;
	private ProfileData profile;
	private CategoryLists category;
	
	/**
	 * Same argument layout as RegistrationStep2Fragment; the fragment must be created here because
	 * loadArguments reads these keys back.
	 */
	public static VisitorFragment newInstance(CategoryLists category_data, ProfileData profile_data) {
		VisitorFragment fragment = new VisitorFragment();
        Bundle args = new Bundle();
        args.putSerializable("category_data", category_data);
        args.putSerializable("profile_data", profile_data);
        fragment.setArguments(args);
        return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_visitor_login, container, false);
		// Arguments are loaded before showCategorySelection, which passes the category and profile
		// fields to the child.
		loadArguments();
		bindViews(view);
		setClickListeners();
		// Unlike RegistrationStep2Fragment, there is no check for an existing child, so every view
		// creation installs a fresh CategoryFirstFragment in place of any restored one.
		showCategorySelection();
		
		return view;
	}
	
	private void bindViews(View view) {
		backButton = (ImageView) view.findViewById(R.id.login_visitor_select_category_back);
		confirmButton = (TextView) view.findViewById(R.id.login_visitor_select_category_confirm);
	}
	
	private void setClickListeners() {
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}
	
	private void loadArguments() {
		profile = (ProfileData) getArguments().getSerializable("profile_data");
		category = (CategoryLists) getArguments().getSerializable("category_data");
	}
	
	private void showCategorySelection() {
		replaceFragment(CategoryFirstFragment.newInstance(category, profile));
	}
	
	void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.login_visitor_select_category_layout, fragment);
        // Without addToBackStack, the child cannot be popped on its own; back navigation leaves
        // this fragment as a whole.
        transaction.commit();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_visitor_select_category_back:
			// Back-button clicked, close and don't do anything.
			if(isAdded() && getActivity() instanceof LoginActivity)
				getActivity().onBackPressed();
			break;

		case R.id.login_visitor_select_category_confirm:
			if(isAdded() && getActivity() instanceof LoginActivity)
			{
				// The selection is read from AppConfig's stored state rather than from the child
				// fragment, so confirm depends only on what AppConfig holds at that moment.
				String categoryString = AppConfig.getSelectedKeys();
				// An empty key string means nothing is selected, which shows the error instead of
				// finishing.
				if(!categoryString.equals(""))
				{
					getActivity().finish();
				}
				else
				{
					// android.app.AlertDialog is used here, unlike the support-library dialog in
					// the other login fragments, and its title and message are given as resource
					// ids.
					new AlertDialog.Builder(getContext(), R.style.CensThemeDialog)
						.setTitle(R.string.error)
						.setMessage(R.string.category_error_alert_1).setPositiveButton(R.string.ok, null)
						.show();
				}
			}
			break;
		}
	}
}
