/*
 * Checks the typing game's static answer checker and its panel. Test.init sets the answer, and
 * each Test.test call checks one key, returning STATE_CONTINUE until the answer is complete and
 * STATE_OK from then on. Leading punctuation and spaces are skipped. Panel.setRespuesta and pintar
 * fill the typed letters into the cells of a table row.
 */
package com.renvetia.nativox.game;

import static org.junit.Assert.assertEquals;

import android.widget.TableRow;
import android.widget.TextView;

import com.renvetia.nativox.AppTestCase;
import com.renvetia.nativox.game.componentes.Panel;
import com.renvetia.nativox.game.componentes.Test;

import org.robolectric.RuntimeEnvironment;

/** The typing game's rules: Test checks each key against the answer, Panel shows it. */
public class GameRulesTest extends AppTestCase {

    /**
     * The annotation is written out in full because Test in this file is the game class imported
     * above.
     */
    @org.junit.Test
    public void anAnswerOpeningWithPunctuationOrASpaceStartsAtItsFirstLetter() {
        Test.init("¿Hola?");
        assertEquals(Test.STATE_CONTINUE, Test.test("H"));
        Test.init(" ab");
        assertEquals(Test.STATE_CONTINUE, Test.test("a"));
        assertEquals(Test.STATE_OK, Test.test("b"));
    }

    @org.junit.Test
    public void aKeyAfterTheAnswerIsCompleteFindsItComplete() {
        Test.init("ab");
        Test.test("a");
        assertEquals(Test.STATE_OK, Test.test("b"));
        assertEquals(Test.STATE_OK, Test.test("c"));
    }

    @org.junit.Test
    public void thePanelRevealsTheLastLetterOfAnAnswerEndingInPunctuation() {
        Panel panel = new Panel(RuntimeEnvironment.getApplication(), null);
        panel.setRespuesta("ab!");
        panel.pintar("a");
        panel.pintar("b");
        // Row 0, cell 1 holds the second letter, b, which is shown even though the answer's last
        // character is punctuation.
        assertEquals("b", ((TextView) ((TableRow) panel.getChildAt(0)).getChildAt(1)).getText().toString());
    }
}
