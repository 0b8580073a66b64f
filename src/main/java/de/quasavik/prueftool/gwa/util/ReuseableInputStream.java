package de.quasavik.prueftool.gwa.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * Wiederverwendbarer InputStream.
 * </p>
 * Der übergebene Stream wird bei der Erzeugung vollständig gelesen und geschlossen. Jeder Leser
 * erhält danach den ganzen Inhalt von Anfang an: Das Ende des Inhalts (-1) bleibt das Ende, bis
 * der Leser den Stream mit {@link #close()} freigibt; danach beginnt der nächste Lesevorgang
 * wieder am Anfang. So können Prüfung, Protokollerzeugung und Transformation dieselbe
 * XSTATISTIK-Meldung lesen, da jeder Leser den Stream nach dem Lesen schließt.
 */
public class ReuseableInputStream extends InputStream {

	/**
	 * Inhalt des übergebenen Streams.
	 */
	private final byte[] content;

	/**
	 * Aktuelle Leseposition.
	 */
	private int position = 0;

	/**
	 * @param inputStream InputStream, dessen Inhalt wiederverwendet werden soll
	 * @throws IOException beim Lesen des übergebenen Streams
	 */
	public ReuseableInputStream(InputStream inputStream) throws IOException {
		content = inputStream.readAllBytes();
		inputStream.close();
	}

	@Override
	public int read() {
		if (position >= content.length) {
			return -1;
		}
		// The mask turns the signed byte into 0 to 255, so a 0xFF byte reads as 255 and is not
		// taken for end of stream (-1).
		return content[position++] & 0xFF;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) {
		// A zero-length request returns 0 even at the end of the content, as the InputStream
		// contract requires.
		if (length == 0) {
			return 0;
		}
		if (position >= content.length) {
			return -1;
		}
		// With 10 bytes, position 8 and length 5, two bytes are copied and position becomes 10.
		int count = Math.min(length, content.length - position);
		System.arraycopy(content, position, buffer, offset, count);
		position += count;
		return count;
	}

	@Override
	public int available() {
		return content.length - position;
	}

	/**
	 * Schließt den Stream nicht, sondern setzt ihn für den nächsten Leser an den Anfang zurück.
	 */
	@Override
	public void close() {
		position = 0;
	}

}
