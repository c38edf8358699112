/*
 * Displays the answer phrase as rows of TextViews in which each letter starts as "_" and is
 * revealed as the player guesses the letters in order. A blinking cursor marks the next letter to
 * guess. setRespuesta masks the phrase and calls set_posiciones, which builds and wraps the rows.
 * pintar reveals the letter and advances, and error clears the current word and rewinds to its
 * start. positiojnLetter indexes respuesta, and textviews_list holds one entry per character of
 * respuesta_codificada, so the two line up index for index.
 */
package com.renvetia.nativox.game.componentes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renvetia.nativox.R;
import com.renvetia.nativox.game.interfaces.MyCallback;

import java.util.ArrayList;

public class Panel extends TableLayout implements View.OnClickListener {

	/*
	 * Atributos
	 */
	static int ARG_GRAVITY = Gravity.CENTER;
	static String[] teclado = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"0", "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "A", "S",
			"D", "F", "G", "H", "J", "K", "L", "Ñ", "Z", "X", "C", "V", "B",
			"N", "M", };

	float scale = 0.0f;
	int size_padding = 0;
	float size_margin = 0.0f;

	static int ESPACIOS_POR_FILA = 10;

	String respuesta = "";
	String respuesta_codificada = "";

	/**
	 * The cursor is the index in respuesta of the next letter to guess. It stays on a letter, or
	 * moves past the end once the last letter is revealed.
	 */
	int positiojnLetter = 0;

	/**
	 * Without a Bcolor attribute, the letter cells keep this transparent text colour.
	 */
	int mColor = Color.TRANSPARENT;
	float font_size = 22.0f;

	public MyCallback callback;
	private Context context = null;

	/**
	 * Letters include Ñ/ñ. Only these are masked in setRespuesta, so digits, which esletra ignores
	 * and the cursor never stops on, show as they are.
	 */
	private final static String cadena_letras = "ABCDEFGHIJKLMN\u00d1OPQRSTUVWXYZabcdefghijklmn\u00f1opqrstuvwxyz";
	private String letras = cadena_letras+"0123456789";

	/**
	 * Null entries stand for spaces that became line breaks and so have no view.
	 */
	ArrayList<TextView> textviews_list = new ArrayList<TextView>();
	

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;

		scale = getResources().getDisplayMetrics().density;
		size_margin = (int) (1.0f * scale + 0.5f);
		int defStyle = 0;

		setBackgroundColor(Color.TRANSPARENT);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.com_trivialahorcado_android_Botones_botones, defStyle, 0);

		mColor = typedArray.getColor(
				R.styleable.com_trivialahorcado_android_Botones_botones_Bcolor, mColor);

		font_size = typedArray.getDimension(
				R.styleable.com_trivialahorcado_android_Botones_botones_Bfont_size, font_size);

		size_margin = typedArray.getDimension(
				R.styleable.com_trivialahorcado_android_Botones_botones_Bmargin, size_margin);
		typedArray.recycle();

	}

	/**
	 * This constructor reads no attributes, so mColor stays transparent; font_size is recomputed
	 * in set_posiciones either way.
	 */
	public Panel(Context context) {
		super(context);
		
		this.context = context;
	}

	public String getRespuesta_codificada() {
		return respuesta_codificada;
	}

	/**
	 * Appends to respuesta_codificada without clearing it, so call this once per Panel. Example:
	 * "Hi 2!" becomes "** 2!", the same length as respuesta.
	 */
	public void setRespuesta(String _respuesta) {

		respuesta = _respuesta.trim();

		for (int i = 0; i < respuesta.length(); i++) {
			if (respuesta.charAt(i) == ' ')
				respuesta_codificada = respuesta_codificada.concat(" ");
			else if (cadena_letras.contains("" + respuesta.charAt(i)))
				respuesta_codificada = respuesta_codificada.concat("*");
			else
				respuesta_codificada = respuesta_codificada.concat(""
						+ respuesta.charAt(i));
		}

		set_posiciones();
	}

	/**
	 * Only cadena_letras counts as a letter, so digits are treated like punctuation.
	 */
	private static boolean esletra(String caracter) {

		return cadena_letras.contains(caracter);
	}

	public void pintar(String letra) {

		int pos_ant = positiojnLetter;

		// The match ignores case, but the revealed text keeps respuesta's own case. A wrong key
		// leaves the cursor in place, and the blink is stopped and restarted on the same cell.
		if (respuesta.toLowerCase().charAt(positiojnLetter) == letra
				.toLowerCase().charAt(0)) {
			textviews_list.get(positiojnLetter).setText(
					"" + respuesta.charAt(positiojnLetter));

			positiojnLetter++;

		}

		// Skips spaces and punctuation, up to the end of respuesta after its last letter.
		while (positiojnLetter < respuesta.length()
				&& !esletra("" + respuesta.toLowerCase().charAt(positiojnLetter))) {
			positiojnLetter++;
		}

		stopAnimation(pos_ant);

		if (positiojnLetter < respuesta.trim().length()) {
			startAnimation(positiojnLetter);
		}

	}

	/**
	 * Clears the letter under the cursor and each letter before it, back to the previous
	 * non-letter. Example: in "Hola mundo" with the cursor on the "n" at index 7, indices 7, 6 and
	 * 5 become "_", the loop stops at the space at index 4, and the cursor ends at 5.
	 */
	public void error() {

		int pos_ant = positiojnLetter;

		while (positiojnLetter >= 0
				&& esletra(""
						+ respuesta.toLowerCase().charAt(positiojnLetter))) {
			textviews_list.get(positiojnLetter).setText("_");

			positiojnLetter--;
		}

		// The loop stops one place before the word, so this step lands on its first letter. The
		// result is at least 0, so the check below always passes.
		positiojnLetter++;

		if (positiojnLetter >= 0) {

			stopAnimation(pos_ant);

			startAnimation(positiojnLetter);
		}

	}

	private void set_posiciones() {

		// Rebuilds from scratch; textviews_list is cleared along with the views so indexes stay
		// aligned.
		removeAllViews();

		setGravity(ARG_GRAVITY);

		textviews_list.clear();

		TextView myTextView;
		TableRow tableRow;
		TableRow.LayoutParams params;

		tableRow = new TableRow(getContext());
		tableRow.setGravity(ARG_GRAVITY);
		addView(tableRow);

		// Used only for wrapping. palabras[k] is the word after the k-th space, which holds even
		// with repeated spaces because split keeps the empty strings between them.
		String palabras[] = respuesta_codificada.split(" ");

		int caracter_linea = 0;
		int palabra_actual = 1;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int buttonwidth = 0;
		// 30 serves first as the divisor that sizes a letter cell, and later as the line length
		// for wrapping.
		int max_letters = 30;
		int width;

		/*
		 * En función de la resolución de la pantalla ajustamos el tamaño de
		 * las letras del panel
		 */
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
		
			// Example: 1080 px at density 3.0 gives 360 dp * 0.75 = 270 dp = 810 px, /30 = 27, so
			// font_size is 17.55. The measured height of a "P" at that size becomes the row
			// height. Densities not listed are sized as XXXHIGH.
			width = (int) ((metrics.widthPixels / metrics.density)*0.75f);
			buttonwidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width, getResources()
							.getDisplayMetrics());

			buttonwidth = buttonwidth / max_letters;
			
//Seteamos el tamaño con un objeto tipo TextView
			font_size = buttonwidth * 0.65f;
			TextView tv = new TextView(getContext());
			tv.setTextSize(font_size);
			tv.setText("P");
			tv.measure(0,0);

			buttonwidth = tv.getMeasuredHeight();
			
			
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			width = (int) ((metrics.widthPixels / metrics.density)*0.75f);
			buttonwidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width, getResources()
							.getDisplayMetrics());

			buttonwidth = buttonwidth / max_letters;
			
//Seteamos el tamaño con un objeto tipo TextView
			font_size = buttonwidth * 0.65f;
			tv = new TextView(getContext());
			tv.setTextSize(font_size);
			tv.setText("P");
			tv.measure(0,0);

			buttonwidth = tv.getMeasuredHeight();
			
			break;
		case DisplayMetrics.DENSITY_HIGH:
			width = (int) ((metrics.widthPixels / metrics.density)*0.75f);
			buttonwidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width, getResources()
							.getDisplayMetrics());

			buttonwidth = buttonwidth / max_letters;
			
//Seteamos el tamaño con un objeto tipo TextView
			font_size = buttonwidth * 0.65f;
			tv = new TextView(getContext());
			tv.setTextSize(font_size);
			tv.setText("P");
			tv.measure(0,0);

			buttonwidth = tv.getMeasuredHeight();
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			width = (int) ((metrics.widthPixels / metrics.density)*0.75f);
			buttonwidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width, getResources()
							.getDisplayMetrics());

			buttonwidth = buttonwidth / max_letters;
			
//Seteamos el tamaño con un objeto tipo TextView
			font_size = buttonwidth * 0.65f;
			tv = new TextView(getContext());
			tv.setTextSize(font_size);
			tv.setText("P");
			tv.measure(0,0);

			buttonwidth = tv.getMeasuredHeight();
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			width = (int) ((metrics.widthPixels / metrics.density)*0.75f);
			buttonwidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width, getResources()
							.getDisplayMetrics());

			buttonwidth = buttonwidth / max_letters;
			
//Seteamos el tamaño con un objeto tipo TextView
			font_size = buttonwidth * 0.65f;
			tv = new TextView(getContext());
			tv.setTextSize(font_size);
			tv.setText("P");
			tv.measure(0,0);

			buttonwidth = tv.getMeasuredHeight();
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
		default:
			width = (int) ((metrics.widthPixels / metrics.density)*0.75f);
			buttonwidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width, getResources()
							.getDisplayMetrics());

			buttonwidth = buttonwidth / max_letters;
			
//Seteamos el tamaño con un objeto tipo TextView
			font_size = buttonwidth * 0.65f;
			tv = new TextView(getContext());
			tv.setTextSize(font_size);
			tv.setText("P");
			tv.measure(0,0);

			buttonwidth = tv.getMeasuredHeight();
			break;
		}

/*
 * Obtenemos el máximo de letras en palabra
 */
		for (String p : palabras) {

			// Raised to the longest word's length, so a single word never needs more than one
			// line.
			if (max_letters < p.length())
				max_letters = p.length();

		}
		
		
		// One params object is shared by every cell. Its width fits the text, its height is the
		// measured height of "P", and it has 10 dp above and below.
		params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, buttonwidth);
		int margins = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics());

		params.setMargins(0, margins, 0, margins);

		for (int i = 0; i < respuesta_codificada.length(); i++) {

			// Counts the characters placed on the current line, including the space.
			caracter_linea++;

			if (respuesta_codificada.charAt(i) == ' ') {

				palabra_actual++;

				// Example: with max_letters at 30, a space reached at caracter_linea 26 leaves 4
				// places, so a next word of 5 characters starts a new row.
				if (palabras[palabra_actual - 1].length() > max_letters
						- caracter_linea) {
					caracter_linea = 0;

					tableRow = new TableRow(getContext());
					tableRow.setGravity(ARG_GRAVITY);
					addView(tableRow);
					// A line-breaking space gets no view, only this null placeholder, so later
					// indexes still match respuesta_codificada.
					textviews_list.add(null);
				} else {
					myTextView = new TextView(getContext());
					myTextView.setTextSize(font_size);
					myTextView.setPadding(5, 0, 5, 0);
					myTextView.setGravity(ARG_GRAVITY);
					myTextView.setText("" + respuesta_codificada.charAt(i));
					myTextView.setBackgroundColor(Color.TRANSPARENT);
					tableRow.addView(myTextView, params);
					textviews_list.add(myTextView);
				}

			} else {
				myTextView = new TextView(getContext());

				// '*' marks a masked letter and is shown as "_"; digits and punctuation show as
				// they are.
				if (respuesta_codificada.charAt(i) != '*') {
					myTextView.setText("" + respuesta_codificada.charAt(i));
				} else {
					myTextView.setText("_");
				}

				myTextView.setTextSize(font_size);
				myTextView.setGravity(ARG_GRAVITY);
				myTextView.setTextColor(mColor);
				tableRow.addView(myTextView, params);

				textviews_list.add(myTextView);
			}

		}

		// Moves the cursor onto the first letter, skipping leading punctuation such as "¿", just
		// as Test.init does.
		while (!esletra("" + respuesta.toLowerCase().charAt(positiojnLetter))) {
			positiojnLetter++;
		}

		startAnimation(positiojnLetter);

		Log.d("Botones panel tam", "textviews_list " + textviews_list.size());

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Turns a flat character index into a row and a child. Each earlier row counts as its child
	 * count plus the line-break space that ended it, which has no view. Example: with rows of 5
	 * and 4 cells, index 7 becomes 7 − 6 = 1, the second cell of row two.
	 */
	private void startAnimation(int pos) {
		int i;

		for (i = 0; i < this.getChildCount(); i++) {

			int total_elements = ((TableRow) this.getChildAt(i)).getChildCount();

			if (total_elements > pos) {
				break;
			}
			pos -= total_elements + 1;

		}

		((TableRow) this.getChildAt(i)).getChildAt(pos).setBackgroundResource(R.drawable.blink_tabulator);

		// The cast requires blink_tabulator to be an AnimationDrawable, which is then started on
		// the cell's own background.
		TextView t = (TextView) ((TableRow) this.getChildAt(i)).getChildAt(pos);
		AnimationDrawable frameAnimation = (AnimationDrawable) t.getBackground();
		frameAnimation.start();

	}

	/**
	 * Uses the same index mapping as startAnimation; making the background transparent ends the
	 * blink.
	 */
	private void stopAnimation(int pos) {

		int i;

		for (i = 0; i < this.getChildCount(); i++) {

			int total_elements = ((TableRow) this.getChildAt(i)).getChildCount();

			if (total_elements > pos) {
				break;
			}
			pos -= total_elements + 1;

		}

		((TableRow) this.getChildAt(i)).getChildAt(pos).setBackgroundResource(android.R.color.transparent);
	}

}
