/*
 * Shows a drawn price list of courses and packs and turns taps on it into purchase dialogs, then
 * records completed in-app purchases with the server. A touch-down stores the finger position, and
 * the matching touch-up asks the surface which product sits there; purchase() maps that id to a
 * super-pack, pack or single-course dialog. When billing reports a purchase, purchaseBackup()
 * sends the signed receipt and the cart's course ids to the server. On success it consumes the
 * products, empties the cart, reloads categories and opens the user's courses; on failure it
 * offers a retry. The dialog and progressDialog fields are shared across these paths and dismissed
 * before new dialogs appear and in onPause.
 */
package com.renvetia.nativox.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.parse.ParsePush;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVFragment;
import com.renvetia.nativox.customs.SurfaceCoursesPrize;
import com.renvetia.nativox.interfaces.Product;
import com.renvetia.nativox.managers.BillingProcessorManager;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.managers.ShoppingCartManager;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.models.Course;
import com.renvetia.nativox.network.NVRESTClient;
import com.renvetia.nativox.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentCoursesPrize extends NVFragment implements View.OnTouchListener, ShoppingCartManager.ShoppingCartListener, BillingProcessorManager.BillingProcessorListener, AdapterView.OnItemLongClickListener {

    private SurfaceCoursesPrize sv;
    /**
     * Touch states: STATE_WAITING becomes STATE_PUSH on ACTION_DOWN, is briefly STATE_CLICK while
     * purchase() runs on ACTION_UP, and then returns to STATE_WAITING, so only one press is
     * tracked at a time.
     */
    private final int STATE_WAITING = -1;
    private final int STATE_PUSH = 0;
    private final int STATE_CLICK = 1;

    private int state = STATE_WAITING;
    /**
     * Recorded at ACTION_DOWN and read at ACTION_UP, so the button is chosen by where the finger
     * landed, not where it lifted.
     */
    private int mTouchPositionX = 0, mTouchPositionY = 0;

    private Button buttonPurchase;
    /**
     * Whatever alert is currently shown; it is replaced on each purchase failure and dismissed
     * before a new dialog and in onPause.
     */
    private AlertDialog dialog = null;
    private ProgressDialog progressDialog = null;

    public static FragmentCoursesPrize newInstance() {
        return new FragmentCoursesPrize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout's own root layout parameters are not applied against a
        // container.
        View v = inflater.inflate(R.layout.fragment_courses_prize, null, false);

        // Registers for cart events and billing results, so onProductPurchased and onBillingError
        // arrive here.
        ShoppingCartManager.addNewPurchaseProductListener(this);
        BillingProcessorManager.getInstance().setBillingProcessorListener(this);

        // onTouch returns true for ACTION_DOWN, which keeps the rest of the gesture, including
        // ACTION_UP, coming to this listener.
        v.setOnTouchListener(this);

        return v;
    }
    @Override
    public void onPause() {

        // Pause the Surface.
        if (sv != null)
            sv.pause();

        // Open dialogs are closed when the fragment pauses, so none stays on screen over a paused
        // fragment.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        // Resume the Surface.
        if (sv != null)
            sv.resume();

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int wMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.AT_MOST);
        int hMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        view.measure(wMeasureSpec, hMeasureSpec);
        TextView text = (TextView) view.findViewById(R.id.textview_time);


        // The remaining-time line is filled only for a signed-in user who owns no course;
        // otherwise the layout's default text stays.
        if (!NVPreferencesManager.isUserAnonymous() && !hasBuy()) {
            String text_time = getActivity().getResources().getString(R.string.cart_remain_time);
            int time = NVPreferencesManager.getRemainTime();
            // Integer division drops leftover seconds: a remaining time of 150 gives min = 2, and
            // "TIME" in the string becomes "2".
            int min = time / 60;
            String cadMin = "" + min;

            text.setText(text_time.replace("TIME", cadMin));
        }

        // sv is first set here, after onCreateView, which is why onPause and onResume null-check
        // it.
        sv = (SurfaceCoursesPrize) view.findViewById(R.id.surfacePrices);
        sv.resume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Other actions, such as moves, are ignored, and every event is reported as consumed.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(state == STATE_WAITING) {
                    state = STATE_PUSH;
                    mTouchPositionX = (int) event.getX();
                    mTouchPositionY = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if(state == STATE_PUSH) {
                    state = STATE_CLICK;
                    // The surface maps the stored point to a product id, and purchase() decides
                    // what to open for it.
                    purchase(sv.detectButtonClicked(mTouchPositionX, mTouchPositionY));
                    state = STATE_WAITING;
                }
                break;
        }
        return true;
    }

    private void purchase(int idProduct) {
        // Ids map as follows: 0 opens the super pack, 1, 2 and 4 open a pack for that category id,
        // and 6 to 17 open a single course. Any other id, such as 3, 5 or 18, does nothing. For
        // example, id 9 calls buyCourse(9).
        switch(idProduct){
            case 0:
                buyAll();
                break;
            case 1:
            case 2:
            case 4:
                buyPack(idProduct);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                buyCourse(idProduct);
                break;
        }
    }

    private void buyCourse(int idCourse) {
        FragmentDialogBuy.newInstanceBuyCourse(idCourse).show(getFragmentManager(), "buyCourse");
    }

    private void buyPack(int idCategory) {
        FragmentDialogBuy.newInstanceBuyPack(idCategory).show(getFragmentManager(), "buyPack");
    }

    private void buyAll() {
        FragmentDialogBuy.newInstanceBuySuperPack().show(getFragmentManager(), "buyAll");
    }

    @Override
    public void onProductPurchased(final String productId, TransactionDetails details) {
        // The single purchased id is wrapped in a list, so the same consume loop in purchaseBackup
        // serves one or many products.
        purchaseBackup(productId, details.purchaseInfo.responseData, details.purchaseInfo.signature, Arrays.asList(productId));
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // A null error shows no toast.
        if(error != null) {
            Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void addPurchaseItem(Product product) {

    }

    @Override
    public void addPurchaseItems(List<Product> products) {

    }

    @Override
    public void removePurchaseItem(Product product) {

    }

    @Override
    public void removePurchaseItems() {

    }

    @Override
    public void itemAlreadyAdded(Product product) {
        // The product title is put before the localized "already added" text.
        Toast.makeText(NVApplication.getAppContext(), product.getProductTitle() + " " + NVApplication.getAppContext().getResources().getString(R.string.purchase_item_already_added), Toast.LENGTH_SHORT).show();
    }

    /**
     * The parameters are final because the server callbacks use them, and the retry button calls
     * this method again with the same four values.
     */
    private void purchaseBackup(final String productId, final String responseData, final String signature, final List<String> productIds) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // This local dialog hides the field of the same name. It cannot be cancelled, so the user
        // waits for the server reply.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        int size;
        String courseIds = "";

        // Builds a comma-joined id list from the cart: courses 3, 7 and 9 give "3,7,9", and an
        // empty cart gives "". Every cart item must be a Course, or the cast throws
        // ClassCastException.
        size = ShoppingCartManager.getPurchaseItems().size();
        for (int i = 0; i < size; i++) {
            Course course = (Course) ShoppingCartManager.getPurchaseItems().get(i);
            courseIds += course.getCourseId();
            if (i < size - 1) {
                courseIds += ",";
            }
        }

        // The price sent is the entry of Utils.prizes at the index equal to the cart size, so that
        // array needs more entries than the cart has items.
        NVRESTClient.getService().purchase(NVPreferencesManager.getUserId(), NVPreferencesManager.getToken(), productId, courseIds, Utils.prizes[ShoppingCartManager.getPurchaseItems().size()] + "", signature, responseData, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                // Products are consumed only after the server accepts the purchase; on failure
                // they stay unconsumed, and a retry resends the same receipt.
                for (String productId : productIds) {
                    BillingProcessorManager.getInstance().consume(productId);
                }

                ShoppingCartManager.removeAllProducts();
                // Categories are reloaded so purchased flags reflect the new courses. The isAdded
                // check stops UI work if the fragment was detached while waiting.
                NVPreferencesManager.resetCategories(new NVPreferencesManager.NVPreferencesListener() {
                    @Override
                    public void onGetCategories(List<Category> categories, Error error) {
                        if (!isAdded()) return;
                        progressDialog.dismiss();

                        if (error == null) {
                            // The saved preference flag makes the push subscription and its
                            // analytics event happen once, not on every purchase.
                            if (!NVPreferencesManager.getSubscribed("subscribed_app_usuario_ha_comprado")) {
                                ParsePush.subscribeInBackground(getActivity().getResources().getString(R.string.app_usuario_ha_comprado));

                                // Subscriptions
                                Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
                                t.send(new HitBuilders.EventBuilder().setCategory("Purchase").setAction("Subscribe").setLabel(NVApplication.getAppContext().getResources().getString(R.string.app_usuario_ha_comprado)).build());

                                NVPreferencesManager.setSubscribed("subscribed_app_usuario_ha_comprado", true);
                            }

                            Toast.makeText(getActivity(), getResources().getString(R.string.purchase_completed), Toast.LENGTH_SHORT).show();
                            FragmentMyCourses fragmentMyCourses = FragmentMyCourses.newInstance();
                            pushBackStack(fragmentMyCourses);
                        }
                        else {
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

                // The error message is compared with a code held in resources. On a match, the
                // dialog has only OK, which clears the cart; otherwise, Cancel clears the cart and
                // Try again repeats the whole request.
                if (error.getMessage().equals(getActivity().getResources().getString(R.string.hacking_error_code))) {
                    builder.setTitle(R.string.error).setMessage(getActivity().getResources().getString(R.string.hacking_error));
                    builder.setCancelable(false);
                    builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ShoppingCartManager.removeAllProducts();
                        }
                    });
                }
                else {
                    builder.setTitle(R.string.error).setMessage(R.string.error_purchase_not_completed);
                    builder.setCancelable(false);

                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ShoppingCartManager.removeAllProducts();
                        }
                    });

                    builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            purchaseBackup(productId, responseData, signature, productIds);
                        }
                    });
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Stored in the field so onPause or the next purchase can dismiss it.
                dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Returns true at the first purchased course found in any category of the list getAll returns.
     */
    private boolean hasBuy(){
        List<Category> categories = getAll();
        for (Category cat : categories) {
            for (Course c : cat.getCourses()) {
                if (c.isPurchased()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Anonymous users, or a recorded server-down error, get the anonymous dialog and an empty list
     * with no request. Otherwise a loading dialog is shown and categories are requested; the
     * callback copies them into the list this method returns.
     */
    private List<Category> getAll(){
        final ArrayList<Category> _categories = new ArrayList<Category>();

        if (NVPreferencesManager.isUserAnonymous() || NVPreferencesManager.getServerDownError()) {
            FragmentAnonymous.newInstance().show(getChildFragmentManager(), "fragmentAnonymous");
        }
        else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.show();

            NVPreferencesManager.getCategories(new NVPreferencesManager.NVPreferencesListener() {
                @Override
                public void onGetCategories(List<Category> categories, Error error) {
                    // On error the list keeps no categories and the message is shown as a toast;
                    // the loading dialog is dismissed either way.
                    if (error == null) {
                        for (Category category : categories) {
                            _categories.add(category);
                        }
                    }
                    else {
                        Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                }
            });

        }

        return _categories;
    }

}
