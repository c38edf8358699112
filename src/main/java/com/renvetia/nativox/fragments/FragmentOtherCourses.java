/*
 * Lists the courses the user has not bought yet and runs a one-tap purchase for a chosen course.
 * getAsyncItems refills the shared items list from the cached categories and switches between the
 * list and an empty-state header. The purchase button puts the course into the shared
 * ShoppingCartManager cart, and toCart starts a billing purchase for the whole cart. When billing
 * reports success, purchaseBackup sends the receipt and the cart's course ids to the REST service,
 * then consumes the product, empties the cart, reloads the categories and opens the user's course
 * list. Cart and billing listeners are added in onCreateView and removed in onDestroyView, so they
 * follow the view's lifetime.
 */
package com.renvetia.nativox.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.parse.ParsePush;
import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityLesson;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.adapters.AdapterCourses;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVExpandableRefreshFragment;
import com.renvetia.nativox.interfaces.Product;
import com.renvetia.nativox.managers.BillingProcessorManager;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.managers.ShoppingCartManager;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.models.Course;
import com.renvetia.nativox.network.NVRESTClient;
import com.renvetia.nativox.utils.Utils;

import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Of the cart callbacks, only itemAlreadyAdded has any effect here; the billing callbacks drive
 * the server report.
 */
public class FragmentOtherCourses extends NVExpandableRefreshFragment<Course> implements ShoppingCartManager.ShoppingCartListener, BillingProcessorManager.BillingProcessorListener, AdapterView.OnItemLongClickListener {
    private AdapterCourses adapterCourses;
    private ViewGroup headerNoCourses;
    /**
     * Position of the group that is currently open. It starts at 0, so the first expansion of
     * another group collapses group 0, which does nothing if group 0 was closed.
     */
    private int groupExpanded;

    public static FragmentOtherCourses newInstance() {
        return new FragmentOtherCourses();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each new view registers again here, and the matching removals are in onDestroyView.
        ShoppingCartManager.addNewPurchaseProductListener(this);
        BillingProcessorManager.getInstance().setBillingProcessorListener(this);
        // Reuses the my-courses layout; its header, list and empty-state views are looked up in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_my_courses, null, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ShoppingCartManager.removePurchaseProductListener(this);
        BillingProcessorManager.getInstance().removeBillingProcessorListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTextViewHeader().setText(getResources().getString(R.string.other_courses));
        getImageViewHeader().setVisibility(View.GONE);

        // Empty-state header. It stays hidden until getAsyncItems finds no unpurchased courses.
        headerNoCourses = (ViewGroup) view.findViewById(R.id.view_no_courses);
        headerNoCourses.findViewById(R.id.button_go_courses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the host is ActivityMain; any other host would throw
                // ClassCastException when the button is pressed.
                ActivityMain activityMain = (ActivityMain) getActivity();
                popBackStack();
                activityMain.selectTab(ActivityMain.COURSES);
            }
        });

        // Keeps at most one group open. For example, expanding group 2 while group 0 is open
        // collapses group 0 and records 2.
        getExpandableListView().setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Re-expanding the recorded group skips the collapse, so the group is not closed
                // again straight away.
                if (groupExpanded != groupPosition) {
                    getExpandableListView().collapseGroup(groupExpanded);
                }
                groupExpanded = groupPosition;
            }
        });
    }

    @Override
    protected BaseExpandableListAdapter getAdapter() {
        // The adapter wraps the same items list that getAsyncItems clears and refills. Each button
        // carries its item index in its view tag.
        adapterCourses = new AdapterCourses(getActivity(), items);
        adapterCourses.setOnPlayButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the item index. That course becomes the current course before
                // ActivityLesson is started.
                Course course = items.get((int) view.getTag());
                NVPreferencesManager.setCurrentCourse(course);

                Intent intent = new Intent(getActivity(), ActivityLesson.class);
                startActivity(intent);
            }
        });
        adapterCourses.setOnPurchaseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anonymous users get the anonymous dialog instead of any purchase step.
                if (!NVPreferencesManager.isUserAnonymous()) {
                    int position = (int) view.getTag();
                    // Adds the course to the shared cart, then toCart buys everything in the cart,
                    // not only this course.
                    ShoppingCartManager.addPurchaseProduct(items.get(position));
                    //Direct purchase
                    toCart();
                } else {
                    FragmentAnonymous.newInstance().show(getChildFragmentManager(), "fragmentAnonymous");
                }
            }
        });
        return adapterCourses;
    }

    @Override
    protected void getAsyncItems() {
        // The callback refills items and always ends with endLoading, whether it succeeded or
        // failed.
        NVPreferencesManager.getCategories(new NVPreferencesManager.NVPreferencesListener() {
            @Override
            public void onGetCategories(List<Category> categories, Error error) {
                if (error == null) {
                    // Cleared first so that repeated refreshes do not duplicate courses.
                    items.clear();
                    boolean showNoCourses = true;
                    for (Category category : categories) {
                        List<Course> courses = category.getCourses();
                        for (Course course : courses) {
                            // Keeps only unpurchased courses and calls updateCourse on each one
                            // before adding it.
                            if (!course.isPurchased()) {
                                course.updateCourse();
                                items.add(course);
                                showNoCourses = false;
                            }
                        }
                    }
                    // With no courses to show, it disables pull-to-refresh, hides the title and
                    // shows the empty-state header.
                    if (items.size() == 0) {
                        getSwipeRefreshLayout().setEnabled(false);
                        getTextViewHeader().setVisibility(View.GONE);
                        headerNoCourses.setVisibility(View.VISIBLE);
                        // Swaps in the all-courses-bought message and hides the button that leads
                        // to the courses tab.
                        if (showNoCourses) {
                            ((TextView) headerNoCourses.findViewById(R.id.text_view_no_courses)).setText(R.string.all_courses_bought);
                            headerNoCourses.findViewById(R.id.button_go_courses).setVisibility(View.GONE);
                        }
                    } else {
                        // Undoes an earlier empty state by restoring refresh and the title and
                        // hiding the header.
                        getSwipeRefreshLayout().setEnabled(true);
                        getTextViewHeader().setVisibility(View.VISIBLE);
                        headerNoCourses.setVisibility(View.GONE);
                    }
                } else {
                    // On error the previous items stay in place and only a toast is shown.
                    Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Runs on both paths and ends the loading state.
                endLoading();
            }
        });
    }

    /**
     * Joins the product ids of all cart items with ':' to form the billing payload, and builds the
     * SKU from the item count. For example, ids a and b give the payload "a:b" and the SKU
     * "com.nativox.course.2".
     */
    private void toCart() {
        int count = ShoppingCartManager.getPurchaseItems().size();
        StringBuilder payload = new StringBuilder(ShoppingCartManager.getPurchaseItems().get(0).getProductId());
        for (int i = 1; i < count; i++) {
            payload.append(":" + ShoppingCartManager.getPurchaseItems().get(i).getProductId());
        }
        BillingProcessorManager.getInstance().purchase("com.nativox.course." + count, payload.toString());
    }

    @Override
    public void onProductPurchased(String nombre, final TransactionDetails details) {
        // The purchased name is also the only product id consumed after the server accepts the
        // purchase. responseData and signature form the receipt passed to the server.
        purchaseBackup(nombre, details.purchaseInfo.responseData, details.purchaseInfo.signature, Arrays.asList(nombre));
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Billing errors that come without a Throwable show nothing.
        if (error != null) {
            Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Changes to the cart need no UI update on this screen.
     */
    @Override
    public void addPurchaseItem(Product item) {
    }

    @Override
    public void addPurchaseItems(List<Product> items) {
    }

    @Override
    public void removePurchaseItem(Product item) {
    }

    @Override
    public void removePurchaseItems() {
    }

    /**
     * Builds the message from the product title followed by the already-added text.
     */
    @Override
    public void itemAlreadyAdded(Product product) {
        Toast.makeText(NVApplication.getAppContext(), product.getProductTitle() + " " + NVApplication.getAppContext().getResources().getString(R.string.purchase_item_already_added), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    /**
     * Reports a completed billing purchase to the server behind a progress dialog that cannot be
     * cancelled. On failure it offers a retry, which calls this method again with the same
     * arguments.
     */
    private void purchaseBackup(final String nombre, final String responseData, final String signature, final List<String> productIds) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Joins the cart's course ids with commas and no trailing comma. For example, courses 4, 7
        // and 9 give "4,7,9".
        int size = ShoppingCartManager.getPurchaseItems().size();
        String courseIds = "";
        for (int i = 0; i < size; i++) {
            Course course = (Course) ShoppingCartManager.getPurchaseItems().get(i);
            courseIds += course.getCourseId();
            if (i < size - 1) {
                courseIds += ",";
            }
        }
        // The price sent is the Utils.prizes entry indexed by the number of items in the cart at
        // call time.
        NVRESTClient.getService().purchase(NVPreferencesManager.getUserId(),
                NVPreferencesManager.getToken(),
                nombre, courseIds,
                "" + Utils.prizes[ShoppingCartManager.getPurchaseItems().size()],
                signature,
                responseData, new Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject jsonObject, Response response) {
                        // Consumes the products only after the server has confirmed the purchase,
                        // then empties the cart.
                        for (String productId : productIds) {
                            BillingProcessorManager.getInstance().consume(productId);
                        }
                        ShoppingCartManager.removeAllProducts();
                        // Reloads the categories so the purchased flags are current before the
                        // user's courses are shown.
                        NVPreferencesManager.resetCategories(new NVPreferencesManager.NVPreferencesListener() {
                            @Override
                            public void onGetCategories(List<Category> categories, Error error) {
                                // If the fragment is no longer attached when the reload finishes,
                                // the callback stops here and the dialog is not dismissed.
                                if (!isAdded()) return;
                                progressDialog.dismiss();
                                if (error == null) {
                                    //app_usuario_ha_comprado
                                    if (!NVPreferencesManager.getSubscribed("subscribed_app_usuario_ha_comprado")) {
                                        ParsePush.subscribeInBackground(getActivity().getResources().getString(R.string.app_usuario_ha_comprado));
                                        Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
                                        t.send(new HitBuilders.EventBuilder()
                                                .setCategory("Purchase")
                                                .setAction("Subscribe")
                                                .setLabel(NVApplication.getAppContext().getResources().getString(R.string.app_usuario_ha_comprado))
                                                .build());
                                        NVPreferencesManager.setSubscribed("subscribed_app_usuario_ha_comprado", true);
                                    }

                                    // Opens the user's course list on the back stack once the
                                    // purchase is recorded.
                                    FragmentMyCourses fragmentMyCourses = FragmentMyCourses.newInstance();
                                    pushBackStack(fragmentMyCourses);
                                } else {
                                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // When the failure message equals the hacking_error_code resource, the
                        // dialog shows a dedicated error with only an OK button, which clears the
                        // cart. No retry is offered.
                        if (getActivity().getResources().getString(R.string.hacking_error_code).equals(error.getMessage())) {
                            builder.setTitle(R.string.error).setMessage(getActivity().getResources().getString(R.string.hacking_error));
                            builder.setCancelable(false);
                            builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ShoppingCartManager.removeAllProducts();
                                }
                            });
                        } else {
                            // Any other failure offers Cancel, which clears the cart, or Try
                            // again.
                            builder.setTitle(R.string.error).setMessage(R.string.error_purchase_not_completed);
                            builder.setCancelable(false);
                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ShoppingCartManager.removeAllProducts();
                                }
                            });
                            builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Retrying sends the same receipt again. The cart is
                                    // untouched, so the course ids and the price are rebuilt from
                                    // it.
                                    purchaseBackup(nombre, responseData, signature, productIds);
                                }
                            });
                        }
                        builder.create().show();
                    }
                });
    }
}
