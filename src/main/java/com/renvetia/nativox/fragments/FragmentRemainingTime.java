/*
 * Shows a dialog with the remaining free time as mm:ss, plus three ways to buy more: the current
 * course, the unpurchased courses of its category, or every unpurchased course. onCreateDialog
 * builds the views, then starts a worker thread that once a second posts a refresh through a
 * Handler to the thread that built the dialog. When the stored time reaches 0, that refresh
 * switches the dialog to the finish message. onCancel sets the end flag that stops the loop. Each
 * buy button fills the shopping cart through ShoppingCartManager and then calls toCart, while
 * anonymous users are shown FragmentAnonymous instead.
 */
package com.renvetia.nativox.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.customs.NVDialogFragment;
import com.renvetia.nativox.interfaces.Product;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.managers.ShoppingCartManager;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.models.Course;

import java.util.ArrayList;
import java.util.List;

/**
 * Diálogo para notificar cuando vaya a acabarse el tiempo libre
 */
public class FragmentRemainingTime extends NVDialogFragment {

    /**
     * Argument keys for the course and pack names that newInstance stores and that onCreateDialog
     * substitutes into the button labels.
     */
    private static final String ARG_CURSO = "curso";
    private static final String ARG_PACK = "pack";

    /**
     * Set by onCancel and read by the worker thread on every pass; once it is true, the refresh
     * loop stops.
     */
    private boolean end = false;

    public static FragmentRemainingTime newInstance(String nombreCurso, String nombrePack) {
        FragmentRemainingTime fragmentRemain = new FragmentRemainingTime();

        Bundle args = new Bundle();
        args.putString(ARG_CURSO, nombreCurso);
        args.putString(ARG_PACK, nombrePack);
        fragmentRemain.setArguments(args);

        return fragmentRemain;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Defaults used when the fragment has no arguments bundle.
        String curso="", pack="";

        if(getArguments()!=null) {
            curso = getArguments().getString(ARG_CURSO);
            pack  = getArguments().getString(ARG_PACK);
        }

        final Dialog dialog = new Dialog(getActivity());

        //Quitamos el titulo de la plantilla por defecto
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //Hacemos el fondo transparente
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Cargamos la plantilla del dialogo personalizado
        dialog.setContentView(R.layout.dialog_time);

        final TextView textHeader = (TextView)dialog.findViewById(R.id.dialog_first_time_header);
        final TextView textCrono = (TextView)dialog.findViewById(R.id.textview_total_time);
        final TextView textMessage = (TextView)dialog.findViewById(R.id.dialog_first_time_message);
        final Button button_current_course = (Button)dialog.findViewById(R.id.button_time_current_course);
        final Button button_pack = (Button)dialog.findViewById(R.id.button_time_pack);
        final Button button_all_courses = (Button)dialog.findViewById(R.id.button_time_all_courses);

        // Any NOMBRE_CURSO placeholder in the localized label is replaced by the course name; the
        // pack button does the same with NOMBRE_PACK.
        button_current_course.setText(getActivity().getResources().getString(R.string.dialog_time_button_current_course).replace("NOMBRE_CURSO",curso));
        button_pack.setText(getActivity().getResources().getString(R.string.dialog_time_button_pack).replace("NOMBRE_PACK", pack));
        // Fills the clock now, so a value is shown before the worker's first tick.
        textCrono.setText(CurrentTime());

        // Created here on the thread running onCreateDialog, so runnables posted from the worker
        // thread run on that thread, where the views may be touched.
        final Handler handler = new Handler();

        // If the time is already used up when the dialog opens, the clock and header are hidden
        // and the finish message is shown at once.
        if(NVPreferencesManager.getRemainTime()<=0) {
            textCrono.setVisibility(View.GONE);
            textHeader.setVisibility(View.GONE);
            textMessage.setText(getActivity().getResources().getString(R.string.dialog_time_message_finish_time));
        }

        // Does not count down by itself; it only reads the stored time from NVPreferencesManager
        // and posts a UI update. The loop ends when end is set or the stored value drops below 0.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(NVPreferencesManager.getRemainTime()>=0 && !end) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Re-reads the time on the UI thread, so the value shown and the zero
                            // check may differ from the value the loop just tested.
                            textCrono.setText(CurrentTime());
                            // A value of exactly 0 switches to the finish state; while the value
                            // stays 0, the same views are hidden again on each tick.
                            if(NVPreferencesManager.getRemainTime()==0) {
                                if(textCrono!=null) {
                                    textCrono.setVisibility(View.GONE);
                                }
                                if(textHeader!=null) {
                                    textHeader.setVisibility(View.GONE);
                                }
                                // The string is resolved through the application context rather
                                // than getActivity().
                                textMessage.setText(NVApplication.getAppContext().getResources().getString(R.string.dialog_time_message_finish_time));
                            }
                        }
                    });

                    try {
                        // One-second interval between updates; an interrupt only prints the trace,
                        // and the loop keeps going.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();

        // A course that is already bought is not offered, so its button is hidden.
        if(NVPreferencesManager.getCurrentCourse().isPurchased()) {
            button_current_course.setVisibility(View.GONE);
        }

        button_current_course.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NVPreferencesManager.isUserAnonymous()) {
                    // Adds only the current course and goes straight to the cart.
                    ShoppingCartManager.addPurchaseProduct(NVPreferencesManager.getCurrentCourse());
                    toCart();
                } else {
                    FragmentAnonymous.newInstance().show(getChildFragmentManager(), "fragmentAnonymous");
                }
            }
        });

        button_pack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Category> categories = new ArrayList<>();
                if(!NVPreferencesManager.isUserAnonymous()) {
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.show();
                    // Categories arrive through a listener; the progress dialog stays up until it
                    // runs and is dismissed on both the success and the error path.
                    NVPreferencesManager.getCategories(new NVPreferencesManager.NVPreferencesListener() {
                        @Override
                        public void onGetCategories(List<Category> categories, Error error) {
                            if (error == null) {
                                List<Product> products = new ArrayList<>();
                                // Only the first category whose id matches the current course's
                                // category is used, because of the break below; its unpurchased
                                // courses become the products. If no category matches, an empty
                                // list is still added and the cart still opens.
                                for (Category category : categories) {
                                    if (category.getCategoryId() == NVPreferencesManager.getCurrentCourse().getCategoryId()) {
                                        for(Course course : category.getCourses()) {
                                            if(!course.isPurchased()) {
                                                products.add(course);
                                            }
                                        }
                                        break;
                                    }
                                }
                                ShoppingCartManager.addPurchaseProducts(products);
                                toCart();
                            } else {
                                Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }
                    });
                } else {
                    FragmentAnonymous.newInstance().show(getChildFragmentManager(), "fragmentAnonymous");
                }
            }
        });

        // Same flow as the pack button, but unpurchased courses are gathered from every category.
        button_all_courses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NVPreferencesManager.isUserAnonymous()) {
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.show();
                    NVPreferencesManager.getCategories(new NVPreferencesManager.NVPreferencesListener() {
                        @Override
                        public void onGetCategories(List<Category> categories, Error error) {
                            if (error == null) {
                                List<Product> products = new ArrayList<>();
                                for (Category category : categories) {
                                    // Example: categories holding {bought, not bought} and {not
                                    // bought} yield two products.
                                    for(Course course : category.getCourses()) {
                                        if(!course.isPurchased()) {
                                            products.add(course);
                                        }
                                    }
                                }
                                ShoppingCartManager.addPurchaseProducts(products);
                                toCart();
                            } else {
                                Toast.makeText(NVApplication.getAppContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            progressDialog.dismiss();
                        }
                    });
                } else {
                    FragmentAnonymous.newInstance().show(getChildFragmentManager(), "fragmentAnonymous");
                }
            }
        });

        return dialog;
    }

    /**
     * Reopens ActivityMain with CLEAR_TOP on the cart tab, then finishes the current activity.
     */
    private void toCart()
    {
        Intent intent = new Intent(getActivity(), ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle b = new Bundle();
        b.putInt("tab_option", ActivityMain.CART);
        intent.putExtras(b);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Formats the stored remaining time, taken as seconds, as minutes and seconds padded to two
     * digits. For example, 125 gives min 2, sec 5 and "02:05", and 3600 gives "60:00". Minutes are
     * not capped, so 6000 gives "100:00".
     */
    private String CurrentTime() {
        int time = NVPreferencesManager.getRemainTime();

        int min = time/60;
        int sec = time-(min*60);

        // Integer division truncates toward zero, so a value from -1 to -59 gives min 0 and a
        // negative sec; the clamp turns that into "00:00".
        sec = (sec < 0?0:sec);

        String cadMin = (min<10?"0"+min:""+min);
        String cadSec = (sec<10?"0"+sec:""+sec);

        return cadMin+":"+cadSec;
    }

    /**
     * Runs when the dialog is cancelled; the worker sees end at its next check, after the current
     * one-second sleep.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        end = true;
    }
}
