import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;


/**
 * Prüft die Abläufe des GWAPrueftool über seine Startklassen und seine Schnittstelle.
 * Arbeitsverzeichnis ist target/testlauf mit einer Kopie von in/, sdf/, xslt/ und conf/.
 */
public class GWAPrueftoolTest {

	private static final String MELDUNG = "BeispielSpezifikation_2015.xml";

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}

	/** Löscht eine Datei oder ein Verzeichnis samt Inhalt, falls vorhanden. */
	private static void delete(String name) throws Exception {
		File file = new File(name);
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				delete(child.getPath());
			}
		}
		Files.deleteIfExists(file.toPath());
	}

	@org.junit.Test
	public void kommandozeilePrueftMeldungUndSchreibtGewerbeanzeigeProtokoll() throws Exception {
		delete("out/BeispielSpezifikation_2015.prot.xml");
		delete("out/res2html.xsl");

		Test.main(new String[] { MELDUNG });

		String protokoll = read("out/BeispielSpezifikation_2015.prot.xml");
		assertTrue(protokoll.contains("<?xml-stylesheet type=\"text/xsl\" href=\"res2html.xsl\"?>"));
		assertTrue(protokoll.contains("<eingangsstempel>" + MELDUNG + "</eingangsstempel>"));
		assertTrue(protokoll.contains("<anzeigeart schluessel=\"1\">Anmeldung</anzeigeart>"));
		assertTrue(protokoll.contains("<anzeigeart schluessel=\"3\">Abmeldung</anzeigeart>"));
		assertFalse(protokoll.contains("<problem"));
		assertTrue(new File("out/res2html.xsl").isFile());
		assertTrue(read("logs/GWAPrueftool.log").contains("Ressourcenschlüssel (zur Prüfung herangezogene Erhebungsbeschreibung): GWA-EB-2015-01"));
	}

	@org.junit.Test
	public void fehlerhafteMeldungErhaeltStandardProtokollMitSyntaxfehler() throws Exception {
		String meldung = read("in/" + MELDUNG);
		Files.write(Paths.get("in/kaputt.xml"), meldung.substring(0, meldung.indexOf("</nachricht>")).getBytes(StandardCharsets.UTF_8));
		delete("out/kaputt.prot.xml");

		Test.main(new String[] { "kaputt.xml" });

		String protokoll = read("out/kaputt.prot.xml");
		assertTrue(protokoll.contains("<problem stufe=\"1\""));
		assertFalse(protokoll.contains("<gewerbeanzeige"));
	}

}
