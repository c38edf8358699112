/*
 * Runs a letter-input game inside a dialog fragment, with subclasses supplying the data and
 * reacting to each outcome. onCreateView inflates the shared layout, passes the fragment arguments
 * to loadData, and then registers a callback on the input component. Each letter the input reports
 * is sent to analytics and classified by Test.test as correct, continue or failed. That result
 * leads to Correct, to Update or, after enough failures, to Fail. setInput has to be called before
 * the view is created, or no callback is registered.
 */
package com.renvetia.nativox.game.template;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.game.componentes.Test;
import com.renvetia.nativox.game.interfaces.InputComponent;
import com.renvetia.nativox.game.interfaces.MyCallback;

public abstract class TemplateJuego extends DialogFragment {
    protected Actions actions = null;
    private View v = null;
    public static final int TYPE_PANEL_TEXT = 10;
    public static final int TYPE_PANEL_IMAGE = 11;
    /**
     * Number of failures needed before Fail runs; subclasses can change it.
     */
    protected int PENALIZACION = 3;
    protected int dificultad = 0;
    private InputComponent input = null;

    /**
     * Counts wrong letters for the life of the fragment. It is private and nothing in this class
     * resets it.
     */
    private int cont_fallos = 0;
    protected abstract void Correct(String _palabra);
    protected abstract void Fail(String _palabra);
    protected abstract void Update(String _palabra);

    protected abstract void loadData(View _v, Bundle _args);

    public void setInput(InputComponent _input){
        this.input = _input;
    }

    /**
     * Needs v, which is only set in onCreateView; before that, v is null. The container id must
     * name a LinearLayout inside template_game.
     */
    private void addView(View _view, int idViewContainer){
        LinearLayout container = (LinearLayout) v.findViewById(idViewContainer);
        container.addView(_view);
    }

    public void addInputView(View _view){
        addView(_view, R.id.container_input);
    }

    public void addOutputView(View _view){
        addView(_view, R.id.container_output);
    }

    public interface Actions {
        public void pushOption(int _type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives a dialog without a title bar, using the Holo dialog theme. DialogFragment reads
        // the style when it builds its dialog, so it is set here in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Vista de la actividad que contiene las referencias a los controles

        v = inflater.inflate(R.layout.template_game,	// Layout de la Actividad
                container, false);
        v.setBackgroundColor(Color.TRANSPARENT);

        // Muestra las estadisticas basicas de la partida
        show_statistics();

        // Carga los datos de la letra
        loadData(v,getArguments());

        // Runs after loadData so the subclass has its data before any letter can arrive.
        loop_game();

        return v;
    }

    public int getFails(){
        return cont_fallos;
    }

    private void loop_game() {
        // Without an input component the game never receives letters.
        if(input != null)
            input.setCallback(new MyCallback() {
                @Override
                public void callbackCall() {}

                @Override
                public void callbackCallInt(Integer id) {}

                @Override
                public void callbackCallString(String _letter) {

                    //Enviar evento de analytics
                    Tracker mTracker = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Lesson")
                            .setAction("Scrabble Tecla")
                            .setLabel("")
                            .build());

                    // 1: correcta, 0: se actualiza, otro: fallo
                    int estado = Test.test(_letter);
                    if(estado == Test.STATE_OK) {
                        Correct(_letter);
                        show_statistics();
                    } else if(estado == Test.STATE_CONTINUE) {
                        Update(_letter);
                    } else {
                        // With PENALIZACION at 3, Fail runs on the third wrong letter and again on
                        // every later one, because the count keeps growing.
                        cont_fallos++;
                        show_error();
                        if(cont_fallos >= PENALIZACION){
                            Fail(_letter);
                        }
                    }
                }
            });
    }

    private void show_statistics(){
    }

    private void show_error(){
    }
}
