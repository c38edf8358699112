/*
 * Shows a purchase dialog for one course, for the unpurchased courses of one category pack, or for
 * every unpurchased course (the superpack), chosen by which argument key the factory method
 * stored. onCreateDialog picks a euro or dollar price list from the SIM country or the locale,
 * resolves the content, fills the text and stores the mode in type and mId. The buy button's
 * listener reads those two fields and routes to buyCourse, buyPack or buyAll. Each of these
 * refills ShoppingCartManager and hands off to toBuy, which starts the billing purchase.
 */
package com.renvetia.nativox.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVDialogFragment;
import com.renvetia.nativox.interfaces.Product;
import com.renvetia.nativox.managers.BillingProcessorManager;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.managers.ShoppingCartManager;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.models.Course;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentDialogBuy extends NVDialogFragment {

    /**
     * Bundle keys; onCreateDialog checks which one is present to choose the mode, and an absent
     * bundle means superpack.
     */
    private static final String ID_COURSE = "idCourse";
    private static final String ID_PACK = "idPack";
    private static final int TYPE_COURSE = 0;
    private static final int TYPE_PACK = 1;
    private static final int TYPE_SUPER_PACK = 2;

    /**
     * Course or category id read from the arguments, stays -1 in superpack mode and is read later
     * by the click listener.
     */
    private int mId = -1;
    /**
     * One of the TYPE_ constants, assigned in onCreateDialog before the click listener can run.
     */
    private int type = TYPE_SUPER_PACK;
    /**
     * Placeholder text in the dialog's question string that is replaced by the course title,
     * category type or "Superpack".
     */
    private final String RP_NAME_PACK = "NAME_PACK";
    private final String RP_PRICE = "PRICE";

    public FragmentDialogBuy() {
    }

    /**
     * Stores only ID_COURSE, so onCreateDialog takes the single-course branch.
     */
    public static FragmentDialogBuy newInstanceBuyCourse(int idCourse) {
        FragmentDialogBuy fragmentBuy = new FragmentDialogBuy();
        Bundle b = new Bundle();
        b.putInt(ID_COURSE, idCourse);
        fragmentBuy.setArguments(b);
        return fragmentBuy;
    }

    /**
     * Stores the category id under ID_PACK, which selects the pack branch.
     */
    public static FragmentDialogBuy newInstanceBuyPack(int idCategory) {
        FragmentDialogBuy fragmentBuy = new FragmentDialogBuy();
        Bundle b = new Bundle();
        b.putInt(ID_PACK, idCategory);
        fragmentBuy.setArguments(b);
        return fragmentBuy;
    }

    /**
     * Sets no arguments, and getArguments() returning null is what selects superpack mode.
     */
    public static FragmentDialogBuy newInstanceBuySuperPack() {
        return new FragmentDialogBuy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Number of courses offered, used both to index the price array and, in toBuy, to build
        // the product id; for a pack with 3 unpurchased courses, count is 3, the total shown is
        // prices[2] and the product id is "com.nativox.course.3".
        int count = 0;
        String[] prices;

        final List<String> europe_Countries = Arrays.asList(getActivity().getResources().getStringArray(R.array.europe_countries));
        String locale = getActivity().getResources().getConfiguration().locale.getCountry();

        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = tm.getSimCountryIso();
        // A two-letter SIM country overrides the configuration locale; upper-casing it matches the
        // form Locale.getCountry() returns, so both sources compare the same way against the
        // europe_countries array.
        if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
            locale = simCountry.toUpperCase();
        }
        int pricesArrayId = R.array.dolar_prices;
        if (europe_Countries.contains(locale)) {
            pricesArrayId = R.array.euro_prices;
        }
        prices = getActivity().getResources().getStringArray(pricesArrayId);

        final Dialog dialog = new Dialog(getActivity());
        // The window feature must be requested before setContentView, or Android throws when
        // content has already been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_buy);

        Button buttonBuy = (Button) dialog.findViewById(R.id.button_buy);
        TextView textContentToBuy = (TextView) dialog.findViewById(R.id.textContentToBuy);
        TextView textMSG = (TextView) dialog.findViewById(R.id.textQuestionBuy);

        if (getArguments() == null) {
            type = TYPE_SUPER_PACK;
            textMSG.setText(textMSG.getText().toString().replace(RP_NAME_PACK, "Superpack"));
            // Counts unpurchased courses across every category; count keeps growing from one
            // category to the next.
            for (Category cat : getAll()) {
                int total_course_category = 0;
                for (Course course : cat.getCourses()) {
                    if (!course.isPurchased()) {
                        count++;
                    }
                }
                // total_course_category is reset to 0 for each category, so the pre-increment
                // always compares 1 < 4 and the line depends only on count > 0. Once any earlier
                // category has had an unpurchased course, every later category is listed too.
                if (++total_course_category < 4 && count > 0) {
                    textContentToBuy.append("- Pack " + cat.getType() + "\n");
                }
            }
        } else {

            if (getArguments().containsKey(ID_COURSE)) {
                type = TYPE_COURSE;
                mId = getArguments().getInt(ID_COURSE);
                // A single course always uses the first price entry, prices[0].
                count = 1;
                Course course = (Course) getCourse(mId);

                textMSG.setText(textMSG.getText().toString().replace(RP_NAME_PACK, course.getTitle()));
                textContentToBuy.append("- " + course.getTitle() + "\n");
            } else if (getArguments().containsKey(ID_PACK)) {
                type = TYPE_PACK;
                mId = getArguments().getInt(ID_PACK);
                Category cat = getPack(mId);
                textMSG.setText(textMSG.getText().toString().replace(RP_NAME_PACK, cat.getType()));
                // Only unpurchased courses are listed and counted, matching what buyPack later
                // puts in the cart.
                for (Product course : cat.getCourses()) {
                    if (!course.isPurchased()) {
                        textContentToBuy.append("- " + ((Course) course).getTitle() + "\n");
                        count++;
                    }
                }
            }
        }

        // The price arrays are indexed by number of courses minus one, so entry i is the price for
        // i + 1 courses.
        textContentToBuy.append("\n\nTotal: " + prices[count - 1]);
        dialog.setCanceledOnTouchOutside(false);

        // The listener reads type and mId when clicked rather than capturing values, so it depends
        // on the assignments made above.
        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (type) {
                    case TYPE_COURSE:
                        buyCourse(mId);
                        break;
                    case TYPE_PACK:
                        buyPack(mId);
                        break;
                    case TYPE_SUPER_PACK:
                        buyAll();
                        break;
                }
            }
        });

        return dialog;
    }

    /**
     * For signed-in users, asks NVPreferencesManager for the categories and, in the listener, adds
     * the first course matching idCourse that is not yet purchased. It then returns the first
     * element of the list. Anonymous users get FragmentAnonymous shown instead of a lookup.
     */
    private Product getCourse(final int idCourse) {

        final List<Product> products = new ArrayList<>();

        if (!NVPreferencesManager.isUserAnonymous()) {

            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.show();

            NVPreferencesManager.getCategories(new NVPreferencesManager.NVPreferencesListener() {
                @Override
                public void onGetCategories(List<Category> categories, Error error) {
                    if (error == null) {
                        for (Category category : categories) {
                            for (Course course : category.getCourses()) {
                                // Course ids are strings and are parsed to int for comparison, so
                                // a non-numeric id throws NumberFormatException; the break only
                                // leaves the inner loop, and the scan continues through later
                                // categories.
                                if (Integer.parseInt(course.getCourseId()) == idCourse && !course.isPurchased()) {
                                    products.add((Product) course);
                                    break;
                                }
                            }
                        }
                    } else {
                        // Errors are reported through the application context rather than the
                        // activity.
                        Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed on both success and error so the loading spinner does not stay up.
                    progressDialog.dismiss();
                }
            });
        } else {
            FragmentAnonymous.newInstance().show(getChildFragmentManager(), "fragmentAnonymous");
        }
        return products.get(0);
    }

    /**
     * Same flow as getCourse, but matches a category by getCategoryId() and returns the first
     * category the listener added.
     */
    private Category getPack(final int idPack) {

        final ArrayList<Category> result = new ArrayList<>();

        if (!NVPreferencesManager.isUserAnonymous()) {

            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.show();

            NVPreferencesManager.getCategories(new NVPreferencesManager.NVPreferencesListener() {
                @Override
                public void onGetCategories(List<Category> categories, Error error) {
                    if (error == null) {
                        for (Category category : categories) {
                            if (category.getCategoryId() == idPack) {
                                result.add(category);
                                break;
                            }
                        }

                    } else {
                        Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                    progressDialog.dismiss();
                }
            });
        } else {
            FragmentAnonymous.newInstance().show(getChildFragmentManager(), "fragmentAnonymous");
        }

        return result.get(0);
    }

    /**
     * Copies every category returned by the listener into the result; on error or for anonymous
     * users no categories are added.
     */
    private List<Category> getAll() {

        final ArrayList<Category> result = new ArrayList<>();
        if (!NVPreferencesManager.isUserAnonymous()) {

            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.show();

            NVPreferencesManager.getCategories(new NVPreferencesManager.NVPreferencesListener() {
                @Override
                public void onGetCategories(List<Category> categories, Error error) {
                    if (error == null) {
                        for (Category category : categories) {
                            result.add(category);
                        }
                    } else {
                        Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                }
            });
        } else {
            FragmentAnonymous.newInstance().show(getChildFragmentManager(), "fragmentAnonymous");
        }

        return result;
    }

    /**
     * The cart is cleared first, so toBuy's payload contains only this purchase and not items left
     * from an earlier one.
     */
    private void buyCourse(int idCourse) {

        ShoppingCartManager.removeAllProducts();
        Product product = getCourse(idCourse);
        List<Product> products = new ArrayList<>();
        products.add(product);
        ShoppingCartManager.addPurchaseProducts(products);
        toBuy();
    }

    /**
     * Rebuilds the cart from a fresh lookup of the category, keeping only unpurchased courses, the
     * same filter onCreateDialog used for the count and price.
     */
    private void buyPack(int idCategory) {

        ShoppingCartManager.removeAllProducts();
        Category category = getPack(idCategory);
        List<Product> products = new ArrayList<>();
        for (Course course : category.getCourses()) {
            if (!course.isPurchased()) {
                products.add(course);
            }
        }
        ShoppingCartManager.addPurchaseProducts(products);
        toBuy();
    }

    /**
     * Collects unpurchased courses from all categories, the same set onCreateDialog counted for
     * the superpack price.
     */
    private void buyAll() {

        ShoppingCartManager.removeAllProducts();
        List<Category> categories = getAll();
        List<Product> products = new ArrayList<>();
        for (Category category : categories) {
            for (Course course : category.getCourses()) {
                if (!course.isPurchased()) {
                    products.add(course);
                }
            }
        }
        ShoppingCartManager.addPurchaseProducts(products);
        toBuy();
    }

    /**
     * Turns the cart into one billing request: the product id encodes the item count and the
     * payload joins the product ids with ':'. For items a, b and c the result is
     * "com.nativox.course.3" with payload "a:b:c". The cart must hold at least one item, because
     * get(0) is read unconditionally.
     */
    private void toBuy() {
        int count = ShoppingCartManager.getPurchaseItems().size();
        StringBuilder payload = new StringBuilder(((Product) ShoppingCartManager.getPurchaseItems().get(0)).getProductId());
        for (int i = 1; i < count; i++) {
            payload.append(":" + ((Product) ShoppingCartManager.getPurchaseItems().get(i)).getProductId());
        }
        Log.d("IDS NATIVOX", "ID:" + payload.toString());
        BillingProcessorManager.getInstance().purchase("com.nativox.course." + count, payload.toString());
        // Closes the buy dialog once the purchase has been handed to BillingProcessorManager.
        dismiss();
    }
}
