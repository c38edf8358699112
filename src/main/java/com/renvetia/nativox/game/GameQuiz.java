/*
 * Runs one letter-guessing quiz tied to a video. newInstance packs the phrase and the video id
 * into the arguments. loadData builds a Botones keyboard as the input and a Panel as the output,
 * then primes the static Test checker and the panel with the same phrase. The template's Update,
 * Fail and Correct hooks drive the panel, and Fail also rewinds Test so both cursors stay on the
 * same letter. Correct sends an analytics event, marks the video as answered, notifies the static
 * listener and dismisses.
 */
package com.renvetia.nativox.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvetia.nativox.R;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.game.componentes.Botones;
import com.renvetia.nativox.game.componentes.Panel;
import com.renvetia.nativox.game.componentes.Test;
import com.renvetia.nativox.game.template.TemplateJuego;
import com.renvetia.nativox.managers.NVPreferencesManager;

public class GameQuiz extends TemplateJuego {
	
	public interface GameListener {
		
		public void playVideo();
		public void finishGamme();
		
	}
	
	private static final String PREGUNTA = "id_pregunta";
	private static final String ID_VIDEO = "id_video";
	/**
	 * This field is static, so one listener serves every GameQuiz. It is null-checked before each
	 * call, so leaving it unset only disables video playback and the finish notification.
	 */
	public static GameListener listener = null;
	
	private Panel panel = null;
	private ImageView image = null;
	private Botones keyboard = null;
	
	private String id_video = "";

	public static GameQuiz newInstance(String pregunta, String id_video) {
		GameQuiz game = new GameQuiz();
		Bundle bundle = new Bundle();
		bundle.putString(PREGUNTA, pregunta);
		bundle.putString(ID_VIDEO, id_video);
		game.setArguments(bundle);
		
		return game;
	}
	
	@Override
	protected void loadData(View view, Bundle b) {
		
		ImageView imgPlay = (ImageView) view.findViewById(R.id.imagebutton_play_video);
		imgPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.playVideo();
			}
		});
		
		String pregunta = "";
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		inflater.inflate(R.layout.template_game, null, false);
		
		View inputView = inflater.inflate(R.layout.view_keyboard, null, false);

		keyboard = (Botones) inputView.findViewById(R.id.teclado);

		View outputView = inflater.inflate(R.layout.view_image_panel, null, false);

		panel = (Panel) outputView.findViewById(R.id.panel);

		
		pregunta = getArguments().getString(PREGUNTA);
		id_video = getArguments().getString(ID_VIDEO);
		
		addInputView(inputView);
		addOutputView(outputView);
		
		// Test keeps static state, so it must be reset here with the same phrase the panel shows.
		// Otherwise its cursor would not match the panel's.
		Test.init(pregunta);
		
		panel.setRespuesta(pregunta);
		
		setInput(keyboard);

	}
	
	@Override
	protected void Fail(String _respuesta) {
		// Both calls rewind to the first letter of the current word, keeping Test and Panel
		// aligned. For example, from the "n" of "Hola mundo" they both go back to the "m".
		Test.error();
		panel.error();
	}

	@Override
	protected void Correct(String _respuesta) {
		Tracker tracker = NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER);
		tracker.send(new HitBuilders.EventBuilder()
	    .setCategory("Lesson")
	    .setAction("Scrabble Completado")
	    .setLabel("")
	    .build());

		NVPreferencesManager.setVideoCorrect(id_video);

		if (listener != null)
			listener.finishGamme();
		
		dismiss();
	}

	@Override
	protected void Update(String _respuesta) {
		panel.pintar(_respuesta);
	}

}
