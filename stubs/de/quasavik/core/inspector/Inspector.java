/*
 * Stand-in: Ersatz für die nicht erhältliche Kernbibliothek des Herstellers (de.quasavik.core).
 * Nur die vom GWAPrueftool aufgerufenen Member; das Format ist das des Ersatzes (siehe README).
 */
package de.quasavik.core.inspector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Prüft eine XSTATISTIK-Meldung gegen die Erhebungsbeschreibungen (SDF) des Erhebungsverzeichnisses.
 * <p>
 * Meldung: {@code <xstatistik>} mit {@code <nachricht kennung erhebung>}, darin
 * {@code <segment name>} mit {@code <feld name>Wert</feld>}. Erhebungsbeschreibung:
 * {@code <erhebungsbeschreibung erhebung ressource>} mit {@code <segment name>} und
 * {@code <feld name pflicht="ja" werte="1 2 3"/>}.
 */
public class Inspector {

	/** Verzeichnis der Erhebungsbeschreibungen. */
	private String surveyDir = "sdf";

	/** Höchste durchzuführende Prüfstufe. */
	private int inspectionLevel = 4;

	public void setSurveyDir(String surveyDir) {
		this.surveyDir = surveyDir;
	}

	public void setInspectionLevel(int inspectionLevel) {
		this.inspectionLevel = inspectionLevel;
	}

	/**
	 * Prüft die Meldung bis zur eingestellten Prüfstufe.
	 *
	 * @param inputSource die XSTATISTIK-Meldung
	 * @return der Prüfbericht
	 * @throws IOException wenn eine Erhebungsbeschreibung nicht gelesen werden kann
	 */
	public InspectionReport inspect(InputSource inputSource) throws IOException {
		InspectionReport report = new InspectionReport();
		Document document;
		try {
			document = parse(inputSource);
		}
		catch (SAXParseException e) {
			addProblem(report, 1, e.getMessage(), "Zeile " + e.getLineNumber() + ", Spalte " + e.getColumnNumber());
			return report;
		}
		Map<String, Element> descriptions = readDescriptions();
		NodeList messages = document.getElementsByTagName("nachricht");
		for (int m = 0; m < messages.getLength(); m++) {
			Element message = (Element) messages.item(m);
			List<String> resourceIds = new ArrayList<String>();
			report.resourceIds.add(resourceIds);
			String where = "Nachricht " + (m + 1) + " '" + message.getAttribute("kennung") + "'";
			Element description = descriptions.get(message.getAttribute("erhebung"));
			if (description == null) {
				addProblem(report, 2, "Zur Erhebung '" + message.getAttribute("erhebung")
						+ "' gibt es keine Erhebungsbeschreibung im Verzeichnis '" + surveyDir + "'.", where);
				continue;
			}
			NodeList segments = message.getElementsByTagName("segment");
			for (int s = 0; s < segments.getLength(); s++) {
				Element segment = (Element) segments.item(s);
				String segmentWhere = where + ", Segment " + (s + 1) + " '" + segment.getAttribute("name") + "'";
				Element rules = namedChild(description, "segment", segment.getAttribute("name"));
				if (rules == null) {
					resourceIds.add(null);
					addProblem(report, 2, "Das Segment ist in der Erhebungsbeschreibung '"
							+ description.getAttribute("ressource") + "' nicht beschrieben.", segmentWhere);
					continue;
				}
				resourceIds.add(description.getAttribute("ressource"));
				NodeList fields = rules.getElementsByTagName("feld");
				for (int f = 0; f < fields.getLength(); f++) {
					Element rule = (Element) fields.item(f);
					Element field = namedChild(segment, "feld", rule.getAttribute("name"));
					String value = field == null ? "" : field.getTextContent().trim();
					String allowed = rule.getAttribute("werte").trim();
					if (value.isEmpty() && "ja".equals(rule.getAttribute("pflicht"))) {
						addProblem(report, 3, "Das Pflichtfeld '" + rule.getAttribute("name") + "' fehlt.", segmentWhere);
					}
					else if (!value.isEmpty() && !allowed.isEmpty() && !Arrays.asList(allowed.split("\\s+")).contains(value)) {
						addProblem(report, 4, "Der Wert '" + value + "' des Feldes '" + rule.getAttribute("name")
								+ "' ist nicht zulässig (zulässig: " + allowed + ").", segmentWhere);
					}
				}
			}
		}
		return report;
	}

	private void addProblem(InspectionReport report, int level, String text, String where) {
		if (level <= inspectionLevel) {
			report.problems.add(new InspectionReport.Problem(level, text, where));
		}
	}

	/**
	 * @return die Erhebungsbeschreibungen des Erhebungsverzeichnisses, nach Erhebung
	 */
	private Map<String, Element> readDescriptions() throws IOException {
		Map<String, Element> descriptions = new HashMap<String, Element>();
		File[] files = new File(surveyDir).listFiles((dir, name) -> name.endsWith(".xml"));
		for (File file : files == null ? new File[0] : files) {
			try {
				Element root = parse(new InputSource(file.toURI().toString())).getDocumentElement();
				descriptions.put(root.getAttribute("erhebung"), root);
			}
			catch (SAXParseException e) {
				throw new IOException("Die Erhebungsbeschreibung '" + file + "' ist fehlerhaft: " + e.getMessage(), e);
			}
		}
		return descriptions;
	}

	private static Document parse(InputSource inputSource) throws IOException, SAXParseException {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			return builder.parse(inputSource);
		}
		catch (SAXParseException e) {
			throw e;
		}
		catch (SAXException | ParserConfigurationException e) {
			throw new IOException(e);
		}
	}

	private static Element namedChild(Element parent, String tag, String name) {
		NodeList children = parent.getElementsByTagName(tag);
		for (int i = 0; i < children.getLength(); i++) {
			if (name.equals(((Element) children.item(i)).getAttribute("name"))) {
				return (Element) children.item(i);
			}
		}
		return null;
	}

}
