package com.renvetia.nativox.game.componentes;

import java.util.ArrayList;

/**
 * Static per-question checker. _p is the answer and position is the index of the next expected
 * letter.
 */
public class Test {

	private static ArrayList<String> usada = new ArrayList<String>();
	public static final int STATE_CONTINUE = 0;
	public static final int STATE_ERROR = -1;
	public static final int STATE_OK = 1;

	private static int _contador = 0;
	private static int _total_characters = 0;
	private static String _p;
	private final static String letras = "ABCDEFGHIJKLMN\u00d1OPQRSTUVWXYZabcdefghijklmn\u00f1opqrstuvwxyz";
	private final static String alfanumerico = letras + "0123456789";

	private  static int position = 0;

	public static void init(String pregunta) {
		_p = pregunta.trim();
		_contador = 0;
		_total_characters = 0;
		usada = new ArrayList<String>();
		position = 0;
		// Like the panel, starts at the first letter, e.g. the "H" of "¿Hola?".
		while (position < _p.length() && !esletra("" + _p.charAt(position)))
			position++;

		for (int i = 0; i < _p.length(); i++) {

			if (letras.contains("" + _p.charAt(i))) {
				_total_characters++;
			}

		}
	}

	private static boolean letra_en_palabra(String caracter) {

		String s = _p.toLowerCase();

		return s.contains(caracter);
	}

	private static boolean esletra(String caracter) {

		return letras.contains(caracter);
	}

	private static void find_occurrences(String letter) {
		int index = -1;

		while ((index = _p.toLowerCase().indexOf(letter.toLowerCase(),
				index + 1)) >= 0) {
			_contador++;
		}
	}

	/**
	 * Moves position exactly as Panel.error moves its cursor, so the two stay in step.
	 */
	public static void error() {

		while (position>=0 && esletra("" + _p.charAt(position))) {
			
			position--;
			
		}
		
		position++;
	}
	
	/**
	 * Returns STATE_OK after the last letter matches (and for any key after that), STATE_ERROR on a
	 * mismatch or a non-letter (digits included), and STATE_CONTINUE otherwise. Example: for
	 * "ab!", matching b skips '!' and returns STATE_OK.
	 */
	public static int test(String letter) {

		int state = STATE_CONTINUE;

		if (position >= _p.length())
			return STATE_OK;

		letter = letter.toLowerCase();

		if (esletra(letter)) {
			
			if (_p.toLowerCase().charAt(position) == letter.charAt(0)){
				
				position++;

				if(_p.trim().length() > position){
					while(position<_p.trim().length() && !esletra("" + _p.charAt(position)))
						position++;

				}
				
				if(_p.trim().length() > position){
				}else{
					state = STATE_OK;
				}
				
			}else{
				state = STATE_ERROR;
			}
						
		} else {
			state = STATE_ERROR;
		}


		return state;
	}
	
	private static int testOptions(int option){
		return 0;
	}

}
