/*
 * Stand-in: Ersatz für die nicht erhältliche Kernbibliothek des Herstellers (de.quasavik.core).
 * Nur die vom GWAPrueftool aufgerufenen Member; das Format ist das des Ersatzes (siehe README).
 */
package de.quasavik.core.inspector;

import java.util.ArrayList;
import java.util.List;

/**
 * Ergebnis der Prüfung einer XSTATISTIK-Meldung: die gefundenen Probleme und je Nachricht und
 * Segment der Ressourcenschlüssel der herangezogenen Erhebungsbeschreibung.
 */
public class InspectionReport {

	/**
	 * Ein bei der Prüfung gefundenes Problem.
	 */
	public static class Problem {

		/** Prüfstufe: 1 Syntax, 2 Erhebungsbeschreibung/Segment, 3 Pflichtfeld, 4 zulässige Werte. */
		public final int level;

		/** Beschreibung des Problems. */
		public final String text;

		/** Fundstelle in der Meldung. */
		public final String where;

		Problem(int level, String text, String where) {
			this.level = level;
			this.text = text;
			this.where = where;
		}

		@Override
		public String toString() {
			return "Prüfstufe " + level + ": " + text + " (" + where + ")";
		}
	}

	/** Gefundene Probleme in der Reihenfolge ihres Auftretens. */
	final List<Problem> problems = new ArrayList<Problem>();

	/** Ressourcenschlüssel je Nachricht und Segment (null: Segment nicht beschrieben). */
	final List<List<String>> resourceIds = new ArrayList<List<String>>();

	/**
	 * @param level Prüfstufe
	 * @return die Probleme dieser und der niedrigeren Prüfstufen
	 */
	public List<Problem> getProblemList(int level) {
		List<Problem> list = new ArrayList<Problem>();
		for (Problem problem : problems) {
			if (problem.level <= level) {
				list.add(problem);
			}
		}
		return list;
	}

	/**
	 * @param message Nummer der Nachricht, ab 1
	 * @param segment Nummer des Segments in der Nachricht, ab 1
	 * @return Ressourcenschlüssel der herangezogenen Erhebungsbeschreibung oder null
	 */
	public String getDataInspectionSDFResourceId(int message, int segment) {
		if (message < 1 || message > resourceIds.size()
				|| segment < 1 || segment > resourceIds.get(message - 1).size()) {
			return null;
		}
		return resourceIds.get(message - 1).get(segment - 1);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("Prüfbericht: ");
		text.append(problems.isEmpty() ? "keine Probleme gefunden." : problems.size() + " Problem(e) gefunden:");
		for (Problem problem : problems) {
			text.append(System.lineSeparator()).append("  ").append(problem);
		}
		for (int m = 0; m < resourceIds.size(); m++) {
			for (int s = 0; s < resourceIds.get(m).size(); s++) {
				text.append(System.lineSeparator()).append("  Nachricht ").append(m + 1).append(", Segment ")
						.append(s + 1).append(": Ressourcenschlüssel ").append(resourceIds.get(m).get(s));
			}
		}
		return text.toString();
	}

}
