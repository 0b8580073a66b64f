<?xml version="1.0" encoding="UTF-8"?>
<!-- Darstellung des Gewerbeanzeige-Protokolls (RES) als HTML-Seite. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>

	<xsl:template match="/res">
		<html>
			<head><title>Prüfprotokoll <xsl:value-of select="dateiname"/></title></head>
			<body>
				<h1>Prüfprotokoll</h1>
				<table>
					<tr><th>Eingangsstempel</th><td><xsl:value-of select="eingangsstempel"/></td></tr>
					<tr><th>Datei</th><td><xsl:value-of select="dateiname"/></td></tr>
					<tr><th>Datum</th><td><xsl:value-of select="datum"/></td></tr>
				</table>
				<h2><xsl:value-of select="gewerbeanzeige/@verfahren"/></h2>
				<table>
					<tr><th>Nr.</th><th>Kennung</th><th>Anzeigeart</th><th>Datum</th><th>Betrieb</th></tr>
					<xsl:for-each select="gewerbeanzeige/anzeige">
						<tr>
							<td><xsl:value-of select="@nr"/></td>
							<td><xsl:value-of select="@kennung"/></td>
							<td><xsl:value-of select="anzeigeart"/></td>
							<td><xsl:value-of select="datum"/></td>
							<td><xsl:value-of select="betrieb"/></td>
						</tr>
					</xsl:for-each>
				</table>
				<h2>Probleme</h2>
				<xsl:choose>
					<xsl:when test="problem">
						<table>
							<tr><th>Prüfstufe</th><th>Fundstelle</th><th>Problem</th></tr>
							<xsl:for-each select="problem">
								<tr><td><xsl:value-of select="@stufe"/></td><td><xsl:value-of select="@ort"/></td><td><xsl:value-of select="."/></td></tr>
							</xsl:for-each>
						</table>
					</xsl:when>
					<xsl:otherwise><p>Keine Probleme gefunden.</p></xsl:otherwise>
				</xsl:choose>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
