/*
 * Shopping cart screen that lists the courses held by ShoppingCartManager, shows a total looked up
 * from the item count and runs the Google Play purchase. The fragment registers as cart listener
 * and billing listener in onCreate and unregisters in onDestroy; each cart change callback funnels
 * into updateUI. The purchase button starts a billing flow whose product id is chosen by item
 * count. onProductPurchased then passes the receipt to purchaseBackup, which reports it to the
 * REST service, consumes the Play product, empties the cart, reloads categories and opens
 * FragmentMyCourses. A failed report offers a retry with the same receipt or clearing the cart.
 */
package com.renvetia.nativox.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.parse.ParsePush;
import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.adapters.AdapterCart;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVFragment;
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
 * FragmentCart
 * <p/>
 * Shopping cart with the selected courses and the purchase actions.
 */
public class FragmentCart extends NVFragment implements ShoppingCartManager.ShoppingCartListener,
        BillingProcessorManager.BillingProcessorListener, AdapterView.OnItemLongClickListener
{
    ///////////
    // FIELD //
    ///////////
    private ListView listView;
    /**
     * Lives in the list footer, not in the fragment layout.
     */
    private TextView textViewTotal;

    private Button buttonPurchase;
    private Button buttonPrices;
    private Button buttonContinueShopping;

    /**
     * Null until onViewCreated; updateUI relies on that to ignore cart callbacks that arrive
     * before the view exists.
     */
    private AdapterCart adapterCart;

    ////////////
    // METHOD //
    ////////////
    public static FragmentCart newInstance()
    {
        return new FragmentCart();
    }

    ///////////////
    // OVERRIDES //
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registered for the whole fragment lifetime, not just while the view exists, so callbacks
        // can arrive with no view; onDestroy removes both.
        ShoppingCartManager.addNewPurchaseProductListener(this);
        BillingProcessorManager.getInstance().setBillingProcessorListener(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        ShoppingCartManager.removePurchaseProductListener(this);
        BillingProcessorManager.getInstance().removeBillingProcessorListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_cart, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.list_view_cart);
        listView.setOnItemLongClickListener(this);

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        View footerViewTotal = layoutInflater.inflate(R.layout.footer_cart_total, null, false);
        textViewTotal = (TextView) footerViewTotal.findViewById(R.id.text_view_cart_total);
        // Header and footer are added as non-selectable before setAdapter. ListView then wraps the
        // adapter, so list positions count the header: the first course is at position 1.
        listView.addFooterView(footerViewTotal, null, false);

        View headerViewCart = layoutInflater.inflate(R.layout.header_cart, null, false);
        listView.addHeaderView(headerViewCart, null, false);

        buttonPurchase = (Button) view.findViewById(R.id.button_purchase);
        buttonPurchase.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The button is enabled only while count > 0 (see updateUI), which keeps get(0)
                // below from running on an empty cart.
                int count = ShoppingCartManager.getPurchaseItems().size();

                // The payload joins product ids with ":"; ids a, b and c give "a:b:c".
                StringBuilder payload = new StringBuilder(ShoppingCartManager.getPurchaseItems().get(0).getProductId());

                for (int i = 1; i < count; i++)
                {
                    payload.append(":" + ShoppingCartManager.getPurchaseItems().get(i).getProductId());
                }

                //Purchase. Play's answer comes back to the cart, whichever screen listened last.
                BillingProcessorManager.getInstance().setBillingProcessorListener(FragmentCart.this);
                // The Play product is picked by count, not by contents: three courses buy
                // "com.nativox.course.3".
                BillingProcessorManager.getInstance().purchase("com.nativox.course." + count, payload.toString());
            }
        });

        buttonPrices = (Button) view.findViewById(R.id.button_prices);
        buttonPrices.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Replaces whichever container the host uses (container_main in ActivityMain,
                // container otherwise) and adds to the back stack, so Back returns to the cart.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                        .replace((getActivity() instanceof ActivityMain ? R.id.container_main : R.id.container),
                                FragmentCoursesPrize.newInstance()).addToBackStack(null).commit();
            }
        });

        buttonContinueShopping = (Button) view.findViewById(R.id.button_continue_shopping);
        buttonContinueShopping.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // In ActivityMain this switches to the courses tab. Anywhere else it finishes the host
                // activity.
                if(getActivity() instanceof ActivityMain)
                {
                    ((ActivityMain) getActivity()).selectTab(ActivityMain.COURSES);
                }
                else
                {
                    getActivity().finish();
                }
            }
        });

        // The adapter is built on the list returned by getPurchaseItems, and updateUI only
        // notifies it, so it relies on later changes being visible through that list.
        adapterCart = new AdapterCart(getActivity(), ShoppingCartManager.getPurchaseItems());
        listView.setAdapter(adapterCart);

        // Anonymous users see an extra notice view; purchasing is not blocked here.
        if(NVPreferencesManager.isUserAnonymous())
        {
            view.findViewById(R.id.view_anonymous).setVisibility(View.VISIBLE);
        }

        updateUI();
    }

    //////////////////////////
    // PURCHASE PRODUCT LIS //
    //////////////////////////
    @Override
    public void addPurchaseItem(Product product)
    {
        // Each cart change callback just redraws; the list and total are re-read from the manager
        // each time.
        updateUI();
    }

    @Override
    public void addPurchaseItems(List<Product> products)
    {
        updateUI();
    }

    @Override
    public void removePurchaseItem(Product product)
    {
        updateUI();
    }

    @Override
    public void removePurchaseItems()
    {
        updateUI();
    }

    @Override
    public void itemAlreadyAdded(Product product)
    {
        // Uses the application context, so the toast does not depend on the fragment being
        // attached.
        Toast.makeText(NVApplication.getAppContext(), product.getProductTitle() + " " + NVApplication.getAppContext().getResources().getString(R.string.purchase_item_already_added), Toast.LENGTH_SHORT).show();
    }

    ////////////////////////////
    // BILLING PROCESSOR LIST //
    ////////////////////////////
    @Override
    public void onProductPurchased(String productId, TransactionDetails details)
    {
        //Actualiza el servidor
        purchaseBackup(productId, details.purchaseInfo.responseData, details.purchaseInfo.signature, Arrays.asList(productId));
    }

    /**
     * Codes that arrive without a Throwable show nothing.
     */
    @Override
    public void onBillingError(int errorCode, Throwable error)
    {
        if (error != null)
        {
            Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //////////////
    // INTERNAL //
    //////////////
    private void updateUI()
    {
        // Cart callbacks can fire while the fragment is detached or before its views exist; these
        // two guards skip the redraw then.
        if(isAdded())
        {
            if (adapterCart != null)
            {
                adapterCart.notifyDataSetChanged();

                int count = ShoppingCartManager.getPurchaseItems().size();

                // The total is looked up by item count, not summed: with 2 items it shows
                // Utils.prizes[2] followed by the coin string, and an empty cart shows index 0.
                float val = Utils.prizes[count];
                textViewTotal.setText(String.valueOf(val) + getResources().getString(R.string.coin));

                buttonPurchase.setEnabled(count > 0);
            }
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> adapterView, View view, final int position, long id)
    {
        //Abrir dialogo
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Removal asks for confirmation first; nothing changes until OK is pressed.
        builder.setTitle(R.string.remove).setMessage(R.string.delete_purchase);

        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // Resolved through the view's adapter, which accounts for the header offset, so
                // the position maps to the right course.
                Product purchaseProduct = (Product) adapterView.getAdapter().getItem(position);
                ShoppingCartManager.removePurchaseProduct(purchaseProduct);
            }
        });

        builder.create().show();

        // Reports the long press as not consumed.
        return false;
    }

    private void purchaseBackup(final String productId,
                                final String responseData,
                                final String signature,
                                final List<String> productIds)
    {
        // Blocking dialog that stays up across the REST call and the category reload; only their
        // callbacks dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();


        int size = ShoppingCartManager.getPurchaseItems().size();

        // Joins course ids with commas and no trailing separator: ids 4 and 7 give "4,7".
        String stringItems = "";
        for (int i = 0; i < size; i++)
        {
            // Each cart item must be a Course, or this cast fails.
            Course product = (Course) ShoppingCartManager.getPurchaseItems().get(i);
            stringItems += product.getCourseId();

            if (i < size - 1)
            {
                stringItems += ",";
            }
        }

        // The price sent is the same count-indexed table value shown as the total.
        int price = ShoppingCartManager.getPurchaseItems().size();

        // Sends the cart contents together with the Play product id, signature and response data
        // of the purchase.
        NVRESTClient.getService().purchase(NVPreferencesManager.getUserId(), NVPreferencesManager.getToken(), productId, stringItems, Utils.prizes[price] + "", signature, responseData, new Callback<JsonObject>()
        {
            @Override
            public void success(JsonObject jsonObject, Response response)
            {
                //Consumir productos.
                for (String productId : productIds)
                {
                    // Consumed only after the server accepted the purchase, so on failure the Play
                    // product stays owned and a retry can report it again.
                    BillingProcessorManager.getInstance().consume(productId);
                }

                //Limpiar carrito.
                ShoppingCartManager.removeAllProducts();

                //Actualizar categorías.
                NVPreferencesManager.resetCategories(new NVPreferencesManager.NVPreferencesListener()
                {
                    @Override
                    public void onGetCategories(List<Category> categories, Error error)
                    {
                        if (!isAdded()) return;
                        progressDialog.dismiss();

                        if (error == null)
                        {
                            // The push channel subscription and its analytics event happen only
                            // while the stored flag is unset; the flag is set right after.
                            if(!NVPreferencesManager.getSubscribed("subscribed_app_usuario_ha_comprado"))
                            {
                                ParsePush.subscribeInBackground(getActivity().getResources().getString(R.string.app_usuario_ha_comprado));

                                Tracker t = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
                                t.send(new HitBuilders.EventBuilder()
                                        .setCategory("Purchase")
                                        .setAction("Subscribe")
                                        .setLabel(NVApplication.getAppContext().getResources().getString(R.string.app_usuario_ha_comprado))
                                        .build());

                                NVPreferencesManager.setSubscribed("subscribed_app_usuario_ha_comprado", true);
                            }

                            Toast.makeText(getActivity(), getResources().getString(R.string.purchase_completed), Toast.LENGTH_SHORT).show();

                            FragmentMyCourses fragmentMyCourses = FragmentMyCourses.newInstance();
                            // Success leads to the list of purchased courses.
                            pushBackStack(fragmentMyCourses);
                        }
                        else
                        {
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void failure(RetrofitError error)
            {
                if (!isAdded()) return;
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                // The failure text is compared with a string resource; on a match the dialog's
                // only button clears the cart.
                if (error.getMessage().equals(getActivity().getResources().getString(R.string.hacking_error_code)))
                {
                    builder.setTitle(R.string.error).setMessage(getActivity().getResources().getString(R.string.hacking_error));
                    builder.setCancelable(false);
                    builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            //Limpiar carrito.
                            ShoppingCartManager.removeAllProducts();
                        }
                    });
                }
                else
                {
                    builder.setTitle(R.string.error).setMessage(R.string.error_purchase_not_completed);
                    builder.setCancelable(false);
                    // Cancel empties the cart; try again calls purchaseBackup with the same
                    // receipt data, without a new Play purchase.
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            //Limpiar carrito.
                            ShoppingCartManager.removeAllProducts();
                        }
                    });
                    builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            purchaseBackup(productId, responseData, signature, productIds);
                        }
                    });
                }

                builder.create().show();
            }
        });
    }
}
