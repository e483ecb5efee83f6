/*
 * Builds a home screen with a search bar on top and three tabs, each backed by a HomePageFragment
 * whose label and fragment tag come from the same entry of query. onViewCreated adds or takes up
 * the three pages, wires search, the tabs and three sort popups, and then shows the first page. A
 * tab tap swaps the visible page in one transaction and restyles all three tabs. Tapping the
 * focused tab again toggles its popup, whose two choices call refreshOrder on the page at
 * focusIndex, the state shared by tab and popup handlers. The popups must be built before any
 * handler or hidePopupView runs.
 */
package com.cyveren.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyveren.fitness.App;
import com.cyveren.fitness.R;
import com.cyveren.fitness.SearchRecipeActivity;
import com.cyveren.lib.util.Tools;
import com.cyveren.recipeframe.common.Common;
import com.cyveren.recipeframe.common.SystemSetting;
import com.cyveren.recipeframe.repository.RecipeRespository;

import java.util.ArrayList;

public class HomeFragment extends Fragment{
	
	private LinearLayout searchBtn;
	private EditText searchText;
	
	/**
	 * Roots of the three popups. Each is its own inflation of the same menu layout, so each tab
	 * keeps its own highlighted choice.
	 */
	private View leftMenuView;
	private View middleMenuView;
	private View rightMenuView;
	
	/**
	 * Null until the init methods run from onViewCreated; the tab handlers and hidePopupView use
	 * them without null checks.
	 */
	public PopupWindow leftMenuPopup;
	public PopupWindow middleMenuPopup;
	public PopupWindow rightMenuPopup;
	
	/**
	 * These constants index the rows of tabIds, the entries of pages and the entries of query,
	 * so all three must stay in the same order.
	 */
	private final int leftTab=0, middleTab=1, rightTab=2;
	/**
	 * Tab whose page was last selected. It starts at leftTab to match the page shown at the end of
	 * onViewCreated. Each tab handler compares against it before updating it, which is why only a
	 * repeat tap opens a menu.
	 */
	private int focusIndex=0;
	
	/**
	 * Sort codes handed to HomePageFragment.refreshOrder: the hot choice sends 0, the new choice
	 * sends 1.
	 */
	private final int RECIPE_HOT_ORDER=0,RECIPE_TIME_ORDER=1;
	
	/**
	 * Each string is both a tab label and the fragment tag of its page, so editing one also
	 * changes the tag, and a page kept under the old tag would no longer be found.
	 */
	private final String[] query = { "减肥食谱", "健康食谱" ,"美容食谱" };
	
	/**
	 * Index 0 is the normal look and index 1 the selected look. The background at index 0 is a
	 * color resource, which getDrawable returns as a plain color drawable.
	 */
	private final int[] selecteds = new int[]{R.color.tab_bg_normal,R.drawable.select_press};
	private final int[] arrowSelecteds = new int[]{R.drawable.select_arrow_normal,R.drawable.select_arrow_press};
	/**
	 * Columns per row are the tab's container, label and arrow ids; the handlers use column 0 for
	 * the background, 1 for the text and 2 for the arrow image.
	 */
	private final int[][]tabIds={{R.id.left_layout,R.id.left_text,R.id.left_arrow},
			{R.id.middle_layout,R.id.middle_text,R.id.middle_arrow},
			{R.id.right_layout,R.id.right_text,R.id.right_arrow}};
	
	/**
	 * Filled anew in each onViewCreated. The tab handlers and popup handlers reach pages by index.
	 */
	private ArrayList<HomePageFragment> pages=new ArrayList<HomePageFragment>();
	
	/**
	 * The fragment framework needs a public no-argument constructor to recreate this fragment.
	 */
	public HomeFragment()  {
		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent; the returned view is attached to the container by the fragment
		// manager.
		return inflater.inflate(R.layout.f_home,null);
	}
	
	@Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// All pages are added up front, and tabs then switch by show and hide. Each page keeps its
		// state while hidden instead of being recreated. Pages that the fragment manager already
		// holds, as after a rotation or when this view is made again, are taken up, not added twice.
		pages.clear();
		for(int i=0;i<query.length;i++){
			// Looked up in the activity's fragment manager, not a child manager, by the query
			// text, so any fragment there with that tag is taken up as this page.
			HomePageFragment fragment=(HomePageFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag(query[i]);
			if(fragment==null){
				fragment= new HomePageFragment();
				fragment.setArgument(query[i], 1);
				FragmentTransaction transaction=this.getActivity().getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.recipe_fragment_container, fragment, query[i]);
				// commit only queues the add, but the page goes into pages at once; transactions
				// queued later in this method run after the add, so they can already show or hide
				// it.
				transaction.commit();
			}
			pages.add(fragment);
		}
		
		final LinearLayout rootView = (LinearLayout) view.findViewById(R.id.root);
		// A tap on the root background closes any open sort menu.
		rootView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hidePopupView();
			}
		});
		
		view.findViewById(R.id.btn_back).setVisibility(View.GONE);
		view.findViewById(R.id.search_title_layout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.title_bar).setVisibility(View.GONE);
		searchText= (EditText) view.findViewById(R.id.search_edittext);
		searchBtn=(LinearLayout) view.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hidePopupView();
				// Leading and trailing spaces are dropped, so input of only spaces counts as empty
				// and shows a prompt instead of starting a search.
				String query = searchText.getEditableText().toString().trim();
				if(Tools.isEmptyString(query))
				{
					Common.showToast(getActivity(), "请输入搜索内容", 0);
				}
				else
				{
					// The keyboard is closed before the search screen opens.
					hideSoftInput();
					Intent intent = new Intent(getActivity().getApplicationContext(), SearchRecipeActivity.class);
					// The trimmed text goes to SearchRecipeActivity under the extra key "keyword".
					intent.putExtra("keyword", query);
					startActivity(intent);
				}
			}
		});
		
		// Tab i gets the text query[i] in its label view, matching the tag of page i.
		for(int i=0;i<query.length;i++){
			TextView textView=(TextView) view.findViewById(tabIds[i][1]);
			textView.setText(query[i]);
		}
		
		// Must run before any tab handler or hidePopupView can use the popup fields.
		initLeftPopupView();
		initMiddlePopupView();
		initRightPopupView();
		
		
		view.findViewById(R.id.left_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The other tabs' menus close first, so at most one menu is open.
				if(rightMenuPopup.isShowing()){
					rightMenuPopup.dismiss();
				}
				if(middleMenuPopup.isShowing()){
					middleMenuPopup.dismiss();
				}
				
				LinearLayout leftLayout=(LinearLayout) view.findViewById(tabIds[leftTab][0]);
				leftLayout.setBackgroundDrawable(getResources().getDrawable(selecteds[1]));
				ImageView leftArrow=(ImageView) view.findViewById(tabIds[leftTab][2]);
				leftArrow.setImageResource(arrowSelecteds[1]);

				// The show and both hides go into one transaction, so the page switch lands at
				// once on commit.
				FragmentTransaction transaction=getActivity().getSupportFragmentManager().beginTransaction();
				transaction.show(pages.get(0));
		
				LinearLayout rightLayout=(LinearLayout) view.findViewById(tabIds[rightTab][0]);
				rightLayout.setBackgroundDrawable(getResources().getDrawable(selecteds[0]));
				ImageView rightArrow=(ImageView) view.findViewById(tabIds[rightTab][2]);
				rightArrow.setImageResource(arrowSelecteds[0]);
				
				LinearLayout middleLayout=(LinearLayout) view.findViewById(tabIds[middleTab][0]);
				middleLayout.setBackgroundDrawable(getResources().getDrawable(selecteds[0]));
				ImageView middleArrow=(ImageView) view.findViewById(tabIds[middleTab][2]);
				middleArrow.setImageResource(arrowSelecteds[0]);
				transaction.hide(pages.get(2));
				transaction.hide(pages.get(1));
				transaction.commit();

				// Tapping the already focused tab toggles its sort menu
				if(focusIndex == leftTab){
					if(!leftMenuPopup.isShowing()){
						leftMenuPopup.showAsDropDown(v, 0, 0);
					}
					else{
						leftMenuPopup.dismiss();
					}
				}
				focusIndex = leftTab;
			}
		});
		
		// Same steps as the left tab with the roles moved: tab 1 is styled as selected, page 1
		// shown, pages 0 and 2 hidden.
		view.findViewById(R.id.middle_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(leftMenuPopup.isShowing()){
					leftMenuPopup.dismiss();
				}
				if(rightMenuPopup.isShowing()){
					rightMenuPopup.dismiss();
				}
				LinearLayout middleLayout=(LinearLayout) view.findViewById(tabIds[middleTab][0]);
				middleLayout.setBackgroundDrawable(getResources().getDrawable(selecteds[1]));
				ImageView middleArrow=(ImageView) view.findViewById(tabIds[middleTab][2]);
				middleArrow.setImageResource(arrowSelecteds[1]);
				
				FragmentTransaction transaction=getActivity().getSupportFragmentManager().beginTransaction();
				transaction.show(pages.get(1));
				
				LinearLayout leftLayout=(LinearLayout) view.findViewById(tabIds[leftTab][0]);
				leftLayout.setBackgroundDrawable(getResources().getDrawable(selecteds[0]));
				ImageView leftArrow=(ImageView) view.findViewById(tabIds[leftTab][2]);
				leftArrow.setImageResource(arrowSelecteds[0]);

				LinearLayout rightLayout=(LinearLayout) view.findViewById(tabIds[rightTab][0]);
				rightLayout.setBackgroundDrawable(getResources().getDrawable(selecteds[0]));
				ImageView rightArrow=(ImageView) view.findViewById(tabIds[rightTab][2]);
				rightArrow.setImageResource(arrowSelecteds[0]);
				transaction.hide(pages.get(0));
				transaction.hide(pages.get(2));
				transaction.commit();
				
				if(focusIndex == middleTab){
					if(!middleMenuPopup.isShowing()){
						middleMenuPopup.showAsDropDown(v, 0, 0);
					}
					else{
						middleMenuPopup.dismiss();
					}
				}
				focusIndex = middleTab;
			}
		});
		
		// Same steps again for tab 2: page 2 shown, pages 0 and 1 hidden.
		view.findViewById(R.id.right_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(leftMenuPopup.isShowing()){
					leftMenuPopup.dismiss();
				}
				if(middleMenuPopup.isShowing()){
					middleMenuPopup.dismiss();
				}
				LinearLayout rightLayout=(LinearLayout) view.findViewById(tabIds[rightTab][0]);
				rightLayout.setBackgroundDrawable(getResources().getDrawable(selecteds[1]));
				ImageView rightArrow=(ImageView) view.findViewById(tabIds[rightTab][2]);
				rightArrow.setImageResource(arrowSelecteds[1]);

				FragmentTransaction transaction=getActivity().getSupportFragmentManager().beginTransaction();
				transaction.show(pages.get(2));
		
				LinearLayout leftLayout=(LinearLayout) view.findViewById(tabIds[leftTab][0]);
				leftLayout.setBackgroundDrawable(getResources().getDrawable(selecteds[0]));
				ImageView leftArrow=(ImageView) view.findViewById(tabIds[leftTab][2]);
				leftArrow.setImageResource(arrowSelecteds[0]);
				
				LinearLayout middleLayout=(LinearLayout) view.findViewById(tabIds[middleTab][0]);
				middleLayout.setBackgroundDrawable(getResources().getDrawable(selecteds[0]));
				ImageView middleArrow=(ImageView) view.findViewById(tabIds[middleTab][2]);
				middleArrow.setImageResource(arrowSelecteds[0]);
				transaction.hide(pages.get(0));
				transaction.hide(pages.get(1));
				transaction.commit();

				if(focusIndex == rightTab){
					if(!rightMenuPopup.isShowing()){
						rightMenuPopup.showAsDropDown(v, 0, 0);
					}
					else{
						rightMenuPopup.dismiss();
					}
				}
				
				
				focusIndex = rightTab;
			}
		});

		// Starting state is page 0 visible and the other two hidden; queued after any adds above,
		// so it also applies to newly added pages.
		FragmentTransaction transaction=this.getActivity().getSupportFragmentManager().beginTransaction();
		transaction.show(pages.get(0));
		transaction.hide(pages.get(1));
		transaction.hide(pages.get(2));
		transaction.commit();
		
		// When old favorites exist and the setting still asks for sync, a notice is shown that
		// only its single button can close, since it is not cancelable. Otherwise
		// setSynUserCollects is called on the setting instead.
		if(RecipeRespository.getInstance(getActivity().getApplicationContext()).hasOldFavor())
		{
			if(SystemSetting.getInstance(getActivity()).needSynUserCollects())
			{
				new AlertDialog.Builder(getActivity())
				.setMessage("在更多中可以找回那些年失去的收藏了！")
				.setTitle("提示")
				.setCancelable(false)
				.setPositiveButton("知道了", null)
				.create()
				.show();
			}
		}
		else
		{
			SystemSetting.getInstance(App.app.getApplicationContext()).setSynUserCollects();
		}
	}
	
	/**
	 * Builds the left tab's sort popup. It is created without focus, so closing it relies on its
	 * own choices, the tab handlers and hidePopupView.
	 */
	private void initLeftPopupView(){
		
		leftMenuView = View.inflate(getActivity().getApplicationContext(),R.layout.v_popup_search_menu, null);
		leftMenuPopup = new PopupWindow(leftMenuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		final View choseNew = leftMenuView.findViewById(R.id.chose_new_button);
		final View choseHot = leftMenuView.findViewById(R.id.chose_hot_button);
		final TextView choseNewText = (TextView) leftMenuView.findViewById(R.id.chose_new_text);
		final TextView choseHotText = (TextView) leftMenuView.findViewById(R.id.chose_hot_text);
		// The new choice highlights itself, dims the hot choice, asks the page for time order and
		// closes the menu.
		choseNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choseHot.setBackgroundResource(R.drawable.transparent);
				choseNew.setBackgroundResource(R.drawable.select_tab);
				choseNewText.setTextColor(getResources().getColor(R.color.white));
				choseHotText.setTextColor(getResources().getColor(R.color.deep_gray));
				// focusIndex is always a valid page index here. This popup only opens when
				// focusIndex equals leftTab, so the sort change reaches the page of the
				// tab whose menu was tapped.
				pages.get(focusIndex).refreshOrder(RECIPE_TIME_ORDER);
				leftMenuPopup.dismiss();
			}
		});
		// Mirror of the new choice: highlights hot, dims new and asks for hot order.
		choseHot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choseHot.setBackgroundResource(R.drawable.select_tab);
				choseNew.setBackgroundResource(R.drawable.transparent);
				choseNewText.setTextColor(getResources().getColor(R.color.deep_gray));
				choseHotText.setTextColor(getResources().getColor(R.color.white));
				pages.get(focusIndex).refreshOrder(RECIPE_HOT_ORDER);
				leftMenuPopup.dismiss();
			}
		});
	}
	
	/**
	 * Same as initLeftPopupView for the middle tab, with its own views and highlight state.
	 */
	private void initMiddlePopupView(){
		middleMenuView = View.inflate(getActivity().getApplicationContext(), R.layout.v_popup_search_menu, null);
		middleMenuPopup = new PopupWindow(middleMenuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		final View choseNew = middleMenuView.findViewById(R.id.chose_new_button);
		final View choseHot = middleMenuView.findViewById(R.id.chose_hot_button);
		final TextView choseNewText = (TextView) middleMenuView.findViewById(R.id.chose_new_text);
		final TextView choseHotText = (TextView) middleMenuView.findViewById(R.id.chose_hot_text);
		choseNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choseHot.setBackgroundResource(R.drawable.transparent);
				choseNew.setBackgroundResource(R.drawable.select_tab);
				choseNewText.setTextColor(getResources().getColor(R.color.white));
				choseHotText.setTextColor(getResources().getColor(R.color.deep_gray));
				pages.get(focusIndex).refreshOrder(RECIPE_TIME_ORDER);
				middleMenuPopup.dismiss();
			}
		});
		choseHot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choseHot.setBackgroundResource(R.drawable.select_tab);
				choseNew.setBackgroundResource(R.drawable.transparent);
				choseNewText.setTextColor(getResources().getColor(R.color.deep_gray));
				choseHotText.setTextColor(getResources().getColor(R.color.white));
				pages.get(focusIndex).refreshOrder(RECIPE_HOT_ORDER);
				middleMenuPopup.dismiss();
			}
		});
	}
	
	/**
	 * Same as initLeftPopupView for the right tab, with its own views and highlight state.
	 */
	private void initRightPopupView(){
		
		rightMenuView = View.inflate(getActivity().getApplicationContext(), R.layout.v_popup_search_menu, null);
		rightMenuPopup = new PopupWindow(rightMenuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		final View choseNew = rightMenuView.findViewById(R.id.chose_new_button);
		final View choseHot = rightMenuView.findViewById(R.id.chose_hot_button);
		final TextView choseNewText = (TextView) rightMenuView.findViewById(R.id.chose_new_text);
		final TextView choseHotText = (TextView) rightMenuView.findViewById(R.id.chose_hot_text);
		choseNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choseHot.setBackgroundResource(R.drawable.transparent);
				choseNew.setBackgroundResource(R.drawable.select_tab);
				choseNewText.setTextColor(getResources().getColor(R.color.white));
				choseHotText.setTextColor(getResources().getColor(R.color.deep_gray));
				pages.get(focusIndex).refreshOrder(RECIPE_TIME_ORDER);
				rightMenuPopup.dismiss();
			}
		});
		choseHot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choseHot.setBackgroundResource(R.drawable.select_tab);
				choseNew.setBackgroundResource(R.drawable.transparent);
				choseNewText.setTextColor(getResources().getColor(R.color.deep_gray));
				choseHotText.setTextColor(getResources().getColor(R.color.white));
				pages.get(focusIndex).refreshOrder(RECIPE_HOT_ORDER);
				rightMenuPopup.dismiss();
			}
		});
	}
	
	/**
	 * Closes whichever of the three menus is open. It is called from the root tap, the search tap
	 * and onDestroyView, and needs all three popups built first.
	 */
	public void hidePopupView() {

		if (leftMenuPopup.isShowing()) {
			leftMenuPopup.dismiss();
		}
		if (middleMenuPopup.isShowing()) {
			middleMenuPopup.dismiss();
		}
		if (rightMenuPopup.isShowing()) {
			rightMenuPopup.dismiss();
		}
	}
	
	private void hideSoftInput() {
		// Hides the keyboard tied to the search field's window; flag 0 hides it whether it was
		// opened by the user or by the app.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(),
				0);
	}

	@Override
	public void onDestroyView() {
		// An open sort menu would outlive the views it drops down from.
		hidePopupView();
		super.onDestroyView();
	}

	/**
	 * onPause and onResume only pass the call on to the base class.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
