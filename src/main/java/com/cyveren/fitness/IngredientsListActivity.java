/*
 * Shows a checklist of ingredients for the recipes saved in IngredientsListRespository. initUI
 * runs once in onCreate to set up the title bar and look up the three containers and two headings.
 * refreshUI runs on every onResume; it reloads the recipes and rebuilds a recipe row plus one
 * checkbox row for each major and minor ingredient. Ticking a checkbox writes the checked flag
 * into the ingredient object and saves the whole owning recipe back, so the state survives the
 * next refresh. The clear button deletes all stored recipes and closes the screen.
 */
package com.cyveren.fitness;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveren.fitness.widget.TitleBar;
import com.cyveren.lib.view.ImageViewHolder;
import com.cyveren.recipe.bean.RecipeList;
import com.cyveren.recipe.repository.IngredientsListRespository;

import java.util.ArrayList;

public class IngredientsListActivity extends BaseActivity {

    /**
     * Replaced on each refreshUI; the row listeners hold references to recipes and ingredients
     * from this list and change them in place.
     */
    private ArrayList<RecipeList.Recipe> recipes;
    private LinearLayout recipeContainer;
    private LinearLayout majorContainer;
    private LinearLayout minorContainer;

    private TextView majorTitle;
    private TextView minorTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_ingredients);
        initUI();
    }

    private void initUI() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TextView centerView = (TextView) View.inflate(context, R.layout.v_title_text, null);
        centerView.setText(R.string.ingredient_title);
        titleBar.addCenterView(centerView);

        Button rightView = (Button) View.inflate(context, R.layout.v_title_right_button, null);
        rightView.setText("清空");
        titleBar.addRightView(rightView);
        rightView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clearing requires confirmation; on yes, every stored recipe is deleted and the
                // activity finishes rather than redrawing an empty list.
                new AlertDialog.Builder(context).setTitle("提示").setMessage("确认删除所有清单？").setNegativeButton("否", null)
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                IngredientsListRespository.getInstance(context).deleteRecipes();
                                finish();
                            }
                        }).show();

            }
        });

        Button leftView = (Button) View.inflate(context, R.layout.v_title_left_button, null);
        titleBar.addLeftView(leftView);
        leftView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recipeContainer = (LinearLayout) findViewById(R.id.ingredient_recipes_container);
        majorContainer = (LinearLayout) findViewById(R.id.ingredient_major_container);
        minorContainer = (LinearLayout) findViewById(R.id.ingredient_minor_container);

        majorTitle = (TextView) findViewById(R.id.ingredient_major_title);
        minorTitle = (TextView) findViewById(R.id.ingredient_minor_title);

    }

    /**
     * Rebuilds every row from scratch; without the removeAllViews calls, each resume would append
     * a second copy of every row.
     */
    private void refreshUI() {
        recipes = IngredientsListRespository.getInstance(context).getRecipes();
        recipeContainer.removeAllViews();
        majorContainer.removeAllViews();
        minorContainer.removeAllViews();

        for (int i = 0; i < recipes.size(); i++) {
            RecipeList.Recipe recipe = recipes.get(i);
            recipeContainer.addView(initRecipeItem(recipe));
            // Ingredients are not merged across recipes: if two recipes need the same item, each
            // adds its own row, tied to its own recipe for saving.
            for (int j = 0; j < recipe.major.size(); j++) {
                majorContainer.addView(initIngredientItem(recipe.major.get(j), recipe));
            }
            // Minor entries go through the same Major-typed row builder, so they share the
            // checked-flag handling and saving.
            for (int j = 0; j < recipe.minor.size(); j++) {
                minorContainer.addView(initIngredientItem(recipe.minor.get(j), recipe));
            }
        }
        // Both headings put recipes.size() into their text, so 3 saved recipes give a count of 3
        // in each; with an empty list both headings are hidden and the containers stay empty.
        if (recipes.size() > 0) {
            majorTitle.setText("这" + recipes.size() + "道菜所需要的主料");
            majorTitle.setVisibility(View.VISIBLE);
        } else {
            majorTitle.setVisibility(View.GONE);
        }
        if (recipes.size() > 0) {
            minorTitle.setText("这" + recipes.size() + "道菜所需要的辅料");
            minorTitle.setVisibility(View.VISIBLE);
        } else {
            minorTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one tappable recipe row whose thumbnail loads through ImageViewHolder with a default
     * placeholder drawable. Tapping the row opens RecipeActivity with the recipe as a serializable
     * extra under the key "recipe", the same key AlarmReceiver uses.
     */
    private View initRecipeItem(final RecipeList.Recipe recipe) {
        View recipeView = View.inflate(context, R.layout.v_ingredients_recipe_list_item, null);
        TextView name = (TextView) recipeView.findViewById(R.id.recipe_listitem_name);
        name.setText(recipe.title);
        ImageView imageView = (ImageView) recipeView.findViewById(R.id.recipe_listitem_img);

        ImageViewHolder holder = new ImageViewHolder(imageView, R.drawable.image_default_color);
        holder.requestAndClearCache(context, recipe.thumb_path);
        recipeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RecipeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("recipe", recipe);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        return recipeView;
    }

    /**
     * Builds one ingredient row tied to both the ingredient and its owning recipe. checked is an
     * int flag: 0 means unticked, shown in deep_gray, and any other value means ticked, shown in
     * text_gray.
     */
    private View initIngredientItem(final RecipeList.Major major, final RecipeList.Recipe recipe) {
        View ingredientView = View.inflate(context, R.layout.v_ingredients_list_item, null);

        final TextView nameView = (TextView) ingredientView.findViewById(R.id.ingredient_listitem_name);
        nameView.setText(major.title);
        TextView noteView = (TextView) ingredientView.findViewById(R.id.ingredient_listitem_note);
        noteView.setText(major.note);
        CheckBox checkBox = (CheckBox) ingredientView.findViewById(R.id.ingredientlist_checkbox);
        // The initial state is set before the listener is attached, so restoring it does not
        // trigger a save.
        if (major.checked == 0) {
            checkBox.setChecked(false);
            nameView.setTextColor(getResources().getColor(R.color.deep_gray));
        } else {
            checkBox.setChecked(true);
            nameView.setTextColor(getResources().getColor(R.color.text_gray));
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The change goes into the in-memory ingredient, and then the entire recipe is
                // saved because the ingredient lives inside it; the next refreshUI reads the saved
                // value back.
                if (isChecked) {
                    major.checked = 1;
                    nameView.setTextColor(getResources().getColor(R.color.text_gray));
                } else {
                    major.checked = 0;
                    nameView.setTextColor(getResources().getColor(R.color.deep_gray));
                }
                IngredientsListRespository.getInstance(context).saveRecipe(recipe);
            }
        });
        return ingredientView;
    }

    @Override
    public void free() {

    }

    @Override
    public void onResume() {
        // Refreshing here rather than in onCreate picks up changes made while another screen was
        // in front, each time this screen returns.
        super.onResume();
        refreshUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
