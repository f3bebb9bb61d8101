package com.norvinor.library.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norvinor.library.bean.Menu;
import com.norvinor.library.ui.view.BottomMenuItemView;

import java.util.List;

/**
 * Splits a flat menu list into rows of columns entries, with one RecyclerView item per row.
 * onCreateViewHolder makes an empty LinearLayout row whose weightSum equals columns.
 * onBindViewHolder refills that row with one equally weighted BottomMenuItemView per menu in its
 * slice. columns must be positive for the row count and the weights to work.
 */
public class MenuPagerAdapter extends RecyclerView.Adapter<MenuPagerAdapter.MenuRowViewHolder> {
    private Context context;
    private int columns;
    private List<Menu> menus;

    public MenuPagerAdapter(int columns, List<Menu> menus) {
        this.columns = columns;
        this.menus = menus;
    }

    /**
     * 添加功能菜单项
     * @param rowContainer 每一行的容器
     * @param menu 功能菜单项
     */
    private void addMenuView(LinearLayout rowContainer, Menu menu) {
        BottomMenuItemView bottomMenuItemView = new BottomMenuItemView(rowContainer.getContext(), menu);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        rowContainer.addView(bottomMenuItemView, params);
    }

    @Override
    public void onBindViewHolder(MenuRowViewHolder holder, int position) {
        LinearLayout rowContainer = (LinearLayout) holder.itemView;
        // A recycled row still holds the previous row's cells; clearing them stops new cells being
        // stacked on top.
        rowContainer.removeAllViews();

        // Row position covers indices position*columns up to position*columns+columns-1. For
        // example, 7 menus in 3 columns give ceil(7/3)=3 rows, and row 2 only finds index 6.
        for (int i = position * columns; i < position * columns + columns; i++) {
            if (i < menus.size()) {
                Menu menu = menus.get(i);
                if(menu == null) {
                    continue;
                }
                addMenuView(rowContainer, menu);
            }
        }
    }

    @Override
    public MenuRowViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        LinearLayout rowContainer = new LinearLayout(context);
        rowContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Because weightSum is fixed at columns, a short last row keeps each cell one column wide
        // instead of stretching it.
        rowContainer.setWeightSum(columns);
        return new MenuRowViewHolder(rowContainer);
    }


    @Override
    public int getItemCount() {
        return menus == null ? 0 : (int) Math.ceil(menus.size() * 1f / columns);
    }

    static class MenuRowViewHolder extends RecyclerView.ViewHolder {

        public MenuRowViewHolder(View itemView) {
            super(itemView);
        }
    }
}
