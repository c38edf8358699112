/*
 * A BaseAdapter that turns a list of Product objects into cart rows. getView inflates cell_cart
 * only when no recycled row is offered. It keeps the row's two TextViews in a ViewHolder stored as
 * the row's tag, and on every call fills them from the product at that position. Count, item and
 * id all read the list's size and index directly.
 */
package com.renvetia.nativox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvetia.nativox.R;
import com.renvetia.nativox.interfaces.Product;

import java.util.List;

/**
 * Rows of the cart: each product's title and price. It keeps the list it is given, so the live
 * cart list shows through after notifyDataSetChanged.
 */
public class AdapterCart extends BaseAdapter {
    private List<Product> products;
    private LayoutInflater layoutInflater;

    public AdapterCart(Context context, List<Product> list) {
        products = list;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Caches the row's text views so that a recycled row skips findViewById.
     */
    private static class ViewHolder {
        TextView textViewProduct;
        TextView textViewPrice;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so removing a product shifts the id of every row after it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means a brand-new row: inflate it and attach a holder. Otherwise the
        // holder already stored on the recycled row is reused.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.cell_cart, null);

            holder = new ViewHolder();
            holder.textViewProduct = (TextView) convertView.findViewById(R.id.purchase_product);
            holder.textViewPrice = (TextView) convertView.findViewById(R.id.purchase_price);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs for new and recycled rows alike, so a reused row never keeps the text of the
        // product it showed before.
        Product product = products.get(position);
        holder.textViewProduct.setText(product.getProductTitle());
        holder.textViewPrice.setText(product.getProductPrice());

        return convertView;
    }
}
