/*
 * Shows one category's courses in an expandable list with a header image and title, and lets the
 * user open a course or buy one course or every unpurchased course. The category arrives through
 * newInstance and is restored from saved state with Parceler; cart and billing listeners are
 * registered in onCreate and removed in onDestroy. Purchase buttons fill the ShoppingCartManager
 * cart, and toCart starts a Play billing purchase whose SKU encodes the cart size. When billing
 * reports a purchase, purchaseBackup sends the receipt and course ids to the server, consumes the
 * product, empties the cart, reloads categories and opens the user's courses.
 */
package com.renvetia.nativox.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.parse.ParsePush;
import com.squareup.picasso.Picasso;
import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityLesson;
import com.renvetia.nativox.adapters.AdapterCourses;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentCourses extends NVFragment implements ShoppingCartManager.ShoppingCartListener,
														   BillingProcessorManager.BillingProcessorListener,
														   AdapterView.OnItemLongClickListener
{
	private AdapterCourses adapterCourses;
	private ExpandableListView expandableListView;
	private Category category;
    /**
     * Index of the group last expanded, starting at 0; the expand listener uses it to keep only
     * one group open at a time.
     */
    private int expandedGroup;
    private View headerView, footerView;
    private Button buttonPurchasePack;

	/**
	 * The category is set on the field rather than in arguments, so after recreation it comes only
	 * from the bundle written by onSaveInstanceState.
	 */
	public static FragmentCourses newInstance(Category category)
	{
		FragmentCourses fragmentCourses = new FragmentCourses();
		fragmentCourses.category = category;
		return fragmentCourses;
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Restores the category saved under the "category" key, since a fragment recreated by the
		// system is built with the no-argument constructor and the field starts null.
		if (savedInstanceState != null) category = Parcels.unwrap(savedInstanceState.getParcelable("category"));
		
		ShoppingCartManager.addNewPurchaseProductListener(this);
		// Purchase results reach this fragment through the listener set here and removed again in
		// onDestroy.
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
		return inflater.inflate(R.layout.fragment_courses, null, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

        boolean canPurchasePack = false;
        
        // Stamps each course with its category id and refreshes it before isPurchased is read; a
        // single unpurchased course is enough to offer the pack, and an empty course list leaves
        // the pack button hidden.
        for (Course course : category.getCourses())
		{
			course.setCategoryId(category.getCategoryId());
			course.updateCourse();
            
            if (!course.isPurchased()) canPurchasePack = true;
                
		}

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_main, null, false);
        
        // A resource id of -1 means there is no bundled image, so the icon URL is loaded with
        // Picasso instead.
        if (category.getResource() != -1) 
        	((ImageView) headerView.findViewById(R.id.header_image)).setImageResource(category.getResource());
        else {
            ImageView imageView = (ImageView) headerView.findViewById(R.id.header_image);
            Picasso.with(getActivity()).load(Uri.parse(category.getIcono())).noFade().into(imageView);    
        }
        ((TextView) headerView.findViewById(R.id.header_text)).setText(category.getTitle());
                
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_courses, null, false);
        
		expandableListView = (ExpandableListView) view.findViewById(R.id.listViewCourses);
		adapterCourses = new AdapterCourses(getActivity(), category.getCourses());
		adapterCourses.setOnPlayButtonClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The row's view tag carries the course's index into category.getCourses().
				Course course = category.getCourses().get((Integer) view.getTag());
				// The chosen course reaches ActivityLesson through preferences rather than the
				// intent, and the open group is collapsed before leaving.
				NVPreferencesManager.setCurrentCourse(course);
				
				Intent intent = new Intent(getActivity(), ActivityLesson.class);
                expandableListView.collapseGroup(expandedGroup);
                
				startActivity(intent);
			}
		});
		adapterCourses.setOnPurchaseButtonClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
                // Anonymous users get the FragmentAnonymous dialog instead; signed-in users add
                // this course to the cart and start billing at once.
                if (!NVPreferencesManager.isUserAnonymous())
				{
					int position = (Integer) view.getTag();
					ShoppingCartManager.addPurchaseProduct(category.getCourses().get(position));
					FragmentCourses.this.toCart();
				}
				else
				{
                    FragmentAnonymous.newInstance().show(getChildFragmentManager(), "fragmentAnonymous");
				}
			}
		});
        
        // Header and footer are added before setAdapter, as older ListView versions require, and
        // neither is selectable.
        expandableListView.addHeaderView(headerView, null, false);
        expandableListView.addFooterView(footerView, null, false);
		expandableListView.setAdapter(adapterCourses);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding a different group collapses the previous one; e.g. with group 1 open,
                // expanding group 3 collapses 1 and stores 3.
                if (expandedGroup != groupPosition) {
                    expandableListView.collapseGroup(expandedGroup);
                    expandedGroup = groupPosition;
                }
            }
        });
        
        buttonPurchasePack = (Button) view.findViewById(R.id.button_purchase_pack);
        buttonPurchasePack.setVisibility(canPurchasePack ? View.VISIBLE : View.GONE);
        buttonPurchasePack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Product> products = new ArrayList<Product>();
                
                if (!NVPreferencesManager.isUserAnonymous())
				{ 
                    // Collects every course not yet purchased and adds them to the cart in one
                    // call before billing starts.
                    for (Course course : category.getCourses()) {
                        if (!course.isPurchased()) products.add(course);
                    }
                    
                    ShoppingCartManager.addPurchaseProducts(products);
                    FragmentCourses.this.toCart();
                }
                else
                    FragmentAnonymous.newInstance().show(getChildFragmentManager(), "fragmentAnonymous");
            }
        });
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Parceler wraps the category so that onCreate can unwrap it from the same key.
		Parcelable wrapped = Parcels.wrap(category);
		outState.putParcelable("category", wrapped);

        super.onSaveInstanceState(outState);
	}
	
	private void toCart()
	{
        // Builds the billing payload from the cart in order, joining product ids with ':'; e.g. a
        // cart of A, B and C gives the payload "A:B:C" and the SKU "com.nativox.course.3". The
        // cart must hold at least one item, since the first id is read unconditionally.
        final int count = ShoppingCartManager.getPurchaseItems().size();
        StringBuilder payload = new StringBuilder(ShoppingCartManager.getPurchaseItems().get(0).getProductId());
        
        for (int i = 1; i < count; i++)
            payload.append(":" + ShoppingCartManager.getPurchaseItems().get(i).getProductId());
        
		BillingProcessorManager.getInstance().purchase("com.nativox.course." + count, payload.toString());
	}
	
	@Override
	public void onProductPurchased(String productId, TransactionDetails details)
	{ 
		// Only the billed SKU is passed as the list to consume, and the receipt data and signature
		// from Play are sent to the server with the purchase.
		purchaseBackup(productId, details.purchaseInfo.responseData, details.purchaseInfo.signature, Arrays.asList(productId)); 
	}

	/**
	 * Returning false leaves long presses unconsumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) { return false; }

	/**
	 * Cart change notifications need no action here; this fragment reacts only to completed
	 * purchases.
	 */
	@Override
	public void addPurchaseItem(Product product) {}

	@Override
	public void addPurchaseItems(List<Product> products) {}
	
	@Override
	public void removePurchaseItem(Product product) {}

	@Override
	public void removePurchaseItems() {}

	@Override
	public void itemAlreadyAdded(Product product) {}

	/**
	 * Billing errors get no handling here: no message is shown and the cart is left as it is.
	 */
	@Override
	public void onBillingError(int errorCode, Throwable error) {}
		
    private void purchaseBackup(final String productId, final String responseData, final String signature, final List<String> productIds)
	{
		// The dialog cannot be cancelled, so the user waits for the server reply.
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getActivity().getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
        // Course ids are joined with commas, e.g. ids 12, 15 and 20 give "12,15,20". Every cart
        // item is cast to Course, and the price sent is Utils.prizes at the index equal to the
        // cart size.
        int size = ShoppingCartManager.getPurchaseItems().size();
        String courseIds = "";
        
		for (int i = 0; i < size; i++)
		{
			Course course = (Course) ShoppingCartManager.getPurchaseItems().get(i);
			courseIds += course.getCourseId();
            
			if (i < (size - 1)) courseIds += ",";
		}
		
		NVRESTClient.getService().purchase(NVPreferencesManager.getUserId(),
										   NVPreferencesManager.getToken(),
										   productId,
										   courseIds,
										   "" + Utils.prizes[ShoppingCartManager.getPurchaseItems().size()],
										   signature,
										   responseData,
										   new Callback<JsonObject>()
        {
            @Override
            public void success(JsonObject jsonObject, Response response)
			{
                // On server success the products are consumed and the cart emptied even if the
                // fragment has since detached; only the category reload callback checks isAdded.
                for (String productId : productIds)
					BillingProcessorManager.getInstance().consume(productId);
                    
                ShoppingCartManager.removeAllProducts();
                
				// Categories are reloaded so that their purchase state includes the new courses
				// before FragmentMyCourses is shown.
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
							// once, guarded by a flag stored in preferences after subscribing.
							if (!NVPreferencesManager.getSubscribed("subscribed_app_usuario_ha_comprado"))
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
							
							FragmentMyCourses fragmentMyCourses = FragmentMyCourses.newInstance();
							pushBackStack(fragmentMyCourses);
						}
						else Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
            }
            
            @Override
            public void failure(RetrofitError error)
			{
				if (!isAdded()) return;
				progressDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                
				// A message equal to the hacking_error_code string gets an OK-only dialog that
				// empties the cart. Any other failure offers Cancel, which empties the cart, or
				// Try again, which resends the same receipt with the current cart. Neither dialog
				// can be cancelled, so a button must be pressed.
				if (error.getMessage().equals(getActivity().getResources().getString(R.string.hacking_error_code)))
				{ 
					builder.setTitle(R.string.error).setMessage(getActivity().getResources().getString(R.string.hacking_error));
					builder.setCancelable(false);
					builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) { ShoppingCartManager.removeAllProducts(); }
					});
				}
				else
				{
					builder.setTitle(R.string.error).setMessage(R.string.error_purchase_not_completed);
					builder.setCancelable(false);
					builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) { ShoppingCartManager.removeAllProducts(); }
					});
					builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialogInterface, int id) { purchaseBackup(productId, responseData, signature, productIds); }
					});
				}
				builder.create().show();
            }
        });
    }
}
