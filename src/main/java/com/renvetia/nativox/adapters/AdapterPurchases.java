/*
 * Adapts a list of purchases into list rows, one per purchase, showing the formatted purchase
 * date, the title of the purchase's first course and its state. getView inflates a row the first
 * time and stores its text views in a ViewHolder tag, so recycled rows skip the lookups. The row
 * root is styled as a RoundedLinearLayout: rows alternate between two greys, and only the last row
 * gets rounded bottom corners.
 */
package com.renvetia.nativox.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.RoundedLinearLayout;
import com.renvetia.nativox.models.Purchase;
import com.renvetia.nativox.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdapterPurchases extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<Purchase> purchases;
    private LayoutInflater layoutInflater;
    /**
     * Both formats are static, so every adapter instance shares them; stored dates are parsed with
     * the first pattern and shown with the second.
     */
    private static SimpleDateFormat parseDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    public AdapterPurchases(Context context, List<Purchase> list) {
        this.context = context;
        purchases = list;
        layoutInflater = LayoutInflater.from(context);
    }

    private static class ViewHolder {
        TextView textViewDate;
        TextView textViewProduct;
        TextView textViewState;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        return purchases != null ? purchases.size() : 0;
    }

    @Override
    public boolean isEnabled(int position){
        return true;
    }

    @Override
    public Object getItem(int position) {
        return purchases.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the purchase's hashCode, so it is only as stable and unique as that
        // hashCode.
        return purchases.get(position).hashCode();
    }

    @Override
    @SuppressLint({"WrongViewCast", "ResourceAsColor"})
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // With no recycled view, the cell is inflated and its three text views are cached in a
        // holder tag; a recycled view reuses that tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.cell_purchase, null);

            holder = new ViewHolder();
            holder.textViewDate = (TextView) convertView.findViewById(R.id.purchase_date);
            holder.textViewProduct = (TextView) convertView.findViewById(R.id.purchase_description);
            holder.textViewState = (TextView) convertView.findViewById(R.id.purchase_state);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Purchase purchase = purchases.get(position);
        // If parsing fails, the stack trace is printed and the date is left empty.
        try {
            // The stored text must match "yyyy-MM-dd HH:mm:ss"; it is reformatted to
            // day/month/year.
            Date d = parseDateFormat.parse(purchase.getPurchaseDate());

            holder.textViewDate.setText(dateFormat.format(d));
        } catch (Exception e) {
            e.printStackTrace();
            holder.textViewDate.setText("");
        }

        // Only the first course's title is shown, so each purchase needs at least one course.
        holder.textViewProduct.setText(purchase.getCourses().get(0).getTitle());
        holder.textViewState.setText(purchase.getPurchaseState());

        // The last row rounds its bottom corners by 5 dp. Any other row resets its radius to 0,
        // because a recycled view may have been the last row before.
        if (position == (getCount() - 1)) {
            ((RoundedLinearLayout) convertView).setBottomLeftCornerRadius(ViewUtils.convertDpToPixel(5.0f, context));
            ((RoundedLinearLayout) convertView).setBottomRightCornerRadius(ViewUtils.convertDpToPixel(5.0f, context));
        } else {
            ((RoundedLinearLayout) convertView).setCornerRadius(ViewUtils.convertDpToPixel(0.0f, context));
        }

        ((RoundedLinearLayout) convertView).setRoundedColor(position % 2 == 0 ? R.color.light_grey : R.color.dark_grey);

        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }
}
