/*
 * Builds an on-screen keyboard as a TableLayout of square Buttons, one per key of the layout
 * chosen by the static TIPO_TECLADO, sized from the screen width. Each press records the key in
 * the static estado map and passes the key label to the callback given to setCallback. The layout
 * choice, the row length, the key states and the key-to-button map are all static. They are
 * therefore shared by every instance and must be set before a Botones is constructed.
 */
package com.renvetia.nativox.game.componentes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.renvetia.nativox.R;
import com.renvetia.nativox.game.interfaces.InputComponent;
import com.renvetia.nativox.game.interfaces.MyCallback;

import java.util.HashMap;

public class Botones extends TableLayout implements View.OnClickListener,
		InputComponent {

	public static final int TECLADO_ALFABETICO = 0;
	public static final int TECLADO_ALFANUMERICO = 1;

	static int ARG_GRAVITY = Gravity.CENTER_HORIZONTAL;

	static String[] teclado_alfanumerico = { "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "0", "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P",
			"A", "S", "D", "F", "G", "H", "J", "K", "L", "Ñ", "Z", "X", "C",
			"V", "B", "N", "M", };
	static String[] teclado_alfabetico = { "Q", "W", "E", "R", "T", "Y", "U",
			"I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K", "L", "Ñ",
			"Z", "X", "C", "V", "B", "N", "M", };

	/**
	 * Reassigned on each init, so every instance reads the array of the most recently built
	 * keyboard.
	 */
	static String[] teclado = null;

	/**
	 * Keyed by key label: estado holds whether each key has been pressed since the last reset, and
	 * botones holds the Button built for it. Being static, a later keyboard overwrites an earlier
	 * one's entries.
	 */
	static HashMap<String, Boolean> estado = new HashMap<String, Boolean>();
	static HashMap<String, Button> botones = new HashMap<String, Button>();

	/**
	 * Read only during init, where it sets how many keys fill a row and divides the keyboard width
	 * among them. Changing it later has no effect on keyboards already built.
	 */
	public static int TECLAS_POR_FILA = 10;
	public static int TIPO_TECLADO = TECLADO_ALFABETICO;

	private MyCallback callback;
	
	public Botones(Context context) {
		super(context);

		init(context, null, 0);
	}

	public Botones(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs, 0);
	}
	
	@Override
	public void setCallback(MyCallback _callback){
		this.callback = _callback;
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {

		// Any other TIPO_TECLADO value leaves teclado as it was, which is null before any keyboard
		// has been built.
		if (TIPO_TECLADO == TECLADO_ALFABETICO)
			teclado = teclado_alfabetico;
		else if (TIPO_TECLADO == TECLADO_ALFANUMERICO)
			teclado = teclado_alfanumerico;

		Button myButton;
		TableRow tableRow;
		TableRow.LayoutParams params;
		int contador = 0;

		// The loop below opens its own row when contador is 0, so this first row stays empty above
		// the keys.
		tableRow = new TableRow(getContext());
		tableRow.setGravity(ARG_GRAVITY);

		addView(tableRow);

		/*
		 * Obtenemos los parámetros de la vista
		 */
		setBackgroundColor(Color.TRANSPARENT);

		float scale = getResources().getDisplayMetrics().density;
		// Example: at density 2.0, padding is (int)10.5 = 10 px and margin is (int)2.5 = 2 px.
		// Both are floats holding a rounded pixel count.
		float size_padding = (int) (5.0f * scale + 0.5f);
		float size_margin = (int) (1.0f * scale + 0.5f);

		int mColor = Color.TRANSPARENT;
		float font_size = 22.0f;

		/*
		 * Obtenemos los atributos configurados al crear este View :
		 * com_trivialahorcado_android_Botones_botones para ello hay que realizar las
		 * siguientes operaciones
		 */
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.com_trivialahorcado_android_Botones_botones, defStyle, 0);

		// Bmargin sets both margin and padding, so padding equals margin when that attribute is
		// given. Bpadding is not read.
		mColor = typedArray.getColor(
				R.styleable.com_trivialahorcado_android_Botones_botones_Bcolor, mColor);

		font_size = typedArray.getDimension(
				R.styleable.com_trivialahorcado_android_Botones_botones_Bfont_size, font_size);

		size_margin = typedArray.getDimension(
				R.styleable.com_trivialahorcado_android_Botones_botones_Bmargin, size_margin);
		size_padding = typedArray.getDimension(
				R.styleable.com_trivialahorcado_android_Botones_botones_Bmargin, size_padding);

		Log.d("font_size", "font_size: " + font_size);
		typedArray.recycle();

		/*
		 * Obtenemos el ancho y alto de la pantalla
		 */
		int buttonwidth = 0;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width;

		/*
		 * En función de la resolución de la pantalla ajustamos el tamaño de
		 * los botones y de la fuente
		 */
		switch (metrics.densityDpi) {
		// Each case converts the screen width to dp, takes a fraction of it, converts back to px
		// and splits it over TECLAS_POR_FILA keys. font_size is replaced in every case, overriding
		// the Bfont_size value. Example: 1080 px at density 3.0 is 360 dp; 360 × 0.625 = 225 dp =
		// 675 px; 675 / 10 gives 67 px per key and a font size of 16.75 (setTextSize reads it as
		// sp).
		case DisplayMetrics.DENSITY_LOW:
			width = (int) ((metrics.widthPixels / metrics.density) * 0.625f);
			buttonwidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width, getResources()
							.getDisplayMetrics());
			buttonwidth /= TECLAS_POR_FILA;
			font_size = buttonwidth * 0.25f;
			break;
		// MEDIUM uses half the width and a 0.4 font factor. Every other density uses 0.625 and
		// 0.25.
		case DisplayMetrics.DENSITY_MEDIUM:
			width = (int) ((metrics.widthPixels / metrics.density) * 0.5f);
			buttonwidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width, getResources()
							.getDisplayMetrics());
			buttonwidth /= TECLAS_POR_FILA;
			font_size = buttonwidth * 0.4f;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			width = (int) ((metrics.widthPixels / metrics.density) * 0.625f);
			buttonwidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width, getResources()
							.getDisplayMetrics());
			buttonwidth /= TECLAS_POR_FILA;
			font_size = buttonwidth * 0.25f;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			width = (int) ((metrics.widthPixels / metrics.density) * 0.625f);
			buttonwidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width, getResources()
							.getDisplayMetrics());
			buttonwidth /= TECLAS_POR_FILA;
			font_size = buttonwidth * 0.25f;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			width = (int) ((metrics.widthPixels / metrics.density) * 0.625f);
			buttonwidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width, getResources()
							.getDisplayMetrics());
			buttonwidth /= TECLAS_POR_FILA;
			font_size = buttonwidth * 0.25f;
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
		default:
			width = (int) ((metrics.widthPixels / metrics.density) * 0.625f);
			buttonwidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width, getResources()
							.getDisplayMetrics());
			buttonwidth /= TECLAS_POR_FILA;
			font_size = buttonwidth * 0.25f;
			break;
		}

		// With TECLAS_POR_FILA at 10, the 27 alphabetic keys fill rows of 10, 10 and 7, and the 37
		// alphanumeric keys fill 10, 10, 10 and 7. Each key's estado entry also starts at false.
		for (Integer c = 0; c < teclado.length; c++) {

			estado.put(teclado[c], false);

			if (contador % TECLAS_POR_FILA == 0) {
				tableRow = new TableRow(getContext());
				tableRow.setGravity(ARG_GRAVITY);
				addView(tableRow);
			}

			myButton = new Button(getContext());

			myButton.setText("" + teclado[c]);
			// The tag holds the key label that onClick reads back and reports.
			myButton.setTag(teclado[c]);
			myButton.setOnClickListener(this);
			myButton.setPadding((int) size_padding, (int) size_padding,
					(int) size_padding, (int) size_padding);

			// Each button gets a square cell of buttonwidth pixels, with the attribute-derived
			// margin on all four sides.
			params = new TableRow.LayoutParams(buttonwidth, buttonwidth);
			params.setMargins((int) size_margin, (int) size_margin,
					(int) size_margin, (int) size_margin);

			myButton.setWidth(10);
			myButton.setHeight(10);
			myButton.setTextColor(Color.WHITE);

			myButton.setTextColor(mColor);
			myButton.setTextSize(font_size);
			myButton.setTypeface(Typeface.MONOSPACE);
			myButton.setBackgroundResource(R.drawable.button_state);

			botones.put(teclado[c], myButton);
			tableRow.addView(myButton, params);

			contador++;
		}

	}

	/**
	 * Clears only the pressed flags; the buttons themselves are left unchanged.
	 */
	public void reset_teclado() {

		for (Integer c = 0; c < teclado.length; c++) {
			estado.put(teclado[c], false);
		}

	}

	@Override
	public void onClick(View v) {
		
		// The flag stays true on repeated presses. With no callback set, a press is only recorded.
		estado.put(v.getTag().toString(), true);

		if (callback != null) {
			callback.callbackCallString(v.getTag().toString());
		}

	}

}
