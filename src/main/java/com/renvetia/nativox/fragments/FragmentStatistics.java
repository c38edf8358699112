/*
 * Dialog that draws three animated circular progress bars for a course: its progress, the
 * completed percentage and the average grade. newInstance stores the three floats as arguments.
 * onCreateDialog reads them back, using 0 for any missing key, then loads the dialog_statistics
 * layout and starts the animations.
 */
package com.renvetia.nativox.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVDialogFragment;
import com.renvetia.nativox.views.CircleProgressBar;

public class FragmentStatistics extends NVDialogFragment {

    private static String ARG_PROGRESO_CURSO = "nota_per_video";
    private static String ARG_COMPLETADO = "comlpetado";
    private static String ARG_NOTA_MEDIA = "nota_media";

    protected WebView web_view=null;

    public static FragmentStatistics newInstance(float progreso_curso, float completado, float nota_media) {
        FragmentStatistics fragment = new FragmentStatistics();
        Bundle args = new Bundle();
        args.putFloat(ARG_PROGRESO_CURSO, progreso_curso);
        args.putFloat(ARG_COMPLETADO, completado);
        args.putFloat(ARG_NOTA_MEDIA, nota_media);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments are recreated through a public no-argument constructor, which is why the values
     * travel in arguments rather than in fields.
     */
    public FragmentStatistics() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        float progreso_curso = 0.0F, completado = 0.0F, nota_media = 0.0F;

        final Dialog dialog = new Dialog(getActivity());
        //Quitamos el titulo de la plantilla por defecto
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Each value falls back to 0 when its key is absent, but getArguments() itself has to be
        // non-null here.
        if (getArguments().containsKey(ARG_PROGRESO_CURSO)) {
            progreso_curso = getArguments().getFloat(ARG_PROGRESO_CURSO);
        }

        if (getArguments().containsKey(ARG_COMPLETADO)) {
            completado = getArguments().getFloat(ARG_COMPLETADO);
        }

        if (getArguments().containsKey(ARG_NOTA_MEDIA)) {
            nota_media = getArguments().getFloat(ARG_NOTA_MEDIA);
        }

        //Hacemos el fondo transparente
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Cargamos la plantilla del dialogo personalizado
        dialog.setContentView(R.layout.dialog_statistics);

        CircleProgressBar circleProgressBar_progreso_curso = (CircleProgressBar)dialog.findViewById(R.id.progressBar_progreso_curso);
        CircleProgressBar circleProgressBar_porcentaje_completado = (CircleProgressBar)dialog.findViewById(R.id.progressBa_porcentaje_completado);
        CircleProgressBar circleProgressBar_nota_media = (CircleProgressBar)dialog.findViewById(R.id.progressBa_nota_media);

        // The floats are passed unchanged; the range they are drawn against is set by
        // CircleProgressBar.
        circleProgressBar_progreso_curso.setProgressWithAnimation(progreso_curso);
        circleProgressBar_porcentaje_completado.setProgressWithAnimation(completado);
        circleProgressBar_nota_media.setProgressWithAnimation(nota_media);

        return dialog;
    }

}
