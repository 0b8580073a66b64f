/*
 * Stand-in: Ersatz für die nicht erhältliche Kernbibliothek des Herstellers (de.quasavik.core).
 * Nur die vom GWAPrueftool aufgerufenen Member; das Format ist das des Ersatzes (siehe README).
 */
package de.quasavik.core.resbuilder;

import de.quasavik.core.inspector.InspectionReport;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Schreibt das Standard-Protokoll (RES) einer geprüften XSTATISTIK-Meldung:
 * {@code <res>} mit Eingangsstempel, Dateiname, Datum, je Nachricht ihre Kennung und die
 * Ressourcenschlüssel ihrer Segmente, und jedes gefundene Problem.
 */
public class ResBuilder {

	/**
	 * @param report Prüfbericht der Meldung
	 * @param message die Meldung, wird bis zu ihrem Ende gelesen und dann geschlossen
	 * @param writer Ziel des Protokolls
	 * @param eingangsstempel Eingangsstempel
	 * @param dateiname Dateiname der Meldung
	 * @param date Datum des Protokolls
	 * @throws IOException beim Lesen der Meldung oder Schreiben des Protokolls
	 */
	public void writeResProtocol(InspectionReport report, Reader message, Writer writer,
			String eingangsstempel, String dateiname, Date date) throws IOException {
		StringWriter content = new StringWriter();
		message.transferTo(content);
		message.close();
		Document document = null;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			document = builder.parse(new InputSource(new StringReader(content.toString())));
		}
		catch (SAXException | ParserConfigurationException e) {
			// nicht wohlgeformt: der Syntaxfehler steht im Prüfbericht
		}
		try {
			XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
			xml.writeStartDocument("UTF-8", "1.0");
			xml.writeStartElement("res");
			writeElement(xml, "eingangsstempel", eingangsstempel);
			writeElement(xml, "dateiname", dateiname);
			writeElement(xml, "datum", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date));
			NodeList messages = document == null ? null : document.getElementsByTagName("nachricht");
			for (int m = 1; messages != null && m <= messages.getLength(); m++) {
				Element nachricht = (Element) messages.item(m - 1);
				xml.writeStartElement("nachricht");
				xml.writeAttribute("nr", String.valueOf(m));
				xml.writeAttribute("kennung", nachricht.getAttribute("kennung"));
				for (int s = 1; s <= nachricht.getElementsByTagName("segment").getLength(); s++) {
					String resourceId = report.getDataInspectionSDFResourceId(m, s);
					xml.writeEmptyElement("segment");
					xml.writeAttribute("nr", String.valueOf(s));
					xml.writeAttribute("ressource", resourceId == null ? "" : resourceId);
				}
				xml.writeEndElement();
			}
			for (InspectionReport.Problem problem : report.getProblemList(4)) {
				xml.writeStartElement("problem");
				xml.writeAttribute("stufe", String.valueOf(problem.level));
				xml.writeAttribute("ort", problem.where);
				xml.writeCharacters(problem.text);
				xml.writeEndElement();
			}
			xml.writeEndDocument();
			xml.flush();
		}
		catch (XMLStreamException e) {
			throw new IOException(e);
		}
	}

	private static void writeElement(XMLStreamWriter xml, String name, String text) throws XMLStreamException {
		xml.writeStartElement(name);
		xml.writeCharacters(text);
		xml.writeEndElement();
	}

}
