/*
 * Runs the tool end to end, through its start classes (Test, Test2, Test4_GetInspectionReport,
 * Test5) and through GWAPrueftool's methods, then checks the files it writes under out/, logs/ and
 * other folders. All paths are relative to the working directory, so the tests share its state.
 * Before a run, a test deletes the outputs it will check, so that its assertions only see files
 * written by that run. The stream tests instead read the protocol from memory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.quasavik.prueftool.gwa.GWAPrueftool;
import de.quasavik.prueftool.gwa.exceptions.GWAPrueftoolException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.junit.function.ThrowingRunnable;

/**
 * Prüft die Abläufe des GWAPrueftool über seine Startklassen und seine Schnittstelle.
 * Arbeitsverzeichnis ist target/testlauf mit einer Kopie von in/, sdf/, xslt/ und conf/.
 */
public class GWAPrueftoolTest {

	/**
	 * Sample file in in/. Its base name gives the expected protocol names: ".prot.xml" when
	 * started through Test, "-prot.xml" from GWAPrueftool by default, and the configured suffix
	 * when started through Test5.
	 */
	private static final String MELDUNG = "BeispielSpezifikation_2015.xml";

	/**
	 * Decodes as UTF-8 whatever the platform default is, so that texts such as "München" and
	 * "Ressourcenschlüssel" compare correctly.
	 */
	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}

	/** Löscht eine Datei oder ein Verzeichnis samt Inhalt, falls vorhanden. */
	private static void delete(String name) throws Exception {
		// Deletes depth first, children before their folder, because Files.deleteIfExists fails on
		// a folder that is not empty. A name that does not exist is not a directory, and
		// deleteIfExists then returns false without throwing.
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
		// The stylesheet is removed as well, so the check below proves that this run wrote it next
		// to the protocol.
		delete("out/res2html.xsl");

		Test.main(new String[] { MELDUNG });

		String protokoll = read("out/BeispielSpezifikation_2015.prot.xml");
		assertTrue(protokoll.contains("<?xml-stylesheet type=\"text/xsl\" href=\"res2html.xsl\"?>"));
		// When started from the command line, the receipt stamp is the file name of the message.
		assertTrue(protokoll.contains("<eingangsstempel>" + MELDUNG + "</eingangsstempel>"));
		assertTrue(protokoll.contains("<anzeigeart schluessel=\"1\">Anmeldung</anzeigeart>"));
		assertTrue(protokoll.contains("<anzeigeart schluessel=\"3\">Abmeldung</anzeigeart>"));
		// No problem element means the sample passed every check level.
		assertFalse(protokoll.contains("<problem"));
		assertTrue(new File("out/res2html.xsl").isFile());
		assertTrue(read("logs/GWAPrueftool.log").contains("Ressourcenschlüssel (zur Prüfung herangezogene Erhebungsbeschreibung): GWA-EB-2015-01"));
	}

	@org.junit.Test
	public void meldungWirdAuchBeiAnderemStandardzeichensatzAlsUtf8Gelesen() throws Exception {
		// Writes a copy of the sample whose message ID contains an umlaut, encoded as UTF-8 bytes.
		Files.write(Paths.get("in/umlaut.xml"), read("in/" + MELDUNG).replace("GWA-2015-000001", "GWA-München-1")
				.getBytes(StandardCharsets.UTF_8));
		// Needs a separate JVM, because the default charset is fixed when the JVM starts. With
		// ISO-8859-1 as the default, reading the file with the platform charset would corrupt "ü".
		// The output is discarded, so the child process cannot block on a full pipe.
		Process lauf = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1",
				"-cp", System.getProperty("java.class.path"), "Test", "umlaut.xml").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, lauf.waitFor());

		// The umlaut must come through unchanged from input to protocol.
		assertTrue(read("out/umlaut.prot.xml").contains("<nachricht nr=\"1\" kennung=\"GWA-München-1\">"));
	}

	@org.junit.Test
	public void fehlerhafteMeldungErhaeltStandardProtokollMitSyntaxfehler() throws Exception {
		Files.write(Paths.get("in/kaputt.xml"), ("<?xml version=\"1.0\"?>\n<xstatistik>\n"
				+ "<nachricht kennung=\"K\" erhebung=\"GEWERBEANZEIGE\">\n<segment name=\"ANZEIGE\">\n").getBytes(StandardCharsets.UTF_8));
		delete("out/kaputt.prot.xml");

		Test.main(new String[] { "kaputt.xml" });

		String protokoll = read("out/kaputt.prot.xml");
		assertTrue(protokoll.contains("<problem stufe=\"1\" ort=\"Zeile 5, Spalte 1\">"
				+ "XML document structures must start and end within the same entity.</problem>"));
		// The message cannot be parsed, so no Gewerbeanzeige protocol is produced, only the
		// standard protocol.
		assertFalse(protokoll.contains("<gewerbeanzeige"));
	}

	@org.junit.Test
	public void propertiesDateiBestimmtVerzeichnisseUndEndung() throws Exception {
		delete("andere");
		new File("andere/eingabe").mkdirs();
		Files.copy(Paths.get("in/" + MELDUNG), Paths.get("andere/eingabe/" + MELDUNG));
		// Redirects the input, output and log folders to "andere", keeps the shared sdf and xslt
		// folders, and sets "_pruef" as the protocol name suffix.
		Files.write(Paths.get("andere/andere.conf"), ("input.dir=andere/eingabe\noutput.dir=andere/ausgabe\n"
				+ "logs.dir=andere/logs\nsurvey.dir=sdf\nxslt.dir=xslt\nrotate=false\n"
				+ "attachmentProtokolldatei=_pruef\n").getBytes(StandardCharsets.UTF_8));

		Test5.main(new String[] { MELDUNG, "andere/andere.conf" });

		// The output name is built as base name + suffix + ".xml" and placed in output.dir.
		assertTrue(read("andere/ausgabe/BeispielSpezifikation_2015_pruef.xml").contains("<gewerbeanzeige"));
		assertTrue(read("andere/logs/GWAPrueftool.log").contains("andere/ausgabe/BeispielSpezifikation_2015_pruef.xml' abgeschlossen"));
	}

	@org.junit.Test
	public void dreiPruefungenAufEinerInstanzMitWechselndenEinstellungen() throws Exception {
		delete("logs1");
		// Creating logs first matters: File.list returns null for a missing folder, and
		// Arrays.asList would then throw.
		new File("logs").mkdir();
		List<String> vorher = Arrays.asList(new File("logs").list());

		Test2.main(new String[0]);

		// Only a rotated log that did not exist before this run counts. Exactly one is expected.
		String[] rotiert = new File("logs").list((dir, name) -> name.startsWith("GWAPrueftool.log_") && !vorher.contains(name));
		assertEquals(1, rotiert.length);
		// Each of the three logs (the rotated one, the one in logs1 and the current one) must
		// record a completed run for the sample.
		for (String log : new String[] { "logs/" + rotiert[0], "logs1/GWAPrueftool.log", "logs/GWAPrueftool.log" }) {
			assertTrue(log, read(log).contains("BeispielSpezifikation_2015-prot.xml' abgeschlossen"));
		}
	}

	@org.junit.Test
	public void dateischnittstelleMitEigenemVerzeichnisUndEingangsstempel() throws Exception {
		delete("eigen");
		new File("eigen").mkdir();
		Files.copy(Paths.get("in/" + MELDUNG), Paths.get("eigen/meldung.xml"));
		GWAPrueftool tool = new GWAPrueftool();
		// Takes a plain file name only. The protocol still goes to out/.
		tool.setOutputResFile("eigenes-protokoll.xml");
		tool.generateProtokoll("eigen", "meldung.xml", "STEMPEL-4711");
		assertTrue(read("out/eigenes-protokoll.xml").contains("<eingangsstempel>STEMPEL-4711</eingangsstempel>"));

		delete("out/BeispielSpezifikation_2015-prot.xml");
		Files.copy(Paths.get("in/" + MELDUNG), Paths.get("in/zweite.xml"), StandardCopyOption.REPLACE_EXISTING);
		GWAPrueftool zweiDateien = new GWAPrueftool();
		// A null directory means the default input folder in/, where the sample lives.
		zweiDateien.generateProtokoll(null, MELDUNG);
		// Reuses the same instance for a second file. Without an explicit stamp, each protocol
		// carries its own file name.
		zweiDateien.generateProtokoll("zweite.xml");
		assertTrue(read("out/BeispielSpezifikation_2015-prot.xml").contains("<eingangsstempel>" + MELDUNG + "</eingangsstempel>"));
		assertTrue(read("out/zweite-prot.xml").contains("<eingangsstempel>zweite.xml</eingangsstempel>"));
	}

	private static void assertFehler(String text, ThrowingRunnable aufruf) {
		String meldung = assertThrows(GWAPrueftoolException.class, aufruf).getMessage();
		// Passes the actual message as the failure text, so a mismatch shows what was thrown.
		assertTrue(meldung, meldung.contains(text));
	}

	@org.junit.Test
	@SuppressWarnings("deprecation")
	public void fehlerfaelleNennenDenFehler() throws Exception {
		GWAPrueftool tool = new GWAPrueftool();
		assertFehler("'fehlt.xml' existiert nicht im Eingabeverzeichnis 'in'", () -> tool.generateProtokoll("fehlt.xml"));
		assertFehler("Der Dateinamen der XSTATISTIK-Meldung darf nicht null sein.", () -> tool.generateProtokoll((String) null));
		// A name that contains a folder is rejected.
		assertFehler("ohne Verzeichnisstruktur", () -> tool.setOutputResFile("out/protokoll.xml"));
		assertFehler("Das Erhebungsbeschreibungsverzeichnis", () -> tool.setSurveyDir("fehlt"));
		assertFehler("Das Verzeichnis der Transformationsdatei", () -> tool.setXsltDir("fehlt"));
		// Only check level 4 is accepted. Level 3 must throw.
		assertFehler("ausschließlich die Prüfstufe 4", () -> tool.setInspectionLevel(3));
	}

	private static String pruefeStream(byte[] meldung) throws Exception {
		ByteArrayOutputStream protokoll = new ByteArrayOutputStream();
		// Passes an empty file name, so the tool generates the receipt stamp itself.
		new GWAPrueftool().generateProtokoll(new ByteArrayInputStream(meldung), "", protokoll);
		return protokoll.toString("UTF-8");
	}

	@org.junit.Test
	public void streamPruefungLegtFehlendesAusgabeverzeichnisAn() throws Exception {
		// Removes out/, so the test shows that the stream check creates it again for the
		// stylesheet.
		delete("out");

		String protokoll = pruefeStream(Files.readAllBytes(Paths.get("in/" + MELDUNG)));

		// (?s) lets "." match line breaks in the multi-line protocol. The generated stamp is
		// "EINGANGSSTEMPEL_" followed by 8 digits, "_" and 9 digits.
		assertTrue(protokoll.matches("(?s).*<eingangsstempel>EINGANGSSTEMPEL_\\d{8}_\\d{9}</eingangsstempel>.*"));
		assertTrue(protokoll.contains("<anzeigeart schluessel=\"3\">Abmeldung</anzeigeart>"));
		assertTrue(new File("out/res2html.xsl").isFile());
	}

	@org.junit.Test
	public void meldungMitByteOrderMarkWirdWieOhneGeprueft() throws Exception {
		ByteArrayOutputStream meldung = new ByteArrayOutputStream();
		// UTF-8 byte order mark.
		meldung.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
		meldung.write(Files.readAllBytes(Paths.get("in/" + MELDUNG)));

		String protokoll = pruefeStream(meldung.toByteArray());

		// The second message is still found, so the byte order mark does not disturb parsing.
		assertTrue(protokoll.contains("<nachricht nr=\"2\" kennung=\"GWA-2015-000002\">"));
		assertTrue(protokoll.contains("<anzeigeart schluessel=\"1\">Anmeldung</anzeigeart>"));
	}

	@org.junit.Test
	public void pruefberichtOhneProtokoll() throws Exception {
		delete("out");
		ByteArrayOutputStream ausgabe = new ByteArrayOutputStream();
		PrintStream standard = System.out;
		// Captures standard output as UTF-8, so the umlauts in the report can be compared.
		System.setOut(new PrintStream(ausgabe, true, "UTF-8"));
		try {
			Test4_GetInspectionReport.main(new String[0]);
		}
		finally {
			// Restoring in finally keeps later tests printing to the console even if main throws.
			System.setOut(standard);
		}
		String bericht = ausgabe.toString("UTF-8");
		assertTrue(bericht, bericht.contains("keine Probleme gefunden"));
		assertTrue(bericht, bericht.contains("Nachricht 2, Segment 2: Ressourcenschlüssel GWA-EB-2015-01"));
		// out/ was deleted first, so its absence proves that the report run writes no files.
		assertFalse(new File("out").exists());
	}

}
