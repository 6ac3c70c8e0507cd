/*
 * Declares an empty class with no fields or methods.
 */
package br.com.lanbevio.mypush.execution.pushnotification.model;

public class NotificationDbHelper {}
