package br.com.lanbevio.mypush.analytics;

/**
 * Apenas usado para marcar cada classe usada para a Analytics (App e XML)
 */

public enum TrackerName {
	/**
	 * One constant per tracked source, the app or XML.
	 */
	APP_TRACKER, // Tracker usado somente para o app
	XML_TRACKER
}
